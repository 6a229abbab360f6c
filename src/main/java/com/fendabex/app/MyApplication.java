/*
 * Exposes the running Application through a static instance that is set in onCreate. It creates
 * three shared services lazily: an Analytics tracker, a Volley request queue and a
 * PreferenceStore. Each is built on its first request and reused after that.
 */
package com.fendabex.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.fendabex.R;
import com.fendabex.prefs.PreferenceStore;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private RequestQueue requestQueue;

    private static MyApplication instance;

    private Tracker tracker;

    private PreferenceStore preferences;

    public static synchronized MyApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    // Get the Tracker, creating it if one does not exist yet
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics_tracker);
        }
        return tracker;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every queued request carries TAG, so all of them can be cancelled together by that tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public PreferenceStore getPreferences() {

        if (preferences == null) {
            preferences = new PreferenceStore(this);
        }

        return preferences;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context, so the queue never holds an activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The build merges no library manifest, so no FirebaseInitProvider starts Firebase.
        FirebaseApp.initializeApp(this);
    }
}
