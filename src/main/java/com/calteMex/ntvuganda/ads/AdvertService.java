package com.calteMex.ntvuganda.ads;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;

import com.calteMex.ntvuganda.databases.DatabaseHandler;

import java.util.Calendar;

/**
 * Times adverts (int extra "_id"): a future one ("FUTURE") is activated at its start time, an
 * active one ("CREATE") is removed at its expiry time. At that time an alarm starts this service
 * again with "ACTIVATE" or "REMOVE"; an activated advert is then timed for removal.
 */
public class AdvertService extends IntentService {
    static final String ACTIVATE = "ACTIVATE", REMOVE = "REMOVE";

    private DatabaseHandler database;

    public AdvertService() {
        super("AdvertService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        database = new DatabaseHandler(this);
        int id = intent.getIntExtra("_id", 0);
        String action = intent.getAction();

        if ("FUTURE".equals(action)) {
            schedule(ACTIVATE, id, "startTime");
        } else if (ACTIVATE.equals(action)) {
            if (database.activateAdvert(id) != null) schedule(REMOVE, id, "expiryTime");
        } else if ("CREATE".equals(action)) {
            schedule(REMOVE, id, "expiryTime");
        } else if (REMOVE.equals(action)) {
            database.deleteAdvert(id);
        }
    }

    /**
     * Starts this service with the action at the advert's time ("H:mm", already in the device's
     * zone). insertAdvert stores no time far in the past, so one more than an hour ago is
     * tomorrow's. An advert no longer stored is not timed.
     */
    private void schedule(String action, int id, String timeColumn) {
        Cursor cursor = database.getAdvert(id);
        if (cursor == null) return;
        if (cursor.moveToFirst()) {
            String[] time = cursor.getString(cursor.getColumnIndex(timeColumn)).split(":");
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            at.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            if (at.getTimeInMillis() < System.currentTimeMillis() - AlarmManager.INTERVAL_HOUR) at.add(Calendar.DATE, 1);

            Intent intent = new Intent(this, AdvertService.class);
            intent.setAction(action);
            intent.putExtra("_id", id);
            PendingIntent pendingIntent = PendingIntent.getService(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pendingIntent);
        }
        cursor.close();
    }
}
