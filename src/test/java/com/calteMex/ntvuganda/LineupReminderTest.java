package com.calteMex.ntvuganda;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteMex.ntvuganda.adapters.NReportStoriesAdapter;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.model.NReportStory;
import com.calteMex.ntvuganda.model.Program;
import com.calteMex.ntvuganda.programLineUp.Reminder.AddAlarmActivity;
import com.calteMex.ntvuganda.programLineUp.Reminder.AlarmReceiver;
import com.calteMex.ntvuganda.programLineUp.Reminder.AlarmService;
import com.calteMex.ntvuganda.programLineUp.Reminder.LineupList;
import com.calteMex.ntvuganda.programLineUp.Reminder.UserActivity;
import com.calteMex.ntvuganda.programLineUp.Reminder.Util;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.Alarm;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.AlarmMsg;
import com.calteMex.ntvuganda.programLineUp.ReminderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LineupReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

    private void store(int day, int id, String time, String name, String description) {
        Program p = new Program();
        p.setDayID(day);
        p.setProgramID(id);
        p.setTime(time);
        p.setProgram(name);
        p.setDescription(description);
        new DatabaseHandler(app).insertProgramLineUp(p);
    }

    /** The next hh:mm still to come (today or tomorrow), as the reminder should fall. */
    private static long next(int h, int m) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** Runs the service AlarmService was asked for, as Android would, and waits for its worker. */
    private static void runAlarmService(Intent intent) {
        AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    /** The latest request to start AlarmService (MainActivity starts MessengerService too). */
    private Intent alarmServiceStarted() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(AlarmService.class.getName()));
        return started;
    }

    /** Sets a reminder through the app and has AlarmService schedule it; returns its one alarm. */
    private ScheduledAlarm remind(String name, long when, boolean sound, boolean insistent) {
        ReminderDialog.addReminder(app, name, when, sound, insistent);
        runAlarmService(alarmServiceStarted());
        List<ScheduledAlarm> scheduled = reminders();
        assertEquals(1, scheduled.size());
        return scheduled.get(0);
    }

    /** The reminders AlarmManager holds (MessengerService schedules its background load there too). */
    private List<ScheduledAlarm> reminders() {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            if (fires.getComponent() != null && fires.getComponent().getClassName().equals(AlarmReceiver.class.getName())) found.add(alarm);
        }
        return found;
    }

    private static long msgId(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getLongExtra("_id", -1);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lineupListShowsTheDayAndAddAlarmActivitySchedulesTheReminder() {
        store(today, 1, "20:05:00", "Akawungeezi", "Evening news in Luganda");
        store(today, 2, "21:00:00", "NTV Tonight", " The night's news ");
        store(today % 7 + 1, 3, "07:00:00", "Morning Breeze", "Breakfast show");

        LineupList list = Robolectric.buildActivity(LineupList.class, new Intent().putExtra("day", today)).setup().get();
        ListView lv = list.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("20:05    Akawungeezi", ((TextView) lv.getChildAt(0)).getText().toString());
        assertEquals("21:00    NTV Tonight", ((TextView) lv.getChildAt(1)).getText().toString());

        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddAlarmActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("NTV Tonight", add.getStringExtra("Program"));
        assertEquals("21:00:00", add.getStringExtra("Time"));
        assertEquals("The night's news", add.getStringExtra("Description"));

        AddAlarmActivity screen = Robolectric.buildActivity(AddAlarmActivity.class, add).setup().get();
        assertEquals("21:00", text(screen.getWindow().getDecorView(), R.id.add_alarm_time));
        screen.findViewById(R.id.add_alarm_save).performClick();
        assertEquals("Reminder set for NTV Tonight", ShadowToast.getTextOfLatestToast());

        Intent populate = alarmServiceStarted();
        assertEquals(AlarmService.POPULATE, populate.getAction());
        Alarm alarm = new Alarm(Long.parseLong(populate.getStringExtra("alarm_id")));
        alarm.load(NTVAPP.db);
        assertEquals("NTV Tonight", alarm.getName());
        assertEquals(next(21, 0), alarm.getDateTime());

        runAlarmService(populate);
        ScheduledAlarm scheduled = reminders().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());
        assertEquals(next(21, 0), scheduled.getTriggerAtMs());
        AlarmMsg msg = new AlarmMsg(msgId(scheduled));
        msg.load(NTVAPP.db);
        assertEquals(alarm.getId(), msg.getAlarmId());
        assertEquals("A", msg.getStatus());
    }

    @Test
    public void drawerLineupShowsTheProgrammesAndItsAlarmButtonSetsAReminder() {
        store(today, 1, "20:05:00", "Akawungeezi", "Evening news in Luganda");
        store(today, 2, "21:00", "Weather", "N/A");
        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        View entry = findText(main.getWindow().getDecorView(), "TV lineup");
        while (!entry.isClickable()) entry = (View) entry.getParent();
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableListView lineup = (ExpandableListView) ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0);
        View first = lineup.getChildAt(0);
        assertEquals("20:05", text(first, R.id.program_Time));
        assertEquals("Akawungeezi", text(first, R.id.program));
        assertEquals("Weather", text(lineup.getChildAt(1), R.id.program));

        lineup.performItemClick(lineup.getChildAt(1), 1, lineup.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No description", text(lineup.getChildAt(2), R.id.prog_desc));
        assertEquals("N/A", ShadowToast.getTextOfLatestToast());
        lineup.performItemClick(first, 0, lineup.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Evening news in Luganda", text(lineup.getChildAt(1), R.id.prog_desc));

        first.findViewById(R.id.setAlarm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remind me: Akawungeezi, " + Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK,
                Calendar.LONG, java.util.Locale.getDefault()) + " 20:05", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runAlarmService(alarmServiceStarted());
        // Today's lineup: its next showing is today, or a week on when today's has passed.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(next(20, 5));
        if (when.get(Calendar.DAY_OF_WEEK) != today) when.add(Calendar.DAY_OF_MONTH, 6);
        ScheduledAlarm scheduled = reminders().get(0);
        assertEquals(when.getTimeInMillis(), scheduled.getTriggerAtMs());
        AlarmMsg msg = new AlarmMsg(msgId(scheduled));
        msg.load(NTVAPP.db);
        Alarm alarm = new Alarm(msg.getAlarmId());
        alarm.load(NTVAPP.db);
        assertEquals("Akawungeezi", alarm.getName());
        assertTrue(alarm.getSound());
    }

    @Test
    public void dueReminderNotifiesAndItsTapOpensUserActivity() {
        ScheduledAlarm scheduled = remind("NTV Tonight", next(21, 0), true, true);
        shadowOf(alarms).fireAlarm(scheduled);
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf(notes).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("NTV Tonight", n.tickerText.toString());
        assertEquals("NTV Tonight", shadowOf(n).getContentTitle().toString());
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertEquals(Uri.parse(NTVAPP.getRingtone()), n.sound);
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        assertTrue(reminders().isEmpty());
        AlarmMsg msg = new AlarmMsg(msgId(scheduled));
        msg.load(NTVAPP.db);
        assertEquals("E", msg.getStatus());

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UserActivity.class.getName(), open.getComponent().getClassName());
        UserActivity user = Robolectric.buildActivity(UserActivity.class, open).setup().get();
        assertEquals("NTV Tonight", text(user.getWindow().getDecorView(), R.id.user_reminder_name));
        assertTrue(text(user.getWindow().getDecorView(), R.id.user_reminder_time).endsWith(" 21:00"));
    }

    @Test
    public void withoutSoundOrVibrationAutoSnoozeRepeatsAfterTheSnoozeTime() {
        NTVAPP.sp.edit().putBoolean("vibrate_pref", false).putBoolean("auto_snooze", true)
                .putString("snooze_time", "10").commit();
        ScheduledAlarm scheduled = remind("Akawungeezi", next(20, 5), false, true);
        long before = System.currentTimeMillis();
        shadowOf(alarms).fireAlarm(scheduled);
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(notes).getAllNotifications().get(0);
        assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        assertNull(n.sound);
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
        ScheduledAlarm snooze = reminders().get(0);
        assertEquals(msgId(scheduled), msgId(snooze));
        long wait = snooze.getTriggerAtMs() - before;
        assertTrue(wait >= 10 * 60 * 1000 && wait < 10 * 60 * 1000 + 5000);
    }

    @Test
    public void cancelledReminderPostsNothingAndCancelRemovesIt() {
        ScheduledAlarm scheduled = remind("NTV Tonight", next(21, 0), true, false);
        AlarmMsg msg = new AlarmMsg(msgId(scheduled));
        msg.load(NTVAPP.db);
        msg.setStatus("C");
        msg.persist(NTVAPP.db);

        shadowOf(alarms).fireAlarm(scheduled);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notes).getAllNotifications().isEmpty());

        ScheduledAlarm again = remind("Akawungeezi", next(20, 5), true, false);
        AlarmMsg other = new AlarmMsg(msgId(again));
        other.load(NTVAPP.db);
        other.setStatus("C");
        other.persist(NTVAPP.db);
        runAlarmService(new Intent(app, AlarmService.class).setAction(AlarmService.CANCEL)
                .putExtra("alarm_id", String.valueOf(other.getAlarmId())));
        assertTrue(reminders().isEmpty());
        assertEquals(0, AlarmMsg.list(NTVAPP.db, String.valueOf(other.getAlarmId()), null, null, null).getCount());
    }

    @Test
    public void timesReadIn24Or12HourFormatAsSetAlsoOnReports() {
        assertEquals("20:05", Util.getActualTime(20, 5));
        NTVAPP.sp.edit().putBoolean("time_format", false).commit();
        assertEquals("12:05 AM", Util.getActualTime(0, 5));
        assertEquals("12:00 PM", Util.getActualTime(12, 0));

        NReportStory story = new NReportStory();
        story.setmTitle("Floods in Kasese");
        story.setmCategory("News");
        story.setmStatus("Pending");
        story.setDateCreated(next(20, 5));
        ArrayList<NReportStory> stories = new ArrayList<>();
        stories.add(story);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        NReportStoriesAdapter adapter = new NReportStoriesAdapter(host, stories, "a@b.c", null);
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8:05 PM", text(list.getChildAt(0), R.id.time_tv));
    }
}
