/*
 * Backs an expandable list in which each program is a group row showing its start time and name,
 * with exactly one child row showing its description. The constructor requires the context to be
 * an Activity that implements descriptionCallBack, and binding a child row passes that program's
 * description to it through setDescription. Each group row stores its Program in the alarm view's
 * tag, and tapping that view hands the program and the adapter's day to ReminderDialog.show.
 * setupTouchDelegate enlarges the alarm view's tap area once layout has run, and the row
 * background follows mSelectedItemsIds, keyed by group position.
 */
package com.calteMex.ntvuganda.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.model.Program;
import com.calteMex.ntvuganda.programLineUp.ReminderDialog;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {

    private Context ctx;
    private List<Program> programList;
    Activity context;
    private int LineUpLayoutId;
    private int descLayoutId;
    private View imgButton;
    private int Day;
    private String description;
    /**
     * Receiver for every description bound in getChildView; set once in the constructor from the
     * context.
     */
    private descriptionCallBack descCallBack;
    /**
     * Group positions marked true here get the highlight background in getGroupView, and all other
     * positions are transparent.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private Program prog;
    private AlertDialog reminder;
    private Typeface font;
    List<Program> programs;



    public interface descriptionCallBack {
        public void onClick(String description);
    }

    public ExpandableAdapter(List<Program> programList, Context ctx, int day){

        try{
            // A context that does not implement the interface fails here, and the rethrown
            // exception puts the context's text in its message.
            descCallBack = (descriptionCallBack) ctx;
        }
        catch (ClassCastException e){
            throw new ClassCastException(ctx.toString() + "Must implement descriptionCallBack");
        }
        this.mSelectedItemsIds = new SparseBooleanArray();
        this.programList=programList;
        this.descLayoutId = R.layout.program_description;
        this.LineUpLayoutId = R.layout.list_item_two_pane;
        this.ctx=ctx;
        // This cast is not caught, so a context that is not an Activity throws here even after
        // passing the interface check.
        this.context=(Activity) ctx;
        this.Day=day;
        font= Typeface.createFromAsset(ctx.getAssets(), "fonts/Roboto-Regular.ttf");

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is one child per group, so childPosition is ignored and the child is always the
        // group's description string.
        return this.programList.get(groupPosition).getDescription();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Groups whose descriptions are equal share a child id, and hasStableIds reports these ids
        // as stable.
        return this.programList.get(groupPosition).getDescription().hashCode();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView==null){
            LayoutInflater inflater= (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView= inflater.inflate(this.descLayoutId, parent, false);

        }
        TextView mtext=(TextView)convertView.findViewById(R.id.prog_desc);

        Program program=this.programList.get(groupPosition);
        mtext.setTypeface(font);
        // Descriptions shorter than five characters, such as "" or "N/A", are shown as "No
        // description", but the raw text is still passed on below.
        mtext.setText(program.getDescription().length() < 5 ? "No description" : program.getDescription());
        // The callback runs on every bind of a child, so it fires again each time the list redraws
        // an expanded row.
        setDescription(program.getDescription());



        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Program getGroup(int groupPosition) {
        return this.programList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.programList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return this.programList.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView==null){
            LayoutInflater inflater=(LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView=inflater.inflate(this.LineUpLayoutId, parent, false);


        }
        final TextView time=(TextView)convertView.findViewById(R.id.program_Time);
        final TextView program= (TextView)convertView.findViewById(R.id.program);
        imgButton=convertView.findViewById(R.id.setAlarm);
        // prog and imgButton hold whichever row was bound last, so per-row data must come from the
        // tag or from groupPosition.
        prog= this.programList.get(groupPosition);
        imgButton.setTag(prog);
        program.setTypeface(font);
        time.setTypeface(font);
        program.setText(prog.getProgram());
        // Only the first five characters are shown, so "08:30:00" becomes "08:30". A time shorter
        // than five characters makes subSequence throw.
        time.setText(prog.getTime().subSequence(0,5));
        // The background is set on every bind so that a recycled row does not keep another row's
        // highlight.
        convertView.setBackgroundColor(mSelectedItemsIds.get(groupPosition) ? 0x9934B5E4: Color.TRANSPARENT);

        setupTouchDelegate(ctx, imgButton);
        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the groupPosition captured at bind time, not the view's tag.
                reminder=ReminderDialog.show(context, programList.get(groupPosition), Day);

            }
        });
        return convertView;
    }

    /**
     * The view must already have a parent. With an offset of 8 px, a 48×48 hit area becomes 64×64.
     * A view holds one TouchDelegate, so a later call replaces an earlier one.
     */
    public static void setupTouchDelegate(final Context context, final View menu) {
        final int offset = context.getResources().getDimensionPixelSize(R.dimen.card_action_touchdelegate);
        final View parent = (View) menu.getParent();
        // The rectangle is posted so that it is read after layout, when getHitRect returns real
        // bounds.
        parent.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                menu.getHitRect(rect);
                rect.top -= offset;
                rect.bottom += offset;
                rect.left -= offset;
                rect.right += offset;
                TouchDelegate touchDelegate = new TouchDelegate(rect, menu);
                ((View) menu.getParent()).setTouchDelegate(touchDelegate);
            }
        });
    }

    /**
     * The menu action uses the program of the row whose button was tapped, kept in its tag.
     */
    public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(ctx, button);
        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The program comes from the tag set in getGroupView, so the menu acts on the
                // tapped row.
                reminder= ReminderDialog.show(context, (Program) button.getTag(), Day);
                return true;
            }
        });
        popup.show();

    }

    public void setDescription(String description) {
        this.description = description;
            descCallBack.onClick(description);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
