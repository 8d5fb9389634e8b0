package com.fenrolix.cab9.driversapp.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.fenrolix.cab9.driversapp.ApplicationClass;

/**
 * Registered by a screen for PROVIDERS_CHANGED_ACTION: tells the screen to show its GPS banner
 * when GPS is turned off and to hide it when GPS is on.
 */
public class GPSStateReceiver extends BroadcastReceiver {

    private ShowGPSSnackbarInterface listener;

    public void registerReceiver(ShowGPSSnackbarInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                listener.hideGPSSnackBar();
            } else {
                listener.showGPSSnackBar("Please enable GPS");
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    public interface ShowGPSSnackbarInterface {
        void showGPSSnackBar(String msg);

        void hideGPSSnackBar();
    }
}
