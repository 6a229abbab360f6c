/*
 * Fetches the event list as a JSON array with a GET and rebuilds the local event table. An empty
 * array or a request error keeps the stored events. Otherwise the table is cleared and each
 * element becomes a Place, and elements missing any field are skipped.
 */
package com.fendabex.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that replaces the stored events with the list returned by the events endpoint.
 */
public class LoadEvents extends IntentService {
    /**
     * Set on each intent and read by the response listener when the reply arrives.
     */
    DatabaseHelper database;

    public LoadEvents() {
        super(LoadEvents.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        database = new DatabaseHelper(getApplicationContext());

        MyApplication.getInstance().addToRequestQueue(new JsonArrayRequest("https://merchant.rewards-sample.example/v1/events", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // As with offers, an empty list keeps the stored events.
                if (response.length() > 0) {
                    // This runs before parsing, so an array of only malformed elements leaves the
                    // table empty.
                    database.clearEvents();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject item = response.getJSONObject(i);
                            // The Place constructor takes the fields in this order: ids, name,
                            // category, date, time, location, image, charge, details, lat, lng,
                            // timestamp. All are strings except the two coordinates, and a missing
                            // key throws and skips this event.
                            Place event = new Place(item.getString("event_id"), item.getString("business_id"), item.getString("name"),
                                    item.getString("event_category"), item.getString("event_date"), item.getString("event_time"),
                                    item.getString("location"), item.getString("event_image"), item.getString("charge"),
                                    item.getString("details"), item.getDouble("lat"), item.getDouble("lng"), item.getString("timestamp"));
                            database.insertEvent(event);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only printed, so the stored events stay as they were.
                error.printStackTrace();
            }
        }));
    }
}
