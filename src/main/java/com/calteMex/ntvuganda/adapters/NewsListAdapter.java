/*
 * Binds a mixed list of NewsItem and Advert objects to a RecyclerView, picking a small news card
 * or an ad layout from each element's runtime class. getItemViewType decides the type,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. The like, share
 * and comment buttons report back to this adapter through the OnLikeListener callbacks liked and
 * unLiked, which write favorites to the DatabaseHandler or show and hide the comments area. Row
 * taps go to the supplied OnNewsItemClickListener, and share taps open a system chooser with the
 * article's title and link.
 */
package com.calteMex.ntvuganda.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.interfaces.OnLikeListener;
import com.calteMex.ntvuganda.interfaces.OnNewsItemClickListener;
import com.calteMex.ntvuganda.layouts.ButtonType;
import com.calteMex.ntvuganda.layouts.LikeButton;
import com.calteMex.ntvuganda.model.Advert;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.util.Util;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.MyViewHolder> implements OnLikeListener {

    /**
     * Values returned by getItemViewType and switched on when creating and binding rows; an
     * element that is neither class is treated as TYPE_NEWS_ITEM.
     */
    static final int TYPE_NEWS_ITEM = 0;
    static final int TYPE_ADVERT = 1;
    /**
     * Read during bind to set each heart's initial state and written by liked and unLiked, so
     * favorites survive rebinds and restarts.
     */
    private final DatabaseHandler db;
    /**
     * Held by reference, not copied, so list indexes are adapter positions.
     */
    ArrayList<Object> contents;
    private OnNewsItemClickListener mOnItemRecycleViewClickListener;
    private Context mContext;
    private Typeface mTitleFont;
    private Typeface mDescriptionFont;
    private Typeface mOtherFont;
    private int lastPosition = -1;

    /**
     * The three typefaces are loaded from assets once here, so binding a row does no asset reads.
     */
    public NewsListAdapter(Context context, ArrayList<Object> object_map, OnNewsItemClickListener mOnItemRecycleViewClickListener) {
        super();

        this.contents = object_map;
        this.mContext = context;
        this.mOnItemRecycleViewClickListener = mOnItemRecycleViewClickListener;

        mTitleFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        mDescriptionFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
        mOtherFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        db = new DatabaseHandler(context);

    }

    /**
     * One holder class serves both layouts; findViewById returns null for ids absent from the
     * inflated layout, so bind code touches only the fields of its own view type.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView mTitle, mDate, mDescription, mCategory,adDesc;
        protected ImageView thumbnail,adImage;
        private LikeButton favoriteButton,shareButton,commentButton;
        CardView mNewsAdView;
        View commentsView, view;

        public MyViewHolder(View v) {
            super(v);
            view=v;
            favoriteButton = (LikeButton) v.findViewById(R.id.actionLike);
            shareButton = (LikeButton) v.findViewById(R.id.actionShare);
            commentButton = (LikeButton) v.findViewById(R.id.addComment);

            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            mTitle = (TextView) v.findViewById(R.id.titleView);
            mDate = (TextView) v.findViewById(R.id.cardDatePosted);
            favoriteButton = (LikeButton) v.findViewById(R.id.actionLike);
            shareButton = (LikeButton) v.findViewById(R.id.actionShare);
            adImage= (ImageView) v.findViewById(R.id.mainAdImage);
            mNewsAdView= (CardView) v.findViewById(R.id.newsAdView);
            commentsView =  v.findViewById(R.id.commentsLayout);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mRecyclerRowView;
        // Stays -1 only for an unknown type, which cannot occur because getItemViewType returns
        // only the two constants.
        int viewId=-1;
        switch (viewType){
            case TYPE_NEWS_ITEM:
                viewId =R.layout.list_item_card_small;
                break;
            case TYPE_ADVERT:
                viewId =R.layout.list_ad;
                break;
        }

         // attachToRoot is false because RecyclerView attaches the row itself.
         mRecyclerRowView = LayoutInflater.from(parent.getContext())
                .inflate(viewId, parent, false);

        return new MyViewHolder(mRecyclerRowView);

    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {



        // A failed cast or a null view in one row prints the stack trace and leaves that row
        // partly bound instead of crashing the list.
        try {
            int viewType=getItemViewType(position);

            switch (viewType){
                case TYPE_NEWS_ITEM:

        holder.mTitle.setTypeface(mTitleFont);
        holder.mTitle.setText(((NewsItem)contents.get(position)).getTitle());

                    // The thumbnail is scaled into 100x100, with the placeholder shown until the
                    // load finishes.
                    Glide.with(mContext).load(((NewsItem)contents.get(position)).getThumbnailURL())
                            .placeholder(R.drawable.placeholder).override(100, 100).fitCenter()
                            .into(holder.thumbnail);

        // The same icon is used for both states, so pressing comment changes only the comments
        // area's visibility, not the icon.
        holder.commentButton.setLikeDrawable(new BitmapDrawable(mContext.getResources(),
                new IconicsDrawable(mContext, FontAwesome.Icon.faw_comments)
                        .colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));
        holder.commentButton.setUnlikeDrawable(new BitmapDrawable(mContext.getResources(),
                new IconicsDrawable(mContext, FontAwesome.Icon.faw_comments)
                        .colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));
        // Passing the item, button type and holder lets the shared liked and unLiked callbacks act
        // on this particular row.
        holder.commentButton.setOnLikeListener(NewsListAdapter.this, (NewsItem)contents.get(position), ButtonType.COMMENT, holder);

        holder.shareButton.setLikeDrawable(new BitmapDrawable(mContext.getResources(),
                new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_share)
                        .colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));
        holder.shareButton.setUnlikeDrawable(new BitmapDrawable(mContext.getResources(),
                new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_share)
                        .colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));
        holder.shareButton.setOnLikeListener(NewsListAdapter.this, (NewsItem)contents.get(position), ButtonType.SHARE, holder);

        holder.favoriteButton.setLikeDrawable(new BitmapDrawable(mContext.getResources(),
                new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_favorite)
                        .colorRes(R.color.md_red_900).sizeDp(20).toBitmap()));

        holder.favoriteButton.setUnlikeDrawable(new BitmapDrawable(mContext.getResources(),
                new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_favorite)
                        .colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));
        // Both branches set the state because holders are recycled; a holder last bound to a
        // favorite would otherwise keep the red heart.
        if (db.isFavorite(((NewsItem)contents.get(position)).getId()))
            holder.favoriteButton.setLiked(true);
        else
            holder.favoriteButton.setLiked(false);
        holder.favoriteButton.setOnLikeListener(NewsListAdapter.this, (NewsItem)contents.get(position), ButtonType.LIKE, holder);





        Util.setTime(((NewsItem)contents.get(position)).getPubDate(), holder.mDate, mContext);

        // The row's position is stored as its tag and parsed back in the click listener, so the
        // listener reports the position as of this bind.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemRecycleViewClickListener.onItemClicked(Integer.parseInt(view.getTag().toString()),NewsListAdapter.this);
            }
        });



        // Sharing happens in this listener, which captures this bind's position; the SHARE cases
        // in liked and unLiked do nothing.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doShare(((NewsItem)contents.get(position)).getTitle(),Uri.parse(((NewsItem)contents.get(position)).getLink()));
            }
        });
                    break;


                case TYPE_ADVERT:
                    // Ad rows only load the image; no text is set for them.
                    String imageURL=((Advert) contents.get(position)).getImageURL();
                    Glide.with(mContext).load(imageURL).into(holder.adImage);
                    break;
            }
        } catch (final Exception e) {
            e.printStackTrace();

        }

    }


    private void toggleComments(View commentsView) {


        if (commentsView.getVisibility()== View.VISIBLE)
            commentsView.setVisibility(View.GONE);
        else commentsView.setVisibility(View.VISIBLE);

    }

    /**
     * The body is the title, a blank line and the link, so title "Budget read" and link L give
     * "Budget read\n\nL".
     */
    private void doShare(String title, Uri link) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "NTV NEWS -UGANDA");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title+"\n\n"+link);

        // With no app able to receive the intent, the exception is swallowed and the tap does
        // nothing.
        try {
            mContext.startActivity(Intent.createChooser(shareIntent, "Select an action"));
        } catch (ActivityNotFoundException ex) {
        }
    }

    private void toggleFavorite(ImageView imageView, boolean isFavor, int id) {
        db.toggleFavorite(id, isFavor);
        if (!isFavor)
            imageView.setImageDrawable(new IconicsDrawable(mContext).icon(GoogleMaterial.Icon.gmd_favorite)
                    .colorRes(R.color.md_red_900).sizeDp(20));
        else
            imageView.setImageDrawable(new IconicsDrawable(mContext).icon(GoogleMaterial.Icon.gmd_favorite)
                    .colorRes(R.color.md_grey_700).sizeDp(20));
    }


    @Override
    public int getItemCount() {

        return contents.size();
    }

    /**
     * Chooses the type from the element's class; unknown objects fall back to the news layout,
     * whose NewsItem casts then fail inside bind's catch.
     */
    public int getItemViewType(int position) {
        Object object = contents.get(position);
        if (object instanceof NewsItem) {
            return TYPE_NEWS_ITEM;
        } else if (object instanceof Advert) {
            return TYPE_ADVERT;
        }

        return TYPE_NEWS_ITEM;
    }

    /**
     * LIKE stores the article as a favorite and COMMENT shows the comments area; the holder is
     * cast back to MyViewHolder because bind passed one.
     */
    @Override
    public void liked(LikeButton likeButton, NewsItem newsItem, ButtonType type, RecyclerView.ViewHolder holder) {
        int articleID=newsItem.getId();
        switch (type){
            case LIKE :
                db.toggleFavorite(articleID,true);
                break;

            case SHARE:

                break;

            case COMMENT:
                ((MyViewHolder)holder).commentsView.setVisibility(View.VISIBLE);
                break;
        }


    }

    /**
     * Mirrors liked: LIKE removes the favorite and COMMENT hides the comments area.
     */
    @Override
    public void unLiked(LikeButton likeButton, NewsItem newsItem, ButtonType type, RecyclerView.ViewHolder holder) {
        int articleID=newsItem.getId();
        switch (type){
            case LIKE :
                db.toggleFavorite(articleID,false);
                break;

            case SHARE:

                break;

            case COMMENT:
                ((MyViewHolder)holder).commentsView.setVisibility(View.GONE);
                break;
        }

    }

}
