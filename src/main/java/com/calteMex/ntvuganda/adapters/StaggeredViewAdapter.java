/*
 * Fills list or grid cells from a list of NewsItem objects, showing HTML-rendered title, category
 * and description, a thumbnail loaded through AQuery, a play icon and a short relative publish
 * time. getView inflates the constructor's layout only when no recycled view is given and finds
 * child views through a ViewHolder kept in the view's tag. setTime turns the publish timestamp
 * into a label and, for a timestamp in the future, shows a clock-check dialog once, remembered by
 * a flag in MainActivity's preferences file. Elements are typed Object but every one is cast to
 * NewsItem.
 */
package com.calteMex.ntvuganda.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.calteMex.ntvuganda.MainActivity;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.util.Dates;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.util.PressedEffectStateListDrawable;

import java.util.ArrayList;

public class StaggeredViewAdapter extends ArrayAdapter<Object> {


    ArrayList<Object> contents;
    /**
     * Layout id inflated for every new cell.
     */
    private int resource = 0;
    private LayoutInflater mLayoutInflater = null;
    private Context mContext;
    SharedPreferences sp;
    private Typeface mTitleFont;
    private Typeface mDescriptionFont;
    private Typeface mOtherFont;
    /**
     * Loads thumbnail URLs into the ImageView asynchronously.
     */
    private com.androidquery.AQuery aq;

    public StaggeredViewAdapter(Context context, int resource,
                                ArrayList<Object> contents) {
        super(context, resource, contents);
        this.resource = resource;
        this.contents = contents;
        aq = new AQuery(context);
        mContext=context;
        mTitleFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        mDescriptionFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
        mOtherFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        if (sp==null) {
            // This preferences file holds the AlreadyShown flag that setTime reads and writes.
            sp =mContext.getSharedPreferences(MainActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);
        }
        mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder holder;
        // New views are inflated only here, and the holder is saved as the tag so recycled views
        // skip the findViewById lookups.
        if (convertView == null) {

            convertView = mLayoutInflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.bigThumbnail = (ImageView) convertView.findViewById(R.id.bigImage);
            holder.mTitle=(TextView) convertView.findViewById(R.id.title);
            holder.mDescription= (TextView) convertView.findViewById(R.id.card_description);
            holder.mCategory= (TextView) convertView.findViewById(R.id.card_category);
            holder.mIcon= (ImageView) convertView.findViewById(R.id.icon);
            holder.mDate= (TextView) convertView.findViewById(R.id.mDatePosted);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTitle.setTypeface(mTitleFont);
        holder.mCategory.setTypeface(mOtherFont);
        holder.mDescription.setTypeface(mOtherFont);

        // Feed text is passed through Html.fromHtml so entities and tags render as formatted text
        // rather than raw markup.
        holder.mTitle.setText(Html.fromHtml(((NewsItem) contents.get(position)).getTitle()));
        aq.id(holder.bigThumbnail).image(((NewsItem) contents.get(position)).getThumbnailURL());
        holder.mCategory.setText(Html.fromHtml(((NewsItem) contents.get(position)).getCategory()));
        holder.mDescription.setText(Html.fromHtml(((NewsItem)contents.get(position)).getDescription()));
        // Wraps the play icon in a state list that uses two red shades for its pressed effect.
        holder.mIcon.setImageDrawable(new PressedEffectStateListDrawable(
                new IconicsDrawable(mContext, FontAwesome.Icon.faw_youtube_play),
                ContextCompat.getColor(mContext, R.color.md_red_A700), ContextCompat.getColor(mContext, R.color.md_red_200)));


        setTime(((NewsItem) contents.get(position)).getPubDate(), holder.mDate);
        return convertView;

    }


    /**
     * Uses the same bands as the list adapter's setTime but with shorter labels. For example,
     * 90,000 ms gives "1 min" and 9,000,000 ms gives "2 hrs". A zero date, an equal or a
     * future time clears the view.
     */
    void setTime(long date, TextView mDate) {
        if (date != 0) {
            String time = "";
            // A positive diff means the item was published in the past.
            long diff = System.currentTimeMillis() - date;

            // Minutes are floored, so 30,000 ms reads "just now" and 600,000 ms reads "10 mins".
            if ((diff < DateUtils.HOUR_IN_MILLIS) && diff > 0) {
                int minutes = (int) Math.floor(diff / 1000 / 60);
                time = "" + (minutes == 0 ? "just now" : (minutes == 1 ? minutes + " min" : (minutes) + " mins"));
            } else if ((diff < DateUtils.DAY_IN_MILLIS) && diff > 0) {
                // Hours are floored, so 86,000,000 ms, just under a day, reads "23 hrs".
                int hours = (int) Math.floor(diff / 1000 / 60 / 60);
                time = "" + (hours == 1 ? hours + " hr" : (hours) + " hrs");
            } else if (diff > 0) {

                // Each band takes the label of its upper bound, so 2.5 days falls under
                // DAY_IN_MILLIS * 3 and reads "3days"; from four weeks on, the date itself is
                // formatted with Dates.postDateMainListItemFormat.
                time = "" + ((diff < DateUtils.DAY_IN_MILLIS * 2) ? "Yesterday" :
                        (diff < DateUtils.DAY_IN_MILLIS * 3) ? "3days" :
                                (diff < DateUtils.DAY_IN_MILLIS * 4) ? "4days " :
                                        (diff < DateUtils.DAY_IN_MILLIS * 5) ? "5days" :
                                                (diff < DateUtils.DAY_IN_MILLIS * 6) ? "6days" :
                                                        (diff < DateUtils.WEEK_IN_MILLIS) ? "1week" :
                                                                (diff < DateUtils.WEEK_IN_MILLIS * 2) ? "2weeks" :
                                                                        (diff < DateUtils.WEEK_IN_MILLIS * 3) ? "3 weeks" :
                                                                                (diff < DateUtils.WEEK_IN_MILLIS * 4) ? "A month ago" :
                                    Dates.postDateMainListItemFormat.format(date));
            } else if (diff < 0) {
                // A future publication time raises the clock dialog once: showing it sets the
                // AlreadyShown preference.
                if (!sp.getBoolean("AlreadyShown", false)) {
                    // No button callbacks are attached, and the flag below is saved right after
                    // show whichever button is chosen.
                    new MaterialDialog.Builder(mContext)
                            .title("Check Your Date & Time")
                            .content("Please Correct the Date and Timezone from" +
                                    " System settings. Click OK to proceed")
                            .positiveText("Accept")
                            .negativeText("Decline")
                            .show();
                    sp.edit().putBoolean("AlreadyShown", true).apply();

                }
            }
            mDate.setText(time);
        } else {
            mDate.setText("");
        }

    }

    /**
     * Stored in each cell's tag so a recycled view keeps its looked-up children.
     */
    static class ViewHolder {
        protected TextView  mTitle,mDate,
                mCategory,mDescription;
        protected ImageView mIcon,bigThumbnail;
    }
}
