/*
 * Stand-in for androrm (com.orm.androrm), which no registry serves: only the members this app
 * calls.
 */
package com.orm.androrm;

/**
 * A field of a model, stored in a column of the model's table.
 */
public abstract class DataField {

    /** The SQLite type of the field's column. */
    protected abstract String getSqlType();
}
