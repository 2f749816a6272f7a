/*
 * Callback contract to start a refresh, given a RefreshCallBack, and to signal its completion.
 */
package com.calteMex.ntvuganda.interfaces;

public interface RefreshCallBack {
    void startRefresh(RefreshCallBack refreshCallBack);

    void refreshComplete();
}
