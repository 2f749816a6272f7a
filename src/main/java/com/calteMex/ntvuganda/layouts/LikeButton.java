package com.calteMex.ntvuganda.layouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calteMex.ntvuganda.interfaces.OnLikeListener;
import com.calteMex.ntvuganda.model.NewsItem;

/**
 * A card's like, share or comment button: it shows the like drawable when liked and the unlike
 * one otherwise. Once setOnLikeListener is called, a tap flips the state and reports it to the
 * listener with the card's item, button type and holder; a click listener set afterwards replaces
 * that.
 */
public class LikeButton extends ImageView {
    private Drawable likeDrawable;
    private Drawable unlikeDrawable;
    private boolean liked;

    private OnLikeListener onLikeListener;
    private NewsItem newsItem;
    private ButtonType buttonType;
    private RecyclerView.ViewHolder holder;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeDrawable(Drawable likeDrawable) {
        this.likeDrawable = likeDrawable;
        if (liked) {
            setImageDrawable(likeDrawable);
        }
    }

    public void setUnlikeDrawable(Drawable unlikeDrawable) {
        this.unlikeDrawable = unlikeDrawable;
        if (!liked) {
            setImageDrawable(unlikeDrawable);
        }
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setImageDrawable(liked ? likeDrawable : unlikeDrawable);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener, NewsItem item, ButtonType type, RecyclerView.ViewHolder viewHolder) {
        onLikeListener = listener;
        newsItem = item;
        buttonType = type;
        holder = viewHolder;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
                if (liked) {
                    onLikeListener.liked(LikeButton.this, newsItem, buttonType, holder);
                } else {
                    onLikeListener.unLiked(LikeButton.this, newsItem, buttonType, holder);
                }
            }
        });
    }
}
