package com.calteMex.ntvuganda;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.calteMex.ntvuganda.adapters.PostFragmentAdapter;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.model.Advert;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.util.NewsSortAlgorithm;
import com.calteMex.ntvuganda.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages through the stories of the category named by postCategory, with that category's adverts
 * between them, and opens on the story that was tapped.
 */
public class ArticleDetail extends AppCompatActivity {
    private ViewPager mViewPager;
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        Intent intent = getIntent();
        String category = intent.getStringExtra("postCategory");
        db = new DatabaseHandler(this);

        // Built the way NewsListFragment.rebuildList builds a category tab, so a postPosition
        // from that tab indexes the same list.
        ArrayList<Object> items = new ArrayList<>();
        items.addAll(db.getNewsItems(category));
        Collections.sort(items, new NewsSortAlgorithm());
        List<Advert> adverts = db.getAdverts(category);
        if (!adverts.isEmpty()) {
            Util.insertAdverts(adverts, items);
        }

        int position = findStory(items, intent);

        // PostFragmentAdapter reads the size of postItems when it is constructed.
        PostFragmentAdapter.postItems = items;
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new PostFragmentAdapter(this, getSupportFragmentManager()));
        mViewPager.setCurrentItem(position);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(category);
        }
    }

    /**
     * The page to open: the story whose nid came as storyID (FavoritesActivity) or as the
     * newsObject (a push notification), else the one titled postTitle, else postPosition. A
     * newsObject missing from the category's list is put in front of it.
     */
    private int findStory(ArrayList<Object> items, Intent intent) {
        int storyID = intent.getIntExtra("storyID", -1);
        NewsItem newsObject = (NewsItem) intent.getSerializableExtra("newsObject");
        if (newsObject != null) {
            storyID = newsObject.getId();
        }
        String postTitle = intent.getStringExtra("postTitle");

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof NewsItem) {
                NewsItem item = (NewsItem) items.get(i);
                if (storyID != -1 ? item.getId() == storyID : item.getTitle().equals(postTitle)) {
                    return i;
                }
            }
        }
        if (newsObject != null) {
            items.add(0, newsObject);
            return 0;
        }
        int postPosition = intent.getIntExtra("postPosition", 0);
        return postPosition < items.size() ? postPosition : 0;
    }
}
