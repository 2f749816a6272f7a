/*
 * Tests the TV lineup and its programme reminders. Lineup rows are stored through DatabaseHandler
 * and shown in LineupList and in the drawer's expandable list. Reminders are added with
 * ReminderDialog.addReminder and then scheduled by AlarmService, whose recorded start is run by
 * hand with its worker looper idled. Scheduled alarms are read from the shadow AlarmManager and
 * matched to their AlarmMsg rows through the "_id" extra of each PendingIntent. Firing an alarm is
 * checked through the posted notification and the row's status. The last tests cover the reminder
 * list's preference-driven display and the 24- or 12-hour time format.
 */
package com.calteMex.ntvuganda;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.calteMex.ntvuganda.adapters.ExpandableAdapter;
import com.calteMex.ntvuganda.adapters.NReportStoriesAdapter;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.databases.DatabaseHelper;
import com.calteMex.ntvuganda.model.NReportStory;
import com.calteMex.ntvuganda.model.Program;
import com.calteMex.ntvuganda.programLineUp.Reminder.*;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.Alarm;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.AlarmMsg;
import com.calteMex.ntvuganda.programLineUp.ReminderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.calteMex.ntvuganda.TestHost.findText;
import static com.calteMex.ntvuganda.TestHost.idle;
import static com.calteMex.ntvuganda.TestHost.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LineupReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Calendar numbers days 1 (Sunday) to 7 (Saturday). The programmes these tests store and read
     * use the same day numbers.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    private final DatabaseHandler db = new DatabaseHandler(app);

    /** Takes out the lineup that ships with the app, for the programmes a test stores. */
    private void clearLineup() {
        // Opens the database only to delete every programLineup row, then closes it.
        DatabaseHelper helper = new DatabaseHelper(app);
        helper.getDb().delete("programLineup", null, null);
        helper.close();
    }

    /**
     * Builds a Program from the given values and inserts it. The time is kept as the string given,
     * with or without seconds.
     */
    private void store(int day, int id, String time, String name, String description) {
        Program p = new Program();
        p.setDayID(day);
        p.setProgramID(id);
        p.setTime(time);
        p.setProgram(name);
        p.setDescription(description);
        db.insertProgramLineUp(p);
    }

    /** The next h:m still to come, today or tomorrow. */
    private static long next(int h, int m) {
        // Sets today's date at h:m:00.000.
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), h, m, 0);
        c.set(Calendar.MILLISECOND, 0);
        // If that moment is now or already past, it moves one day on. For example, at 21:30,
        // next(21, 0) gives 21:00 tomorrow.
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** Runs the AlarmService start the app asked for, and waits for its worker thread. */
    private void runAlarmService() {
        // Takes started services in order, skipping any that are not AlarmService.
        Intent started;
        do started = shadowOf(app).getNextStartedService(); // MainActivity starts MessengerService too
        while (!String.valueOf(started.getComponent()).contains(AlarmService.class.getName()));
        runAlarmService(started);
    }

    private static void runAlarmService(Intent intent) {
        // Runs onCreate and onStartCommand with the intent. The work lands on the service's own
        // looper, held in mServiceLooper.
        AlarmService service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).get();
        // Idling that looper makes the scheduling finish before the test reads the alarms.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    /** The reminders AlarmManager holds (MessengerService's background load has no "_id"). */
    private List<ScheduledAlarm> reminders() {
        List<ScheduledAlarm> found = new ArrayList<>();
        // An alarm counts as a reminder only if its saved intent has an "_id" extra. -1 is the
        // default when it is absent.
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) if (msgId(a) != -1) found.add(a);
        return found;
    }

    private ScheduledAlarm remind(String name, long when, boolean sound, boolean insistent) {
        // Adds one reminder and runs AlarmService to schedule it. It then expects exactly one
        // reminder alarm, so it must be called when none is pending.
        ReminderDialog.addReminder(app, name, when, sound, insistent);
        runAlarmService();
        assertEquals(1, reminders().size());
        return reminders().get(0);
    }

    private static long msgId(ScheduledAlarm alarm) {
        // Returns the message id an alarm was scheduled for, read from its PendingIntent's saved
        // intent.
        return shadowOf(alarm.operation).getSavedIntent().getLongExtra("_id", -1);
    }

    private static AlarmMsg msg(long id) {
        AlarmMsg msg = new AlarmMsg(id);
        // Loads the row with that id from NTVAPP.db.
        msg.load(NTVAPP.db);
        return msg;
    }

    @Test
    public void theShippedLineupIsStoredOnceAtStartAndShown() {
        // Four programmes ship for today. Calling storeLineUp again must not add a second copy.
        List<Program> programs = db.getLineUp(today);
        assertEquals(4, programs.size());
        ReflectionHelpers.callInstanceMethod(app, "storeLineUp");
        assertEquals(4, db.getLineUp(today).size());

        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.tapDrawer(main, R.string.drawer_lineup);
        // The drawer's lineup screen is the container's first child.
        ExpandableListView lineup = (ExpandableListView) ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0);
        assertEquals(programs.get(3).getProgram(), text(lineup.getChildAt(3), R.id.program));
        MainActivityTest.tapDrawer(main, R.string.drawer_reminder);
        // The reminder drawer entry starts LineupList, which lists all four programmes.
        Intent reminder = shadowOf(main).getNextStartedActivity();
        assertEquals(4, Robolectric.buildActivity(LineupList.class, reminder).setup().get().getListView().getCount());
    }

    @Test
    public void lineupListShowsTheDayAndAddAlarmActivitySchedulesTheReminderOnThatDay() {
        clearLineup();
        // For example, with today 7 (Saturday), (7 + 1) % 7 + 1 = 2, which is Monday, two days on.
        int day = (today + 1) % 7 + 1; // the day after tomorrow
        store(day, 1, "20:05:00", "Akawungeezi", "Evening news in Luganda");
        store(day, 2, "21:00:00", "NTV Tonight", " The night's news ");
        // Stored for today, so the list for the other day must leave it out.
        store(today, 3, "07:00:00", "Morning Breeze", "Breakfast show");
        // getProgram finds a row by programme id and gives null for an unknown id.
        assertEquals(2, db.getProgram(2).getProgramID());
        assertNull(db.getProgram(9));

        LineupList list = Robolectric.buildActivity(LineupList.class, new Intent().putExtra("day", day)).setup().get();
        ListView lv = list.getListView();
        // Only that day's two rows appear, each as the time without seconds, four spaces, then the
        // name.
        assertEquals(2, lv.getChildCount());
        assertEquals("20:05    Akawungeezi", ((TextView) lv.getChildAt(0)).getText().toString());
        assertEquals("21:00    NTV Tonight", ((TextView) lv.getChildAt(1)).getText().toString());

        // Tapping the second row starts AddAlarmActivity with that programme's extras.
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        Intent add = shadowOf(list).getNextStartedActivity();
        // The Time extra keeps its seconds, while the description arrives with its outer spaces
        // trimmed.
        assertEquals("21:00:00", add.getStringExtra("Time"));
        assertEquals("The night's news", add.getStringExtra("Description"));
        AddAlarmActivity screen = Robolectric.buildActivity(AddAlarmActivity.class, add).setup().get();
        assertEquals("NTV Tonight", text(screen.getWindow().getDecorView(), R.id.add_alarm_program));
        assertEquals("21:00", text(screen.getWindow().getDecorView(), R.id.add_alarm_time));
        // Saving confirms with a toast naming the programme. The alarm itself is set only when
        // AlarmService runs.
        screen.findViewById(R.id.add_alarm_save).performClick();
        assertEquals("Reminder set for NTV Tonight", ShadowToast.getTextOfLatestToast());

        runAlarmService();
        ScheduledAlarm scheduled = reminders().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.getType());
        // Due on the stored day at 21:00:00.000, two days after today. Calendar carries the day of
        // month over a month's end.
        Calendar due = Calendar.getInstance();
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH) + 2, 21, 0, 0);
        due.set(Calendar.MILLISECOND, 0);
        assertEquals(due.getTimeInMillis(), scheduled.getTriggerAtMs());
        // The new message row starts with status "A".
        AlarmMsg msg = msg(msgId(scheduled));
        assertEquals("A", msg.getStatus());
        // The message's alarm id loads the Alarm row, which carries the programme name.
        Alarm alarm = new Alarm(msg.getAlarmId());
        alarm.load(NTVAPP.db);
        assertEquals("NTV Tonight", alarm.getName());
    }

    @Test
    public void drawerLineupShowsTheProgrammesAndItsAlarmButtonSetsAReminder() {
        clearLineup();
        store(today, 1, "20:05:00", "Akawungeezi", "Evening news in Luganda");
        // Stored without seconds and with the description "N/A".
        store(today, 2, "21:00", "Weather", "N/A");
        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finds the drawer label by its text, then walks up to the nearest clickable ancestor,
        // which takes the tap.
        View entry = findText(main.getWindow().getDecorView(), "TV lineup");
        while (!entry.isClickable()) entry = (View) entry.getParent();
        entry.performClick();
        idle();

        ExpandableListView lineup = (ExpandableListView) ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0);
        View first = lineup.getChildAt(0);
        // Seconds are dropped from the first row's time.
        assertEquals("20:05", text(first, R.id.program_Time));
        assertEquals("Akawungeezi", text(first, R.id.program));
        assertEquals("Weather", text(lineup.getChildAt(1), R.id.program));
        // Expanding Weather puts its child row at index 2. It shows "No description", while the
        // raw "N/A" text appears as a toast.
        lineup.performItemClick(lineup.getChildAt(1), 1, lineup.getItemIdAtPosition(1));
        idle();
        assertEquals("No description", text(lineup.getChildAt(2), R.id.prog_desc));
        assertEquals("N/A", ShadowToast.getTextOfLatestToast());
        // Expanding the first group puts its description at index 1.
        lineup.performItemClick(first, 0, lineup.getItemIdAtPosition(0));
        idle();
        assertEquals("Evening news in Luganda", text(lineup.getChildAt(1), R.id.prog_desc));

        first.findViewById(R.id.setAlarm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The title joins the programme name, today's full weekday name in the default locale, and
        // the time.
        assertEquals("Remind me: Akawungeezi, " + Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK,
                Calendar.LONG, Locale.getDefault()) + " 20:05", shadowOf(dialog).getTitle().toString());
        // Confirming adds the reminder, and AlarmService then schedules it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        runAlarmService();
        // Today's lineup: its next showing is today, or a week on.
        Calendar when = Calendar.getInstance();
        // next(20, 5) is today or tomorrow.
        when.setTimeInMillis(next(20, 5));
        // If it falls tomorrow, six more days bring it back to today's weekday. For example, at
        // 21:00 on a Tuesday, next gives Wednesday 20:05, and adding six days gives the following
        // Tuesday.
        if (when.get(Calendar.DAY_OF_WEEK) != today) when.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(when.getTimeInMillis(), reminders().get(0).getTriggerAtMs());

        // The row's popup menu, too, reminds of that row's programme, not of the last row bound.
        ((ExpandableAdapter) lineup.getExpandableListAdapter()).onPopupButtonClick(first.findViewById(R.id.setAlarm));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Remind me: Akawungeezi"));
    }

    @Test
    public void dueReminderNotifiesAndItsTapOpensUserActivity() {
        ScheduledAlarm scheduled = remind("NTV Tonight", next(21, 0), true, true);
        // Sends the alarm's PendingIntent, and the idle lets the notification be posted.
        shadowOf(alarms).fireAlarm(scheduled);
        idle();

        List<Notification> posted = shadowOf(notes).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("NTV Tonight", shadowOf(n).getContentTitle().toString());
        // With vibrate_pref unset, vibration is on. The sound is the app's ringtone URI, and the
        // insistent request sets FLAG_INSISTENT.
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertEquals(Uri.parse(NTVAPP.getRingtone()), n.sound);
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        // The fired alarm is gone from AlarmManager, and its message row now has status "E".
        assertTrue(reminders().isEmpty());
        assertEquals("E", msg(msgId(scheduled)).getStatus());

        // The notification's tap intent opens UserActivity for that reminder.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UserActivity.class.getName(), open.getComponent().getClassName());
        View user = Robolectric.buildActivity(UserActivity.class, open).setup().get().getWindow().getDecorView();
        assertEquals("NTV Tonight", text(user, R.id.user_reminder_name));
        // The date uses yyyy-M-d with no zero padding, followed by the 24-hour time.
        assertEquals(new SimpleDateFormat("yyyy-M-d").format(next(21, 0)) + " 21:00", text(user, R.id.user_reminder_time));
    }

    @Test
    public void withoutSoundOrVibrationAutoSnoozeRepeatsAfterTheSnoozeTime() {
        // Vibration off and auto snooze on, with a snooze_time of "10". The check below expects 10
        // * 60000 = 600000 ms.
        NTVAPP.sp.edit().putBoolean("vibrate_pref", false).putBoolean("auto_snooze", true)
                .putString("snooze_time", "10").commit();
        // Sound off, with insistent requested.
        ScheduledAlarm scheduled = remind("Akawungeezi", next(20, 5), false, true);
        long before = System.currentTimeMillis();
        shadowOf(alarms).fireAlarm(scheduled);
        idle();

        Notification n = shadowOf(notes).getAllNotifications().get(0);
        assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        assertNull(n.sound);
        // Without sound, FLAG_INSISTENT is not set, even though insistent was requested.
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
        // The snooze is a new alarm for the same message id.
        ScheduledAlarm snooze = reminders().get(0);
        assertEquals(msgId(scheduled), msgId(snooze));
        long wait = snooze.getTriggerAtMs() - before;
        // It is due 600000 ms after the fire, with up to 5 seconds allowed for the time the test
        // itself takes.
        assertTrue(wait >= 600000 && wait < 605000);
    }

    @Test
    public void cancelledReminderPostsNothingAndCancelRemovesIt() {
        ScheduledAlarm scheduled = remind("NTV Tonight", next(21, 0), true, false);
        AlarmMsg msg = msg(msgId(scheduled));
        // Status "C" is written before the alarm fires, and then no notification is posted.
        msg.setStatus("C");
        msg.persist(NTVAPP.db);
        shadowOf(alarms).fireAlarm(scheduled);
        idle();
        assertTrue(shadowOf(notes).getAllNotifications().isEmpty());

        // A second reminder. remind's one-alarm check holds because the first alarm has already
        // fired and gone.
        AlarmMsg other = msg(msgId(remind("Akawungeezi", next(20, 5), true, false)));
        other.setStatus("C");
        other.persist(NTVAPP.db);
        // The CANCEL intent carries the alarm id as a String.
        String alarmId = String.valueOf(other.getAlarmId());
        // CANCEL removes that reminder's alarm from AlarmManager and its message rows from the
        // database.
        runAlarmService(new Intent(app, AlarmService.class).setAction(AlarmService.CANCEL).putExtra("alarm_id", alarmId));
        assertTrue(reminders().isEmpty());
        assertEquals(0, AlarmMsg.list(NTVAPP.db, alarmId, null, null, null).getCount());
    }

    @Test
    public void reminderListFollowsTheRangeAndTimeOptionAndCancels() {
        // Ten days plus 30 seconds ahead. The margin keeps the countdown at "In 10 d 0 h 0 min"
        // while the test runs.
        long inTenDays = System.currentTimeMillis() + 10 * 86400000L + 30000;
        remind("Farm Talk", inTenDays, true, false);
        // Thirty days after the first. addReminder alone does not set the alarm, so AlarmService
        // is run next.
        ReminderDialog.addReminder(app, "Comedy Night", inTenDays + 30 * 86400000L, true, false);
        runAlarmService();
        // With date_range "2", neither reminder is listed, so the empty view shows.
        NTVAPP.sp.edit().putString("date_range", "2").commit();
        ActivityController<ReminderList> screen = Robolectric.buildActivity(ReminderList.class).setup();
        ListView lv = screen.get().getListView();
        assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());

        // Night mode, a d-M-yyyy date format and the 12-hour time format are set together, then
        // checked on the first row.
        NTVAPP.sp.edit().putString("date_range", "3").putString("date_format", "d-M-yyyy").putBoolean("time_format", false)
                .putBoolean("night_mode", true).commit();
        // Pausing and resuming makes the list read the preferences again.
        screen.pause().resume();
        idle();
        // Under date_range "3", only the reminder ten days out is listed.
        assertEquals(1, lv.getCount());
        TextView name = (TextView) lv.getChildAt(0).findViewById(android.R.id.text1);
        assertEquals("Farm Talk", name.getText().toString());
        // Night mode draws the name in white.
        assertEquals(Color.WHITE, name.getCurrentTextColor());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(inTenDays);
        // The date follows date_format. The time comes from Util.getActualTime, which gives
        // 12-hour text here because time_format is false.
        assertEquals(new SimpleDateFormat("d-M-yyyy").format(inTenDays) + " " + Util.getActualTime(c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE)), text(lv.getChildAt(0), android.R.id.text2));

        // date_range "0" lists both reminders, and time_option "1" shows a countdown instead of a
        // date.
        NTVAPP.sp.edit().putString("date_range", "0").putString("time_option", "1").commit();
        screen.pause().resume();
        idle();
        // The two rows are in due order, so row 0 is the reminder ten days out.
        assertEquals(2, lv.getCount());
        assertEquals("In 10 d 0 h 0 min", text(lv.getChildAt(0), android.R.id.text2));
        // Tapping the row opens a dialog whose positive button cancels that reminder.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Once AlarmService has run the cancel, one row and one alarm remain, both for Comedy
        // Night.
        runAlarmService();
        assertEquals(1, lv.getCount());
        assertEquals(1, reminders().size());
        assertEquals("Comedy Night", text(lv.getChildAt(0), android.R.id.text1));
    }

    @Test
    public void timesReadIn24Or12HourFormatAsSetAlsoOnReports() {
        // 24-hour by default.
        assertEquals("20:05", Util.getActualTime(20, 5));
        NTVAPP.sp.edit().putBoolean("time_format", false).commit();
        // With time_format false, hour 0 reads as 12 AM and hour 12 as 12 PM.
        assertEquals("12:05 AM", Util.getActualTime(0, 5));
        assertEquals("12:00 PM", Util.getActualTime(12, 0));

        NReportStory story = new NReportStory();
        story.setmTitle("Floods in Kasese");
        story.setmStatus("Pending");
        // Created at the next 20:05. Only its hour and minute are checked on the card.
        story.setDateCreated(next(20, 5));
        ArrayList<NReportStory> stories = new ArrayList<>(java.util.Collections.singletonList(story));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new NReportStoriesAdapter(host, stories, "a@b.c", null));
        host.setContentView(list);
        idle();
        // The report card follows the same 12-hour setting, showing 20:05 as "8:05 PM" with the
        // hour unpadded.
        assertEquals("8:05 PM", text(list.getChildAt(0), R.id.time_tv));
    }
}
