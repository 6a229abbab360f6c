/*
 * Replaces the stored redeemable rewards with the server's rewards list, using the same thread,
 * AsyncTask and Volley pattern as the other loaders. The reply is a JSON array. A non-empty one
 * clears the redeem table and inserts each entry as an Offer built from its reward fields, while
 * an empty one or a failed request keeps what was stored.
 */
package com.fendabex.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fendabex.app.MyApplication;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Offer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRewards extends IntentService {
	DatabaseHelper database;

	public LoadRewards() {
		super(LoadRewards.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		database = new DatabaseHelper(getApplicationContext());

		new Thread(new Runnable() {
			@Override
			public void run() {
				new RewardsTask().execute();
			}
		}).start();
	}


	private class RewardsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			Log.d("URL", "https://merchant.rewards-sample.example/v1/rewards");

			JsonArrayRequest rewardsJsonArrayRequest = new JsonArrayRequest("https://merchant.rewards-sample.example/v1/rewards",
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							Log.d("Response", response.toString());

							if (response.length() > 0) {
								// Cleared only once the reply is known to hold entries;
								// redeem_offer pushes in MyFirebaseMessagingService add to this
								// same store between loads.
								database.clearRedeems();

								for (int i = 0; i < response.length(); i++) {
									// A reward missing any of the seven fields is skipped, and the
									// rest are still inserted.
									try {
										JSONObject item = response.getJSONObject(i);
										String reward_id = item.getString("reward_id");
										String business_id = item.getString("business_id");
										String title = item.getString("title");
										String category = item.getString("category");
										String message = item.getString("message");
										String redeem_points = item.getString("redeem_points");
										String redeem_image = item.getString("redeem_image");

										Offer offer = new Offer(reward_id, title, category, business_id, message, redeem_points, redeem_image);

										database.insertRedeem(offer);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});

			MyApplication.getInstance().addToRequestQueue(rewardsJsonArrayRequest);

			// Returns at once; the data arrives later through the listener.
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
