/*
 * Hands each instance ID token refresh to RegistrationIntentService by starting it. Any exception
 * from starting the service goes to ApplicationClass.handleException instead of propagating.
 */
package com.fenrolix.cab9.driversapp.services;

import android.content.Intent;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {

        try {
            // Re-run registration when the token is refreshed.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }

    }
}
