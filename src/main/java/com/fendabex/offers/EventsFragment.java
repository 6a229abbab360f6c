/*
 * Shows events read from the local database, either all upcoming events or one category chosen
 * from the menu. The first load is posted to the refresh layout from onCreateView. A swipe refresh
 * empties the events table, starts the LoadEvents service and reloads the list after a fixed 5000
 * ms. filterByCategory and loadAllEvents share one pattern: clear the adapter, rebuild the list,
 * show the message when no event was found, then stop the refresh indicator.
 */
package com.fendabex.offers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fendabex.R;
import com.fendabex.adapter.EventAdapter;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Place;
import com.fendabex.service.LoadEvents;

import java.util.ArrayList;
import java.util.List;

public class EventsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private DatabaseHelper dataLoader;
    private RecyclerView recyclerView;
    private TextView messageView;

    private EventAdapter adapter;
    private List<Place> events;


    /**
     * The branch name of the last event added; null after a load means that load found no events.
     */
    private String lastEventName = null;
    private Tracker tracker;


    private void filterByCategory(String category) {

        // Empties the adapter currently set, so the old rows disappear even when the query returns
        // nothing.
        adapter.clearItems();
        lastEventName = null;


        events = new ArrayList<>();
        // The menu's category text goes to the query unchanged.
        List<Place> eventsCategorized = dataLoader.loadEventsByCategory(category);

        for (Place event : eventsCategorized) {
            lastEventName = event.getBranchName();
            events.add(event);
            // A new adapter for each row; the last one holds every matching event.
            adapter = new EventAdapter(getActivity(), events);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        Log.d("Check", lastEventName + " ok ");

        if (lastEventName == null) {
            // Only this method sets the text. loadAllEvents changes just the visibility, so it
            // shows whatever text the view holds at that time.
            messageView.setText("Sorry, no events under this category");
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        // Also ends the indicator that onRefresh or the first posted load turned on.
        refreshLayout.setRefreshing(false);
    }

    private void loadAllEvents() {

        // Cleared and reset as in filterByCategory, so an empty reload shows no old events and
        // shows the message.
        adapter.clearItems();
        lastEventName = null;
        events = new ArrayList<>();

        List<Place> upcomingEvents = dataLoader.loadUpcomingEvents();


        for (Place event : upcomingEvents) {
            lastEventName = event.getBranchName();
            events.add(event);
            adapter = new EventAdapter(getActivity(), events);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        if (lastEventName == null) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        refreshLayout.setRefreshing(false);

    }


    @Override
    public void onResume() {
        super.onResume();
        tracker.setScreenName("All Events ");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        messageView = rootView.findViewById(R.id.textViewMessage);

        recyclerView = rootView.findViewById(R.id.my_recycler_view);

        dataLoader = new DatabaseHelper(getActivity());

        refreshLayout.setOnRefreshListener(this);
        events = new ArrayList<>();
        adapter = new EventAdapter(getActivity(), events);

        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // subscribing to global topic
        FirebaseMessaging.getInstance().subscribeToTopic("global");


        // Posted to the layout's message queue, so it runs after onCreateView returns and the view
        // is attached; loadAllEvents then turns the indicator off.
        refreshLayout.post(new Runnable() {
                               @Override
                               public void run() {
                                   refreshLayout.setRefreshing(true);
                                   // load data
                                   loadAllEvents();
                               }
                           }
        );

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_category, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        String category;
        // Each menu item maps to a fixed category string. menu_all shows every upcoming event, and
        // any other item only reaches super.
        if (id == R.id.menu_food) {
            category = "Food & Drinks";
            filterByCategory(category);

        } else if (id == R.id.menu_fashion) {
            category = "Fashion & Design";
            filterByCategory(category);
        } else if (id == R.id.menu_training) {
            category = "Trainings & Conferences";
            filterByCategory(category);
        } else if (id == R.id.menu_sports) {
            category = "Sports";
            filterByCategory(category);
        } else if (id == R.id.menu_party) {
            category = "Concerts,Parties & Dinners";
            filterByCategory(category);
        } else if (id == R.id.menu_outdoor) {
            category = "Outdoor Activities";
            filterByCategory(category);
        } else if (id == R.id.menu_all) {
            loadAllEvents();
        }

        // Returns the superclass result even when this method handled the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // Assumes the application class is MyApplication.
        tracker = ((MyApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("All Events ");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onRefresh() {

        refreshLayout.setRefreshing(true);
        // Emptied before the service starts; the reload below runs 5000 ms later whether or not
        // LoadEvents has finished writing.
        dataLoader.clearEvents();
        Intent intent = new Intent(getActivity(), LoadEvents.class);
        getActivity().startService(intent);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAllEvents();
            }
        }, 5000);
    }


}
