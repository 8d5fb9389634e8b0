package com.fenrolix.cab9.driversapp.utils;

import android.content.Context;

/**
 * Whether the app is requesting location updates, kept in the preferences so that the location
 * service still knows after the screen that asked has gone.
 */
public class LocationUtils {

    private static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates";

    public static boolean requestingLocationUpdates(Context context) {
        return Boolean.parseBoolean(SharedPrefUtils.getStringPref(context, KEY_REQUESTING_LOCATION_UPDATES));
    }

    public static void setRequestingLocationUpdates(Context context, boolean requesting) {
        SharedPrefUtils.setStringPref(context, KEY_REQUESTING_LOCATION_UPDATES, String.valueOf(requesting));
    }
}
