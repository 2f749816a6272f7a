package com.calteMex.ntvuganda.programLineUp.Reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calteMex.ntvuganda.NTVAPP;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.Alarm;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.AlarmMsg;


/**
 * The reminder a notification stands for (extras "_id" of its AlarmMsg and "alarm_id"): the
 * alarm's name and the date and time it was due.
 */
public class UserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reminder);
        show(getIntent());
    }

    /**
     * AlarmReceiver starts this activity SINGLE_TOP, so a later notification tapped while it is
     * in front arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        Alarm alarm = new Alarm(intent.getLongExtra("alarm_id", -1));
        alarm.load(NTVAPP.db);
        AlarmMsg msg = new AlarmMsg(intent.getLongExtra("_id", -1));
        msg.load(NTVAPP.db);

        ((TextView) findViewById(R.id.user_reminder_name)).setText(alarm.getName());
        ((TextView) findViewById(R.id.user_reminder_time)).setText(Util.getActualDateTime(msg.getDateTime()));
    }
}
