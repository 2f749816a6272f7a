/*
 * Base for records stored in SQLite under an _id key: getSql gives the key column's SQL, load and
 * update copy the id between Cursor and ContentValues, and persist picks the subclass's update or
 * save.
 */
package com.calteMex.ntvuganda.programLineUp.Reminder.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calteMex.ntvuganda.programLineUp.Reminder.Util;

abstract class AbstractModel {
    static final String COL_ID = "_id";

    protected long id;

    static String getSql() {
        return Util.concat(COL_ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ");
    }

    void update(ContentValues values) {
        values.put(COL_ID, this.id);
    }

    void load(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(COL_ID));
    }

    protected void reset() {
        this.id = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * An id above 0 means already stored, so it is updated; a failed update returns 0 rather than
     * the id.
     */
    public long persist(SQLiteDatabase db) {
        long result = 0;
        if (id > 0) {
            result = update(db) ? id : 0;
        } else {
            result = save(db);
        }
        return result;
    }

    abstract long save(SQLiteDatabase db);

    abstract boolean update(SQLiteDatabase db);

}
