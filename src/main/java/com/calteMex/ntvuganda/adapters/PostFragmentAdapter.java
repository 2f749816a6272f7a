/*
 * Supplies fragment pages for a pager from the static postItems list: news items become
 * ArticleDetailFragment pages and adverts become AdFragment pages built from their description and
 * image URL. postItems must be assigned before construction, because mCount reads its size then.
 * Positions are taken modulo the list size, so with four items and a count of 10, page 5 shows
 * item 1.
 */
package com.calteMex.ntvuganda.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.calteMex.ntvuganda.fragments.AdFragment;
import com.calteMex.ntvuganda.fragments.ArticleDetailFragment;
import com.calteMex.ntvuganda.model.Advert;
import com.calteMex.ntvuganda.model.NewsItem;

import java.util.ArrayList;

public class PostFragmentAdapter extends FragmentStatePagerAdapter {
    public static ArrayList<Object> postItems;
    private Context mContext;
    /**
     * Evaluated at construction, so a null postItems fails there.
     */
    private int mCount = postItems.size();

    public PostFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {



        if (postItems.get(position %  postItems.size()) instanceof NewsItem ){
            return ArticleDetailFragment
                    .newInstance(mContext,  postItems.get(position %  postItems.size()));
        }
        else if ( postItems.get(position %  postItems.size()) instanceof  Advert) {

            return AdFragment
                    .newInstance(((Advert)postItems.get(position %  postItems.size())).getDescription(),
                            ((Advert)postItems.get(position %  postItems.size())).getImageURL(),mContext);
        }

        // Elements that are neither type give no fragment.
        return  null;

    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if ( postItems.get(position %  postItems.size()) instanceof NewsItem ){
            return ((NewsItem)postItems.get(position %  postItems.size())).getTitle();
        }
        else return "Advert";
    }

    /**
     * Counts outside 1 to 10 are ignored and the pager keeps its current count.
     */
    public void setCount(int count) {
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
