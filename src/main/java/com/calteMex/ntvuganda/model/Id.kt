package com.calteMex.ntvuganda.model

/**
 * The id of a YouTube search item: its kind (for example "youtube#video") and the video's id.
 */
class Id(
    var kind: String? = null,
    var videoId: String? = null
)
