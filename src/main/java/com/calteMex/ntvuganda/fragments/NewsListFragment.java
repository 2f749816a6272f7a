/*
 * Shows every stored news item of one category, sorted with NewsSortAlgorithm, with that
 * category's adverts inserted by Util.insertAdverts. The category comes from the arguments set by
 * newInstance and keys both database queries. rebuildList refills displayItems in place, and the
 * adapter reads that list directly. Refresh follows the same path as the home screen: a swipe
 * calls the host's startRefresh, and refreshComplete or MSG_DATA_LOADED stops the spinner and
 * reloads. onAttach stores the host, which checkForNewContent later uses to test connectivity and
 * to show a toast.
 */
package com.calteMex.ntvuganda.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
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
import com.calteMex.ntvuganda.adapters.NewsListAdapter;
import com.calteMex.ntvuganda.databases.DatabaseHandler;
import com.calteMex.ntvuganda.interfaces.FabRegistrar;
import com.calteMex.ntvuganda.interfaces.OnNewsItemClickListener;
import com.calteMex.ntvuganda.interfaces.RefreshCallBack;
import com.calteMex.ntvuganda.model.Advert;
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

public class NewsListFragment extends Fragment implements OnNewsItemClickListener, ServiceManager.MessageReceiver, RefreshCallBack {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set once in onCreate from the arguments. It is both the database key for news and adverts
     * and the category sent to ArticleDetail.
     */
    String category;
    private boolean loadInProgress;
    /**
     * The list shared with NewsListAdapter. It mixes NewsItem and Advert objects after
     * rebuildList.
     */
    private ArrayList<Object> displayItems;
    private List<NewsItem> newsItems;
    private List<Advert> adverts;
    private DatabaseHandler db;
    private boolean mTwopane;
    /**
     * The activity passed to onAttach. checkForNewContent uses it for the connectivity check and
     * the toast.
     */
    Activity context;
    private RefreshCallBack mRefreshCallBack;
    private FabRegistrar mFabRegistrar;

    /**
     * category goes into the arguments, so a fragment that Android re-creates reads it again in
     * onCreate.
     */
    public static NewsListFragment newInstance(String category) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Requires creation through newInstance. Without arguments, getArguments() returns null
        // and this line throws.
        category = getArguments().getString("category");
        // Needs the attached activity, so it is created here.
        db = new DatabaseHandler(getActivity());

        displayItems = new ArrayList<>();
        newsItems = new ArrayList<>();
        adverts = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homescreen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // mTwopane comes from onAttach. When true, the list uses a three-column grid.
        if (mTwopane){
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        }else {
            mRecyclerView.setLayoutManager(layoutManager);
        }
        mRecyclerView.setHasFixedSize(true);

        // The adapter gets the same displayItems object that rebuildList refills.
        mAdapter = new NewsListAdapter(getActivity(),displayItems,NewsListFragment.this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new MaterialViewPagerHeaderDecorator());

        if (mFabRegistrar != null) {
            mFabRegistrar.registerFAB(mRecyclerView);
        }

        MaterialViewPagerHelper.registerRecyclerView(getActivity(), mRecyclerView);

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkForNewContent();
            }
        });

        // Must follow the mRecyclerView assignment, because rebuildList reads its adapter.
        rebuildList();
    }

    private void checkForNewContent(){
        if (Util.isConnected(context)){
            // The spinner keeps running until the host calls refreshComplete or the service sends
            // MSG_DATA_LOADED.
            mRefreshCallBack.startRefresh(this);
        }else {
            Toast.makeText(context,"Check your internet connection",Toast.LENGTH_LONG).show();
            // When offline, the spinner that the swipe started is turned off again.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the fragment resumes, after the first load in
        // onViewCreated.
        rebuildList();
    }

    public void rebuildList() {
        // Any exception from loading, sorting or inserting adverts is printed and swallowed. If it
        // is thrown early, the list stays partly filled and the adapter is not notified.
        try {
            displayItems.clear();
            adverts.clear();
            newsItems.clear();

            newsItems.addAll(db.getNewsItems(category));
            // Adverts are stored under the category name, where the home screen uses "main".
            adverts.addAll(db.getAdverts(category));

            //Inserting the category's news items into the display list
            displayItems.addAll(newsItems);

            //Sorting the items
            Collections.sort(displayItems, new NewsSortAlgorithm());

            if (!adverts.isEmpty()){
                // Util.insertAdverts modifies displayItems in place and chooses where the adverts
                // go.
                Util.insertAdverts(adverts,displayItems);
            }

            if (mRecyclerView.getAdapter() != null){
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

            if (displayItems.size() > 0){
                // Hides MainActivity's progress indicator only when there is something to show.
                MainActivity.hideProgress();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClicked(int position, RecyclerView.Adapter parent) {
        // position indexes displayItems, so adverts placed before the tapped item count toward it.
        Object item = displayItems.get(position);

        // A tap on an advert does nothing here.
        if (item instanceof NewsItem){
            NewsItem ni = (NewsItem) item;
            Log.d("postTitle",ni.getTitle());
            Intent articleDetailIntent = new Intent(getActivity(), ArticleDetail.class);
            articleDetailIntent.putExtra("postTitle", ni.getTitle());
            // Every item belongs to this fragment's category, so the field is sent instead of the
            // item's own category.
            articleDetailIntent.putExtra("postCategory", category);
            articleDetailIntent.putExtra("postPosition", position);
            startActivity(articleDetailIntent);
        }
    }

    @Override
    public void startRefresh(RefreshCallBack callBack) {
        // Only shows the spinner. The callBack argument is not used.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void refreshComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Reloads the list once the host reports the refresh is done.
        rebuildList();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;

        // The host must implement RefreshCallBack and FabRegistrar, or these casts throw
        // ClassCastException.
        mRefreshCallBack = (RefreshCallBack)context;
        mFabRegistrar = (FabRegistrar) context;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read here, before onViewCreated picks the grid or list layout. Defaults to false.
        mTwopane = preferences.getBoolean(MainActivity.PREFS_KEY_TWOPANE,false);
    }

    @Override
    public void handleMessage(Message message) {
        // A started load shows the spinner, a finished one hides it and reloads. Other values
        // are ignored.
        switch (message.what){
            case MessengerService.MSG_NOW_LOADING:
                loadInProgress = true;
                mSwipeRefreshLayout.setRefreshing(true);
                break;
            case MessengerService.MSG_DATA_LOADED:
                loadInProgress = false;
                mSwipeRefreshLayout.setRefreshing(false);
                // Same reload as refreshComplete, triggered by a service message instead.
                rebuildList();
                break;
        }
    }
}
