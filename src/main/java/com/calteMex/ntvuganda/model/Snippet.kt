/*
 * Every property has a default (strings null, thumbnails Thumbnails()), so Snippet("", "") sets
 * just publishedAt and channelId.
 */
package com.calteMex.ntvuganda.model

class Snippet(

    var publishedAt: String? = null,
    var channelId: String? = null,
    var title: String? = null,
    var description: String? = null,
    var thumbnails: Thumbnails? = Thumbnails(),
    var channelTitle: String? = null,
    var liveBroadcastContent: String? = null,
    var publishTime: String? = null,


)
