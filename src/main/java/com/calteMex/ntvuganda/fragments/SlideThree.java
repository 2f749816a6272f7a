/*
 * Shows a fixed slide: the view is inflated from slide_three, with nothing bound to it and no
 * state kept.
 */
package com.calteMex.ntvuganda.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calteMex.ntvuganda.R;

/**
 * The third intro slide: citizen reports.
 */
public class SlideThree extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // False, because the FragmentManager attaches the returned view to the container itself.
        return inflater.inflate(R.layout.slide_three, container, false);
    }
}
