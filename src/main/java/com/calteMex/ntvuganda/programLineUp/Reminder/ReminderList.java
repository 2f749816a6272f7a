/*
 * Lists the active reminder messages whose times fall in the chosen range, rebuilt on each resume
 * and after each cancel. show reads the range and style settings from NTVAPP, asks AlarmMsg.list
 * for status "A", loads each message from NTVAPP.db and binds the messages to a two-line
 * ArrayAdapter. A tap goes to askToCancel, which marks the message "C", asks AlarmService to
 * cancel it and redraws.
 */
package com.calteMex.ntvuganda.programLineUp.Reminder;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calteMex.ntvuganda.NTVAPP;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.Alarm;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.AlarmMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The reminders still to come (active AlarmMsg rows) within the "Reminders shown" range: each
 * alarm's name with its date and time, or the time left, in the display settings' colours and
 * size. A tap asks whether to cancel the reminder.
 */
public class ReminderList extends ListActivity {
    // Indexed by the settings' values: date_range (all, today, 7 days, 30 days), bg_color,
    // font_color (0 keeps the theme's) and font_size (0 keeps the layout's).
    private static final int[] RANGE_DAYS = {0, 1, 7, 30};
    /**
     * A 0 entry skips setBackgroundColor, so the theme's background stays.
     */
    private static final int[] BACKGROUNDS = {0, Color.BLACK, Color.LTGRAY};
    private static final int[] FONT_COLORS = {0, Color.WHITE, Color.DKGRAY};
    /**
     * Sizes are in sp, as style applies them.
     */
    private static final int[] FONT_SIZES = {0, 14, 22};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_list);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds AlarmMsg objects, so the clicked row's item is the message
                // itself.
                askToCancel((AlarmMsg) parent.getItemAtPosition(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so changed settings and changed rows appear on return.
        show();
    }

    private void show() {
        // from starts at local midnight today, so "today" means the whole calendar day, not the
        // next 24 hours.
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        int days = RANGE_DAYS[NTVAPP.getDateRange()];
        // With the 7-day range, start is today 00:00:00.000; with days 0, both bounds are null.
        String start = days == 0 ? null : String.valueOf(from.getTimeInMillis());
        // Adding calendar days rather than multiples of 86,400,000 ms keeps the end at midnight
        // across a daylight-saving change.
        from.add(Calendar.DAY_OF_MONTH, days);
        // Minus 1 ms gives the last millisecond before that midnight; for the 1-day range this is
        // today 23:59:59.999.
        String end = days == 0 ? null : String.valueOf(from.getTimeInMillis() - 1);

        List<AlarmMsg> messages = new ArrayList<>();
        // The cursor is used only for the ids; load then fills each message in full.
        Cursor cursor = AlarmMsg.list(NTVAPP.db, null, start, end, "A");
        while (cursor.moveToNext()) {
            AlarmMsg msg = new AlarmMsg(cursor.getLong(cursor.getColumnIndex("_id")));
            msg.load(NTVAPP.db);
            messages.add(msg);
        }
        // Closed before the adapter is built, since the adapter keeps the loaded objects, not the
        // cursor.
        cursor.close();

        // Night mode forces a black background here and white text in style, whatever the colour
        // settings say.
        int background = NTVAPP.isNightMode() ? Color.BLACK : BACKGROUNDS[NTVAPP.getBackgroundColor()];
        if (background != 0) ((View) getListView().getParent()).setBackgroundColor(background);
        // The empty-list text gets the same styling, so an empty range reads in the chosen
        // colours.
        style((TextView) findViewById(android.R.id.empty));
        setListAdapter(new ArrayAdapter<AlarmMsg>(this, android.R.layout.simple_list_item_2, android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super fills text1 with the message's toString; both lines are then overwritten.
                View row = super.getView(position, convertView, parent);
                AlarmMsg msg = getItem(position);
                // The row's Alarm is loaded from the database on every getView call, only for its
                // name.
                Alarm alarm = new Alarm(msg.getAlarmId());
                alarm.load(NTVAPP.db);
                style((TextView) row.findViewById(android.R.id.text1)).setText(alarm.getName());
                style((TextView) row.findViewById(android.R.id.text2)).setText(when(msg.getDateTime()));
                return row;
            }
        });
    }

    private static TextView style(TextView text) {
        int color = NTVAPP.isNightMode() ? Color.WHITE : FONT_COLORS[NTVAPP.getFontColor()];
        if (color != 0) text.setTextColor(color);
        // For example, font_size 2 sets 22 sp.
        if (FONT_SIZES[NTVAPP.getFontSize()] != 0) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZES[NTVAPP.getFontSize()]);
        return text;
    }

    /** Util.getActualDateTime, or "In 0 d 2 h 5 min" when the time left is asked for. */
    private String when(long dateTime) {
        if (NTVAPP.showRemainingTime()) {
            // Past times clamp to 0, and integer division drops seconds. For example, 1,565
            // minutes gives 1 d, 2 h and 5 min (1565 / 1440 = 1, 1565 / 60 % 24 = 2, 1565 % 60 =
            // 5).
            long minutes = Math.max(0, dateTime - System.currentTimeMillis()) / 60000;
            return getString(R.string.reminder_remaining, minutes / (24 * 60), minutes / 60 % 24, minutes % 60);
        }
        return Util.getActualDateTime(dateTime);
    }

    /** Yes marks the message cancelled and has AlarmService take its alarm off AlarmManager. */
    private void askToCancel(final AlarmMsg msg) {
        // Loaded only for the dialog's title.
        Alarm alarm = new Alarm(msg.getAlarmId());
        alarm.load(NTVAPP.db);
        new AlertDialog.Builder(this)
                .setTitle(alarm.getName())
                .setMessage(R.string.reminder_cancel_question)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Status "C" is stored first, so the redraw, which asks only for "A",
                        // leaves this message out.
                        msg.setStatus("C");
                        msg.persist(NTVAPP.db);
                        startService(new Intent(ReminderList.this, AlarmService.class).setAction(AlarmService.CANCEL)
                                .putExtra("alarm_id", String.valueOf(msg.getAlarmId()))
                                .putExtra("_id", String.valueOf(msg.getId())));
                        // The list is redrawn at once; No only closes the dialog.
                        show();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
