package com.calteMex.ntvuganda.programLineUp.Reminder.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reminders' own database (not ntv.db): the alarm and alarmmsg tables.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "reminder.db";
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Alarm.getSql());
        db.execSQL(AlarmMsg.getSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + AlarmMsg.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Alarm.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Writes the active messages of the alarm: a programme reminder occurs once, at its date and
     * time.
     */
    public void populate(long alarmId, SQLiteDatabase db) {
        Alarm alarm = new Alarm(alarmId);
        alarm.load(db);
        AlarmMsg msg = new AlarmMsg();
        msg.setAlarmId(alarmId);
        msg.setDateTime(alarm.getDateTime());
        msg.setStatus("A");
        msg.persist(db);
    }

    /**
     * Removes the cancelled messages.
     */
    public void shred(SQLiteDatabase db) {
        db.delete(AlarmMsg.TABLE_NAME, AlarmMsg.COL_STATUS + " = ?", new String[]{"C"});
    }
}
