package com.calteMex.ntvuganda.Search;

import com.orm.androrm.CharField;
import com.orm.androrm.Model;

/**
 * A quick search that was typed: the androrm model NTVAPP.initializeDatabase registers, one row
 * per query.
 */
public class LogQuickSearch extends Model {
    protected CharField mQuery;

    public LogQuickSearch() {
        super(true);
        mQuery = new CharField();
    }
}
