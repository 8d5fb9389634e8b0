/*
 * Resets stored search settings when the user removes the app's task. onTaskRemoved writes default
 * values for LocationName, mindistance, maxdistance and radius to shared preferences, then stops
 * the service. This happens only if the service is running at that moment.
 */
package com.fenrolix.cab9.driversapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

public class OnClearDataService extends Service {
    public OnClearDataService() {



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not recreated after being killed, so the reset depends on the service already running
        // when the task goes away.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        SharedPrefUtils.setStringPref(getApplicationContext(),"LocationName","Search Address Here...");
        SharedPrefUtils.setStringPref(getApplicationContext(),"mindistance","0");
        SharedPrefUtils.setStringPref(getApplicationContext(),"maxdistance","500");
        SharedPrefUtils.setStringPref(getApplicationContext(),"radius","0");
        stopSelf(); //<-- make sure your Service stops itself

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }




}
