/*
 * Empty marker interface with no members; DataModelIn implements it.
 */
package com.calteMex.ntvuganda.model

interface DataModel {

}
