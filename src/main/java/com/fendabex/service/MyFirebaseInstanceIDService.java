package com.fendabex.service;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.fendabex.notification.Logger;

/**
 * Receives new FCM registration tokens; it only logs each token and tells the UI about it.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String logTag = MyFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Called when a new registration token is generated.
     */
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
        Log.d(logTag, "Refreshed token: " + token);

        sendRegistrationToServer(token);

        // Notify UI that registration has completed
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Only logs the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
		Logger.error(logTag, "sendRegistrationToServer: " + token);
    }
}
