/*
 * Two nullable page counters that both start at 0 rather than null.
 */
package com.calteMex.ntvuganda.model

class PagesData : Items {


    var totalResults: Int? = 0
    var resultsPerPage: Int? = 0


}
