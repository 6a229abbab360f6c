/*
 * Reports a payment to the server so it can award or redeem points, then shows the server's reply
 * as a toast. onHandleIntent copies five string extras from the intent and passes them to
 * postAwardRedeem, which queues a Volley form POST. The reply is read as a JSON object with a
 * boolean error and a message.
 */
package com.fendabex.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fendabex.app.MyApplication;
import com.fendabex.notification.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MpesaTranaction extends IntentService {

	private static String logTag = MpesaTranaction.class.getSimpleName();

	public MpesaTranaction() {
		super(MpesaTranaction.class.getSimpleName());
	}

	/**
	 * onHandleIntent returns once the request is queued, so this listener runs after the
	 * IntentService has finished handling the intent, and the toast uses the service as its
	 * context.
	 */
	private void postAwardRedeem(final String mobile, final String fcmId, final String transactionCode, final String amountPaid, final String establishmentName) {
		StringRequest strRequest =
				new StringRequest(Request.Method.POST, "https://merchant.rewards-sample.example/v1/mpesa_award_redeem", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(logTag, "@response response.toString():: " + response.toString());

						try {
							JSONObject jObj = new JSONObject(response);
							boolean error = jObj.getBoolean("error");
							String message = jObj.getString("message");

							// The message is shown whether error is true or false; both branches
							// below only log it.
							Toast.makeText(MpesaTranaction.this, message, Toast.LENGTH_SHORT).show();

							if (!error) {
								Log.d(logTag, message);
							} else {

								Log.d(logTag, message);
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
						params.put("fcmID", fcmId);
						params.put("transactionCode", transactionCode);
						params.put("amountPaid", amountPaid);
						params.put("establishmentName", establishmentName);

						Logger.error(logTag, "Posting params: " + params.toString());
						return params;
					}
				};

		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(strRequest);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored and nothing is posted.
		if (intent != null) {
			final String transactionCode = intent.getStringExtra("transactionCode");
			final String amountPaid = intent.getStringExtra("amountPaid");
			final String establishmentName = intent.getStringExtra("establishmentName");
			final String mobile = intent.getStringExtra("mobile");
			final String fcmId = intent.getStringExtra("fcmID");

			postAwardRedeem(mobile, fcmId, transactionCode, amountPaid, establishmentName);

		}

	}
}
