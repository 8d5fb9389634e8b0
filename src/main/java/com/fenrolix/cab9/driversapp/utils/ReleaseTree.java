package com.fenrolix.cab9.driversapp.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Timber tree for release use: logs warnings and errors only, and reports an error's exception to
 * Crashlytics.
 */
public class ReleaseTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        return priority >= Log.WARN;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag == null ? "DriversApp" : tag, message);
        if (priority == Log.ERROR && t != null) {
            Crashlytics.logException(t);
        }
    }
}
