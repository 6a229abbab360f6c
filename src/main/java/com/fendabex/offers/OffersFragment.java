/*
 * Shows offers stored in the local database in a RecyclerView, optionally limited to one business
 * whose ID, name and phone come from the host activity's intent extras, and filtered by category
 * from the options menu. When a mobile number is stored, onCreateView starts UpdateFCM with it and
 * the stored FCM ID, then loads stored offers after the layout is posted. Pull-to-refresh clears
 * stored offers and redeems, starts the LoadOffers and LoadRewards services, and reloads from the
 * database after a fixed 3000 ms delay rather than on any completion signal. Screen views go to
 * the application's analytics tracker in onCreate and onResume.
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
import com.fendabex.MainActivity;
import com.fendabex.R;
import com.fendabex.adapter.OfferAdapter;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Offer;
import com.fendabex.notification.Logger;
import com.fendabex.service.LoadOffers;
import com.fendabex.service.LoadRewards;
import com.fendabex.service.UpdateFCM;
import com.fendabex.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OffersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set from each loaded offer; still null after a load means the loop added nothing, which
     * shows the message view.
     */
    private String offerName = null;
    private PreferenceStore userSession;
    private DatabaseHelper offerStore;
    private List<Offer> offers;
    private OfferAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView messageView;
    private String LOG_TAG = OffersFragment.class.getSimpleName();
    /**
     * Replaced only when the intent carries a businessID extra; otherwise the previous value is
     * reused on every later load.
     */
    private String businessID = "";
    private String businessName = "";
    private String businessPhone = "";
    private Tracker tracker;

    @Override
    public void onResume() {
        super.onResume();
        // tracker is set in onCreate, which runs before onResume.
        tracker.setScreenName("All Offers ");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflating the card layout file
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        //This will be shown if there are no offers
        messageView = view.findViewById(R.id.textViewMessage);
        recyclerView = view.findViewById(R.id.my_recycler_view);
        userSession = new PreferenceStore(getActivity());

        swipeRefresh.setOnRefreshListener(this);
        HashMap<String, String> user = userSession.getUserDetails();
        String mobile = user.get("mobile");
        String name = user.get("name");
        String email = user.get("email");
        Log.d("Name ", "is " + name);
        Log.d("Email ", "is " + email);
        Log.d("Mobile ", "is " + mobile);

        // The FCM update and the topic subscription happen only when a mobile number is stored in
        // the session.
        if (mobile != null) {
            Intent myService = new Intent(getActivity(), UpdateFCM.class);
            myService.putExtra("mobile", mobile);
            myService.putExtra("fcmID", userSession.getFcmId());
            getActivity().startService(myService);
            FirebaseMessaging.getInstance().subscribeToTopic("global");
        }

        /*
        * Showing swipe refresh
        * and displaying the stored offers
        */
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                // Posted, so it runs after onCreateView returns; by then offerStore and adapter,
                // assigned further down, exist, which loadAllOffers needs.
                loadAllOffers();

            }
        });

        offerStore = new DatabaseHelper(getActivity());
        offers = new ArrayList<>();
        // Starts empty; each load replaces both the list and the adapter.
        adapter = new OfferAdapter(getActivity(), offers);

        //Set Layout Manager
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //Set Animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_category, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String category = "";
        switch (item.getItemId()) {
            case R.id.menu_fashion:
                // Each category label is passed unchanged to loadOffersByCategory together with
                // the current businessID.
                category = "Fashion & Design";
                filterByCategory(category);
                break;
            case R.id.menu_food:
                category = "Food & Drinks";
                filterByCategory(category);
                break;
            case R.id.menu_outdoor:
                category = "Outdoor Activities";
                filterByCategory(category);
                break;
            case R.id.menu_party:
                category = "Concerts,Parties & Dinners";
                filterByCategory(category);
                break;
            case R.id.menu_sports:
                category = "Sports";
                filterByCategory(category);
                break;
            case R.id.menu_training:
                category = "Trainings & Conferences";
                filterByCategory(category);
                break;
            case R.id.menu_all:
                loadAllOffers();
                break;
        }

        // Returns the superclass result instead of true, also for handled items.
        return super.onOptionsItemSelected(item);
    }

    private void loadAllOffers() {
        // Cleared and reset as in filterByCategory, so an empty reload shows no old offers and
        // shows the message.
        adapter.clearItems();
        offerName = null;
        offers = new ArrayList<>();
        Intent intent = null;
        // When getActivity() returns null, for example when the 3000 ms refresh callback fires late, the
        // intent is taken from MainActivity.instance.
        if (getActivity() != null) {
            intent = getActivity().getIntent();
        }else
            intent = MainActivity.instance.getIntent();

        // Extras are read on every load, so a changed intent on the host activity takes effect at
        // the next reload.
        if (intent.hasExtra("businessID")) {
            businessID = intent.getStringExtra("businessID");
            businessName = intent.getStringExtra("businessName");
            businessPhone = intent.getStringExtra("businessPhone");
            Logger.debug(LOG_TAG, "@intentData ID: " + businessID);
            Logger.debug(LOG_TAG, "@intentData Name: " + businessName);
            Logger.debug(LOG_TAG, "@intentData Phone: " + businessPhone);
        }
        // Only stored offers are read here; fresh data arrives only through the services that
        // onRefresh starts.
        List<Offer> offersList = offerStore.loadOffers(businessID);
        Logger.debug(LOG_TAG, "@offersData: " + offersList.toString());
        for (Offer offerObject : offersList) {
            offerName = offerObject.getBusinessName();
            offers.add(offerObject);

            // A new adapter is built and set on each pass; after the loop the view holds an
            // adapter over the full list.
            adapter = new OfferAdapter(getActivity(), offers);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

        Log.d("Check", offerName + " ok ");
        if (offerName == null) {
            messageView.setText(R.string.offers_pull_to_refresh);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Always stops the spinner, also after an empty load, so it cannot keep spinning once
        // loading is done.
        swipeRefresh.setRefreshing(false);
    }

    private void filterByCategory(String category) {
        Intent intent = null;
        if (getActivity() != null) {
            intent = getActivity().getIntent();
        }else
            intent = MainActivity.instance.getIntent();

        if (intent.hasExtra("businessID")) {
            businessID = intent.getStringExtra("businessID");
            businessName = intent.getStringExtra("businessName");
            businessPhone = intent.getStringExtra("businessPhone");
            Logger.debug(LOG_TAG, "@intentData ID: " + businessID);
            Logger.debug(LOG_TAG, "@intentData Name: " + businessName);
            Logger.debug(LOG_TAG, "@intentData Phone: " + businessPhone);
        }

        // Clears before querying, so a category with no offers leaves the list empty rather than
        // showing the previous results.
        adapter.clearItems();
        offerName = null;
        offers = new ArrayList<>();
        List<Offer> offersList = offerStore.loadOffersByCategory(category, businessID);
        for (Offer offerObject : offersList) {
            // Here the place ID, not the business name, serves as the found-any marker for the
            // message below.
            offerName = offerObject.getPlaceId();
            offers.add(offerObject);

            adapter = new OfferAdapter(getActivity(), offers);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

        Log.d("Check", offerName + " ok ");
        if (offerName == null) {
            messageView.setText("Sorry, no offers under this category");
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Requires the host activity to be attached at onCreate and its application to be
        // MyApplication.
        MyApplication application = (MyApplication) getActivity().getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("All Offers ");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        // Stored data is cleared before the services start, so a reload that runs before they
        // store anything finds no offers and shows the pull-to-refresh message.
        offerStore.clearOffers();
        offerStore.clearRedeems();
        getActivity().startService(new Intent(getActivity(), LoadOffers.class));
        getActivity().startService(new Intent(getActivity(), LoadRewards.class));
        // The Handler is created on the UI thread, where onRefresh runs, so loadAllOffers also
        // runs there after 3000 ms, however long the services take.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAllOffers();
            }
        }, 3000);
    }
}
