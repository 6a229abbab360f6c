/*
 * Lists the offers of one category named by the launching Intent. onCreate sets up the toolbar and
 * attaches an empty OfferAdapter to the RecyclerView. loadDiscounts then queries the local
 * database with that category and shows the rows it returns. The offer_id extra is not used for
 * the list; it is kept only so that the Up button can reopen that offer's screen.
 */
package com.fendabex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.fendabex.adapter.OfferAdapter;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Offer;

import java.util.ArrayList;
import java.util.List;

public class CategoryOffers extends AppCompatActivity {


    private RecyclerView recyclerView;

    private List<Offer> discounts;
    private OfferAdapter adapter;
    private DatabaseHelper database;
    /**
     * Both fields come from the launching Intent's extras; category selects the rows and offerId
     * is used only by Up navigation.
     */
    String category;
    String offerId;
    // GA
    private Tracker tracker;

    /**
     * Builds a fresh list. On each row it adds the offer, then creates and attaches a new adapter
     * over the growing list, so after the loop the attached adapter holds every row. With no rows,
     * the empty adapter set up in onCreate stays attached.
     */
    private void loadDiscounts() {

        discounts = new ArrayList<>();
        List<Offer> discount_db = database.loadOffersByCategory(category, "");

        for (Offer offer : discount_db) {

            Log.d("Discount", "" + offer.getDiscount());
            discounts.add(offer);
            adapter = new OfferAdapter(getApplicationContext(), discounts);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_offer);

        //GA

        MyApplication application = (MyApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Category Offer");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        Intent intent = getIntent();
        if (intent != null) {
            category = intent.getStringExtra("category");
            offerId = intent.getStringExtra("offer_id");
        } else {

            intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setIcon(R.drawable.logo_toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.my_recycler_view);
        database = new DatabaseHelper(getApplicationContext());
        discounts = new ArrayList<>();
        adapter = new OfferAdapter(getApplicationContext(), discounts);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Fixed size tells RecyclerView that changes to the items do not change its own
        // dimensions.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Must come after the RecyclerView and database are set up, since loadDiscounts uses both.
        loadDiscounts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up opens SingleOffer for the stored offer id in a new task instead of returning to
        // MainActivity. This screen is not finished.
        if (item.getItemId() == android.R.id.home) {
            Intent tr = new Intent(CategoryOffers.this, SingleOffer.class);
            tr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tr.putExtra("offer_id", offerId);
            getBaseContext().startActivity(tr);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs right after onCreate too, so the first display sends a second screen-view hit.
        tracker.setScreenName("Category Offer");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
