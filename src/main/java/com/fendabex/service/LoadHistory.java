/*
 * Downloads the user's points history and each business's point total, and stores them through
 * DatabaseHelper. onHandleIntent opens the database and starts a thread that runs HistoryTask,
 * whose background step reads the saved mobile number and queues the history request. Each step
 * only queues a Volley request, so the work continues in the response callbacks. A non-empty
 * history reply replaces the stored history and then queues the user_business request, whose reply
 * updates each business's points. The two requests therefore run in that order, and the second is
 * never sent when the first fails or returns an empty list.
 */
package com.fendabex.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Category;
import com.fendabex.notification.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadHistory extends IntentService {
    private String logTag = LoadHistory.class.getSimpleName();
    /**
     * Created in onHandleIntent and used later by the response callbacks, so it must be set before
     * any request is queued.
     */
    DatabaseHelper database;

    public LoadHistory() {
        super(LoadHistory.class.getSimpleName());
    }

    /**
     * Posts the mobile number as a form field and parses the reply as a JSON array of history
     * entries. A reply that is not an array only prints its parse error and leaves the stored data
     * as it was.
     */
    private void requestHistory(final String mobile) {

        StringRequest historyRequest = new StringRequest(
                Request.Method.POST, "https://merchant.rewards-sample.example/v1/history", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "@historyResponse: " + response);
                try {

                    JSONArray jsonArray=new JSONArray(response);

                    // An empty array keeps the old history and stops the chain here, so points are
                    // not refreshed either.
                    if (jsonArray.length() > 0) {
                        // The reply is the whole history, so it replaces the stored one.
                        database.clearHistory();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry is parsed on its own: a missing business_id, points,
                            // push_type or date_added field drops only that entry, and the loop
                            // continues with the rest.
                            try {

                                JSONObject item = jsonArray.getJSONObject(i);
                                String businessId = item.getString("business_id");
                                String points = item.getString("points");
                                String pushType = item.getString("push_type");
                                String dateAdded = item.getString("date_added");

                                Category category = new Category(businessId, points, pushType, dateAdded);
                                database.insertHistory(category);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        /*** history loaded. then update business ***/
                        requestUserBusiness(mobile);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server failures are only printed; nothing is retried and the
                        // stored history is kept.
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                Logger.error("POST", "Posting params: " + params.toString());
                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(historyRequest);

    }

    /**
     * Fetches the current point total per business for the same mobile number and writes each one
     * with setPoints. Unlike the history step it clears nothing, so businesses absent from the
     * reply keep their previous totals, and an entry with a missing field is skipped.
     */
    private void requestUserBusiness(final String mobile) {
        StringRequest userBusinessRequest = new StringRequest(Request.Method.POST, "https://merchant.rewards-sample.example/v1/user_business", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "@historyUpdateResponse: " + response);

                try {

                    JSONArray jsonArray=new JSONArray(response);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject item = jsonArray.getJSONObject(i);
                                String businessId = item.getString("business_id");
                                String points = item.getString("points");
                                database.setPoints(businessId, points);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                Logger.error("POST", "Posting params: " + params.toString());
                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(userBusinessRequest);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A new helper is made for each intent and assigned before the thread starts, so the
        // callbacks queued later find it set.
        database = new DatabaseHelper(getApplicationContext());

        new Thread(new Runnable() {
            @Override
            public void run() {
                new HistoryTask().execute();
            }
        }).start();

    }


    private class HistoryTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            String mobile = MyApplication.getInstance().getPreferences().getMobileNumber();
            Logger.debug(logTag, "@historyURL: https://merchant.rewards-sample.example/v1/history");
            Logger.debug(logTag, "@historyMobile: " + mobile + "_");

            requestHistory(mobile);

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
