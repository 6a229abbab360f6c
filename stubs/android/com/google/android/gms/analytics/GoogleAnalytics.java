// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics), written
// because play-services-analytics-impl is not served by the package registries. It only reads the
// tracker configuration; hits are logged locally by Tracker and never sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** One per process; makes trackers from tracker XML resources. */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new GoogleAnalytics(app != null ? app : context);
        }
        return instance;
    }

    /** Reads the ga_trackingId string from the given XML resource and returns a tracker for it. */
    public Tracker newTracker(int xmlResId) {
        // Only ga_trackingId is read here; the real library also applies the other tracker
        // settings the resource holds, such as automatic activity tracking.
        return new Tracker(readTrackingId(xmlResId));
    }

    private String readTrackingId(int xmlResId) {
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            boolean inTrackingId = false;
            for (int event = parser.getEventType();
                    event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    inTrackingId = "string".equals(parser.getName())
                            && "ga_trackingId".equals(parser.getAttributeValue(null, "name"));
                } else if (event == XmlPullParser.TEXT && inTrackingId) {
                    return parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    inTrackingId = false;
                }
            }
            Log.w(Tracker.LOG_TAG, "No ga_trackingId in tracker resource " + xmlResId);
        } catch (XmlPullParserException | IOException e) {
            Log.w(Tracker.LOG_TAG, "Cannot read tracker resource " + xmlResId, e);
        } finally {
            parser.close();
        }
        return null;
    }
}
