/*
 * Receives Firebase Cloud Messaging callbacks and passes incoming data on. A refreshed
 * registration token is kept in a static field on ApplicationClass. Each incoming message's data
 * payload is copied key by key into a Bundle and handed to PushReceiverIntentService. Only six
 * fixed keys are forwarded, and a key missing from the message arrives as a null extra.
 */
package com.fenrolix.cab9.driversapp.services;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseNotification extends FirebaseMessagingService {
    private static final String TAG = FirebaseNotification.class.getSimpleName();

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        // Held in memory only; this method does not persist it.
        ApplicationClass.FCMTOKEN = newToken;
        Log.e(TAG, "onNewToken: " + newToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            Log.i("------------------  ", "onMessageReceived FCM " + remoteMessage.getData());

            try {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", remoteMessage.getData().get("TITLE"));
                bundle.putString("BODY", remoteMessage.getData().get("BODY"));
                bundle.putString("TYPE", remoteMessage.getData().get("TYPE"));
                bundle.putString("TEXT", remoteMessage.getData().get("TEXT"));
                bundle.putString("OFFER_ID", remoteMessage.getData().get("OFFER_ID"));
                bundle.putString("BOOKING_ID", remoteMessage.getData().get("BOOKING_ID"));
                Intent serviceIntent = new Intent(FirebaseNotification.this, PushReceiverIntentService.class);
                serviceIntent.putExtras(bundle);
                // From Android O a service started this way must call startForeground soon after
                // starting, or the system stops it with an error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            } catch (Exception e) {
                ApplicationClass.handleException(e);
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }

    }
}
