/*
 * Binds a list of reported stories to RecyclerView rows. Each row shows the title, a status with a
 * coloured icon, the creation date split into day, month and year, the time, the category and a
 * horizontally scrolling strip of attachment thumbnails. Creating a view holder measures the
 * screen and writes the static thumbnail sizes that later binds read. Binding reuses one shared
 * Date field: it is set from the story's timestamp before setTimeCreated reads hours and minutes
 * from it. Row and delete taps go to the supplied listener, remove deletes a story from both the
 * database and the list, and tapping a thumbnail opens the file in an external viewer.
 */
package com.calteMex.ntvuganda.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.interfaces.OnItemRecycleViewClickListener;
import com.calteMex.ntvuganda.layouts.ThumbnailLayout;
import com.calteMex.ntvuganda.model.Attachment;
import com.calteMex.ntvuganda.model.NReportStory;
import com.calteMex.ntvuganda.util.Util;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class NReportStoriesAdapter extends RecyclerView.Adapter<NReportStoriesAdapter.ItemViewHolder> {
    /**
     * One state list shared by every row's delete icon: red while pressed or focused, accent
     * colour otherwise. StateListDrawable uses the first state set that matches, so the empty set
     * added last is the fallback and must stay after the other two.
     */
    StateListDrawable mDeleteButton = new StateListDrawable();
    /**
     * Mutable date reused by every bind: onBindViewHolder sets it from the story timestamp and
     * setTimeCreated then reads it.
     */
    public final Date date = new Date();
    /**
     * Starts as an uncoloured icon; each bind replaces this field with a red or green drawable.
     */
    IconicsDrawable statusImage;
    private LayoutInflater mInflater;
    private Activity mContext;
    private DatabaseHandler db;
    private String[] monthArr;
    private String email;
    /**
     * Share of the screen width given to the list when Util.isTwoPane is true.
     */
    final private static float FRAGMENT_SCREEN_RATIO = (float) 0.6;
    /**
     * 16:9 aspect, so a thumbnail's height is 0.5625 of its width.
     */
    private static final float THUMB_HEIGHT_RATIO = (float) (9.0 / 16.0);
    private final static int VIEW_TYPE_ITEM = 0;

    /**
     * Minimum width in dp per thumbnail, used to decide how many fit on a row.
     */
    private static final int ITEM_MIN_WIDTH = 100;
    private static final int MAX_ITEMS_PER_ROW_PORTRAIT = 3;
    private static final int MAX_ITEMS_PER_ROW_TABLET_LANDSCAPE = 5;
    private static final int MAX_ITEMS_PER_ROW_LANDSCAPE = 5;
    /**
     * Static sizes written by every ItemViewHolder constructor and read by showThumbnail; the
     * holder created last sets the values used for all rows.
     */
    private static int thumbWidth;
    private static int thumbSlotWidth;
    private OnItemRecycleViewClickListener mOnItemRecycleViewClickListener;
    private ArrayList<NReportStory> mItems;

    private static int thumbHeight;
    private int thumbRowLength;


    public NReportStoriesAdapter(Activity mContext, ArrayList<NReportStory> mItems, String email, OnItemRecycleViewClickListener mOnItemRecycleViewClickListener){
        this.mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mItems = mItems;
        this.email = email;
        this.mOnItemRecycleViewClickListener=mOnItemRecycleViewClickListener;
        // Month names are indexed by getMonth() + 1 in bind, so the array needs at least 13
        // entries, with January at index 1 and December at index 12.
        monthArr = mContext.getResources().getStringArray(R.array.spinner3_arr);
        mDeleteButton.addState(new int[]{android.R.attr.state_pressed},
                new IconicsDrawable(mContext)
                        .icon(GoogleMaterial.Icon.gmd_delete).colorRes(R.color.md_red_900).sizeDp(24));

        mDeleteButton.addState(new int[]{android.R.attr.state_focused},
                new IconicsDrawable(mContext)
                        .icon(GoogleMaterial.Icon.gmd_delete).colorRes(R.color.md_red_900).sizeDp(24));

        mDeleteButton.addState(new int[]{},
                new IconicsDrawable(mContext)
                        .icon(GoogleMaterial.Icon.gmd_delete).colorRes(R.color.colorAccent).sizeDp(24));

        statusImage = new IconicsDrawable(mContext).icon(GoogleMaterial.Icon.gmd_timelapse).sizeDp(24);
        db = new DatabaseHandler(mContext);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {

                // Inflated against the parent but not attached, so RecyclerView can attach it
                // itself; the ItemViewHolder constructor also computes the thumbnail sizes.
                final View itemView = mInflater.inflate(R.layout.nreport_story,parentView,false);
                return new ItemViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        if(holder instanceof ItemViewHolder) {

            holder.mDeleteStory.setImageDrawable(mDeleteButton);
            holder.mTitle.setText(mItems.get(position).getmTitle());
            holder.mStoryStatus.setText(mItems.get(position).getmStatus());

            holder.mStoryStatusImage.setImageDrawable(statusImage);

            long date_created = mItems.get(position).getDateCreated();
            date.setTime(date_created);

            // Deprecated Date getters read in the default time zone: getDate is the day of month,
            // getYear counts from 1900 and getMonth from zero. For a March timestamp, getMonth
            // gives 2, so the name comes from monthArr[3].
            holder.mDate_tv.setText(String.valueOf(date.getDate()));
            holder.mYear_tv.setText(String.valueOf(date.getYear() + 1900));
            holder.mMonth_tv.setText(monthArr[date.getMonth() + 1]);

            holder.mCategory.setText(mItems.get(position).getmCategory());
            // Must follow date.setTime above, because setTimeCreated reads hours and minutes from
            // the same shared Date.
            setTimeCreated(holder.mTime_tv);

            // Rows are recycled, so both branches set both visibilities; an empty attachment list
            // shows the hint instead of the strip.
            if(mItems.get(position).getAttachments().size()>0){
                holder.mHintTextView.setVisibility(View.GONE);
                holder.attachmentsView.setVisibility(View.VISIBLE);
                createThumbnailDisplay(mItems.get(position).getAttachments(),holder);
            }else{
                holder.mHintTextView.setVisibility(View.VISIBLE);
                holder.attachmentsView.setVisibility(View.GONE);
            }

            // Case-insensitive, so "Pending" or "PENDING" also shows red; any other status text is
            // replaced with "Submitted" in green.
            if(mItems.get(position).getmStatus().equalsIgnoreCase("pending")){
                holder.mStoryStatus.setTextColor(mContext.getResources().getColor(R.color.md_red_900));
                // A drawable of its own, so the rows already showing statusImage keep their colour.
                statusImage = new IconicsDrawable(mContext).icon(GoogleMaterial.Icon.gmd_timelapse).colorRes(R.color.md_red_900).sizeDp(24);
                holder.mStoryStatusImage.setImageDrawable(statusImage);
            }else{
                holder.mStoryStatus.setText("Submitted");
                holder.mStoryStatus.setTextColor(mContext.getResources().getColor(R.color.md_green_800));
                // After this line the field points to the green drawable, which later binds set
                // first and then replace.
                statusImage = new IconicsDrawable(mContext).icon(GoogleMaterial.Icon.gmd_timelapse).colorRes(R.color.md_green_800).sizeDp(24);
                holder.mStoryStatusImage.setImageDrawable(statusImage);
            }

            // The position tag lets the listener find the story from the view it receives; both
            // taps below pass the row view, not the position.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemRecycleViewClickListener.onItemClicked(holder.itemView);
                }
            });
            holder.mDeleteStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemRecycleViewClickListener.deleteItem(holder.itemView);
                }
            });

        }
    }

    /**
     * The story ID is read from the item at this position, so the database delete has to come
     * before the list removal; notifyItemRemoved then removes just that row.
     */
    public void remove(int position) {
        db.deleteNReportStory(mItems.get(position).getStoryID());
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Clears the recycled holder's strip first so thumbnails from a previously bound story don't
     * remain, then adds one thumbnail per attachment in list order. The parameter shadows the
     * adapter's story list.
     */
    private synchronized void createThumbnailDisplay(ArrayList<Attachment> mItems, ItemViewHolder mViewHolder) {
        mViewHolder.itemRow.removeAllViews();
        for(Attachment item : mItems) {
            // The trimmed path is used for the existence check, the image decode and the viewer
            // intent.
            String mCurrentMediaPath = item.getPath().trim();
            String mType = item.getAttachmentType();
            showThumbnail(mCurrentMediaPath, mType, mViewHolder);
        }
    }

    private void showThumbnail(final String mCurrentMediaPath, final String type, ItemViewHolder mViewHolder) {
        File mediaFile = new File(mCurrentMediaPath);
        // A missing file adds no thumbnail and shows a toast, once per missing file on every bind.
        if (mediaFile.exists()) {
            // Inflated with a null parent, so the layout params are set explicitly below.
            ThumbnailLayout tl = (ThumbnailLayout) mContext.getLayoutInflater().inflate(R.layout.thumbnail, null);
            tl.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(6, 0, 6, 0);
            tl.setLayoutParams(params);
            tl.setImageSize(thumbWidth, thumbHeight);

            // A switch on a String throws NullPointerException when type is null. An unknown type
            // gets no image and no click listener but is still added to the row.
            switch (type) {
                case "image":
                    tl.setImage(Util.decodeSampledBitmapFromResource(mContext.getResources(), mCurrentMediaPath, thumbWidth, thumbHeight));
                    tl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewAttachment(mCurrentMediaPath, type);
                        }
                    });
                    break;
                case "video":
                    // A video shows a frame extracted from the file under the video_thumb overlay;
                    // audio gets only its overlay.
                    tl.setImage(ThumbnailUtils.createVideoThumbnail(mCurrentMediaPath, MediaStore.Video.Thumbnails.MINI_KIND));
                    tl.setVideoThumb(Util.getSampledBitmapFromResource(mContext.getResources(), R.drawable.video_thumb, thumbWidth, thumbHeight));
                    tl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewAttachment(mCurrentMediaPath, type);
                        }
                    });
                    break;
                case "audio":
                    tl.setVideoThumb(Util.getSampledBitmapFromResource(mContext.getResources(), R.drawable.audio_thumb, thumbWidth, thumbHeight));
                    tl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewAttachment(mCurrentMediaPath, type);
                        }
                    });
                    break;
            }

            tl.setPath(mCurrentMediaPath);
            ImageButton deleteBtn = (ImageButton) tl.findViewById(R.id.deleteItem);
            // The thumbnail layout has its own delete button, which is hidden here, so attachments
            // can only be viewed from this list.
            deleteBtn.setVisibility(View.GONE);
            mViewHolder.itemRow.addView(tl);
        } else {
            Toast.makeText( mContext, R.string.file_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the file in whatever app handles its MIME family. A null path returns at once, and
     * when no app can handle the intent the exception is caught and nothing is shown.
     */
    public void previewAttachment(String mPath, String mType) {
        if (mPath == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri = Uri.fromFile(new File(mPath));
        // An unrecognised type leaves the intent without data or type.
        switch (mType) {
            case "image":
                intent.setDataAndType(fileUri, "image/*");
                break;
            case "video":
                intent.setDataAndType(fileUri, "video/*");
                break;
            case "audio":
                intent.setDataAndType(fileUri, "audio/*");
                break;
        }
        try{
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e){

        }
    }

    /**
     * Holds the row's views and builds the scrolling thumbnail strip once per holder; each bind
     * only refills itemRow.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mStoryStatus;
        TextView mDate_tv;
        TextView mMonth_tv;
        TextView mYear_tv;
        TextView mTime_tv;
        TextView mCategory;
        ImageView mDeleteStory;
        ImageView mStoryStatusImage;
        private TableLayout attachmentView;
        TextView mHintTextView;


        private RelativeLayout attachmentsView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.mTitle = (TextView) itemView.findViewById(R.id.storyTitle_tv);
            this.mStoryStatus = (TextView) itemView.findViewById(R.id.storyStatus);
            this.mDate_tv = (TextView) itemView.findViewById(R.id.date_tv);
            this.mMonth_tv = (TextView) itemView.findViewById(R.id.month_tv);
            this.mYear_tv = (TextView) itemView.findViewById(R.id.year_tv);
            this.mTime_tv = (TextView) itemView.findViewById(R.id.time_tv);
            this.mCategory = (TextView) itemView.findViewById(R.id.storyCategory);
            this.mDeleteStory = (ImageView)itemView.findViewById(R.id.deleteStory);
            this.mStoryStatusImage = (ImageView) itemView.findViewById(R.id.statusImage);
            this.attachmentView= (TableLayout) itemView.findViewById(R.id.thumbnails);
            this.mHintTextView= (TextView) itemView.findViewById(R.id.attachmentHint);
            this.attachmentsView = (RelativeLayout) itemView.findViewById(R.id.storyAttachments);

            setUpAttachmentsView(itemView);

        }

        private int thumbRowLength;
        /**
         * Container the thumbnails are added to, wrapped in mRow so a row wider than the screen
         * scrolls horizontally.
         */
        private LinearLayout itemRow;
        private HorizontalScrollView mRow;

        // Sizes the shared thumbnail dimensions from the screen width and orientation
        private void setUpAttachmentsView(View itemView) {
            final DisplayMetrics metrics = itemView.getContext().getResources().getDisplayMetrics();
            final Display display = ((WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int maxRowLength = 5;
            int screenWidth = display.getWidth();

            // Only ROTATION_0 counts as portrait; any other rotation allows up to 5 items per row.
            int rotation = ((WindowManager)itemView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
           switch (rotation){
               case Surface.ROTATION_0:
                   maxRowLength = MAX_ITEMS_PER_ROW_PORTRAIT;
                break;
               default:
                   maxRowLength = MAX_ITEMS_PER_ROW_LANDSCAPE;
            }

            // In two-pane mode only 60% of the width is used, and the cap is 5 whatever the
            // rotation. Example: 1920 px at density 2 becomes 1152 px, or 576 dp, which fits 5
            // items; the slot is 230, thumbWidth 287 and thumbHeight 161.
            if(Util.isTwoPane(itemView.getContext())){
                screenWidth = (int)Math.floor(screenWidth * FRAGMENT_SCREEN_RATIO);
                maxRowLength = MAX_ITEMS_PER_ROW_TABLET_LANDSCAPE;
            }
            // The pixel width is converted to dp and then divided by the 100 dp minimum to get how
            // many items fit.
            thumbRowLength = (int) Math.floor(screenWidth / metrics.density);
            thumbRowLength = thumbRowLength / ITEM_MIN_WIDTH;

            if (thumbRowLength > maxRowLength) {
                thumbRowLength = maxRowLength;
            }
            // For example, 1080 px at density 3 is 360 dp, which fits 3 items in portrait, so each
            // slot is 360 px. thumbWidth is then 360 + 90 = 450, and thumbHeight is floor(450 ×
            // 0.5625) = 253.
            thumbSlotWidth = screenWidth / thumbRowLength;
            // Each thumbnail is a quarter wider than its slot, so a full row overflows and relies
            // on the scroll view.
            thumbWidth = thumbSlotWidth + thumbSlotWidth / 4;
            thumbHeight = (int) Math.floor(thumbWidth * THUMB_HEIGHT_RATIO);

            mRow=new HorizontalScrollView(itemView.getContext());
            itemRow = new LinearLayout(itemView.getContext());
            // Empties the table before the new scrolling strip is added.
            attachmentView.removeAllViewsInLayout();

            mRow.addView(itemRow);
            attachmentView.addView(mRow);

        }

    }

    /**
     * Formats the hour and minute of the shared date field through getActualTime in the Reminder
     * Util, so it shows the time of whichever story was last set on date.
     */
    void setTimeCreated(TextView timeTv){
        String time_created="";
        time_created = com.calteMex.ntvuganda.programLineUp.Reminder.Util.getActualTime(date.getHours(), date.getMinutes());
        timeTv.setText(TextUtils.isEmpty(time_created) ? com.calteMex.ntvuganda.programLineUp.Reminder.Util.getActualTime(date.getHours(), date.getMinutes()) : time_created);
    }
}
