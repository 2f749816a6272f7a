/*
 * Stand-in for MaterialViewPager (com.github.florent37), which no registry serves: only the
 * members this app calls.
 */
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

/**
 * Links a page's list to the MaterialViewPager of its activity, so that scrolling the list
 * moves the pager's header.
 */
public final class MaterialViewPagerHelper {

    private MaterialViewPagerHelper() {
    }

    /**
     * Nothing to link here: this stand-in has no MaterialViewPager view, so no activity can hold
     * one, there is no header to move and the list scrolls on its own. Nothing is kept or
     * attached.
     */
    public static void registerRecyclerView(Activity activity, RecyclerView recyclerView) {
        // Deliberately does nothing (see above).
    }
}
