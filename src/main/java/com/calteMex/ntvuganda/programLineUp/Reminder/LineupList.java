/*
 * Shows the programme line-up for one day and hands a tapped programme to AddAlarmActivity.
 * onCreate reads the "day" extra and loads two lists from DatabaseHandler for that day: the
 * display strings and the Program objects. It binds the strings to the list with a slide-in
 * animation. On a tap, it passes the Program fields at that position to the reminder screen and
 * closes itself.
 */
package com.calteMex.ntvuganda.programLineUp.Reminder;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.model.Program;

import java.util.List;

public class LineupList extends ListActivity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setreminder);
		
		// The launching intent must carry extras, and getInt returns 0 when "day" is absent.
		Bundle extras = getIntent().getExtras();
	    day = extras.getInt("day");
	    db = new DatabaseHandler(getApplicationContext());
	    lineUpList = db.getDayLineUp(day);
	    // The two lists are indexed together: a row position in lineUpList picks the Program at
	    // the same position. Both must therefore come back in the same order and length.
	    programList = db.getLineUp(day);
	    
	    ListView lv = getListView();
	    
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_activated_1, lineUpList);
	    setListAdapter(adapter);
	    
	    createAnim(lv);

	    // ListView Item Click Listener
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
	    		
	    		Intent intent = new Intent(getApplicationContext(), AddAlarmActivity.class); 
	    		// Fields are trimmed before they are passed. finish closes this list, so going
	    		// back from the reminder screen does not return here.
	    		intent.putExtra("Program", programList.get(position).getProgram().trim());
	    		intent.putExtra("Time", programList.get(position).getTime().trim());
	    		intent.putExtra("Description", programList.get(position).getDescription().trim());
	    		intent.putExtra("day", day);
	    		startActivity(intent);
	    		finish();
	    	}
		});
	}
	
	@SuppressWarnings("unused")
	private void createAnim(ListView lv) {
	    AnimationSet set = new AnimationSet(true);

	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(500);
	    set.addAnimation(animation);

	    animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	    );
	    animation.setDuration(100);
	    set.addAnimation(animation);

	    // Rows fade in over 500 ms while dropping from one row height above over 100 ms. The 0.5
	    // delay starts each row half of the set's 500 ms duration, 250 ms, after the row before
	    // it.
	    LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	    lv.setLayoutAnimation(controller);
	  }

	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Filled in onCreate and read later by the click listener.
	 */
	private List<String> lineUpList;
	private DatabaseHandler db;
	private int day;
	private List<Program> programList;
	
}
