/*
 * Shows the stories saved as favorites in a vertical list and lets the user open, share or remove
 * one. The list is read from DatabaseHandler once, when the activity is created, and is kept in
 * data. Row callbacks arrive with the row's view, which is mapped to a position with
 * getChildAdapterPosition and then used as an index. A hint text is hidden when at least one
 * favorite loads, and shown again once removals leave the adapter empty.
 */
package com.calteMex.ntvuganda;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.calteMex.ntvuganda.adapters.FavoritesAdapter;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.interfaces.OnItemRecycleViewClickListener;
import com.calteMex.ntvuganda.model.NewsItem;

import java.util.ArrayList;

public class FavoritesActivity extends AppCompatActivity  implements OnItemRecycleViewClickListener{
    private RecyclerView recyclerView;
    /**
     * Built in onCreate; the delete dialog later uses it to remove a row and to count the rows
     * left.
     */
    FavoritesAdapter mAdapter;
    private DatabaseHandler db;
    /**
     * Filled by getData; onItemClicked and shareItem index into it with adapter positions.
     */
    private ArrayList<NewsItem> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setHomeButtonEnabled(true);
            actionbar.setSubtitle("Turning on your world");
            actionbar.setIcon(R.mipmap.ic_logo);
        }

        // Must exist before getData runs inside the adapter construction a few lines below.
        db = new DatabaseHandler(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        // getData is called here, so favorites are read only when the activity is created, not
        // each time it returns to view.
        mAdapter = new FavoritesAdapter(this, getData(), this);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Reloads favorites into data and hides the hint when any exist; on an empty result the hint
     * keeps the visibility the layout gives it.
     */
    public ArrayList<NewsItem> getData() {
        data = db.getFavoriteStories();

        if (data.size() > 0) {
            findViewById(R.id.hintText).setVisibility(View.GONE);
        }

        return data;
    }

    @Override
    public void onItemClicked(View v) {
        // Converts the clicked row view to its adapter position, e.g. the third visible row at the
        // top of the list gives 2, which then indexes data.
        int itemPosition = recyclerView.getChildAdapterPosition(v);
        NewsItem item = data.get(itemPosition);

        // ArticleDetail receives the story's category and id under the keys "postCategory" and
        // "storyID".
        Intent intent = new Intent(this, ArticleDetail.class);
        intent.putExtra("postCategory", item.getCategory());
        intent.putExtra("storyID", item.getId());
        startActivity(intent);
    }

    @Override
    public void deleteItem(View v){
        // Nothing is removed here; removal waits for the user to confirm in the dialog.
        showDeleteDialog(v);
    }

    @Override
    public void shareItem(View v){
        int itemPosition = recyclerView.getChildAdapterPosition(v);
        final NewsItem item = data.get(itemPosition);
        // Only the title is shared.
        doShare(item.getTitle());
    }

    /**
     * Puts the same text in EXTRA_TITLE and EXTRA_TEXT and offers a chooser; if no app can take
     * it, ActivityNotFoundException is swallowed and nothing happens.
     */
    private void doShare(String msg) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TITLE, msg);
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        try {
            startActivity(Intent.createChooser(shareIntent, "Select an action"));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void showDeleteDialog(final View v) {
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title(R.string.delete_story)
                .content(R.string.remove_story_content)
                .positiveText(R.string.continue_text)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The position is looked up when Continue is pressed, from the row view
                        // captured when the dialog was opened.
                        mAdapter.removeFavorite(recyclerView.getChildAdapterPosition(v));
                        Snackbar.make(recyclerView, "Favorite removed", Snackbar.LENGTH_SHORT).show();
                        // Undoes what getData did: once the last favorite is removed, the
                        // empty-list hint becomes visible again.
                        if(mAdapter.getItemCount()<1){
                            findViewById(R.id.hintText).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .show();
    }
}
