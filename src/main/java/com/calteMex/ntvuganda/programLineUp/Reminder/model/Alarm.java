/*
 * Maps one reminder to a row of the alarm table and back. DbHelper.onCreate runs getSql, whose
 * columns follow those of AbstractModel.getSql. update(ContentValues) and load(Cursor) name the
 * same four columns, so a new column must be added in all three places. save inserts a new row,
 * update(SQLiteDatabase) rewrites the row of the current id, and load(SQLiteDatabase) needs that
 * id set first, as the Alarm(long) constructor does.
 */
package com.calteMex.ntvuganda.programLineUp.Reminder.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calteMex.ntvuganda.programLineUp.Reminder.Util;

/**
 * A reminder: its name (the programme's), when it is due, and whether its notification sounds
 * and keeps sounding. Its notifications are the AlarmMsg rows that DbHelper.populate writes.
 */
public class Alarm extends AbstractModel {
    public static final String TABLE_NAME = "alarm";
    public static final String COL_NAME = "name";
    public static final String COL_DATETIME = "datetime";
    public static final String COL_SOUND = "sound";
    public static final String COL_INSISTENT = "insistent";

    private String name;
    private long dateTime;
    private boolean sound;
    private boolean insistent;

    public Alarm() {
    }

    public Alarm(long id) {
        this.id = id;
    }

    /**
     * Package-private: DbHelper.onCreate runs it to create the table.
     */
    static String getSql() {
        return Util.concat("CREATE TABLE ", TABLE_NAME, " (",
                AbstractModel.getSql(),
                COL_NAME, " TEXT, ",
                COL_DATETIME, " INTEGER, ",
                COL_SOUND, " INTEGER, ",
                COL_INSISTENT, " INTEGER)");
    }

    @Override
    void update(ContentValues values) {
        super.update(values);
        values.put(COL_NAME, name);
        values.put(COL_DATETIME, dateTime);
        // The two booleans go through ContentValues as 1 or 0 in their INTEGER columns.
        values.put(COL_SOUND, sound);
        values.put(COL_INSISTENT, insistent);
    }

    @Override
    void load(Cursor cursor) {
        super.load(cursor);
        name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        dateTime = cursor.getLong(cursor.getColumnIndex(COL_DATETIME));
        // Only 1 reads as true; 0, or any other value, reads as false.
        sound = cursor.getInt(cursor.getColumnIndex(COL_SOUND)) == 1;
        insistent = cursor.getInt(cursor.getColumnIndex(COL_INSISTENT)) == 1;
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
    long save(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        update(values);
        // A new row takes its id from AUTOINCREMENT.
        values.remove(COL_ID);
        // insert gives -1 when the row cannot be written, and that value becomes the id.
        id = db.insert(TABLE_NAME, null, values);
        return id;
    }

    @Override
    boolean update(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        update(values);
        // True only when exactly one row had this id; an id that matches no row changes nothing
        // and gives false.
        return db.update(TABLE_NAME, values, COL_ID + " = ?",
                new String[]{String.valueOf(id)}) == 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public boolean getSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean getInsistent() {
        return insistent;
    }

    public void setInsistent(boolean insistent) {
        this.insistent = insistent;
    }
}
