/*
 * Callback contract fired when a LikeButton toggles on or off for a NewsItem, passing the
 * ButtonType and the RecyclerView holder that owns the button.
 */
package com.calteMex.ntvuganda.interfaces;

import android.support.v7.widget.RecyclerView;

import com.calteMex.ntvuganda.layouts.ButtonType;
import com.calteMex.ntvuganda.layouts.LikeButton;
import com.calteMex.ntvuganda.model.NewsItem;

public interface OnLikeListener {
    void liked(LikeButton likeButton, NewsItem newsItem, ButtonType buttonType, RecyclerView.ViewHolder mHolder);
    void unLiked(LikeButton likeButton, NewsItem newsItem, ButtonType buttonType, RecyclerView.ViewHolder mHolder);
}
