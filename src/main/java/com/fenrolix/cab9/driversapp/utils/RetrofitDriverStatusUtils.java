/*
 * Posts one location fix for a driver to the backend through the LocationApi service from
 * ApplicationClass, with the access token sent as a Bearer header. The call is enqueued, so the
 * method returns before any reply, and a failed send is only logged.
 */
package com.fenrolix.cab9.driversapp.utils;

import android.location.Location;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.api.LocationApi;
import com.fenrolix.cab9.driversapp.models.LocationUpdate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Sends the driver's position to the backend.
 */
public class RetrofitDriverStatusUtils {

    /** Posts the fix as a LocationUpdate; the reply is only logged when it fails. */
    public static void sendDriverLocation(Location location, String driverId, String accessToken) {
        // Any exception thrown while building or enqueuing the call goes to
        // ApplicationClass.handleException instead of reaching the caller.
        try {
            ApplicationClass.getApi(LocationApi.class)
                    .updateLocation("Bearer " + accessToken, new LocationUpdate(driverId, location))
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // A reply that arrives with a non-2xx status, e.g. 500, is logged with
                            // its code; nothing retries, so that fix is lost.
                            if (!response.isSuccessful()) {
                                Timber.e("Location update failed: HTTP %d", response.code());
                            }
                        }

                        // onFailure covers the case where no reply arrives at all, such as a
                        // network error; only the message is logged.
                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Timber.e("Location update failed: %s", t.getMessage());
                        }
                    });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }
}
