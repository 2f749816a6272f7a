/*
 * Declares what a slide page indicator must do: size itself to a slide count, highlight one index,
 * take colors and create its view.
 */
package com.calteMex.ntvuganda;

import android.content.Context;
import android.view.View;

public interface IndicatorController {
    void initialize(int slideCount);

    void selectPosition(int index);

    void setSelectedIndicatorColor(int selectedindicatorcolor);

    void setUnselectedIndicatorColor(int unselectedindicatorcolor);

    View newInstance(Context context);
}
