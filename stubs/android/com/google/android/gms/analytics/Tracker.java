// Stand-in for Google Analytics v4's Tracker (com.google.android.gms.analytics.Tracker), written
// because play-services-analytics-impl is not served. Hits are written to the Android log only.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Holds a tracking id and the current screen name; logs every hit it is given. */
public class Tracker {

    static final String LOG_TAG = "GAv4";

    private final String trackingId;

    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // The screen name goes only into this log line; the real tracker adds it to every hit it
        // sends.
        Log.i(LOG_TAG, "hit for " + trackingId + ", screen " + screenName + ": " + hit);
    }
}
