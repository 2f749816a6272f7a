/*
 * Stand-in for MaterialViewPager (com.github.florent37), which no registry serves: only the
 * members this app calls.
 */
package com.github.florent37.materialviewpager.header;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves room above the first row of a list for the pager's header. With no MaterialViewPager
 * header drawn in this app, the room is a small fixed gap.
 */
public class MaterialViewPagerHeaderDecorator extends RecyclerView.ItemDecoration {

    private static final int HEADER_SPACE_DP = 8;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // In a grid every item of the first row gets the room, not just the first one.
        int firstRow = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        if (position >= 0 && position < firstRow) {
            outRect.top = Math.round(HEADER_SPACE_DP * parent.getResources().getDisplayMetrics().density);
        }
    }
}
