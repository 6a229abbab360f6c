/*
 * Sends the entered otp with the saved mobile number to the verify endpoint and acts on the JSON
 * reply. When "error" is false, it saves the profile's name, email and mobile, clears the
 * waiting-for-SMS flag and starts MainActivity in a fresh task. When "error" is true, it shows the
 * reply's "message" as a toast. A reply that is not valid JSON or lacks these keys is only logged.
 */
package com.fendabex.service;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.fendabex.MainActivity;
import com.fendabex.app.MyApplication;
import com.fendabex.notification.Logger;
import com.fendabex.prefs.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verifies the sign-up code ("otp") for the saved mobile number. On success the member's profile
 * is saved, which signs them in, and MainActivity opens; otherwise the server's message is shown.
 */
public class HttpService extends IntentService {
    private static String logTag = HttpService.class.getSimpleName();

    public HttpService() {
        super(HttpService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final MyApplication application = MyApplication.getInstance();
        final PreferenceStore preferences = application.getPreferences();
        Map<String, String> params = new HashMap<>();
        // The code comes from the caller's "otp" extra, while the mobile number comes from
        // preferences saved earlier in sign-up.
        params.put("otp", intent.getStringExtra("otp"));
        params.put("mobile", preferences.getMobileNumber());

        // Volley delivers the reply on the main thread, so the toast and startActivity can run
        // from the application context after this service has finished.
        application.addToRequestQueue(new FormRequest("https://merchant.example/verify_otp.php", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(logTag, "@verifyResponse: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // getBoolean throws if "error" is missing. The catch then logs it, and the
                    // user sees nothing.
                    if (!obj.getBoolean("error")) {
                        JSONObject profile = obj.getJSONObject("profile");
                        preferences.saveUser(profile.getString("name"), profile.getString("email"), profile.getString("mobile"));
                        preferences.setWaitingForSms(false);

                        Intent intent = new Intent(application, MainActivity.class);
                        // NEW_TASK is needed to start an activity from a non-activity context.
                        // CLEAR_TASK drops the sign-up screens, so Back does not return to them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        application.startActivity(intent);
                    } else {
                        Toast.makeText(application, obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Logger.error(logTag, e);
                }
            }
        }));
    }
}
