/*
 * Handles one favourite toggle from its intent: it writes the status to the local database,
 * broadcasts REFRESH_BUSINESSES so the list reloads, and then posts the same pair with the saved
 * mobile number to the server. The local change and the broadcast happen before the server
 * answers, so the list shows the new state even when the request later fails. FormRequest only
 * logs such a failure, and nothing is rolled back.
 */
package com.fendabex.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.notification.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks or unmarks a business as a favourite ("status" "1" or "0" for "business_id"): stores it,
 * tells the server for the saved mobile number and asks the businesses list to reload.
 */
public class FavouriteService extends IntentService {
    private String logTag = FavouriteService.class.getSimpleName();

    public FavouriteService() {
        super(FavouriteService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both extras are passed on unchanged, including when they are null.
        String status = intent.getStringExtra("status");
        String businessId = intent.getStringExtra("business_id");
        new DatabaseHelper(getApplicationContext()).setFavourite(businessId, status);
        // SingleBusiness has already swapped its own icon; the list behind it reloads either way.
        Logger.debug(logTag, "@favourite " + businessId + "=" + status + " from business screen: " + intent.getBooleanExtra("isSingleBusiness", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REFRESH_BUSINESSES"));

        Map<String, String> params = new HashMap<>();
        params.put("mobile", MyApplication.getInstance().getPreferences().getMobileNumber());
        params.put("business_id", businessId);
        params.put("status", status);
        // The request is only queued and onHandleIntent returns at once. The reply is logged and
        // nothing else depends on it.
        MyApplication.getInstance().addToRequestQueue(new FormRequest("https://merchant.rewards-sample.example/v1/favourite", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "@favouriteResponse: " + response);
            }
        }));
    }
}
