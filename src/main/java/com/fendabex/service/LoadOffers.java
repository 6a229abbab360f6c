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

/**
 * Service that replaces the locally stored offers with the list returned by the offers endpoint.
 */
public class LoadOffers extends IntentService {
	private String logTag= LoadOffers.class.getSimpleName();
	DatabaseHelper database;

	public LoadOffers() {
		super(LoadOffers.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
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
			// With no method or body given, this is a GET. Volley parses the array before the
			// listener runs, so a body that is not an array goes to the error listener, which does
			// nothing.
			JsonArrayRequest offerJsonArrayRequest = new JsonArrayRequest("https://merchant.rewards-sample.example/v1/offers", new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {

							Log.d("@ordersResponse", response.toString());
							// Old offers are cleared only when the list is non-empty, so an empty
							// response keeps the previous ones. After clearing, entries that fail
							// to parse stay missing until the next load.
							if (response.length() > 0) {
								database.clearOffers();

								for (int i = 0; i < response.length(); i++) {
									// An entry missing any field, or with a non-numeric price or
									// discount, is skipped and the rest are still stored.
									try {
										JSONObject ordersto = response.getJSONObject(i);
										String offerId = ordersto.getString("offer_id");
										String businessId = ordersto.getString("business_id");
										String branchId = ordersto.getString("branch_id");
										String offerTitle = ordersto.getString("offer_title");
										String category = ordersto.getString("category");
										String message = ordersto.getString("message");
										double price = ordersto.getDouble("price");
										double discount = ordersto.getDouble("discount");
										String expireDate = ordersto.getString("expire_date");
										String redeemPoints = ordersto.getString("redeem_points");
										String redeemCount = ordersto.getString("redeem_count");
										String offerImage = ordersto.getString("offer_image");
										String timeStamp = ordersto.getString("timestamp");
										String monday = ordersto.getString("monday");
										String tuesday = ordersto.getString("tuesday");
										String wednesday = ordersto.getString("wednesday");
										String thursday = ordersto.getString("thursday");
										String friday = ordersto.getString("friday");
										String saturday = ordersto.getString("saturday");
										String sunday = ordersto.getString("sunday");

										// Example: price 200 and discount 50 give (200 - 50) / 200
										// = 0.75, stored as "75 % Off". The int cast drops any
										// fraction.
										double grossValue = ((price - discount) / price);
										String discountPercent=String.valueOf((int)(100 * grossValue))+" % Off";
										// The discount amount is truncated to a whole number, so
										// 49.9 is stored as "49".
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
