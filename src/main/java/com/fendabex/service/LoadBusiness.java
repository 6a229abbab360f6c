/*
 * Posts the saved mobile number to the businesses endpoint and rebuilds the local business table
 * from the JSON array it returns, including that member's points and favourite flags. A non-empty
 * array clears the table and inserts one Business per element, skipping any element that fails to
 * parse. REFRESH_BUSINESSES is broadcast after every reply that parses as an array, even an empty
 * one, so the list reloads either way. A reply that is not an array only logs and sends no
 * broadcast.
 */
package com.fendabex.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Business;
import com.fendabex.notification.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that replaces the stored businesses with the list the businesses endpoint returns for
 * the saved mobile number (with that member's points and favourites), then asks the businesses
 * list to reload.
 */
public class LoadBusiness extends IntentService {
    private String logTag = LoadBusiness.class.getSimpleName();
    DatabaseHelper database;

    public LoadBusiness() {
        super(LoadBusiness.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        database = new DatabaseHelper(getApplicationContext());
        String mobile = MyApplication.getInstance().getPreferences().getMobileNumber();
        Map<String, String> params = new HashMap<>();
        // A missing number is sent as an empty string, so the form always carries a "mobile"
        // field.
        params.put("mobile", mobile == null ? "" : mobile);

        MyApplication.getInstance().addToRequestQueue(new FormRequest("https://merchant.rewards-sample.example/v1/businesses", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "@businessResponse: " + response);
                try {
                    // If the whole body is not a JSON array, this throws and the outer catch skips
                    // both the rebuild and the broadcast.
                    JSONArray jsonArray = new JSONArray(response);
                    // As with offers, an empty list keeps the stored businesses.
                    if (jsonArray.length() > 0) {
                        // Clearing comes before parsing, so an array of only malformed elements
                        // leaves no businesses stored.
                        database.clearBusinesses();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The try covers one element, so a missing key drops just that
                            // business.
                            try {
                                JSONObject item = jsonArray.getJSONObject(i);
                                Business business = new Business();
                                business.setBusinessId(item.getString("business_id"));
                                business.setBusinessName(item.getString("name"));
                                business.setLocation(item.getString("location"));
                                business.setOpenHours(item.getString("open_hours"));
                                business.setInfo(item.getString("info"));
                                business.setImage(item.getString("logo"));
                                business.setPhonenumber(item.getString("number"));
                                business.setWebsite(item.getString("website"));
                                // Points and the favourite flag are stored as the strings the
                                // server sends. For example, "1" or "0" is the same status
                                // FavouriteService writes.
                                business.setPoint(item.getString("points"));
                                business.setFavourite(item.getString("favourite"));
                                business.setLat(item.getDouble("lat"));
                                business.setLng(item.getDouble("lng"));
                                // The distance is measured when the list shows the business.
                                business.setLocationDistance("0");
                                database.insertBusiness(business);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Uses the application instance because this runs in the listener after the
                    // service may have finished.
                    LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(new Intent("REFRESH_BUSINESSES"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }
}
