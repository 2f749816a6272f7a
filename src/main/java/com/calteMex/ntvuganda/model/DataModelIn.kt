/*
 * Four string fields default to empty; pageInfo and items must always be supplied.
 */
package com.calteMex.ntvuganda.model

data class DataModelIn(

    var kind: String = "",
    var etag: String = "",
    var nextPageToken: String = "",
    var regionCode: String = "",
    var pageInfo: PagesData,
    var items: ArrayList<ItemsData>

) : DataModel
