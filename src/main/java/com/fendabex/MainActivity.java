/*
 * Builds the home screen: a toolbar, a ViewPager of three fixed fragments with tabs titled from a
 * matching array, and an options menu that opens other screens. While the activity exists, it
 * listens for two local broadcasts. A new push token is saved to the shared preferences, and any
 * other message is shown as a toast. The receiver is registered in onCreate and must be
 * unregistered in onDestroy. History and Profile are sent to Signup when the preferences report no
 * signed-in user.
 */
package com.fendabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fendabex.app.MyApplication;
import com.fendabex.offers.BusinessesFragment;
import com.fendabex.offers.EventsFragment;
import com.fendabex.offers.OffersFragment;
import com.fendabex.prefs.PreferenceStore;

/**
 * Home screen: tabs of offers, businesses and events, and the menu to the other screens. The
 * fragments read the businessID extras of this activity's intent themselves.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The most recently created home screen; fragments fall back to its intent when detached.
     */
    public static MainActivity instance;

    /**
     * The application-wide preference store, fetched once in onCreate and read later by both the
     * receiver and the menu.
     */
    private PreferenceStore preferences;
    /**
     * One receiver object registered under both actions, so the single unregister call in
     * onDestroy removes it from both.
     */
    private BroadcastReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Replaced on every onCreate, including when the activity is recreated after a
        // configuration change.
        instance = this;
        preferences = MyApplication.getInstance().getPreferences();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // pages and titles are parallel arrays. Index i of one must match index i of the other, so
        // a new tab needs an entry in both. getCount uses pages.length, so a shorter titles array
        // would throw in getPageTitle.
        final Fragment[] pages = {new OffersFragment(), new BusinessesFragment(), new EventsFragment()};
        final String[] titles = {"Offers", "Businesses", "Events"};
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The default behaviour calls setMenuVisibility on the page shown, where BusinessesFragment
        // loads its list.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter only asks for a page its fragment manager does not already
                // hold, so after a recreation the restored fragments are used rather than these
                // new ones.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // A new FCM token is stored for Signup and UpdateFCM; a push message is shown while here.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the two registered actions arrive here, so anything that is not
                // registrationComplete is a pushNotification.
                if ("registrationComplete".equals(intent.getAction())) {
                    preferences.setFcmId(intent.getStringExtra("token"));
                } else {
                    Toast.makeText(getApplicationContext(), intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
                }
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        // LocalBroadcastManager keeps each filter separately for the same receiver, so a broadcast
        // that matches either action calls onReceive.
        broadcasts.registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
        broadcasts.registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver from every filter it was registered under, before the activity
        // itself is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for items not handled here, such as the up button, which then go to the
        // superclass.
        Class<?> screen = null;
        int id = item.getItemId();
        if (id == R.id.action_scan) {
            screen = HomeScanActivity.class;
        } else if (id == R.id.action_favourites) {
            screen = FavouritePlaces.class;
        } else if (id == R.id.action_history) {
            screen = HistoryActivity.class;
        } else if (id == R.id.action_profile) {
            screen = Profile.class;
        }
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        // History and Profile show the member's own data, so they need a signed-in user.
        if ((screen == HistoryActivity.class || screen == Profile.class) && !preferences.isLoggedIn()) {
            screen = Signup.class;
        }
        // The target screen is started with no extras.
        startActivity(new Intent(this, screen));
        return true;
    }
}
