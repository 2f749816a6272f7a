/*
 * Turns a scheduled alarm broadcast into a status-bar notification for one stored reminder
 * message. onReceive loads the message from the shared NTVAPP.db using the "_id" extra and stops
 * if the message was cancelled. Otherwise it loads the parent alarm for its name and sound
 * settings, and builds a notification that opens UserActivity. When the alarm is not insistent and
 * auto-snooze is on, doRepeat schedules this same receiver again after the snooze time. The
 * message is then stored with status "E".
 */
package com.calteMex.ntvuganda.programLineUp.Reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calteMex.ntvuganda.NTVAPP;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.Alarm;
import com.calteMex.ntvuganda.programLineUp.Reminder.model.AlarmMsg;

//Receiver for timer events and displays notifications for alarm
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Extract AlarmMsg
		long msgId = intent.getLongExtra("_id", -1);
		AlarmMsg msg = new AlarmMsg(msgId);
		msg.load(NTVAPP.db);

		// Check canceled
		if ("C".equals(msg.getStatus())) {
			return;
		}

		// Get the Alarms
		long alarmId = msg.getAlarmId();
		Alarm alarm = new Alarm(alarmId);
		alarm.load(NTVAPP.db);

		// UserActivity
		Intent activity = new Intent(context, UserActivity.class);
		// The per-message action makes each activity intent distinct, so PendingIntents built with
		// request code 0 for different messages do not overwrite each other's extras.
		activity.setAction("com.calteMex.reminder." + msgId);
		activity.putExtra("_id", msgId);
		activity.putExtra("alarm_id", alarmId);
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Build the Notification
		Notification notification = new Notification(R.drawable.ic_notification, alarm.getName(), msg.getDateTime());
		notification.tickerText = alarm.getName();
		PendingIntent appIntent = PendingIntent.getActivity(
				context, 
				0, 
				activity,
				PendingIntent.FLAG_UPDATE_CURRENT );
		notification.contentIntent = appIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, alarm.getName());
		
		// Add vibrate if enabled
		if(NTVAPP.isVibrate()){
			notification.defaults |= Notification.DEFAULT_VIBRATE;	
		}

		// Add sound or insistent if enabled
		if (alarm.getSound()) {
			notification.sound = Uri.parse(NTVAPP.getRingtone());
		}
		// The insistent flag applies only when sound is also enabled. Otherwise the auto-snooze
		// setting decides whether a repeat broadcast is scheduled.
		if (alarm.getSound() && alarm.getInsistent()) {
			notification.flags |= Notification.FLAG_INSISTENT;
		} else if(NTVAPP.isAutoSnooze()){
			//Repeat schedule
			doRepeat(context, activity);
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		
		((NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE)).notify( (int)msgId, notification);

		// Update Status
		msg.reset();
		// The id is set again after reset so that persist writes the "E" status against the same
		// message row.
		msg.setId(msgId);
		msg.setStatus("E");
		msg.persist(NTVAPP.db);
	}
	
	private void doRepeat(Context context, Intent activity) {
		Intent repeatIntent = new Intent(context, AlarmReceiver.class);
		repeatIntent.putExtra("_id", activity.getLongExtra("_id", -1));
		repeatIntent.putExtra("alarm_id", activity.getLongExtra("alarm_id", -1));
		PendingIntent sender = PendingIntent.getBroadcast(context,
				0, repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// schedule after the snooze time
		long timeInMilliSeconds = System.currentTimeMillis() + (NTVAPP.getSnoozeTime()*60*1000);
		// The snooze time is taken in minutes: a value of 5 gives now plus 5*60*1000 = 300000 ms.
		// RTC_WAKEUP wakes the device for it.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, timeInMilliSeconds, sender);	
	}
}
