/*
 * Reads, writes and removes string values in the app's default SharedPreferences, which
 * LocationUtils and the tests use. Each method catches any exception, passes it to
 * ApplicationClass.handleException and carries on, so callers never see a throw. A read that fails
 * returns null, the same as a missing key.
 */
package com.fenrolix.cab9.driversapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenrolix.cab9.driversapp.ApplicationClass;

/**
 * String values in the app's default preferences.
 */
public class SharedPrefUtils {

    /** The stored value, or null when there is none. */
    public static String getStringPref(Context context, String key) {
        try {
            return prefs(context).getString(key, null);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            return null;
        }
    }

    public static void setStringPref(Context context, String key, String value) {
        try {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a getStringPref right after sees the new value.
            prefs(context).edit().putString(key, value).apply();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    public static void removePref(Context context, String key) {
        try {
            prefs(context).edit().remove(key).apply();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** Removes every stored value. */
    public static void removePref(Context context) {
        // clear() drops every key in the default file, including the location-updates flag that
        // LocationUtils keeps there.
        try {
            prefs(context).edit().clear().apply();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
