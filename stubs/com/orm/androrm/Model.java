/*
 * Stand-in for androrm (com.orm.androrm), which no registry serves: only the members this app
 * calls.
 */
package com.orm.androrm;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Base of the ORM's models. A model class is a table named after the class in lower case, with
 * an integer primary key "mId" and one column per field the class declares of an ORM field type
 * (such as CharField), named as the field.
 */
public abstract class Model {

    private final boolean mSuppressAutoincrement;

    /**
     * With suppressAutoincrement the id is a plain integer primary key, so SQLite may give a
     * deleted row's id to a new row; otherwise ids are never reused (AUTOINCREMENT).
     */
    public Model(boolean suppressAutoincrement) {
        mSuppressAutoincrement = suppressAutoincrement;
    }

    /** The statement that creates this model's table when it does not exist yet. */
    String createTableSql() throws IllegalAccessException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(getClass().getSimpleName().toLowerCase(Locale.US))
                .append(" (mId INTEGER PRIMARY KEY");
        if (!mSuppressAutoincrement) {
            sql.append(" AUTOINCREMENT");
        }
        for (Field field : getClass().getDeclaredFields()) {
            if (DataField.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                sql.append(", ").append(field.getName()).append(' ')
                        .append(((DataField) field.get(this)).getSqlType());
            }
        }
        return sql.append(')').toString();
    }
}
