/*
 * Stand-in for androrm (com.orm.androrm), which no registry serves: only the members this app
 * calls.
 */
package com.orm.androrm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Opens the ORM's SQLite database, named once for the whole app with setDatabaseName, and
 * creates the models' tables in it.
 */
public class DatabaseAdapter {

    private static String sDatabaseName;

    private final Context mContext;

    public static void setDatabaseName(String name) {
        sDatabaseName = name;
    }

    public DatabaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Creates the table of each model class that has none yet. Each class is made once through
     * its public no-argument constructor to read its fields.
     */
    public void setModels(List<Class<? extends Model>> models) {
        SQLiteDatabase db = mContext.openOrCreateDatabase(sDatabaseName, Context.MODE_PRIVATE, null);
        try {
            for (Class<? extends Model> model : models) {
                db.execSQL(model.getConstructor().newInstance().createTableSql());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't read the fields of a model", e);
        } finally {
            db.close();
        }
    }
}
