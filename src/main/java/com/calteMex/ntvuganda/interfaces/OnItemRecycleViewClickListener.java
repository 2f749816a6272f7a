/*
 * Callback contract for open, share and delete actions on a row's View.
 */
package com.calteMex.ntvuganda.interfaces;

import android.view.View;

public interface OnItemRecycleViewClickListener {
    void onItemClicked(View view);
    void shareItem(View view);
    void deleteItem(View view);
}
