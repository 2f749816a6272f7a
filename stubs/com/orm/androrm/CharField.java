/*
 * Stand-in for androrm (com.orm.androrm), which no registry serves: only the members this app
 * calls.
 */
package com.orm.androrm;

/**
 * A text field of a model.
 */
public class CharField extends DataField {

    @Override
    protected String getSqlType() {
        return "TEXT";
    }
}
