/*
 * Shows the stored redeemable offers for one place in a vertical list, and reports screen views to
 * analytics. The place id arrives as the "place_id" intent extra. onCreate reads the id, builds
 * the toolbar and the list, then calls loadOffers, which queries the database helper and either
 * fills the list or shows a no-offers message. The back arrow reopens the single-business screen
 * with the same place id, so that screen can show the same place again.
 */
package com.fendabex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fendabex.adapter.RewardAdapter;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class PlaceReward extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RewardAdapter offerAdapter;
    private List<Offer> offers;
    private DatabaseHelper offerRepository;
    private String lastPlaceId = null;
    private String placeId = null;
    private TextView messageView;
    private Tracker tracker;

    /**
     * Rebuilds the list from the database on every call. lastPlaceId also serves as the "found
     * anything" flag: it stays null only when no row was returned for placeId.
     */
    private void loadOffers() {
        offers = new ArrayList<>();

        // placeId is whatever onCreate read from the intent, or null if the extra was absent or
        // the intent was missing.
        List<Offer> storedOffers = offerRepository.loadRedeemsByBusiness(placeId);

        // Each row is appended, and the list view is handed an adapter over the list built so far.
        // After the last row the view holds every offer: for three rows, the final adapter shows 3
        // items.
        for(Offer o: storedOffers) {
            lastPlaceId = o.getPlaceId();
            Log.d("Discount", o.getDiscount() + "");
            offers.add(o);

            // refreshing recycler view
            offerAdapter = new RewardAdapter(getApplicationContext(), offers);
            recyclerView.setAdapter(offerAdapter);
            offerAdapter.notifyDataSetChanged();
        }

        // Reached with lastPlaceId still null only when the query returned no rows for this place.
        if (lastPlaceId == null) {
            // The message view is made visible only here, and nothing in this class hides it
            // again.
            messageView.setText("There are no offers to redeem");
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_offer);

        // The tracker comes from the application object, so this cast assumes the app's
        // Application class is MyApplication.
        tracker = ((MyApplication) getApplication()).getTracker();
        tracker.setScreenName("Place Reward");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        messageView = findViewById(R.id.textViewMessage);

        Intent intent = getIntent();
        // Without an intent the main screen is started, but onCreate neither finishes nor returns.
        // placeId stays null and the rest of the setup still runs.
        if (intent != null) {
            // Get place id from intent
            placeId = intent.getStringExtra("place_id");
        }else {
            // Redirecting to main activity screen
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }

        // Add toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Relies on the toolbar installed just above as the support action bar, so that
        // getSupportActionBar returns it.
        getSupportActionBar().setIcon(R.drawable.logo_toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView = findViewById(R.id.my_recycler_view);
        // The list view, the repository and the message view must all be assigned before
        // loadOffers at the end, since it uses all three.
        offerRepository = new DatabaseHelper(getApplicationContext());

        offers = new ArrayList<>();
        // An empty adapter is attached first, so the list has an adapter before any rows are
        // loaded.
        offerAdapter = new RewardAdapter(getApplicationContext(), offers);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(offerAdapter);

        loadOffers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // action bar back arrow
            case android.R.id.home:
                // NEW_TASK is set because the start goes through the base context rather than this
                // activity, and starting an activity from a non-activity context needs that flag.
                Intent intent = new Intent(this, SingleBusiness.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passing placeId back lets the business screen open on the same place this list
                // was built for.
                intent.putExtra("place_id", placeId);
                getBaseContext().startActivity(intent);
                finish();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reporting screen views
        tracker.setScreenName("Place Reward");
        // onCreate already sent this hit, so a fresh launch reports this screen twice: once there
        // and once here when onResume follows.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
