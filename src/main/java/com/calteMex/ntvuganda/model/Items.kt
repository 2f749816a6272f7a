/*
 * Empty marker interface shared by ItemsData and PagesData; it declares nothing.
 */
package com.calteMex.ntvuganda.model

interface Items
