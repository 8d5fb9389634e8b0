package com.fenrolix.cab9.driversapp.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrolix.cab9.driversapp.ApplicationClass;

/**
 * Registered by a screen for CONNECTIVITY_ACTION: tells the screen to show its banner when the
 * device has no connection and to hide it when the connection is back.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private ShowTopSnackbarInterface listener;

    public void registerReceiver(ShowTopSnackbarInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (ApplicationClass.hasNetwork()) {
                listener.hideSnackBar();
            } else {
                listener.showSnackBar("No Internet Connection");
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    public interface ShowTopSnackbarInterface {
        void showSnackBar(String msg);

        void hideSnackBar();
    }
}
