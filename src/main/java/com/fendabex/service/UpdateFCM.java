/*
 * Posts the caller's "mobile" and "fcmID" extras as form fields to the token endpoint through
 * FormRequest. The reply is only logged, and a failure is logged by FormRequest, so nothing
 * retries.
 */
package com.fendabex.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.fendabex.app.MyApplication;
import com.fendabex.notification.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the member's FCM token ("fcmID") for their "mobile" to the server, so pushes reach this
 * device.
 */
public class UpdateFCM extends IntentService {
    private String logTag = UpdateFCM.class.getSimpleName();

    public UpdateFCM() {
        super(UpdateFCM.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> params = new HashMap<>();
        // Both values come from the starting intent rather than from preferences, so the caller
        // must supply the number.
        params.put("mobile", intent.getStringExtra("mobile"));
        params.put("fcmID", intent.getStringExtra("fcmID"));
        // The service ends once the request is queued, and Volley sends it later.
        MyApplication.getInstance().addToRequestQueue(new FormRequest("https://merchant.rewards-sample.example/v1/update_fcm", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "@fcmResponse: " + response);
            }
        }));
    }
}
