package com.calteMex.ntvuganda;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calteMex.ntvuganda.fragments.HomeScreenFragment;
import com.calteMex.ntvuganda.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static final String WATCH = "https://www.youtube.com/watch?v=M7lc1UVf-VE";

    /** Puts an app on the device that takes YouTube links, as the YouTube app does. */
    private static void installYouTubeApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName player = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UrlActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("www.youtube.com", null);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
    }

    private static void assertPlays(Intent started) {
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("M7lc1UVf-VE", started.getData().getQueryParameter("v"));
    }

    @Test
    public void homeCardPlayAsksThenStartsThePlayerOrSaysTheServiceIsMissing() {
        ArticleDetailTest.threeNewsStories();
        TestHost.bindMessengerService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeScreenFragment) home = (RecyclerView) f.getView().findViewById(R.id.recyclerView);
        }
        // Newest first: the Sports card, whose story has a video.
        View play = home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemPlay);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.video_dialog_title), ask.getTitleView().getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Nothing takes the player's intent: the service-missing dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        installYouTubeApp();
        play.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertPlays(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void favouritePlayStartsThePlayerAtOnce() {
        ArticleDetailTest.threeNewsStories().toggleFavorite(2, true);
        installYouTubeApp();
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemPlay).performClick();

        assertPlays(shadowOf(favorites).getNextStartedActivity());
    }

    @Test
    public void youTubeChannelStaysInTheWebViewAndBackStepsBack() {
        ActivityController<YouTubeActivity> controller = Robolectric.buildActivity(YouTubeActivity.class).setup();
        YouTubeActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.activity_main_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www.youtube.com/c/ntvuganda", shadow.getLastLoadedUrl());

        // A tapped video link is kept in the WebView, which then loads it into its history.
        WebViewClient client = shadow.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, WATCH));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(WATCH);

        activity.onBackPressed();
        assertEquals("https://www.youtube.com/c/ntvuganda", web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extractYTIdTakesEachYouTubeFormAndNothingElse() {
        String id = "M7lc1UVf-VE";
        for (String url : new String[]{WATCH, "http://youtube.com/watch?feature=share&v=" + id + "&t=30s",
                "https://m.youtube.com/watch?v=" + id + "#comments", "https://youtu.be/" + id,
                "https://www.youtube.com/embed/" + id + "?autoplay=1", "https://www.youtube.com/v/" + id}) {
            assertEquals(url, id, Util.extractYTId(url));
        }
        assertNull(Util.extractYTId("https://vimeo.com/76979871"));
        assertNull(Util.extractYTId(""));
        assertNull(Util.extractYTId(null));
    }
}
