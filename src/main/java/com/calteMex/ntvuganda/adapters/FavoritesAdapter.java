/*
 * Binds a list of saved NewsItem favourites to RecyclerView rows that show a title, a thumbnail, a
 * category, a collapsible description and the publish time. Row taps, share and remove taps are
 * forwarded to the OnItemRecycleViewClickListener as the row view, whose tag holds the bound
 * position. removeFavorite clears the item's favourite flag through DatabaseHandler, then drops it
 * from the shared list and animates its removal. The play button is shown only when a YouTube id
 * can be extracted from the video URL. Tapping it opens the YouTube standalone player, or shows
 * the service-missing dialog if no installed activity can handle the intent.
 */
package com.calteMex.ntvuganda.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.interfaces.OnItemRecycleViewClickListener;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.util.Util;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

    /**
     * Request codes passed to startActivityForResult and to the error dialog, so that the
     * activity's result handling can tell the two cases apart.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    private LayoutInflater mInflater;
    private Activity mContext;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * The caller's list is held directly, and removeFavorite changes it in place.
     */
    private ArrayList<NewsItem> mItems;
    private DatabaseHandler db;
    private OnItemRecycleViewClickListener mOnItemRecycleViewClickListener;

    public FavoritesAdapter(Activity context, ArrayList<NewsItem> items, OnItemRecycleViewClickListener listener){
        this.mInflater = LayoutInflater.from(context);
        mItems = items;
        this.mContext = context;
        db = new DatabaseHandler(context);
        mOnItemRecycleViewClickListener = listener;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new ItemViewHolder(mInflater.inflate(R.layout.list_item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            // The position tag lets the listener map the row view back to an index in mItems.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemRecycleViewClickListener.onItemClicked(viewHolder.itemView);
                }
            });

            final ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.mTitle.setText(mItems.get(position).getTitle());
            Glide.with(mContext)
                    .load(mItems.get(position).getThumbnailURL())
                    .placeholder(R.drawable.placeholder)
                    .centerCrop().override(100,100)
                    .crossFade().into(holder.mImageView);
            holder.mDescription.setText(mItems.get(position).getDescription());
            holder.mCategory.setText(mItems.get(position).getCategory());
            holder.mShowDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDescription(holder.mDescription,holder.mShowDesc);
                }
            });

            // The id is kept on the holder so that the play listener reads the id of the item
            // currently bound. A null result means the URL yielded no YouTube id.
            holder.VIDEO_ID = Util.extractYTId(mItems.get(position).getVideoURL());
            if (holder.VIDEO_ID == null){
                holder.PlayButton.setVisibility(View.GONE);
            } else {
                // recycled holders may have hidden the button for a previous item
                holder.PlayButton.setVisibility(View.VISIBLE);
            }
            holder.PlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(holder.VIDEO_ID);
                }
            });
            holder.mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemRecycleViewClickListener.shareItem(viewHolder.itemView);
                }
            });
            holder.mRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemRecycleViewClickListener.deleteItem(viewHolder.itemView);
                }
            });

            // The publish date and the date view are handed to Util.setTime, which fills the view.
            Util.setTime(mItems.get(position).getPubDate(),holder.mDate, mContext);
        }
    }

    /**
     * The database is updated first, while the item can still be found at this position. The list
     * removal then shifts later items down, for example position 2 of 5 leaves 4 items, and
     * notifyItemRemoved animates only that row.
     */
    public void removeFavorite(int position){
        db.toggleFavorite(mItems.get(position).getId(),false);
        mItems.remove(position);
        notifyItemRemoved(position);
    }


    private void playVideo(String VIDEO_ID){
        // The arguments request a start at 0 ms, with autoplay and lightbox mode both on.
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                mContext, "YOUR_YOUTUBE_API_KEY", VIDEO_ID, 0, true, true);

        // When no intent is returned, nothing happens.
        if(intent!=null) {
            if (canResolveIntent(intent)) {
                mContext.startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
            } else {
                // Could not resolve the intent - must need to install or update the YouTube API service.
                YouTubeInitializationResult.SERVICE_MISSING
                        .getErrorDialog(mContext, REQ_RESOLVE_SERVICE_MISSING).show();
            }
        }
    }

    private boolean canResolveIntent(Intent intent) {
        // An empty result means no installed activity can handle the player intent.
        List<ResolveInfo> resolveInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * The description's current visibility decides the new state. A hidden description gets the
     * expand icon and a shown one gets the collapse icon.
     */
    private void toggleDescription(TextView visibleOne, ImageView viewed){
        if (visibleOne.getVisibility() == View.VISIBLE){
            visibleOne.setVisibility(View.GONE);
            viewed.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_expand));
        }else{
            visibleOne.setVisibility(View.VISIBLE);
            viewed.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_collapse));
        }
    }



    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle,
                mDescription,
                mCategory,
                mDate,
                mShareButton,
                mRemove;

        ImageView mImageView,
                PlayButton,
                mShowDesc;

        /**
         * This is null until the holder is bound, and after binding it stays null for items whose
         * URL yields no id.
         */
        public String VIDEO_ID = null;


        public ItemViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.favorite_title);
            mImageView = (ImageView) itemView.findViewById(R.id.favoriteImage);
            mShowDesc = (ImageView) itemView.findViewById(R.id.showDescription);
            mDescription = (TextView) itemView.findViewById(R.id.favoriteDesc);
            mCategory = (TextView) itemView.findViewById(R.id.favoriteCategory);
            mDate = (TextView) itemView.findViewById(R.id.favoriteTime);
            PlayButton = (ImageView) itemView.findViewById(R.id.itemPlay);
            mShareButton = (TextView) itemView.findViewById(R.id.favoriteShare);
            mRemove = (TextView) itemView.findViewById(R.id.favoriteRemove);
        }
    }

}
