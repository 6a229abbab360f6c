/*
 * Shows the user's transaction history, read as Category rows from the local database. onCreate
 * sends users who are not logged in to Signup, sets up the list, and calls loadHistory, which
 * fills it and shows or hides an empty-list message. The refresh action starts the LoadHistory
 * service, replaces the action icon with a spinning view, and after a fixed ten seconds stops the
 * spinner and reloads from the database. That reload is not tied to the service finishing, so it
 * shows whatever has been stored by then.
 */
package com.fendabex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.fendabex.adapter.HistoryAdapter;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Category;
import com.fendabex.service.LoadHistory;
import com.fendabex.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    private PreferenceStore session;
    // GA
    private Tracker tracker;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private List<Category> history;
    private DatabaseHelper database;
    private TextView messageView;

    /**
     * Holds the image value, not the title, of the last row; it stays null only when no row has
     * been read.
     */
    private String lastTransactionName = null;

    private void loadHistory() {


        history = new ArrayList<>();

        List<Category> history_db = database.loadHistory();

        // Each row is added, then a new adapter over the growing list is created and attached, so
        // the final adapter shows every row.
        for (Category category : history_db) {

            lastTransactionName = category.getImage();
            Log.d("History", "" + category.getImage() + "-" + category.getTitle());
            history.add(category);

            adapter = new HistoryAdapter(getApplicationContext(), history);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        }

        // Both branches are needed because loadHistory runs again after a refresh, and the message
        // must be hidden once rows appear.
        if (lastTransactionName == null) {

            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Transaction History");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        //  Shared Preferences for Session
        session = new PreferenceStore(HistoryActivity.this);

        /**
         * If user is not logged in, he will be taken to signup screen
         * */

        if (!session.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), Signup.class);
            startActivity(intent);
            // finish() does not end onCreate, so the rest of the setup below still runs before the
            // screen closes.
            finish();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setIcon(R.drawable.logo_toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        recyclerView = findViewById(R.id.my_recycler_view);
        messageView = findViewById(R.id.textViewMessage);

        database = new DatabaseHelper(getApplicationContext());

        history = new ArrayList<>();
        adapter = new HistoryAdapter(getApplicationContext(), history);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        loadHistory();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true below makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_history, menu);

        MenuItem item = menu.findItem(R.id.action_update);

        Drawable icon = item.getIcon();
        // mutate() gives this icon its own drawable state, so the white tint does not spread to
        // other users of the same drawable resource.
        icon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        item.setIcon(icon);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() == R.id.action_update) {

            // Start Service to Get History
            startService(new Intent(HistoryActivity.this, LoadHistory.class));

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means any layout parameters on the XML root are
            // ignored.
            ImageView iv = (ImageView) inflater.inflate(R.layout.update_refresh, null);

            // Create the animation
            Animation rotation = AnimationUtils.loadAnimation
                    (HistoryActivity.this, R.anim.update_rotate);
            // The rotation repeats until the delayed task below clears it.
            rotation.setRepeatCount(Animation.INFINITE);
            iv.startAnimation(rotation);

            // Apply the new view to the action item
            item.setActionView(iv);

            // The no-argument Handler posts to the looper of the current thread, here the main
            // thread, and runs the task after 10000 ms, or ten seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The animation is cleared before the action view is removed, so the item goes
                    // back to its plain icon.
                    item.getActionView().clearAnimation();
                    item.setActionView(null);
                    loadHistory();
                }
            }, 10000);

            // Returning true marks the refresh item as handled, so it does not reach super.
            return true;
        }

        // Up starts MainActivity in a new task through the base context; execution then falls
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            Intent tr = new Intent(HistoryActivity.this, MainActivity.class);
            tr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(tr);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Transaction History
        tracker.setScreenName("Transaction History");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
