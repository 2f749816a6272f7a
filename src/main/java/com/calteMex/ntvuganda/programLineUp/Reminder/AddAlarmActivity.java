/*
 * Shows the chosen programme, the time of its next showing and its description. Save passes the
 * name, that time in epoch milliseconds and the two checkbox choices to
 * ReminderDialog.addReminder, then closes the screen. ReminderDialog.nextTime works the next
 * showing out from the "Time" and "day" extras, once for the display and once more at the tap.
 */
package com.calteMex.ntvuganda.programLineUp.Reminder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.programLineUp.ReminderDialog;

import java.util.Calendar;

/**
 * Sets a reminder for a programme picked in LineupList (extras "Program", "Time", "Description",
 * "day"): Save stores it for the programme's next showing on its day.
 */
public class AddAlarmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);

        final String program = getIntent().getStringExtra("Program");
        final String time = getIntent().getStringExtra("Time");
        // Without a "day" extra, day is 0.
        final int day = getIntent().getIntExtra("day", 0);
        final CheckBox sound = (CheckBox) findViewById(R.id.add_alarm_sound);
        final CheckBox insistent = (CheckBox) findViewById(R.id.add_alarm_insistent);

        Calendar when = ReminderDialog.nextTime(time, day);
        ((TextView) findViewById(R.id.add_alarm_program)).setText(program);
        ((TextView) findViewById(R.id.add_alarm_time)).setText(
                Util.getActualTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE)));
        ((TextView) findViewById(R.id.add_alarm_description)).setText(getIntent().getStringExtra("Description"));

        findViewById(R.id.add_alarm_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed again here rather than taken from when, so the stored time is
                // nextTime's answer at the moment of the tap, not at the moment the screen opened.
                ReminderDialog.addReminder(AddAlarmActivity.this, program,
                        ReminderDialog.nextTime(time, day).getTimeInMillis(),
                        sound.isChecked(), insistent.isChecked());
                finish();
            }
        });
    }
}
