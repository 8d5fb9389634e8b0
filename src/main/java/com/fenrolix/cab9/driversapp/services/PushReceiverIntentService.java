/*
 * Each start first puts the service in the foreground with a notification built from TITLE and
 * BODY. It then hands the intent to IntentService's queue, whose worker thread calls
 * onHandleIntent one intent at a time. onHandleIntent dispatches on TYPE: an offer is saved and
 * opened, booking events go out through sendBookingBroadcast, and a chat message updates the badge
 * on the main thread. Any other type, including a missing one, opens AlertDialogActivity.
 */
package com.fenrolix.cab9.driversapp.services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.AlertDialogActivity;
import com.fenrolix.cab9.driversapp.activities.NewBookingOfferActivity;
import com.fenrolix.cab9.driversapp.activities.UpcomingBookingActivity;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

/**
 * Acts on one push message (extras TITLE, BODY, TYPE, TEXT, OFFER_ID, BOOKING_ID from
 * FirebaseNotification). TYPE "BOOKING_OFFER" opens the offer; "BOOKING_CHANGED",
 * "BOOKING_UNALLOCATED" and "SHIFT_CLOSED_ALERT" go to the open booking screen as local
 * broadcasts; "CHAT_MESSAGE" raises the chat badge; anything else is shown as an alert.
 */
public class PushReceiverIntentService extends IntentService {

    /**
     * On Android O and later the notification must belong to this channel, which onStartCommand
     * creates before calling startForeground.
     */
    private static final String CHANNEL_ID = "driverapp_push";
    /**
     * One fixed id, so each start replaces the same foreground notification instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 23456789;

    public PushReceiverIntentService() {
        super("PushReceiverIntentService");
    }

    /** Started with startForegroundService, so every start goes foreground at once. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(intent != null && intent.getStringExtra("TITLE") != null ? intent.getStringExtra("TITLE") : getString(R.string.app_name))
                    .setContentText(intent != null ? intent.getStringExtra("BODY") : null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists changes nothing, so repeating this on
                // every start has no further effect.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            startForeground(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        // Runs even after a failure above. The superclass queues the intent for onHandleIntent and
        // stops the service once its queue is empty.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A null intent or missing extras throws here and ends in handleException, so nothing
            // is shown.
            Bundle extras = intent.getExtras();
            String type = extras.getString("TYPE");
            if ("BOOKING_OFFER".equals(type)) {
                String offerId = extras.getString("OFFER_ID");
                SharedPrefUtils.setStringPref(getApplicationContext(), "BookingOfferId", offerId);
                Intent offerIntent = new Intent(this, NewBookingOfferActivity.class);
                offerIntent.putExtra("BookingOfferId", offerId);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service, which
                // has no task of its own.
                offerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(offerIntent);
            } else if ("BOOKING_CHANGED".equals(type)) {
                sendBookingBroadcast("BOOKING_CHANGED", extras.getString("BOOKING_ID"));
            } else if ("BOOKING_UNALLOCATED".equals(type)) {
                sendBookingBroadcast("BOOKING_UNALLOCATED", extras.getString("BOOKING_ID"));
            } else if ("SHIFT_CLOSED_ALERT".equals(type)) {
                sendBookingBroadcast("SHIFT_CLOSED_ALERT", extras.getString("BOOKING_ID"));
            } else if ("CHAT_MESSAGE".equals(type)) {
                // The badge is a view, so it is touched on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        UpcomingBookingActivity.setAcBadgeCount();
                    }
                });
            } else {
                Intent alertIntent = new Intent(this, AlertDialogActivity.class);
                alertIntent.putExtra("titleText", extras.getString("TITLE"));
                alertIntent.putExtra("contentText", extras.getString("BODY"));
                // The raw TYPE goes along, null when the push had none.
                alertIntent.putExtra("type", type);
                alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(alertIntent);
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** The actions are literals: UpcomingBookingActivity compares them with ==. */
    private void sendBookingBroadcast(String action, String bookingId) {
        Intent broadcast = new Intent(action);
        // BOOKING_ID may be null when the push lacks it; the receiver gets whatever the extra
        // held.
        broadcast.putExtra("BOOKING_ID", bookingId);
        // A local broadcast reaches only receivers registered in this process at that moment; with
        // no open booking screen it is dropped.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }
}
