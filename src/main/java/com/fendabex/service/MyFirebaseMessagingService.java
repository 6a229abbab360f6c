/*
 * Receives Firebase Cloud Messaging pushes and turns them into local data changes and user-facing
 * alerts. onMessageReceived passes a notification payload to showPushMessage and parses a data
 * payload into JSON for handlePushJson. handlePushJson reads a fixed set of fields from data and
 * its nested payload, then stores a history entry, offer, event or redeemable item according to
 * push_type. It then either posts a tray notification when the app is in the background, or
 * broadcasts and plays a sound when it is in the foreground. Award, redeem and reward pushes open
 * Award_Redeem directly in both cases.
 */
package com.fendabex.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fendabex.Award_Redeem;
import com.fendabex.MainActivity;
import com.fendabex.SingleEvent;
import com.fendabex.SingleOffer;
import com.fendabex.data.DatabaseHelper;
import com.fendabex.model.Category;
import com.fendabex.model.Offer;
import com.fendabex.model.Place;
import com.fendabex.notification.Logger;
import com.fendabex.notification.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String logTag = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Replaced with a new NotificationHelper on each show call, so it only holds the helper used
     * by the last notification.
     */
    private NotificationHelper notificationHelper;
    /**
     * Reopened for each data push in handlePushJson.
     */
    private DatabaseHelper database;
    /**
     * Called when a message is received; handles the notification and the data payload.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.error(logTag, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.error(logTag, "Notification Body: " + remoteMessage.getNotification().getBody());
            showPushMessage(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.error(logTag, "Data Payload: " + remoteMessage.getData().toString());

            // The data map's string form is parsed as JSON, and handlePushJson needs a top-level
            // "data" object inside it. Any failure, including a parse error, is only logged, and
            // the push is dropped.
            try {
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handlePushJson(json);
            } catch (Exception e) {
                Logger.error(logTag, "Exception: " + e.getMessage());
            }
        }
    }
    /**
     * Handling push data
     *
     * @param json
     */
    private void handlePushJson(JSONObject json) {
        database = new DatabaseHelper(getBaseContext());
        Logger.error(logTag, "push json: " + json.toString());
        String notificationTitle, notificationMessage;
        boolean isBackground;
        String notificationImage;
        String timestamp;
        // Every field below is read with a throwing getter whatever the push type, so a push
        // missing any one of them, such as lat on an offer, stores nothing and shows nothing.
        try {
            JSONObject data = json.getJSONObject("data");
            notificationTitle = data.getString("title");
            notificationMessage = data.getString("message");
            isBackground = data.getBoolean("is_background");
            notificationImage = data.getString("image");
            timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            String notificationPoints = payload.getString("points");
            String businessPoints = payload.getString("business_points");
            String pushType = payload.getString("push_type");
            String businessId = payload.getString("business_id");

            String branchId=payload.getString("branch_id");
            double price=payload.getDouble("price");
            double discount=payload.getDouble("discount");

            // total_count is read here as a number only for logging; the offer branch reads it
            // again with getString.
            double total_count=payload.getDouble("total_count");
            double lat=payload.getDouble("lat");
            double lng=payload.getDouble("lng");
            String location=payload.getString("location");
            String time=payload.getString("time");

            String postId = payload.getString("id");
            String category = payload.getString("category");
            String expireDate = payload.getString("expire_date");
            // There are two timestamps: data.timestamp is used for history, offers, notifications
            // and the Award_Redeem date, while this payload timestamp is used only for events.
            String currentTime = payload.getString("timestamp");

            String monday=payload.getString("monday");
            String tuesday=payload.getString("tuesday");
            String wednesday=payload.getString("wednesday");
            String thursday=payload.getString("thursday");
            String friday=payload.getString("friday");
            String saturday=payload.getString("saturday");
            String sunday=payload.getString("sunday");

			Logger.error(logTag, "@data id: " + postId);
			Logger.error(logTag, "@data time: " + time);
			Logger.error(logTag, "@data location: " + location);
            Logger.error(logTag, "@data discount: " + discount);
            Logger.error(logTag, "@data price: " + price);
            Logger.error(logTag, "@data title: " + notificationTitle);
            Logger.error(logTag, "@data message: " + notificationMessage);
            Logger.error(logTag, "@data isBackground: " + isBackground);
            Logger.error(logTag, "@data payload: " + payload.toString());
            Logger.error(logTag, "@data business_id: " + businessId);
            Logger.error(logTag, "@data push_type: " + pushType);
            Logger.error(logTag, "@data points: " + notificationPoints);
            Logger.error(logTag, "@data imageUrl: " + notificationImage);
            Logger.error(logTag, "@data category: " + category);
            Logger.error(logTag, "@data expire_date: " + expireDate);
            Logger.error(logTag, "@data jsonData: " + data);
			Logger.error(logTag, "@data total_count: " + total_count);

            /*** recent history ***/
            if (pushType.matches("award") || pushType.matches("redeem") || pushType.matches("reward")) {
                // Reached only for exact award, redeem or reward types, since String.matches must
                // match the whole string; redeem_offer falls through to its own branch below.
                Category recent=new Category(businessId, notificationPoints, pushType, timestamp);
                // Records the entry and then overwrites the business's stored total with
                // business_points from the same push, rather than adding points to it.
                database.insertHistory(recent);
                /*** update the shown points ***/
                database.setPoints(businessId, businessPoints);


            } else if (pushType.matches("offer")) {
                // This is the same percent label as LoadOffers, computed in the other order. Price
                // 200 and discount 50 give 150 / 200 * 100 = 75, so the label is "75 % Off" and
                // discountFixed is "50".
                String discountPercent=String.valueOf((int)((( price- discount) / price) * 100))+" % Off";
                String discountFixed=String.valueOf((int)discount);

                // Arguments follow the order LoadOffers uses, with points as the redeem points,
                // data.timestamp as the time and total_count as the redeem count.
                Offer offer = new Offer(postId, branchId, notificationTitle, category, discountFixed, discountPercent, businessId, expireDate, notificationMessage, notificationPoints, notificationImage, timestamp, payload.getString("total_count"), monday, tuesday, wednesday, thursday, friday, saturday, sunday);

				database.insertOffer(offer);

            }else if(pushType.matches("event")){
				// An event keeps the payload's coordinates, location text and time, and is stamped
				// with the payload timestamp.
				Place eventPlace = new Place(postId, businessId, notificationTitle, category, expireDate, time, location, notificationImage, notificationPoints, notificationMessage, lat, lng, currentTime);
				database.insertEvent(eventPlace);
			} else if (pushType.matches("redeem_offer")) {
				// Stored in the same redeem table that LoadRewards clears and refills.
				Offer redeem = new Offer(postId, notificationTitle, category, businessId, notificationMessage, notificationPoints, notificationImage);
				database.insertRedeem(redeem);
			}

            // app is in background, show the notification in notification tray
            if (NotificationHelper.isAppInBackground(getApplicationContext())) {

                /** check the push type. if redeem: redirect to redeem page. Else: see offer **/
                if (pushType.matches("redeem") || pushType.matches("award") || pushType.matches("reward")) {
                    // The activity is started immediately, even with the app in the background,
                    // and the same intent is then attached to the tray notification.
                    Intent resultIntent = new Intent(getApplicationContext(), Award_Redeem.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    resultIntent.putExtra("place_id", businessId);
                    resultIntent.putExtra("points", notificationPoints);
                    resultIntent.putExtra("date", timestamp);
                    resultIntent.putExtra("push_type", pushType);
                    resultIntent.putExtra("price", String.valueOf((int)price));
                    startActivity(resultIntent);

                    // showNotification adds NEW_TASK and CLEAR_TASK to this already started intent
                    // before handing it to the notification.
                    showNotification(getApplicationContext(), notificationTitle, notificationMessage, timestamp, resultIntent);
                } else {
                    // Any type without a screen of its own, such as redeem_offer, opens home.
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);

                    // Offer and event pushes open their own detail screen with the post id; every
                    // other type keeps the MainActivity intent. Any failure while building or
                    // showing the notification is printed and ignored.
                    try {
                        /*** redirect according to item clicked ***/
                        if (pushType.matches("offer")) {
                            resultIntent = new Intent(getApplicationContext(), SingleOffer.class);
                            resultIntent.putExtra("offer_id", postId);
                        } else if (pushType.matches("event")) {
                            resultIntent = new Intent(getApplicationContext(), SingleEvent.class);
                            resultIntent.putExtra("event_id", postId);
                        }

                        // check for image attachment
                        if (TextUtils.isEmpty(notificationImage)) {
                            // TextUtils.isEmpty treats both null and "" as no image.
                            showNotification(getApplicationContext(), notificationTitle, notificationMessage, timestamp, resultIntent);
                        } else {
                            // image is present, show notification with image
                            showNotificationWithImage(getApplicationContext(), notificationTitle, notificationMessage, timestamp, resultIntent, notificationImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // app is in foreground, broadcast the push message
                if (pushType.matches("redeem") || pushType.matches("award") || pushType.matches("reward")) {
                    // Same extras as the background case, but no notification is posted; the
                    // activity opens directly.
                    Intent resultIntent = new Intent(getApplicationContext(), Award_Redeem.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    resultIntent.putExtra("place_id", businessId);
                    resultIntent.putExtra("points", notificationPoints);
                    resultIntent.putExtra("date", timestamp);
                    resultIntent.putExtra("push_type", pushType);
                    resultIntent.putExtra("price", String.valueOf((int)price));
                    startActivity(resultIntent);

                } else {
                    // app is in foreground, broadcast the push message
                    Intent pushNotification = new Intent("pushNotification");
                    // Other types only notify listeners of the local "pushNotification" broadcast;
                    // nothing is added to the tray.
                    pushNotification.putExtra("message", notificationMessage);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }

                // play notification sound
                NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
                // The sound plays for every foreground data push, whichever branch ran.
                notificationHelper.playNotificationSound();
            }
        } catch (JSONException e) {
            // Every field is read before anything is stored, so a missing or mistyped field ends
            // handling here with the database unchanged.
            Logger.error(logTag, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Logger.error(logTag, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotification(Context context, String title, String message, String timestamp, Intent intent) {
        // Each call builds a fresh helper and sets the flags, so opening the notification starts
        // the target screen as a new task and clears any task already there.
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotification(title, message, timestamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationWithImage(Context context, String title, String message, String timestamp, Intent intent, String imageUrl) {
        // Same as showNotification, with the image URL passed on for NotificationHelper to render.
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationWithImage(title, message, timestamp, intent, imageUrl);
    }


    // Show push on the screen, update main activity
    private void showPushMessage(String message) {
        // Does nothing while the app is in the background. In the foreground, a message with both
        // a notification and a data payload can reach listeners and play the sound from both this
        // method and handlePushJson.
        if (!NotificationHelper.isAppInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.playNotificationSound();
        }
    }
}
