package com.fenrolix.cab9.driversapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;

/**
 * Checks that GPS is on for the screen (activity or fragment) that made it, which must implement
 * GpsStatusDetectorCallBack. When GPS is off it asks the user to turn it on and opens the location
 * settings; the screen forwards onActivityResult to checkOnActivityResult, which reports the state
 * found on return.
 */
public class GpsStatusDetector {

    private static final int REQUEST_GPS_SETTINGS = 1001;

    private final Activity activity;
    private final Fragment fragment;
    private final GpsStatusDetectorCallBack callBack;

    public GpsStatusDetector(Activity activity) {
        this.activity = activity;
        this.fragment = null;
        this.callBack = (GpsStatusDetectorCallBack) activity;
    }

    public GpsStatusDetector(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
        this.callBack = (GpsStatusDetectorCallBack) fragment;
    }

    /** Reports enabled at once, or asks the user; Cancel reports onGpsAlertCanceledByUser. */
    public void checkGpsStatus() {
        try {
            Context context = activity != null ? activity : fragment.getActivity();
            if (isGpsEnabled(context)) {
                callBack.onGpsSettingStatus(true);
                return;
            }
            SweetAlertUtils.getActionableAlerts(context, "Location is off",
                    "This app needs GPS to track your journeys. Turn on location?", "Turn On", "Cancel",
                    SweetAlertUtils.LightSwitch.WARN,
                    new Closure() {
                        @Override
                        public void exec() {
                            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            if (activity != null) {
                                activity.startActivityForResult(settings, REQUEST_GPS_SETTINGS);
                            } else {
                                fragment.startActivityForResult(settings, REQUEST_GPS_SETTINGS);
                            }
                        }
                    },
                    new Closure() {
                        @Override
                        public void exec() {
                            callBack.onGpsAlertCanceledByUser();
                        }
                    }).show();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** After the settings screen closes (it returns no result code), reports whether GPS is on. */
    public void checkOnActivityResult(int requestCode, int resultCode) {
        try {
            if (requestCode == REQUEST_GPS_SETTINGS) {
                callBack.onGpsSettingStatus(isGpsEnabled(activity != null ? activity : fragment.getActivity()));
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    private static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public interface GpsStatusDetectorCallBack {
        void onGpsSettingStatus(boolean enabled);

        void onGpsAlertCanceledByUser();
    }
}
