/*
 * Lists the user's favourite businesses from the local database, or shows a "No Favourite
 * Business" message when there are none. onCreate reuses the offers layout, attaches an empty
 * BusinessAdapter, and then calls loadFavourites, which fills the list and decides whether to show
 * the message. Up returns to MainActivity, and screen views are sent to the shared tracker.
 */
package com.fendabex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.fendabex.adapter.BusinessAdapter;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Business;

import java.util.ArrayList;
import java.util.List;

public class FavouritePlaces extends AppCompatActivity {


    private RecyclerView recyclerView;

    private List<Business> favourites;
    private BusinessAdapter adapter;
    private DatabaseHelper database;
    private TextView messageView;

    // GA
    private Tracker tracker;

    /**
     * Stays null when the query returns no rows; loadFavourites uses that to decide whether to
     * show the empty message.
     */
    private String lastBusinessName = null;

    private void loadFavourites() {

        favourites = new ArrayList<>();
        List<Business> favourites_db = database.loadFavourites();


        // Each row is added, then a new adapter over the growing list is created and attached, so
        // the last adapter covers all favourites. Unlike the other lists, this one uses the
        // activity as the adapter's context.
        for (Business cur : favourites_db) {

            lastBusinessName = cur.getBusinessName();
            favourites.add(cur);

            adapter = new BusinessAdapter(this, favourites);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }




       // The message is only made visible here, never hidden, so with favourites present its
       // visibility is whatever the layout sets.
       if(lastBusinessName == null){

           messageView.setText("No Favourite Business");
           messageView.setVisibility(View.VISIBLE);
       }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same layout as the category offers screen; it must also contain textViewMessage for
        // the empty case.
        setContentView(R.layout.activity_event_offer);

        //GA
        MyApplication application = (MyApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Favourite Places");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.my_recycler_view);
        messageView = findViewById(R.id.textViewMessage);

        database = new DatabaseHelper(getApplicationContext());

        favourites = new ArrayList<>();
        adapter = new BusinessAdapter(this, favourites);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        loadFavourites();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts MainActivity in a new task through the base context; this screen is not finished.
        if (item.getItemId() == android.R.id.home) {
            Intent tr = new Intent(FavouritePlaces.this, MainActivity.class);
            tr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(tr);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Favourite Places
        tracker.setScreenName("Favourite Places");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
