package com.calteMex.ntvuganda.programLineUp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.calteMex.ntvuganda.NTVAPP;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.model.Program;
import com.calteMex.ntvuganda.programLineUp.Reminder.AlarmService;
import com.calteMex.ntvuganda.programLineUp.Reminder.Util;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.Alarm;

import java.util.Calendar;
import java.util.Locale;

/**
 * Asks whether to be reminded of a programme of the lineup, with or without sound, and sets the
 * reminder for its next showing. AddAlarmActivity sets its reminders through addReminder too.
 */
public class ReminderDialog {

    /**
     * day is the programme's Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday).
     */
    public static AlertDialog show(final Activity activity, final Program program, int day) {
        final Calendar when = nextTime(program.getTime(), day);
        // Sound, insistent: the items of R.array.reminder_options.
        final boolean[] options = {true, false};
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.reminder_title, program.getProgram(),
                        when.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
                        Util.getActualTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE))))
                .setMultiChoiceItems(R.array.reminder_options, options, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        options[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.reminder_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addReminder(activity, program.getProgram(), when.getTimeInMillis(), options[0], options[1]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The next time still to come at time ("HH:mm", seconds ignored) on day (Calendar.DAY_OF_WEEK);
     * day 0 takes today when the time is still to come, else tomorrow.
     */
    public static Calendar nextTime(String time, int day) {
        String[] parts = time.trim().split(":");
        Calendar when = Calendar.getInstance();
        when.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        when.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        if (when.getTimeInMillis() <= System.currentTimeMillis()) {
            when.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (day > 0) {
            when.add(Calendar.DAY_OF_MONTH, (day - when.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        }
        return when;
    }

    /**
     * Stores an Alarm named name, due at dateTime (milliseconds), and has AlarmService write and
     * schedule its message.
     */
    public static void addReminder(Context context, String name, long dateTime, boolean sound, boolean insistent) {
        Alarm alarm = new Alarm();
        alarm.setName(name);
        alarm.setDateTime(dateTime);
        alarm.setSound(sound);
        alarm.setInsistent(insistent);
        long alarmId = alarm.persist(NTVAPP.db);

        Intent service = new Intent(context, AlarmService.class);
        service.setAction(AlarmService.POPULATE);
        service.putExtra("alarm_id", String.valueOf(alarmId));
        context.startService(service);
        Toast.makeText(context, context.getString(R.string.reminder_saved, name), Toast.LENGTH_SHORT).show();
    }
}
