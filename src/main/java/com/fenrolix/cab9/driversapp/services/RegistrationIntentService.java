/*
 * Runs on IntentService's worker thread, so the backend call executes synchronously and its result
 * decides the flag. Any exception leaves sent false.
 */
package com.fenrolix.cab9.driversapp.services;

import android.app.IntentService;
import android.content.Intent;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.api.DeviceApi;
import com.fenrolix.cab9.driversapp.models.Device;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

import retrofit2.Response;

/**
 * Registers the current push token with the backend after a token refresh and records in
 * "sentTokenToServer" whether that worked.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean sent = false;
        try {
            Device device = new Device();
            // Throws when mobileState or its driver is still null; the catch then leaves false to
            // be recorded.
            device.DriverId = ApplicationClass.mobileState.driver.id;
            device.Name = "Android Phone";
            device.Type = "ANDROID";
            device.Token = ApplicationClass.FCMTOKEN;
            Response<Device> response = ApplicationClass.getApi(DeviceApi.class)
                    .registerDevice("Bearer " + ApplicationClass.Token, device).execute();
            sent = response.isSuccessful();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        // Stored as the text "true" or "false". It is written after the try, so a failed attempt
        // also overwrites an earlier success.
        SharedPrefUtils.setStringPref(getApplicationContext(), "sentTokenToServer", String.valueOf(sent));
    }
}
