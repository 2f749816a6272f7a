/*
 * Runs the main screen as two layers in one layout. The ViewPager and TabLayout show the home list
 * and one tab per enabled category. The container FrameLayout holds a drawer screen shown in place
 * of the tabs, and showContainer and showTabs swap between the two. Messages from
 * MessengerService, reached through ServiceManager, go first to every fragment that receives them
 * and then to this activity, which can rebuild the tabs. A list asks for new data through
 * startRefresh and stays in pendingRefresh until the load ends. The two broadcast receivers are
 * live only between onResume and onPause.
 */
package com.calteMex.ntvuganda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calteMex.ntvuganda.adapters.ExpandableAdapter;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.fragments.AboutFragment;
import com.calteMex.ntvuganda.fragments.HomeScreenFragment;
import com.calteMex.ntvuganda.fragments.NewsListFragment;
import com.calteMex.ntvuganda.fragments.NreportStoriesFragment;
import com.calteMex.ntvuganda.interfaces.FabRegistrar;
import com.calteMex.ntvuganda.interfaces.LoadMoreStories;
import com.calteMex.ntvuganda.interfaces.RefreshCallBack;
import com.calteMex.ntvuganda.programLineUp.Reminder.LineupList;
import com.calteMex.ntvuganda.programLineUp.Reminder.ReminderList;
import com.calteMex.ntvuganda.programLineUp.Reminder.SettingsActivity;
import com.calteMex.ntvuganda.pushNotifications.PushNotificationAlert;
import com.calteMex.ntvuganda.service.MessengerService;
import com.calteMex.ntvuganda.service.ServiceManager;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The main screen: a tab for the home list and one per enabled category, a drawer that reaches
 * every other screen, and the bound MessengerService whose messages reach the lists.
 */
public class MainActivity extends AppCompatActivity implements FabRegistrar, RefreshCallBack, LoadMoreStories,
        ServiceManager.MessageReceiver, ObservableScrollViewCallbacks, ExpandableAdapter.descriptionCallBack {

    /**
     * The default preferences file, so that what the intro, the settings screen and the services
     * write is read by all of them alike.
     */
    public static final String PREFS_FILE_NAME = "com.calteMex.ntvuganda_preferences";
    public static final String PREFS_KEY_TWOPANE = "twoPane";
    /**
     * Count of stored accounts. Each account's details sit under "username", "email" and
     * "photoUrl" keys with a suffix from 1 up to this count.
     */
    public static final String USER_ACCOUNTS = "userAccounts";
    public static final String USER_LOGGED_IN = "userLoggedIn";
    public static final String[] FORECAST_COLUMNS = {"weather._id", "date", "short_desc", "max", "min",
            "location_setting", "weather_id", "coord_lat", "coord_long"};

    /**
     * The identifiers openDrawerItem switches on. The About pages take DRAWER_ABOUT, DRAWER_ABOUT
     * + 1 and DRAWER_ABOUT + 2 (7, 8 and 9), so those three values are taken.
     */
    static final int DRAWER_HOME = 1, DRAWER_FAVORITES = 2, DRAWER_LINEUP = 3, DRAWER_REMINDER = 4,
            DRAWER_YOUTUBE = 5, DRAWER_REPORTS = 6, DRAWER_ABOUT = 7, DRAWER_SETTINGS = 10, DRAWER_REMINDERS = 11;

    /**
     * Static so that lists can call hideProgress without holding the activity. onDestroy clears it
     * only while it still points at this activity's view.
     */
    private static View progress;

    private ServiceManager service;
    private DatabaseHandler db;
    private SharedPreferences settings;
    private ViewPager pager;
    private TabLayout tabs;
    private FrameLayout container;
    private FloatingActionButton fab;
    Drawer drawer;
    /**
     * Tab order. Tab p > 0 shows categories.get(p - 1), because tab 0 is home.
     */
    private final List<String> categories = new ArrayList<>();
    /**
     * The list whose refresh is running, or null when none is running.
     */
    private RefreshCallBack pendingRefresh;

    /** Answers GCMListenerService's ordered broadcast: a non-zero result means "in front". */
    private final BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        // Registered only while the activity is resumed, so the result is set only while it is on
        // screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            setResultCode(1);
        }
    };

    /** Shows a story pushed while the app is in front, with a way to open it. */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.root), intent.getStringExtra("title") + ": "
                    + intent.getStringExtra("message"), Snackbar.LENGTH_INDEFINITE);
            // A story not stored yet has no page to open.
            if (db.getNewsItem(intent.getIntExtra("ID", 0)) != null) {
                snackbar.setAction(R.string.open, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent article = new Intent(MainActivity.this, ArticleDetail.class);
                            // Sent as storyID so that ArticleDetail finds the story by its nid.
                            // The 0 default matches the lookup above.
                            article.putExtra("storyID", intent.getIntExtra("ID", 0));
                            article.putExtra("postCategory", intent.getStringExtra("newsCategory"));
                            startActivity(article);
                        }
                    });
            }
            snackbar.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        settings = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        db = new DatabaseHandler(this);
        progress = findViewById(R.id.progress);
        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        container = (FrameLayout) findViewById(R.id.container);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            // instantiateItem gives back the fragment already attached for the current page, not a
            // new one.
            @Override
            public void onClick(View v) {
                // Back to the newest stories of the list on screen.
                Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).smoothScrollToPosition(0);
            }
        });

        // Must be filled before the adapter is set, because getCount and getItem read it.
        categories.addAll(db.getEnabledCategories());
        pager.setAdapter(new CategoryPagerAdapter());
        // The tab titles come from CategoryPagerAdapter.getPageTitle.
        tabs.setupWithViewPager(pager);
        drawer = buildDrawer(toolbar, savedInstanceState);
        // A drawer screen that Android re-created (the phone turned) is shown again over the tabs.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) showContainer();

        // Binding makes the service's messages arrive in handleMessage. onDestroy unbinds it.
        service = new ServiceManager(this, this);
        service.doBindService();

        // showPushMessage handles the intent that started the activity. onNewIntent handles later
        // ones.
        PushNotificationAlert.show(this);
        showPushMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPushMessage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A drawer screen that closed itself (my reports opening an editor) gives the tabs back.
        if (container.getVisibility() == View.VISIBLE && container.getChildCount() == 0) showTabs();
        // Both receivers are registered here and removed in onPause, so neither one fires while
        // the activity is in the background.
        registerReceiver(foregroundReceiver, new IntentFilter("com.calteMex.ntvuganda.inforeground"));
        IntentFilter filter = new IntentFilter("com.calteMex.ntvuganda.intent.action.PROCESS_RESPONSE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(pushReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(foregroundReceiver);
        unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        service.doUnbindService();
        // A notification's new MainActivity may be created before this one goes.
        if (progress == findViewById(R.id.progress)) progress = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then leaves a drawer screen for the tabs, and only then
        // leaves the activity.
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else if (container.getVisibility() == View.VISIBLE) {
            showTabs();
        } else {
            super.onBackPressed();
        }
    }

    /** Hides the progress indicator once a list has items. */
    public static void hideProgress() {
        // progress is null once its activity is gone, and then this does nothing.
        if (progress != null) progress.setVisibility(View.GONE);
    }

    /** A message from GCMListenerService's notifications: shown under its category's title. */
    private void showPushMessage(Intent intent) {
        String message = intent.getStringExtra("custom_notification");
        // Only intents that carry custom_notification show a dialog; an ordinary launch returns
        // here.
        if (message == null) return;
        String title = intent.getStringExtra("category");
        new AlertDialog.Builder(this)
                .setTitle(title != null ? title : getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private Drawer buildDrawer(Toolbar toolbar, Bundle savedInstanceState) {
        AccountHeaderBuilder header = new AccountHeaderBuilder().withActivity(this)
                .withHeaderBackground(R.color.primary).withSelectionListEnabledForSingleProfile(false);
        int accounts = settings.getInt(USER_ACCOUNTS, 0);
        // Profile identifiers equal their slot numbers, which lets setActiveProfile pick a slot.
        // For example, with 2 accounts the profiles are 1 and 2, and 2 is active.
        for (int i = 1; i <= accounts; i++) {
            ProfileDrawerItem profile = new ProfileDrawerItem().withName(settings.getString("username" + i, ""))
                    .withEmail(settings.getString("email" + i, ""));
            String photo = settings.getString("photoUrl" + i, null);
            // An icon is set only when a photo URL is stored.
            if (photo != null) profile.withIcon(photo);
            header.addProfiles(profile.withIdentifier(i));
        }
        AccountHeader accountHeader = header.build();
        // The newest sign-in (the highest slot) is the account in use.
        if (accounts > 0) accountHeader.setActiveProfile(accounts);

        // Each identifier here must have a case in openDrawerItem, or a tap does nothing.
        return new DrawerBuilder().withActivity(this).withToolbar(toolbar).withAccountHeader(accountHeader)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_home).withIdentifier(DRAWER_HOME),
                        new PrimaryDrawerItem().withName(R.string.drawer_favorites).withIdentifier(DRAWER_FAVORITES),
                        new PrimaryDrawerItem().withName(R.string.drawer_lineup).withIdentifier(DRAWER_LINEUP),
                        new PrimaryDrawerItem().withName(R.string.drawer_reminder).withIdentifier(DRAWER_REMINDER),
                        new PrimaryDrawerItem().withName(R.string.drawer_reminders).withIdentifier(DRAWER_REMINDERS),
                        new PrimaryDrawerItem().withName(R.string.drawer_youtube).withIdentifier(DRAWER_YOUTUBE),
                        new PrimaryDrawerItem().withName(R.string.drawer_reports).withIdentifier(DRAWER_REPORTS),
                        new PrimaryDrawerItem().withName(R.string.drawer_about_ntv).withIdentifier(DRAWER_ABOUT),
                        new PrimaryDrawerItem().withName(R.string.drawer_about_app).withIdentifier(DRAWER_ABOUT + 1),
                        new PrimaryDrawerItem().withName(R.string.drawer_developer).withIdentifier(DRAWER_ABOUT + 2),
                        new PrimaryDrawerItem().withName(R.string.settings).withIdentifier(DRAWER_SETTINGS))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        openDrawerItem(drawerItem.getIdentifier());
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();
    }

    void openDrawerItem(int identifier) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The value goes as the day to
        // getLineUp, ExpandableAdapter and LineupList.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (identifier) {
            case DRAWER_HOME:
                showTabs();
                break;
            case DRAWER_FAVORITES:
                startActivity(new Intent(this, FavoritesActivity.class));
                break;
            case DRAWER_LINEUP:
                ExpandableListView lineup = new ExpandableListView(this);
                lineup.setAdapter(new ExpandableAdapter(db.getLineUp(today), this, today));
                // A plain view with no fragment, so clearContainer removes it with removeAllViews.
                showInContainer(null, lineup);
                break;
            case DRAWER_REMINDER:
                startActivity(new Intent(this, LineupList.class).putExtra("day", today));
                break;
            case DRAWER_REMINDERS:
                startActivity(new Intent(this, ReminderList.class));
                break;
            case DRAWER_YOUTUBE:
                startActivity(new Intent(this, YouTubeActivity.class));
                break;
            case DRAWER_REPORTS:
                // The highest slot is the active profile in buildDrawer, so the reports shown
                // belong to that account's email.
                int account = settings.getInt(USER_ACCOUNTS, 0);
                showInContainer(NreportStoriesFragment.newInstance(this, settings.getString("email" + account, "")), null);
                break;
            case DRAWER_ABOUT:
            case DRAWER_ABOUT + 1:
            case DRAWER_ABOUT + 2:
                AboutFragment about = new AboutFragment();
                Bundle args = new Bundle();
                // Maps the three About identifiers to pages 0 to 2. For example, DRAWER_ABOUT + 2
                // = 9 gives position 2.
                args.putInt("position", identifier - DRAWER_ABOUT);
                about.setArguments(args);
                showInContainer(about, null);
                break;
            case DRAWER_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    /** Shows a screen of the drawer over the tabs: a fragment, or else a plain view. */
    private void showInContainer(Fragment fragment, View view) {
        // Clearing first keeps one screen at a time in the container.
        clearContainer();
        if (fragment != null) {
            // commitNow places the fragment at once, so findFragmentById sees it straight away.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        } else {
            container.addView(view);
        }
        showContainer();
    }

    private void showContainer() {
        container.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
        // The button scrolls a list in the pager, so it has no use while the pager is hidden.
        fab.hide();
    }

    private void showTabs() {
        // Removing the fragment here keeps onCreate from finding it after a re-creation and
        // showing the container again.
        clearContainer();
        container.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        tabs.setVisibility(View.VISIBLE);
        fab.show();
    }

    private void clearContainer() {
        // A drawer screen is either a fragment or a plain view, so both are removed.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown != null) getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        container.removeAllViews();
    }

    @Override
    public void handleMessage(Message msg) {
        // Fragments see each message before the activity reacts to it. instanceof is false for
        // null entries.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ServiceManager.MessageReceiver) {
                ((ServiceManager.MessageReceiver) fragment).handleMessage(msg);
            }
        }
        switch (msg.what) {
            case MessengerService.MSG_DATA_LOADED:
                // Ends the pending refresh before the tabs may be rebuilt.
                refreshComplete();
                List<String> enabled = db.getEnabledCategories();
                // List.equals compares order as well as names, so a reordering also rebuilds the
                // tabs.
                if (!enabled.equals(categories)) {
                    categories.clear();
                    categories.addAll(enabled);
                    // Because getItemPosition returns POSITION_NONE, every page is re-created for
                    // the new category list.
                    pager.getAdapter().notifyDataSetChanged();
                }
                break;
            case MessengerService.MSG_ERROR:
                Toast.makeText(this, msg.getData().getString(MessengerService.KEY_ERROR_MESSAGE), Toast.LENGTH_LONG).show();
                break;
            case MessengerService.MSG_STOP_DATA_LOAD:
                // Every list stops its spinner; the one that asked for the load is told first.
                RefreshCallBack caller = pendingRefresh;
                // refreshComplete clears pendingRefresh, which is why the caller was saved first.
                // The loop skips it so it is not told twice.
                refreshComplete();
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof RefreshCallBack && fragment != caller) ((RefreshCallBack) fragment).refreshComplete();
                }
                break;
        }
    }

    @Override
    public void startRefresh(RefreshCallBack refreshCallBack) {
        // Only one requester is kept, and a later call replaces it.
        pendingRefresh = refreshCallBack;
        service.sendMessageToService(MessengerService.MSG_LOAD_DATA);
    }

    @Override
    public void refreshComplete() {
        if (pendingRefresh != null) {
            // Cleared before the callback runs, so a callback that starts a new refresh keeps its
            // own pendingRefresh.
            RefreshCallBack callBack = pendingRefresh;
            pendingRefresh = null;
            callBack.refreshComplete();
        }
    }

    /** Selects the tab of the given category. */
    @Override
    public void loadMoreArticles(String category) {
        int index = categories.indexOf(category);
        // Adds 1 for the home tab. For example, with categories [A, B], "B" selects tab 2. An
        // unknown category is ignored.
        if (index >= 0) pager.setCurrentItem(index + 1);
    }

    @Override
    public void registerFAB(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) hides the button and scrolling up shows it. dy == 0
                // leaves it as it is.
                if (dy > 0) fab.hide();
                else if (dy < 0) fab.show();
            }
        });
    }

    /** The lineup's description of a programme. */
    @Override
    public void onClick(String description) {
        Toast.makeText(this, description, Toast.LENGTH_LONG).show();
    }

    /**
     * Required by ObservableScrollViewCallbacks; only onUpOrCancelMotionEvent acts.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /** The About page hides the toolbar while it is read upwards and shows it again going back. */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // The action bar exists because onCreate sets the toolbar as it. Any other state leaves it
        // as it is.
        if (scrollState == ScrollState.UP) getSupportActionBar().hide();
        else if (scrollState == ScrollState.DOWN) getSupportActionBar().show();
    }

    /** Home first, then one tab per enabled category. */
    private class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        CategoryPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for each call, and FragmentStatePagerAdapter restores its
            // saved state.
            return position == 0 ? HomeScreenFragment.newInstance() : NewsListFragment.newInstance(categories.get(position - 1));
        }

        @Override
        public int getCount() {
            // One more than the category count, for home.
            return categories.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.drawer_home) : categories.get(position - 1);
        }

        @Override
        public int getItemPosition(Object object) {
            // Without POSITION_NONE, notifyDataSetChanged would keep old fragments at their old
            // positions after the categories change.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
