/*
 * Binds a mixed list of news stories and adverts to RecyclerView cards, picking one card layout
 * per element type. News cards show the title, thumbnail, category, description, publish time and
 * a count of stories in the same category, plus buttons for favourite, share, comments and an
 * optional YouTube video. Taps go either to the click listener given at construction or to the
 * hosting activity as a LoadMoreStories. Favourite state is read from a local DatabaseHandler on
 * each bind and written back on each toggle, with button events returning through liked and
 * unLiked, which switch on the button type. The video path asks in a dialog first, then starts the
 * standalone YouTube player only if some activity can handle its intent.
 */
package com.calteMex.ntvuganda.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.calteMex.ntvuganda.MainActivity;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.interfaces.LoadMoreStories;
import com.calteMex.ntvuganda.interfaces.OnLikeListener;
import com.calteMex.ntvuganda.interfaces.OnNewsItemClickListener;
import com.calteMex.ntvuganda.layouts.ButtonType;
import com.calteMex.ntvuganda.layouts.LikeButton;
import com.calteMex.ntvuganda.model.Advert;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.util.Util;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OnLikeListener for every LikeButton it binds, so one pair of callbacks serves the
 * favourite, share and comment buttons of all rows.
 */
public class HomeScreenAdapter extends RecyclerView.Adapter<HomeScreenAdapter.MyViewHolder> implements OnLikeListener {
    /**
     * Request codes handed to the activity with the player launch and the service-missing error
     * dialog; any result arrives in that activity, not in this adapter.
     */
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;
    private static final int REQ_START_STANDALONE_PLAYER = 1;
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each maps to one layout.
     */
    static final int TYPE_NEWS_ITEM = 0;
    static final int TYPE_ADVERT = 1;
    SharedPreferences sp;
    private ArrayList<Object> newsItems = new ArrayList<>();
    /**
     * The list actually displayed; it is the caller's list itself, so changes the caller makes
     * appear once the adapter is notified.
     */
    ArrayList<Object> contents;
    private AQuery aq;
    private Activity mContext;
    DatabaseHandler db;
    private OnNewsItemClickListener mOnItemRecycleViewClickListener;
    private LoadMoreStories mLoadMoreStories;
    private Typeface mTitleFont,mDescriptionFont,mOtherFont;
    /**
     * Holds only the label of the most recently bound row; each bind overwrites it before putting
     * it on its own view.
     */
    private String moreStoriesText;
    private boolean mTwopane;

    /**
     * The activity must implement LoadMoreStories, since it is cast to that type here and a
     * ClassCastException is thrown otherwise. The three fonts are created once here so each bind
     * only assigns them.
     */
    public HomeScreenAdapter(Activity mContext, ArrayList<Object> data, OnNewsItemClickListener listener) {
        contents = data;
        aq = new AQuery(mContext);
        this.mContext = mContext;
        mTitleFont = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        mDescriptionFont = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/Roboto-Medium.ttf");
        mOtherFont = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/Roboto-Light.ttf");
        mLoadMoreStories = (LoadMoreStories) mContext;
        db = new DatabaseHandler(mContext);
        if (sp == null)
            sp = this.mContext.getSharedPreferences(MainActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);
        mOnItemRecycleViewClickListener = listener;
        mTwopane = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(MainActivity.PREFS_KEY_TWOPANE, false);
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither a NewsItem nor an Advert is given the news layout.
        Object o = contents.get(position);
        if (o instanceof NewsItem)
            return TYPE_NEWS_ITEM;
        else if (o instanceof Advert)
            return TYPE_ADVERT;

        return TYPE_NEWS_ITEM;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public HomeScreenAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Starts at -1 and is replaced only for the two known view types.
        int layout = -1;

        switch (viewType) {
            case TYPE_NEWS_ITEM:
                layout = R.layout.list_item_card_big;
                break;
            case TYPE_ADVERT:
                layout = R.layout.advert;
                break;
        }

        // Any inflation failure is printed and null is returned in place of a holder.
        try {
            final View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(layout, viewGroup, false);
            return new MyViewHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The whole bind runs inside one try, so an exception in any step stops the rest of this
        // row's setup and is only printed.
        try {
            int viewType = getItemViewType(position);

            switch (viewType) {
                case TYPE_NEWS_ITEM:
                    holder.mNewsView.setCardBackgroundColor(Color.WHITE);
                    holder.mTitle.setTypeface(mTitleFont);
                    holder.mCategory.setTypeface(mOtherFont);
                    holder.mDescription.setTypeface(mOtherFont);
                    holder.moreStories.setTypeface(mOtherFont);
                    holder.mDate.setTypeface(mOtherFont);
                    // The position is stored as the view's tag and parsed back from its string
                    // form on tap; a tag of 7 gives onItemClicked(7, this).
                    holder.itemView.setTag(position);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemRecycleViewClickListener.onItemClicked(Integer.parseInt(v.getTag().toString()), HomeScreenAdapter.this);
                        }
                    });
                    // Title, category and description pass through Html.fromHtml so tags and
                    // entities in the feed text are rendered rather than shown raw.
                    holder.mTitle.setText(Html.fromHtml(((NewsItem)contents.get(position)).getTitle()));

                    // Loads the thumbnail asynchronously, showing the placeholder drawable until
                    // it arrives and then cross-fading to it.
                    Glide.with(mContext)
                            .load(((NewsItem)contents.get(position)).getThumbnailURL())
                            .placeholder(R.drawable.placeholder)
                            .fitCenter()
                            .crossFade()
                            .into(holder.bigThumbnail);
                    holder.mCategory.setText(Html.fromHtml(((NewsItem)contents.get(position)).getCategory()));
                    // Tapping the category asks the activity to load stories from that category.
                    holder.mCategory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLoadMoreStories.loadMoreArticles(((NewsItem) contents.get(position)).getCategory());
                        }
                    });
                    holder.mDescription.setText(Html.fromHtml(((NewsItem) contents.get(position)).getDescription()));
                    // Comment and share buttons get the same icon for both states, so only the
                    // favourite button changes look when toggled: red when liked, accent colour
                    // when not.
                    holder.commentButton.setLikeDrawable(new BitmapDrawable(mContext.getResources(), new IconicsDrawable(mContext, FontAwesome.Icon.faw_comments).colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));
                    holder.commentButton.setUnlikeDrawable(new BitmapDrawable(mContext.getResources(), new IconicsDrawable(mContext, FontAwesome.Icon.faw_comments).colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));

                    holder.shareButton.setLikeDrawable(new BitmapDrawable(mContext.getResources(), new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_share).colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));
                    holder.shareButton.setUnlikeDrawable(new BitmapDrawable(mContext.getResources(), new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_share).colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));
                    // Registers this adapter together with the item, button type and holder, the
                    // same values that liked and unLiked receive.
                    holder.shareButton.setOnLikeListener(this, ((NewsItem)contents.get(position)), ButtonType.SHARE,holder);

                    holder.favoriteButton.setLikeDrawable(new BitmapDrawable(mContext.getResources(), new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_favorite).colorRes(R.color.md_red_900).sizeDp(20).toBitmap()));
                    holder.favoriteButton.setUnlikeDrawable(new BitmapDrawable(mContext.getResources(), new IconicsDrawable(mContext, GoogleMaterial.Icon.gmd_favorite).colorRes(R.color.colorAccent).sizeDp(20).toBitmap()));
                    holder.favoriteButton.setLiked(false);
                    holder.favoriteButton.setOnLikeListener(this, ((NewsItem)contents.get(position)), ButtonType.LIKE,holder);

                    Util.setTime(((NewsItem)contents.get(position)).getPubDate(), holder.mDate, mContext);

                    // Favourite state is read back from the database on every bind, so a recycled
                    // holder shows this item's state and not the previous item's.
                    if (db.isFavorite(((NewsItem) contents.get(position)).getId())) {
                        holder.favoriteButton.setLiked(true);
                    } else {
                        holder.favoriteButton.setLiked(false);
                    }

                    holder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doShare(((NewsItem)contents.get(position)).getTitle(), Uri.parse(((NewsItem)contents.get(position)).getLink()));
                        }
                    });

                    // Counts stored items in this story's category. A count of 1 gives the label
                    // "1 article" and a tap opens this story; any other count, such as 5, gives "5
                    // more" and a tap loads the whole category. n is final so the click listener
                    // uses the count taken at bind time.
                    final int n = db.getNumberOfItems(((NewsItem) contents.get(position)).getCategory());
                    if (n == 1) {
                        moreStoriesText = n + " " + "article";
                        holder.moreStories.setText(moreStoriesText);
                    } else {
                        moreStoriesText = n + " " + "more";
                        holder.moreStories.setText(moreStoriesText);
                    }
                    holder.moreStories.setTag(position);
                    holder.moreStories.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (n == 1) {
                                mOnItemRecycleViewClickListener.onItemClicked(Integer.parseInt(v.getTag().toString()), HomeScreenAdapter.this);
                            } else {
                                mLoadMoreStories.loadMoreArticles(((NewsItem) contents.get(position)).getCategory());
                            }
                        }
                    });

                    // A null id from Util.extractYTId hides the play button; the id is kept on the
                    // holder, and the listener reads the holder's field when tapped.
                    holder.VIDEO_ID = Util.extractYTId(((NewsItem)contents.get(position)).getVideoURL());
                    if (holder.VIDEO_ID == null) {
                        holder.playButton.setVisibility(View.GONE);
                    } else {
                        holder.playButton.setVisibility(View.VISIBLE);
                    }
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showVideoPlayDialog(mContext, holder.VIDEO_ID);
                        }
                    });

                    holder.commentButton.setOnLikeListener(this, ((NewsItem)contents.get(position)), ButtonType.COMMENT,holder);
                    break;
                case TYPE_ADVERT:
                    // Advert cards get only their image, loaded without a placeholder.
                    String imageURL = ((Advert)contents.get(position)).getImageURL();
                    System.out.println("Advert ImageURL " + imageURL);
                    Glide.with(mContext)
                            .load(imageURL)
                            .fitCenter()
                            .into(holder.adImage);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the flag to the database, then sets a grey favourite icon when isFavorite is true and
     * a red one when it is false.
     */
    private void toggleFavorite(ImageView imageView, boolean isFavorite, int id) {
        db.toggleFavorite(id, isFavorite);
        if (isFavorite) {
            imageView.setImageDrawable(new IconicsDrawable(mContext)
                    .icon(GoogleMaterial.Icon.gmd_favorite)
                    .colorRes(R.color.md_grey_700)
                    .sizeDp(20)
            );
        } else {
            imageView.setImageDrawable(new IconicsDrawable(mContext)
                    .icon(GoogleMaterial.Icon.gmd_favorite)
                    .colorRes(R.color.md_red_900)
                    .sizeDp(20)
            );
        }
    }

    private void toggleComments(View view) {
        // Flips the view between VISIBLE and GONE; an INVISIBLE view becomes VISIBLE.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks first, then plays the video; a story page's play button (ArticleDetailFragment) asks the
     * same way.
     */
    public static void showVideoPlayDialog(final Activity mContext, final String VIDEO_ID) {
        // Static so it needs only an Activity; the positive button builds a player intent that
        // starts at 0 ms, autoplays and is not in lightbox mode.
        new MaterialDialog.Builder(mContext)
                .theme(Theme.LIGHT)
                .title(R.string.video_dialog_title)
                .content(R.string.video_dialog_content)
                .positiveText(R.string.continue_text)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(mContext, "YOUR_YOUTUBE_API_KEY", VIDEO_ID, 0, true, false);
                        if (intent != null) {
                            if (canResolveIntent(mContext, intent)) {
                                mContext.startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
                            } else {
                                // Could not resolve the intent - must need to install or update the YouTube API service.
                                YouTubeInitializationResult.SERVICE_MISSING
                                        .getErrorDialog(mContext, REQ_RESOLVE_SERVICE_MISSING).show();
                            }
                        }
                    }

                    // Cancel only closes the dialog.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .show();
    }

    private static boolean canResolveIntent(Activity mContext, Intent intent) {
        // True when at least one installed activity matches the intent; a null or empty result
        // means the player cannot be started.
        List<ResolveInfo> resolveInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on the first call.
     */
    private int lastPosition = -1;

    /**
     * Animates a row only when its position is beyond every one animated before, so scrolling back
     * up shows no animation; the rotate animator runs only on Honeycomb or later.
     */
    private void setAnimation(View container, int position) {
        if (position > lastPosition) {
            Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.up_from_down);
            container.startAnimation(slideUp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Animator mAnimator = AnimatorInflater.loadAnimator(mContext, R.animator.rotate_animation);
                mAnimator.setTarget(container);
                mAnimator.start();
            }
            lastPosition = position;
        }
    }

    /**
     * Holds view references for both layouts: every id is looked up, and any id not in the
     * inflated layout leaves its field null, so only the fields of that layout can be used.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        protected TextView mTitle;
        protected TextView mDescription;
        protected TextView mCategory;
        protected ImageView mIcon;
        protected TextView mDate;
        ImageView adImage;
        CardView mNewsAdView, mNewsView;
        View view;
        LikeButton favoriteButton;
        LikeButton shareButton;
        LikeButton commentButton;
        private ImageView playButton;
        /**
         * Set on each news bind and read when the play button is tapped; null means the item has
         * no YouTube video.
         */
        public String VIDEO_ID=null;
        protected ImageView bigThumbnail;
        TextView moreStories;
        View commentsView;

        public MyViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                view = itemView;
                favoriteButton = (LikeButton)itemView.findViewById(R.id.actionLike);
                shareButton = (LikeButton)itemView.findViewById(R.id.actionShare);
                commentButton = (LikeButton)itemView.findViewById(R.id.addComment);
                playButton = (ImageView) itemView.findViewById(R.id.itemPlay);
                bigThumbnail = (ImageView) itemView.findViewById(R.id.bigImage);
                mTitle = (TextView) itemView.findViewById(R.id.title);
                mDescription = (TextView) itemView.findViewById(R.id.card_description);
                mCategory = (TextView) itemView.findViewById(R.id.card_category);
                mIcon = (ImageView) itemView.findViewById(R.id.icon);
                mDate = (TextView) itemView.findViewById(R.id.mDatePosted);
                adImage = (ImageView) itemView.findViewById(R.id.mainAdImage);
                mNewsAdView = (CardView) itemView.findViewById(R.id.newsAdView);
                mNewsView = (CardView) itemView.findViewById(R.id.newsItemView);
                moreStories = (TextView) itemView.findViewById(R.id.more);
                commentsView = itemView.findViewById(R.id.commentsLayout);
            }
        }
    }

    /**
     * Sends the title, a blank line and the link as plain text through a chooser, with a fixed
     * subject line.
     */
    private void doShare(String title, Uri id) {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_TITLE, title);
        intentShare.putExtra(Intent.EXTRA_SUBJECT, "NTV NEWS - UGANDA");
        intentShare.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + id);
        try {
            mContext.startActivity(Intent.createChooser(intentShare, "Select an action"));
        } catch (ActivityNotFoundException ex) {
            // if no app handles it, do nothing
        }
    }

    @Override
    public void liked(LikeButton likeButton, NewsItem currentItem, ButtonType buttonType, RecyclerView.ViewHolder holder) {
        int id = currentItem.getId();
        MyViewHolder myHolder = (MyViewHolder)holder;
        switch (buttonType) {
            case LIKE:
                db.toggleFavorite(id, true);
                break;
            case COMMENT:
                myHolder.commentsView.setVisibility(View.VISIBLE);
                break;
            case SHARE:
                doShare(currentItem.getTitle(), Uri.parse(currentItem.getLink()));
                break;
        }
    }

    @Override
    public void unLiked(LikeButton likeButton, NewsItem currentItem, ButtonType buttonType, RecyclerView.ViewHolder holder) {
        int id = currentItem.getId();
        MyViewHolder myHolder = (MyViewHolder)holder;
        switch (buttonType) {
            case LIKE:
                db.toggleFavorite(id, false);
                break;
            case COMMENT:
                myHolder.commentsView.setVisibility(View.GONE);
                break;
            case SHARE:
                break;
        }
    }
}
