/*
 * Fetches the branch list as a JSON array with a GET and rebuilds the local branch table from it.
 * An empty array or a failed request leaves the stored branches as they were. A non-empty array
 * first clears the table and then inserts each element as a Business carrying branch fields.
 * Elements that fail to parse are skipped, and the rest are still stored.
 */
package com.fendabex.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that replaces the stored branches with the list returned by the branches endpoint.
 */
public class LoadBranch extends IntentService {
    /**
     * Assigned on each intent before the request is queued, and read later by the response
     * listener.
     */
    DatabaseHelper database;

    public LoadBranch() {
        super(LoadBranch.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        database = new DatabaseHelper(getApplicationContext());

        MyApplication.getInstance().addToRequestQueue(new JsonArrayRequest("https://merchant.rewards-sample.example/v1/branches", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // As with offers, an empty list keeps the stored branches.
                if (response.length() > 0) {
                    // The table is cleared before any element is parsed. If every element is
                    // malformed, the table ends up empty.
                    database.clearBranches();
                    for (int i = 0; i < response.length(); i++) {
                        // The try covers one element, so a missing key skips only that branch.
                        try {
                            JSONObject item = response.getJSONObject(i);
                            Business branch = new Business();
                            branch.setBranchId(item.getString("branch_id"));
                            branch.setBusinessId(item.getString("business_id"));
                            branch.setBusinessName(item.getString("name"));
                            branch.setLocation(item.getString("location"));
                            branch.setOpenHours(item.getString("open_hours"));
                            branch.setInfo(item.getString("info"));
                            branch.setPhonenumber(item.getString("number"));
                            // org.json getDouble also accepts numeric strings, so "12.5" and 12.5
                            // both work.
                            branch.setLat(item.getDouble("lat"));
                            branch.setLng(item.getDouble("lng"));
                            database.insertBranch(branch);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse error nothing is cleared, so the stored branches remain.
                error.printStackTrace();
            }
        }));
    }
}
