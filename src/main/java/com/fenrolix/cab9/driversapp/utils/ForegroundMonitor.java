package com.fenrolix.cab9.driversapp.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenrolix.cab9.driversapp.ApplicationClass;

/**
 * Counts the app's started activities. When the last one stops the app has gone to the background:
 * the floating widget appears. When one starts again the widget is removed.
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    private final ApplicationClass application;
    private int startedActivities;

    private ForegroundMonitor(ApplicationClass application) {
        this.application = application;
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new ForegroundMonitor((ApplicationClass) application));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            if (startedActivities++ == 0) {
                application.isBackground = false;
                application.removeFloatingWidget();
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            // A screen rotating starts its new activity before stopping the old one, so the
            // count only reaches 0 when the app really leaves the foreground.
            if (--startedActivities == 0) {
                application.isBackground = true;
                application.setupFloatingWidget();
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
