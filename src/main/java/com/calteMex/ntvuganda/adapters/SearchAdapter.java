/*
 * Fills search result rows with each NewsItem's title and category. getView inflates a new
 * list_search_row on every call rather than reusing convertView, and reads from mItem, the same
 * list handed to the ArrayAdapter, so positions line up with the adapter's own count.
 */
package com.calteMex.ntvuganda.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.model.NewsItem;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<NewsItem> {
    private final Context mContext;
    private final ArrayList<NewsItem> mItem;

    public SearchAdapter(Context context, ArrayList<NewsItem> item) {

        super(context, R.layout.list_search_row, item);
        this.mContext = context;
        this.mItem = item;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.list_search_row,parent,
                false);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.articleName);
        TextView todayView= (TextView) rowView.findViewById(R.id.articleCategory);


        txtTitle.setText(mItem.get(position).getTitle());
        todayView.setText(mItem.get(position).getCategory());

        // The looked-up layout is not used further in this method.
        RelativeLayout list_back = (RelativeLayout) rowView.findViewById(R.id.list_back);

        return rowView;
    }
}
