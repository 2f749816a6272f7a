/*
 * Shows the home screen: one highlight story for each category in the local database, sorted with
 * NewsSortAlgorithm, with adverts stored under the "main" key mixed in by Util.insertAdverts.
 * rebuildList clears and refills allhomeScreenItems in place, and the adapter holds that same
 * list, so a notifyDataSetChanged call is enough to redraw it. A swipe goes through
 * checkForNewContent to the host's startRefresh. A refreshComplete call or an MSG_DATA_LOADED
 * message stops the spinner and rebuilds from the database. onAttach has to run before
 * onViewCreated, because the layout choice and the registerFAB call read what it stores.
 */
package com.calteMex.ntvuganda.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calteMex.ntvuganda.ArticleDetail;
import com.calteMex.ntvuganda.MainActivity;
import com.calteMex.ntvuganda.R;
import com.calteMex.ntvuganda.adapters.HomeScreenAdapter;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.interfaces.FabRegistrar;
import com.calteMex.ntvuganda.interfaces.OnNewsItemClickListener;
import com.calteMex.ntvuganda.interfaces.RefreshCallBack;
import com.calteMex.ntvuganda.model.Advert;
import com.calteMex.ntvuganda.model.Category;
import com.calteMex.ntvuganda.model.NewsItem;
import com.calteMex.ntvuganda.service.MessengerService;
import com.calteMex.ntvuganda.service.ServiceManager;
import com.calteMex.ntvuganda.util.NewsSortAlgorithm;
import com.calteMex.ntvuganda.util.Util;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.header.MaterialViewPagerHeaderDecorator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeScreenFragment extends Fragment implements OnNewsItemClickListener, ServiceManager.MessageReceiver, RefreshCallBack {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Holds only the per-category highlights. allhomeScreenItems below holds NewsItem and Advert
     * objects together, and it is the object the adapter reads, so it is only ever cleared and
     * refilled, never replaced.
     */
    private List<NewsItem> mContentItems;
    private ArrayList<Object> allhomeScreenItems;
    private List<Category> categoriesList;
    private List<Advert> adverts;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean loadInProgress;
    /**
     * The host activity, cast in onAttach. checkForNewContent asks it to start a refresh.
     */
    private RefreshCallBack mRefreshCallBack;
    private DatabaseHandler db;
    private View rootView;
    /**
     * Read from the default shared preferences in onAttach. When true, the list becomes a
     * three-column grid.
     */
    private boolean mTwopane;
    FabRegistrar mFabRegistrar;

    public static HomeScreenFragment newInstance(){
        return new HomeScreenFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps db and the lists across configuration changes. onViewCreated
        // then binds a new RecyclerView and adapter to the same allhomeScreenItems.
        setRetainInstance(true);
        // Needs the attached activity, so it is created here and not in a field initialiser.
        db = new DatabaseHandler(getActivity());

        allhomeScreenItems = new ArrayList<>();
        adverts = new ArrayList<>();
        categoriesList = new ArrayList<>();
        mContentItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homescreen, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up rows written to the database while the fragment was
        // hidden. On first display this runs after the rebuild at the end of onViewCreated.
        rebuildList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        if (mTwopane){
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        }else {
            mRecyclerView.setLayoutManager(layoutManager);
        }
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        // The adapter gets the same list object that rebuildList mutates, so it needs no new list
        // after a rebuild.
        mAdapter = new HomeScreenAdapter(getActivity(),allhomeScreenItems,HomeScreenFragment.this);
        mRecyclerView.setAdapter(mAdapter);

        // Hands the RecyclerView to the host's registerFAB.
        if (mFabRegistrar != null) {
            mFabRegistrar.registerFAB(mRecyclerView);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkForNewContent();
            }
        });
        // Links the list's scrolling to the MaterialViewPager header. The header decorator added
        // above reserves the space for that header.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(), mRecyclerView);
        // rebuildList reads mRecyclerView.getAdapter(), so it can only run after mRecyclerView is
        // assigned above.
        rebuildList();
    }

    private void checkForNewContent(){
        // When offline, the spinner that the swipe itself started is switched off again and no
        // refresh is requested.
        if (Util.isConnected(getActivity())){
            // The spinner stays on until refreshComplete or an MSG_DATA_LOADED message turns it
            // off.
            mRefreshCallBack.startRefresh(this);
        }else {
            Snackbar.make(rootView,"Check your internet connection",Snackbar.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rebuilds from the database in a fixed order: highlights, then sort, then adverts. Adverts go
     * in after sorting, so the comparator only ever compares highlight items. The list holds one
     * news entry per category that has a story, plus whatever adverts Util.insertAdverts places.
     */
    public void rebuildList() {
        // All four lists are cleared first, so repeated calls replace the contents and never
        // append to them.
        mContentItems.clear();
        categoriesList.clear();
        allhomeScreenItems.clear();
        adverts.clear();

        categoriesList.addAll(db.getCategories());
        for (int i = 0; i < categoriesList.size(); i++) {
            // One highlight per category that has a story, in category order before sorting.
            NewsItem highlight = db.getHighLights(categoriesList.get(i).getCategoryName());
            if (highlight != null) mContentItems.add(highlight);
        }

        // Home-screen adverts are stored under the "main" key, where category lists use their
        // category name.
        adverts.addAll(db.getAdverts("main"));

        Log.i("ADVERT", "MAIN ADS = " + adverts.size());
        //Inserting the highlight of each category into the home screen list
        allhomeScreenItems.addAll(mContentItems);

        //Sorting the items
        Collections.sort(allhomeScreenItems, new NewsSortAlgorithm());

        if (!adverts.isEmpty()){
            // Util.insertAdverts writes the adverts into allhomeScreenItems itself and decides
            // where they go.
            Util.insertAdverts(adverts,allhomeScreenItems);
        }

        // Null only before an adapter is attached.
        if (mRecyclerView.getAdapter() != null){
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // An empty result leaves MainActivity's progress indicator as it was.
        if (allhomeScreenItems.size() > 0){
            MainActivity.hideProgress();
        }
    }

    @Override
    public void onItemClicked(int position, RecyclerView.Adapter parent) {
        // position indexes the mixed list, so any adverts placed earlier in the list count toward
        // it.
        Object item = allhomeScreenItems.get(position);

        if (item instanceof NewsItem) {
            NewsItem ni = (NewsItem) item;
            Intent articleDetailIntent = new Intent(getActivity(), ArticleDetail.class);
            articleDetailIntent.putExtra("postTitle", ni.getTitle());
            // Each highlight has its own category, so the category comes from the item and not
            // from the fragment.
            articleDetailIntent.putExtra("postCategory", ni.getCategory());
            articleDetailIntent.putExtra("postPosition", position);
            startActivity(articleDetailIntent);
        } else if (item instanceof Advert) {
            // An advert tap shows only a toast and opens nothing.
            Toast.makeText(getActivity(),"Ad Clicked",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void handleMessage(Message message) {
        // A started load shows the spinner, a finished one hides it and reloads from the
        // database. Other values are ignored.
        switch (message.what){
            case MessengerService.MSG_NOW_LOADING:
                loadInProgress = true;
                mSwipeRefreshLayout.setRefreshing(true);
                break;
            case MessengerService.MSG_DATA_LOADED:
                loadInProgress = false;
                mSwipeRefreshLayout.setRefreshing(false);
                rebuildList();
                break;
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must implement both FabRegistrar and RefreshCallBack. Otherwise these casts
        // throw ClassCastException.
        this.mFabRegistrar = (FabRegistrar) context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, which gives the single-column list.
        mTwopane = preferences.getBoolean(MainActivity.PREFS_KEY_TWOPANE,false);
        Log.d("HomeScreen",""+mTwopane);

        mRefreshCallBack = (RefreshCallBack)context;
    }

    @Override
    public void startRefresh(RefreshCallBack callBack) {
        // Only shows the spinner. The callBack argument is not used.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void refreshComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Reloads from the database after the refresh, the same as an MSG_DATA_LOADED message.
        rebuildList();
    }
}
