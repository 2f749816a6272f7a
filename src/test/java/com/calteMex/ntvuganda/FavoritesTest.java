package com.calteMex.ntvuganda;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calteMex.ntvuganda.databases.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private DatabaseHandler db;

    @Before
    public void stories() {
        db = ArticleDetailTest.threeNewsStories();
    }

    private FavoritesActivity start() {
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(FavoritesActivity a) {
        return (RecyclerView) a.findViewById(R.id.recyclerView);
    }

    private static View row(FavoritesActivity a, int position) {
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.favorite_title)).getText().toString();
    }

    @Test
    public void listsFavouritesNewestFirstWithTheHintOnlyWhenNone() {
        FavoritesActivity none = start();
        assertEquals(0, list(none).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.hintText).getVisibility());

        db.toggleFavorite(3, true);
        db.toggleFavorite(1, true);
        FavoritesActivity two = start();
        assertEquals(2, list(two).getAdapter().getItemCount());
        assertEquals("Budget passed", title(row(two, 0)));
        assertEquals("Coffee exports rise", title(row(two, 1)));
        assertEquals(View.GONE, two.findViewById(R.id.hintText).getVisibility());
    }

    @Test
    public void rowOpensTheStoryInArticleDetail() {
        db.toggleFavorite(2, true);
        FavoritesActivity a = start();
        row(a, 0).performClick();

        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetail.class.getName(), opened.getComponent().getClassName());
        ViewPager pager = ArticleDetailTest.open(opened);
        assertEquals("Floods in Kasese", ((TextView) ArticleDetailTest.page(pager, pager.getCurrentItem())
                .findViewById(R.id.articleTitle)).getText().toString());
    }

    @Test
    public void shareSendsTheTitle() {
        db.toggleFavorite(1, true);
        FavoritesActivity a = start();
        row(a, 0).findViewById(R.id.favoriteShare).performClick();

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Budget passed", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAsksThenUnfavouritesAndTheHintReturns() {
        db.toggleFavorite(1, true);
        FavoritesActivity a = start();
        row(a, 0).findViewById(R.id.favoriteRemove).performClick();

        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(db.isFavorite(1));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, list(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hintText).getVisibility());
        assertFalse(db.isFavorite(1));
        assertNotNull(db.getNewsItem(1));
        assertEquals(0, db.getFavoriteStories().size());
    }
}
