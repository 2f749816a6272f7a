/*
 * Three thumbnail sizes; each has a non-null default, so none needs a null check.
 */
package com.calteMex.ntvuganda.model

class Thumbnails(

    var default: Default = Default("", 0, 0),
    var medium: Default = Default("", 0, 0),
    var high: Default = Default("", 0, 0),

)
