/*
 * A Volley StringRequest fixed to POST, carrying a caller-built map as form fields. Its error
 * handler only logs, using the URL as the log tag. The services create one per call and add it to
 * the application's request queue.
 */
package com.fendabex.service;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendabex.notification.Logger;

import java.util.Map;

/**
 * A POST of form fields to the merchant server whose reply body goes to the listener as text;
 * a failed request is only logged, as in the other services.
 */
class FormRequest extends StringRequest {
    private final Map<String, String> params;

    FormRequest(final String url, Map<String, String> params, Response.Listener<String> listener) {
        // The anonymous error listener cannot reach an instance field yet, so the URL is captured
        // through the final parameter.
        super(Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(url, error);
            }
        });
        this.params = params;
    }

    /**
     * Volley calls this for POST bodies and form-encodes the map. The map is the caller's own, not
     * a copy.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
