/*
 * Strings start null; id and snippet start non-null, constructed with empty-string arguments.
 */
package com.calteMex.ntvuganda.model

class ItemsData : Items {

    var kind: String? = null
    var etag: String? = null
    var id: Id = Id("", "")
    var snippet: Snippet = Snippet("", "")
    var nextPageToken: String? = null
    var regionCode: String? = null

}
