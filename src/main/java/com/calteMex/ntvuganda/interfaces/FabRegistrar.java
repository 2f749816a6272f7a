/*
 * Callback contract for attaching a floating action button to a given RecyclerView.
 */
package com.calteMex.ntvuganda.interfaces;

import android.support.v7.widget.RecyclerView;

public interface FabRegistrar {
         void registerFAB(RecyclerView recyclerView);
    }
