/*
 * Schedules and cancels AlarmManager broadcasts to AlarmReceiver for stored reminder messages,
 * handling queued intents on the IntentService worker thread. onHandleIntent reads the action and
 * string extras, skips any action outside CREATE, CANCEL and POPULATE, and passes the work to
 * execute. execute selects matching alarmmsg rows and registers or cancels one PendingIntent per
 * row. POPULATE first fills messages for an alarm through dbHelper and then schedules them. CANCEL
 * cancels matching messages before dbHelper.shred runs.
 */
package com.calteMex.ntvuganda.programLineUp.Reminder;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import com.calteMex.ntvuganda.NTVAPP;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.AlarmMsg;

public class AlarmService extends IntentService {

	private static final String TAG = "AlarmService";

	//Actions supported
	public static final String CREATE = "CREATE";
	public static final String CANCEL = "CANCEL";
	public static final String POPULATE = "POPULATE";
	/**
	 * Holds the three supported actions; matchAction is false for any other action, so such
	 * intents do nothing.
	 */
	private IntentFilter matcher;

	public AlarmService() {
		super("AlarmService");
		matcher = new IntentFilter();
		matcher.addAction(POPULATE);
		matcher.addAction(CREATE);
		matcher.addAction(CANCEL);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		String alarmId = intent.getStringExtra("alarm_id");
		String msgId = intent.getStringExtra("_id");
		String from = intent.getStringExtra("from_date");
		String to = intent.getStringExtra("to_date");
		if (matcher.matchAction(action)) {

			if (POPULATE.equals(action)) {
				NTVAPP.dbHelper.populate(Long.parseLong(alarmId), NTVAPP.db);
				// Only the alarm id is passed, so execute sees a null message id and null dates,
				// and lists through AlarmMsg.list with status filter "A".
				execute(CREATE,alarmId);
			}

			if (CREATE.equals(action)) {
				try {
					execute(CREATE, alarmId, msgId, from, to);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

			if (CANCEL.equals(action)) {
				execute(CANCEL, alarmId, msgId, from, to);
				NTVAPP.dbHelper.shred(NTVAPP.db);
			}
		}
	}

	// Creates / Updates / Cancels Alarms messages
	private void execute(String action, String... args) 
			throws NullPointerException {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Arguments are positional: alarm id, message id, from date, to date. Any missing trailing
		// argument becomes null.
		String alarmId = (args != null && args.length > 0) ? args[0] : null ;
		String msgId = (args != null && args.length > 1) ? args[1] : null ;
		String from = (args != null && args.length > 2) ? args[2] : null ;
		String to = (args != null && args.length > 3) ? args[3] : null ;
		String statusFilter = CANCEL.equals(action) ? 
				"C" : "A";

		int index_id = -1;
		int index_datetime = -1;
		Cursor cursor;
		//Select matching alarms
		if(msgId != null){
			// A message id selects exactly that row, ignoring the alarm id, the dates and the
			// status filter.
			cursor = NTVAPP.db.query("alarmmsg", null, 
					"_id = ?",
					new String[]{msgId},null, null, null
					);
		}else{
			cursor = AlarmMsg.list(
					NTVAPP.db, alarmId,	from, to, statusFilter);	
		}
		if(cursor.moveToFirst()){
			long now = System.currentTimeMillis();
			index_id = cursor.getColumnIndex("_id");
			index_datetime = cursor.getColumnIndex("datetime");
			do{
				Intent intent = new Intent(this, AlarmReceiver.class);
				// Action and target must equal those of the intent that scheduled the alarm,
				// because cancel only finds a PendingIntent whose intent matches. The per-id
				// action also keeps each message's PendingIntent separate.
				intent.setAction("com.calteMex.reminder." + cursor.getLong(index_id));
				intent.putExtra("_id", cursor.getLong(index_id));
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				long instant = cursor.getLong(index_datetime);
				// The extra minute lets a message due up to one minute ago still be set, and
				// AlarmManager fires a past time at once. For example, a message due 30 s ago
				// gives offset 30000 > 0, while one due 2 minutes ago gives -60000 and is skipped.
				// The upper bound is 365 days in ms.
				long offset = (instant-now)+60*1000;
				
				//Create 
				if(CREATE.equals(action)) {
					//Create only future instances within a year
					if(offset>0 && offset<1000L*60*60*24*365){
						am.set(AlarmManager.RTC_WAKEUP,	instant, pendingIntent);
					}
				}else if(CANCEL.equals(action)) {
					am.cancel(pendingIntent);
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
	}
}
