package com.calteMex.ntvuganda;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.fragments.AdFragment;
import com.calteMex.ntvuganda.model.models.NewsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    static final String VIDEO = "https://www.youtube.com/watch?v=M7lc1UVf-VE";

    /** Saves the stories as a feed load does; each row is {nid, title, category, video URL, minutes old}. */
    static DatabaseHandler saveStories(Object[]... rows) {
        SimpleDateFormat created = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        created.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        JsonArray nodes = new JsonArray();
        for (Object[] r : rows) {
            JsonObject n = new JsonObject();
            n.addProperty("nid", r[0].toString());
            n.addProperty("title", (String) r[1]);
            n.addProperty("field_synopsis", "About " + r[1]);
            n.addProperty("field_video_video_url", (String) r[3]);
            n.addProperty("body", "<p>Body of <b>" + r[1] + "</b></p>");
            n.addProperty("path", "http://127.0.0.1:9/story/" + r[0]);
            n.addProperty("term_node_tid", (String) r[2]);
            n.addProperty("field_video", "http://127.0.0.1:9/" + r[0] + ".jpg");
            n.addProperty("created", created.format(System.currentTimeMillis() - (Integer) r[4] * 60000L));
            n.addProperty("major_category", "News");
            JsonObject node = new JsonObject();
            node.add("node", n);
            nodes.add(node);
        }
        JsonObject feed = new JsonObject();
        feed.add("nodes", nodes);
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHandler db = new DatabaseHandler(app);
        db.saveArticles(new Gson().fromJson(feed.toString(), NewsResponse.class), "test", app);
        return db;
    }

    static DatabaseHandler threeNewsStories() {
        return saveStories(new Object[]{1, "Budget passed", "News", "", 5},
                new Object[]{2, "Floods in Kasese", "News", VIDEO, 60},
                new Object[]{3, "Coffee exports rise", "News", "", 120},
                new Object[]{4, "Cranes qualify", "Sports", VIDEO, 1});
    }

    static ViewPager open(Intent intent) {
        ArticleDetail activity = Robolectric.buildActivity(ArticleDetail.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    static Intent detail(String category) {
        return new Intent(RuntimeEnvironment.getApplication(), ArticleDetail.class).putExtra("postCategory", category);
    }

    static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void storyIdOpensThatStoryWithItsPlayButton() {
        threeNewsStories();
        ViewPager pager = open(detail("News").putExtra("storyID", 2));

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Floods in Kasese", pager.getAdapter().getPageTitle(1).toString());
        View page = page(pager, 1);
        assertEquals("Floods in Kasese", text(page, R.id.articleTitle));
        assertEquals("Body of Floods in Kasese", text(page, R.id.articleContent).trim());
        assertEquals("News", text(page, R.id.articleCategory));
        assertEquals("1 hr ago", text(page, R.id.articleDate));
        assertEquals(View.VISIBLE, page.findViewById(R.id.itemPlay).getVisibility());
    }

    @Test
    public void pushedNewsObjectOpensThatStory() {
        DatabaseHandler db = threeNewsStories();
        ViewPager pager = open(detail("News").putExtra("newsObject", db.getNewsItem(3)));

        assertEquals(2, pager.getCurrentItem());
        View page = page(pager, 2);
        assertEquals("Coffee exports rise", text(page, R.id.articleTitle));
        assertEquals(View.GONE, page.findViewById(R.id.itemPlay).getVisibility());
    }

    @Test
    public void listTapOpensTheTitledStoryAndAdvertsArePages() {
        DatabaseHandler db = threeNewsStories();
        String serverNow = new SimpleDateFormat("H:m", Locale.US) {{
            setTimeZone(TimeZone.getTimeZone("GMT+3"));
        }}.format(System.currentTimeMillis() - 10 * 60000L);
        db.insertAdvert("image", "News", "http://127.0.0.1:9/ad.jpg", "Acme Ltd", 7200, serverNow, "Buy Acme");

        // As NewsListFragment sends it: the title and the position in the category's list.
        ViewPager pager = open(detail("News").putExtra("postTitle", "Coffee exports rise").putExtra("postPosition", 2));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Coffee exports rise", text(page(pager, 2), R.id.articleTitle));
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Advert", pager.getAdapter().getPageTitle(3).toString());
        Fragment ad = (Fragment) pager.getAdapter().instantiateItem(pager, 3);
        assertEquals(AdFragment.class, ad.getClass());
        assertEquals("Acme Ltd", text(ad.getView(), R.id.adText));
    }
}
