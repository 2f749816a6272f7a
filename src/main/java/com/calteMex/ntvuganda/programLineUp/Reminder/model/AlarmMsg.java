package com.calteMex.ntvuganda.programLineUp.Reminder.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calteMex.ntvuganda.programLineUp.Reminder.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * One notification of an Alarm, due at its datetime. Status "A" is active, "C" cancelled (its
 * schedule is cancelled and DbHelper.shred removes it), "E" done.
 */
public class AlarmMsg extends AbstractModel {
    public static final String TABLE_NAME = "alarmmsg";
    public static final String COL_ALARMID = "alarm_id";
    public static final String COL_DATETIME = "datetime";
    public static final String COL_STATUS = "status";

    private long alarmId;
    private long dateTime;
    private String status;

    public AlarmMsg() {
    }

    public AlarmMsg(long id) {
        this.id = id;
    }

    static String getSql() {
        return Util.concat("CREATE TABLE ", TABLE_NAME, " (",
                AbstractModel.getSql(),
                COL_ALARMID, " INTEGER REFERENCES ", Alarm.TABLE_NAME, "(", COL_ID, "), ",
                COL_DATETIME, " INTEGER, ",
                COL_STATUS, " TEXT)");
    }

    /**
     * Fields that reset() cleared are left out, so an update after reset() writes only what was
     * set again (AlarmReceiver sets the status alone).
     */
    @Override
    void update(ContentValues values) {
        super.update(values);
        if (alarmId > 0) {
            values.put(COL_ALARMID, alarmId);
        }
        if (dateTime > 0) {
            values.put(COL_DATETIME, dateTime);
        }
        if (status != null) {
            values.put(COL_STATUS, status);
        }
    }

    @Override
    void load(Cursor cursor) {
        super.load(cursor);
        alarmId = cursor.getLong(cursor.getColumnIndex(COL_ALARMID));
        dateTime = cursor.getLong(cursor.getColumnIndex(COL_DATETIME));
        status = cursor.getString(cursor.getColumnIndex(COL_STATUS));
    }

    /**
     * Reads the row of this id; the fields stay as they are when there is none.
     */
    public void load(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, null, COL_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            load(cursor);
        }
        cursor.close();
    }

    @Override
    public void reset() {
        super.reset();
        alarmId = 0;
        dateTime = 0;
        status = null;
    }

    @Override
    long save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        update(values);
        // A new row takes its id from AUTOINCREMENT.
        values.remove(COL_ID);
        id = db.insert(TABLE_NAME, null, values);
        return id;
    }

    @Override
    boolean update(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        update(values);
        return db.update(TABLE_NAME, values, COL_ID + " = ?",
                new String[]{String.valueOf(id)}) == 1;
    }

    /**
     * The messages of alarmId due from "from" to "to" (milliseconds) with the given status, in
     * date order; a null argument does not filter.
     */
    public static Cursor list(SQLiteDatabase db, String alarmId, String from, String to, String status) {
        String[] conditions = {COL_ALARMID + " = ?", COL_DATETIME + " >= ?", COL_DATETIME + " <= ?", COL_STATUS + " = ?"};
        String[] values = {alarmId, from, to, status};
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                selection.append(args.isEmpty() ? "" : " AND ").append(conditions[i]);
                args.add(values[i]);
            }
        }
        return db.query(TABLE_NAME, null, args.isEmpty() ? null : selection.toString(),
                args.toArray(new String[args.size()]), null, null, COL_DATETIME);
    }

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
