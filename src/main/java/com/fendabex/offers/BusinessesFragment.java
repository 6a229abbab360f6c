/*
 * Lists businesses from the local database and decides when to fetch them again. Each time the
 * menu becomes visible, setMenuVisibility registers a receiver for REFRESH_BUSINESSES and then
 * makes a choice. If the last refresh is missing or older than 30 minutes, it calls
 * fetchBusinesses, which stores the time, clears the business and branch tables, and starts the
 * LoadBusiness and LoadBranch services. Otherwise it calls loadBusinesses. A broadcast or the
 * location menu item reloads the list from the database, and a swipe always fetches.
 */
package com.fendabex.offers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.fendabex.MainActivity;
import com.fendabex.R;
import com.fendabex.adapter.BusinessAdapter;
import com.fendabex.app.LocationHelper;
import com.fendabex.app.MyApplication;
import com.fendabex.app.StringUtils;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Business;
import com.fendabex.notification.DateUtils;
import com.fendabex.notification.Logger;
import com.fendabex.prefs.PreferenceStore;
import com.fendabex.service.LoadBranch;
import com.fendabex.service.LoadBusiness;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BusinessesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private DatabaseHelper dataLoader;

    /**
     * Public and static, so code outside this instance can reach the indicator; each new view
     * replaces it.
     */
    public static SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView messageView;

    private BusinessAdapter adapter;

    private List<Business> businesses;
    private PreferenceStore preferences;

    private Tracker tracker;
    private RelativeLayout layout;
    private BroadcastReceiver refreshReceiver;

    /**
     * The name of the last row that loadBusinesses added, used only to tell an empty load from a
     * non-empty one.
     */
    private String lastBusinessName = null;

    private String tag = BusinessesFragment.class.getSimpleName();

    /**
     * Stays empty unless the activity intent carries businessID, and keeps its last value across
     * loads. It is passed to the database query even when empty.
     */
    private String businessId = "";
    private String businessName = "";
    private String businessPhone = "";

    private void fetchBusinesses(String currentDateTime) {

        // Nothing here turns the indicator off; loadBusinesses does that when it next runs.
        refreshLayout.setRefreshing(true);

        // Stored before the services start, so a visible call within the next 30 minutes loads
        // locally instead of fetching again.
        preferences.setLastRefreshed(currentDateTime);
        //clear database first
        dataLoader.clearBusinesses();
        dataLoader.clearBranches();


        Intent intent = new Intent(getActivity(), LoadBusiness.class);
        getActivity().startService(intent);


        Intent intentBranch = new Intent(getActivity(), LoadBranch.class);
        getActivity().startService(intentBranch);

    }

    private void loadBusinesses() {


        // A fresh list and adapter on every call, so rows from the previous load never remain.
        businesses = new ArrayList<>();
        businesses.clear();
        // An empty load shows an empty list and the message, not the previous rows.
        lastBusinessName = null;
        adapter = new BusinessAdapter(getActivity(), businesses);
        recyclerView.setAdapter(adapter);

        Logger.debug(tag, "@fetchDate businessList.size(): " + businesses.size());

        // Falls back to MainActivity.instance when the fragment has no activity, for example when
        // a delayed reload runs after the fragment was detached.
        Activity activity = getActivity() != null ? getActivity() : MainActivity.instance;
        Intent intent = activity.getIntent();
        //Fetching intent
        if (intent.hasExtra("businessID")) {
            // The ID, name and phone are read together, but only the ID is used in the query
            // below.
            businessId = intent.getStringExtra("businessID");
            businessName = intent.getStringExtra("businessName");
            businessPhone = intent.getStringExtra("businessPhone");
            Logger.debug(tag, "@intentData ID: " + businessId);
            Logger.debug(tag, "@intentData Name: " + businessName);
            Logger.debug(tag, "@intentData Phone: " + businessPhone);

        }
        List<Business> storedBusinesses = dataLoader.loadBusinesses(businessId);

        Logger.debug(tag, "@fetchDate pl " + storedBusinesses.size());
        for (Business business : storedBusinesses) {
            lastBusinessName = business.getBusinessName();
            Logger.debug(tag, "@fetchDate pl " + business.getBusinessName());

            businesses.add(business);

            // The adapter is rebuilt for each row, and the one set last holds the whole list. An
            // empty result keeps the empty adapter set above.
            adapter = new BusinessAdapter(getActivity(), businesses);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        Logger.debug(tag, "@fetchDate businessList.size(): " + businesses.size());

        // Null when this load found no business.
        if (lastBusinessName == null) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        refreshLayout.setRefreshing(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("All Businesses ");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_near_me, container, false);

        layout = rootView.findViewById(R.id.relativeLayout);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        messageView = rootView.findViewById(R.id.textViewMessage);
        preferences = new PreferenceStore(getActivity());
        dataLoader = new DatabaseHelper(getActivity());
        refreshLayout.setOnRefreshListener(this);
        businesses = new ArrayList<>();
        adapter = new BusinessAdapter(getActivity(), businesses);

        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // broadcast refresh receiver. When a message is received, the list is reloaded
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //wait for the data to be updated here
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBusinesses();
                    }
                }, 3000);
            }
        };
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


            inflater.inflate(R.menu.menu_business, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.menu_location) {
            //if GPS is available
            LocationHelper locationHelper = new LocationHelper(getActivity());
            if (locationHelper.canGetLocation) {
                Snackbar bar = Snackbar.make(layout, "Updating distance", Snackbar.LENGTH_LONG);
                bar.show();
                // Rebuilds the list from the database after 5000 ms; nothing here waits for a
                // location fix.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBusinesses();
                    }
                }, 5000);
            }

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on the application being MyApplication; onResume sends the screen view again
        // each time the fragment resumes.
        tracker = ((MyApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("All Businesses ");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in setMenuVisibility; LocalBroadcastManager ignores a
        // receiver that is not registered.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onRefresh() {
        // A swipe always fetches, with no 30-minute check.
        fetchBusinesses(DateUtils.currentDateTime());
    }


    /**
     * Each visible call registers the receiver (once) and chooses between refetch and local reload.
     * Relies on preferences from onCreateView.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        Logger.debug(tag, "@fetchDate menuVisible: " + menuVisible);
        // A false call changes nothing, so the receiver stays registered while the fragment is
        // hidden.
        if (menuVisible) {

            // register the broadcast receiver to listen for intents, once: an earlier visible call
            // may have registered it already
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                    new IntentFilter("REFRESH_BUSINESSES"));

            //reload only when the last refresh is older than 30 minutes
            String lastRefreshedDateTime = preferences.getLastRefreshed();

            // The stored text must parse with the pattern below, so DateUtils.currentDateTime()
            // must produce that format.
            if (!StringUtils.isNullOrEmpty(lastRefreshedDateTime)) {
                DateUtils.adjustTime(Calendar.MINUTE, 1);

                String currentDateTime = DateUtils.currentDateTime();

                // Example: a stored 10:00:00 and a current 10:31:00 give a limit of 10:30:00, so
                // the list is fetched. At exactly 10:30:00, after() is false and the local rows
                // are loaded.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date lastRefreshedDate = null;
                Date currentDate = null;
                try {
                    lastRefreshedDate = sdf.parse(lastRefreshedDateTime);
                    currentDate = sdf.parse(currentDateTime);
                } catch (ParseException e) {
                    Logger.error(tag, e);
                }

                // 30 minutes = 1800000 ms
                boolean olderThanCheckDate = currentDate.after(new Date(lastRefreshedDate.getTime() + 1800000L));

                Logger.debug(tag, "@fetchDate olderThanCheckDate: " + olderThanCheckDate);

                if (olderThanCheckDate) {
                    //reload the businesses
                    fetchBusinesses(currentDateTime);
                }
                else {
                    loadBusinesses();
                }

            } else {
                //fetchDate again
                String currentDateTime = DateUtils.currentDateTime();

                Logger.debug(tag, "@fetchDate currentDateTime: " + currentDateTime);

                fetchBusinesses(currentDateTime);
            }
        }
    }
}
