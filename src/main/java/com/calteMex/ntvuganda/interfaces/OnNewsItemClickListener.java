/*
 * Callback contract reporting a clicked position together with the adapter holding it.
 */
package com.calteMex.ntvuganda.interfaces;

import android.support.v7.widget.RecyclerView;

public interface OnNewsItemClickListener {
    void onItemClicked(int position, RecyclerView.Adapter adapter);
}
