/*
 * Sets up a toolbar and a vertical RecyclerView, then fills the list once from the local database
 * through loadItems. A null adapter means there is nothing to show, and the empty message is
 * displayed instead. Subclasses change the title, message and query by overriding the three hooks.
 * screenName also names the screen sent to the analytics tracker on every resume. In onCreate,
 * placeId must be read before loadItems runs.
 */
package com.fendabex;

import android.os.Bundle;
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
import com.fendabex.adapter.OfferAdapter;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Offer;

import java.util.List;

/**
 * Lists today's offers of the place named by the "place_id" extra, opened from SingleBusiness's
 * menu; its up arrow returns to that place. PlaceEvents lists the place's events the same way.
 */
public class PlaceOffers extends AppCompatActivity {

    /**
     * Protected so a subclass's loadItems can query with it. It is null when the intent has no
     * place_id extra.
     */
    protected String placeId;
    private Tracker tracker;

    /**
     * Used both as the toolbar title and as the analytics screen name.
     */
    protected String screenName() {
        return "Place Offers";
    }

    protected String emptyMessage() {
        return "There are no offers from this place today";
    }

    /**
     * The adapter over this place's items, or null when it has none.
     */
    protected RecyclerView.Adapter<?> loadItems(DatabaseHelper database) {
        List<Offer> offers = database.loadOffersForBusiness(placeId);
        return offers.isEmpty() ? null : new OfferAdapter(this, offers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_offer);

        tracker = ((MyApplication) getApplication()).getTracker();
        // Must come before the loadItems call below, which reads this field.
        placeId = getIntent().getStringExtra("place_id");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(screenName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        // The adapter is set at most once and never changes afterwards, so the list's own size
        // does not depend on its contents.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A fresh DatabaseHelper is used, and the query runs on the main thread during onCreate.
        RecyclerView.Adapter<?> adapter = loadItems(new DatabaseHelper(getApplicationContext()));
        if (adapter == null) {
            // The message view is only made visible on this path. When there are items, it keeps
            // its visibility from the layout.
            TextView messageView = findViewById(R.id.textViewMessage);
            messageView.setText(emptyMessage());
            messageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // SingleBusiness stays open below this screen, so up only closes this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name stays set on the shared tracker, so the hit built next is counted for
        // this screen. Returning from another screen sends another view.
        tracker.setScreenName(screenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
