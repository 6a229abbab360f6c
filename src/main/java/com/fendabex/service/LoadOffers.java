/*
 * Replaces the locally stored offers with the list the server returns. onHandleIntent opens the
 * database and starts a thread that runs OffersTask, which only queues a Volley GET for the offers
 * array. The listener then clears the stored offers and inserts one Offer per entry, with its
 * discount turned into two display strings. An empty list or any request failure leaves the stored
 * offers unchanged, and failures are not reported.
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
import com.fendabex.notification.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadOffers extends IntentService {
	private String logTag= LoadOffers.class.getSimpleName();
	/**
	 * Set in onHandleIntent before the request is queued; the response listener depends on it.
	 */
	DatabaseHelper database;

	public LoadOffers() {
		super(LoadOffers.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		database = new DatabaseHelper(getApplicationContext());

		new Thread(new Runnable() {
			@Override
			public void run() {
				new OffersTask().execute();
			}
		}).start();
	}


	private class OffersTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			Log.d("URL", "https://merchant.rewards-sample.example/v1/offers");
			// The URL-only JsonArrayRequest constructor sends a GET with no body, and Volley hands
			// the listener an already parsed array.
			JsonArrayRequest offerJsonArrayRequest = new JsonArrayRequest("https://merchant.rewards-sample.example/v1/offers", new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {

							Log.d("@ordersResponse", response.toString());
							if (response.length() > 0) {
								database.clearOffers();

								for (int i = 0; i < response.length(); i++) {
									// Every listed field must be present; a missing one throws and
									// skips only that offer, after the old offers were already
									// cleared.
									try {
										JSONObject item = response.getJSONObject(i);
										String offerId = item.getString("offer_id");
										String businessId = item.getString("business_id");
										String branchId = item.getString("branch_id");
										String offerTitle = item.getString("offer_title");
										String category = item.getString("category");
										String message = item.getString("message");
										double price = item.getDouble("price");
										double discount = item.getDouble("discount");
										String expireDate = item.getString("expire_date");
										String redeemPoints = item.getString("redeem_points");
										String redeemCount = item.getString("redeem_count");
										String offerImage = item.getString("offer_image");
										String timeStamp = item.getString("timestamp");
										String monday = item.getString("monday");
										String tuesday = item.getString("tuesday");
										String wednesday = item.getString("wednesday");
										String thursday = item.getString("thursday");
										String friday = item.getString("friday");
										String saturday = item.getString("saturday");
										String sunday = item.getString("sunday");

										// Worked example: price 200 and discount 50 give (200 -
										// 50) / 200 = 0.75, so the percent label is "75 % Off" and
										// discountFixed is "50". The cast truncates, so 0.666
										// becomes 66. A price of 0 makes the ratio NaN or
										// infinite, which the int cast turns into 0 or an int
										// limit.
										double grossValue = ((price - discount) / price);
										String discountPercent=String.valueOf((int)(100 * grossValue))+" % Off";
										String discountFixed=String.valueOf((int)discount);

										Offer offer = new Offer(offerId, branchId, offerTitle, category, discountFixed, discountPercent, businessId, expireDate, message, redeemPoints, offerImage, timeStamp, redeemCount, monday, tuesday, wednesday, thursday, friday, saturday, sunday);
										Logger.debug(logTag, "@offersInsert: " + offer.toString());
										database.insertOffer(offer);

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
						}
					});

			MyApplication.getInstance().addToRequestQueue(offerJsonArrayRequest);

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
