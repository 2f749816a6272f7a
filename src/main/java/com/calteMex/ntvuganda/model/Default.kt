package com.calteMex.ntvuganda.model

/**
 * Only height lacks a default, so callers must always pass it. Thumbnails passes 0.
 */
class Default(
    val url: String? = null,
    val width: Int = 0,
    val height: Int
)
