/*
 * Callback contract for handing a support-library Fragment to the implementer.
 */
package com.calteMex.ntvuganda.interfaces;

import android.support.v4.app.Fragment;

public interface setActiveFragment {
    void setFragment(Fragment fragment);
}
