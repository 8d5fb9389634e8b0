/*
 * Long-running service that keeps sending the driver's position to the server. On creation it
 * connects a GoogleApiClient, builds a high-accuracy LocationRequest and registers a persisted
 * JobScheduler job that can restart the service. It also starts a Timer whose ticks run
 * locationTracking on the main thread every 10 seconds. Fused fixes arrive in onLocationChanged,
 * which stores them, writes them to preferences and broadcasts them locally; the timer then
 * decides whether to send the latest fix. Bind, rebind and unbind adjust foreground state: before
 * O, a bound service drops its notification, and the last unbind restores it if updates are being
 * requested.
 */
package com.fenrolix.cab9.driversapp.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.utils.LocationUtils;
import com.fenrolix.cab9.driversapp.utils.RetrofitDriverStatusUtils;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class LocationUpdatesService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Prefix for the action and extra names so they are unique to this app.
     */
    private static final String PACKAGE_NAME = "com.fenrolix.cab9.driversapp";
    private static final String TAG = com.fenrolix.cab9.driversapp.services.LocationUpdatesService.class.getSimpleName();
    /**
     * Channel created in onCreate on O and later, and set on the foreground notification in
     * getNotification.
     */
    private static final String CHANNEL_ID = "driverapp_location";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * A 40 s interval; its fastest counterpart below is half of it.
     */
    private static final long UPDATE_INTERVAL_IN_BALANCED_POWER = 40000;
    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * 40000 / 2 = 20000 ms, the same halving that makes the 5000 ms fastest interval from 10000
     * ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_BALANCED_POWER =
            UPDATE_INTERVAL_IN_BALANCED_POWER / 2;
    /**
     * The identifier for the notification displayed for the foreground service.
     */
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * Action of the local broadcast sent by onLocationChanged; receivers read the Location from
     * the EXTRA_LOCATION extra.
     */
    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";
    public static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";
    /**
     * Contains parameters used by {@link com.google.android.gms.location.FusedLocationProviderApi}.
     */
    public LocationRequest mLocationRequest;
    /**
     * Created and scheduled by startTrackTimer; it stops when trackingTimer is cancelled.
     */
    private TimerTask trackingTask;
    /**
     * The current location.
     */
    private Location mLocation;
    /**
     * Connected in onCreate; onConnected requests fused updates through it, and onDestroy
     * disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationManager mLocationManager;
    android.location.LocationListener locationListener;
    LocationManager locationManager;
    /**
     * Created along with the service on the main thread, so each Timer tick posts locationTracking
     * back to the main thread instead of running it on the Timer's thread.
     */
    Handler locationTrackingHandler = new Handler();
    /**
     * driverId, access_token and CurrentDriverStatus are reloaded from preferences at the start of
     * every locationTracking run.
     */
    String driverId = "";
    String CurrentDriverStatus = "";
    /**
     * Counts ticks in which the driver moved less than 300 m. Once it exceeds 10, the fix is sent
     * anyway and the count resets. For a driver who stays still, ticks 1 to 11 raise it to 11, and
     * tick 12 sends, so a report goes out about every 120 s. A send caused by distance does not
     * reset it.
     */
    private int locationIdleMin = 0;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Looper of a HandlerThread started in onCreate; onDestroy clears its queue and quits the
     * looper, which ends the thread.
     */
    private Handler mServiceHandler;
    /**
     * Used to check whether the bound activity has really gone away and not unbound as part of an
     * orientation change. We create a foreground service notification only if the former takes
     * place.
     */
    private boolean mChangingConfiguration = false;

    /**
     * The {@link NotificationManager}, used to show high priority notifications.
     */
    private NotificationManager mNotificationManager;

    /**
     * Latest fix from onLocationChanged and the value locationTracking sends; while it is null, no
     * position is sent.
     */
    private Location currLocation;

    private String access_token;

    /**
     * Null after stopTrackTimer; a cancelled Timer cannot be rescheduled, so startTrackTimer
     * always creates a new one.
     */
    private Timer trackingTimer;


    public LocationUpdatesService() {
    }

    @Override
    public void onCreate() {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // Connecting is asynchronous; location updates are requested later, in onConnected.
            mGoogleApiClient.connect();
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Must come before the connection completes, because requestServiceLocationUpdates
            // passes mLocationRequest to the fused API.
            createLocationRequest();

            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mServiceHandler = new Handler(handlerThread.getLooper());
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


            // On O and later a notification can only be shown on an existing channel, so the
            // channel is created before getNotification uses CHANNEL_ID.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.app_name);
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name,
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler locationScheduler = (JobScheduler) getApplicationContext().getSystemService(
                        JOB_SCHEDULER_SERVICE);
                ComponentName locationFetchJobService = new ComponentName(this, LocationJobScheduler.class);
                JobInfo.Builder mJobBuilder = null;
                JobInfo jInfo = null;

                // From N on the job is built without setPeriodic and runs once when any network is
                // available. Below N it repeats every 15 * 60 * 1000 = 900000 ms. Both versions
                // persist across reboots.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    mJobBuilder = new JobInfo.Builder(1, locationFetchJobService)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setRequiresCharging(false)
                            .setPersisted(true);

                } else {
                    mJobBuilder = new JobInfo.Builder(1, locationFetchJobService).setPeriodic(15 * 60 * 1000)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setRequiresCharging(false).setPersisted(true);

                }

                jInfo = mJobBuilder.build();
                // Job id 1 is reused each time the service is created, so the new job replaces any
                // pending one instead of adding another.
                locationScheduler.schedule(jInfo);

            }
            // Read again on every tick of locationTracking, so a token stored later is used.
            access_token = SharedPrefUtils.
                    getStringPref(ApplicationClass.mContext, "currentAccessToken");
            startTrackTimer();


        } catch (Exception e) {
            ApplicationClass.handleException(e);
            e.printStackTrace();
        }
    }

    public void startTrackTimer() {
        try {
            trackingTimer = new Timer();
            trackingTask = new TimerTask() {

                @Override
                public void run() {

                    locationTrackingHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            locationTracking();

                        }
                    });

                }
            };
            // First run after 1 ms, then every 10000 ms. This form of Timer.schedule uses fixed
            // delay, so a late run pushes the following runs back.
            trackingTimer.schedule(trackingTask, 1, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Nulling the field after cancel makes a second call do nothing.
     */
    public void stopTrackTimer() {
        try {
            if (trackingTimer != null) {
                trackingTimer.cancel();
                trackingTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * After startForegroundService on O and later, the service must call startForeground promptly.
     * The null check skips it only if building the notification failed. START_STICKY has the
     * system recreate the service after it is killed, with a null intent, which this method does
     * not use.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getNotification() != null)
                startForeground(NOTIFICATION_ID, getNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    /**
     * The flag tells onUnbind that the unbind comes from a configuration change; the next bind or
     * rebind clears it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            mChangingConfiguration = true;
        } catch (Exception e) {
            ApplicationClass.handleException(e);

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {

            // Called when a client comes to the foreground and binds with this service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the service stays in foreground while bound; the check avoids
                // posting the notification again when it is already in foreground.
                if (!serviceIsRunningInForeground(this)){
                    startForeground(NOTIFICATION_ID, getNotification());
                }
            } else {
                // Before O the notification is removed while a client is bound; onUnbind puts it
                // back.
                stopForeground(true);
            }
            mChangingConfiguration = false;
            // Every client gets the same LocalBinder and reaches this instance through getService.
            return mBinder;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            return null;
        }
    }

    @Override
    public void onRebind(Intent intent) {
        try {
            // Called when a client returns to the foreground and binds once again with this service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!serviceIsRunningInForeground(this)){
                    startForeground(NOTIFICATION_ID, getNotification());
                }

            } else {
                stopForeground(true);
            }
            mChangingConfiguration = false;
            super.onRebind(intent);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            // Called when the last client unbinds from this service. If this method is called due
            // to a configuration change, we do nothing. Otherwise, we make this service a
            // foreground service.
            if (!mChangingConfiguration && LocationUtils.requestingLocationUpdates(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!serviceIsRunningInForeground(this)){
                        startForeground(NOTIFICATION_ID, getNotification());
                    }

                } else
                    startForeground(NOTIFICATION_ID, getNotification());
            }
            return true; // Ensures onRebind() is called when a client re-binds.
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            return false;
        }
    }

    /**
     * All steps share one try block, so they run in this order and an exception stops the ones
     * after it.
     */
    @Override
    public void onDestroy() {

        try {
            access_token = null;
            mServiceHandler.removeCallbacksAndMessages(null);
            mServiceHandler.getLooper().quit();
            mGoogleApiClient.disconnect();
            stopTrackTimer();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }

    }

    /**
     * Starts the service explicitly so it keeps running after clients unbind. It then sets the
     * flag that onUnbind checks and registers this service as the fused listener using
     * mLocationRequest. A SecurityException, raised when location permission is missing, clears
     * the flag again. Because the flag is set before the request, it stays on only if registration
     * succeeded.
     */
    public void requestServiceLocationUpdates() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), LocationUpdatesService.class));
            } else {
                startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
            }
            LocationUtils.setRequestingLocationUpdates(this, true);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (SecurityException e) {
            LocationUtils.setRequestingLocationUpdates(this, false);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reverses requestServiceLocationUpdates: it unregisters the listener, clears the flag and
     * stops the service. If a SecurityException prevents removal, the flag is set back to true.
     */
    public void removeServiceLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            LocationUtils.setRequestingLocationUpdates(this, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
                stopSelf();
            } else
                stopSelf();
        } catch (SecurityException e) {
            LocationUtils.setRequestingLocationUpdates(this, true);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /**
     * Builds the ongoing foreground notification, with title and text chosen from the in-memory
     * driver status. If any step throws it returns null, and onStartCommand checks for that.
     */
    private Notification getNotification() {
        try {


            Intent intent = new Intent(this, LocationUpdatesService.class);
            intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentText(getLocationMessageText())
                    .setContentTitle(getLocationTitle(this))
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setTicker(getLocationMessageText())
                    .setWhen(System.currentTimeMillis());

            // Set the Channel ID for Android O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Required on O and later, or the notification is not shown.
                builder.setChannelId(CHANNEL_ID); // Channel ID
            }

            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs after the GoogleApiClient started in onCreate connects. getLastLocation can return null
     * when no fix exists yet; updates are requested afterwards.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        try {
            mLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);

            requestServiceLocationUpdates();
        } catch (SecurityException e) {
            Timber.e("Lost location permission." + e);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Timber.e("GoogleApiClient connection suspended.");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Timber.e("GoogleApiClient connection failed.");
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Kept in two fields; currLocation is the one the 10-second timer sends.
            mLocation = location;
            currLocation = location;

            // Notify anyone listening for broadcasts about the new location.
            Intent intent = new Intent(ACTION_BROADCAST);
            intent.putExtra(EXTRA_LOCATION, location);
            ApplicationClass.getInstance().setLocation(location);

            // Coordinates are saved as decimal strings under latitude and longitude, so they are
            // still available after the service stops.
            SharedPrefUtils.setStringPref(getApplicationContext(), "latitude", String.valueOf(location.getLatitude()));
            SharedPrefUtils.setStringPref(getApplicationContext(), "longitude", String.valueOf(location.getLongitude()));

            // LocalBroadcastManager delivers only to receivers registered in this app's process.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }


    }

    /**
     * Sets the location request parameters.
     */
    private void createLocationRequest() {
        try {
            mLocationRequest = LocationRequest.create();
            // A fix is requested every 10 s, and the fastest interval limits delivery to at most
            // one fix per 5 s.
            mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
            // Smallest displacement 300 m means fixes closer than that
            // to the last one are not delivered, matching the 300 m test in locationTracking.
            mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(300);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /**
     * Returns true if this is a foreground service.
     *
     * @param context The {@link Context}.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            // Matches this class's name among running services. From Android O the call returns
            // only the caller's own services, which is all this check needs. Any exception gives
            // false.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                    Integer.MAX_VALUE)) {
                if (getClass().getName().equals(service.service.getClassName())) {
                    if (service.foreground) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return false;
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }


    /**
     * Returns the notification title for the current driver status.
     */
    public String getLocationTitle(Context context) {
        // Reads the in-memory status, not the preference that locationTracking uses. A null status
        // throws here, and getNotification catches it and returns null.
        if (ApplicationClass.mobileState.driver.driverStatus.equals("Offline")) {
            return context.getString(R.string.app_name);
        } else
            return context.getString(R.string.location_updated);

    }

    /**
     * Returns the notification text for the current driver status.
     */
    private CharSequence getLocationMessageText() {
        if (ApplicationClass.mobileState.driver.driverStatus.equals("Offline")) {
            return " ";
        } else
            return "Using your Location since you are OnShift";
    }

    /**
     * Runs every 10 s on the main thread. If the preference holds a status, that status and the
     * preference token are used; otherwise it falls back to the in-memory status and the token
     * held by ApplicationClass. In both cases a non-offline driver with a fix is sent when there
     * is no previous location, or when the fix is at least 300 m from the previous tick's
     * location, or when locationIdleMin has passed 10. For example, a fix 350 m away is sent,
     * while one 200 m away only raises the count.
     */
    private void locationTracking() {
        try {
            driverId = SharedPrefUtils.getStringPref(ApplicationClass.mContext, "currentDriverId");
            access_token = SharedPrefUtils.getStringPref(ApplicationClass.mContext, "currentAccessToken");
            CurrentDriverStatus = SharedPrefUtils.
                    getStringPref(ApplicationClass.mContext, "currentDriverStatus");
            if (CurrentDriverStatus != null) {
                if (!CurrentDriverStatus.equals("Offline") && currLocation != null) {
                    if (ApplicationClass.lastKnownLocation != null) {
                        if (currLocation.distanceTo(ApplicationClass.lastKnownLocation) >= 300) {
                            RetrofitDriverStatusUtils.sendDriverLocation(currLocation, driverId, access_token);
                        } else if (locationIdleMin > 10) {
                            RetrofitDriverStatusUtils.sendDriverLocation(currLocation, driverId, access_token);
                            locationIdleMin = 0;
                        } else {
                            locationIdleMin++;
                        }
                    } else {
                        RetrofitDriverStatusUtils.sendDriverLocation(currLocation, driverId, access_token);
                    }
                }

            } else if (!ApplicationClass.mobileState.driver.driverStatus.equals("Offline")
                    && currLocation != null) {
                // This fallback path takes the token from ApplicationClass instead of the
                // preference value.
                if (ApplicationClass.lastKnownLocation != null) {
                    if (currLocation.distanceTo(ApplicationClass.lastKnownLocation) >= 300) {
                        RetrofitDriverStatusUtils.sendDriverLocation(currLocation, driverId,
                                ApplicationClass.getInstance().getAccessToken());
                    } else if (locationIdleMin > 10) {
                        RetrofitDriverStatusUtils.sendDriverLocation(currLocation, driverId,
                                ApplicationClass.getInstance().getAccessToken());
                        locationIdleMin = 0;
                    } else {
                        locationIdleMin++;
                    }
                } else {
                    RetrofitDriverStatusUtils.sendDriverLocation(currLocation, driverId,
                            ApplicationClass.getInstance().getAccessToken());
                }
            }

            // Overwritten on every tick, including offline and unsent ticks, so the next 300 m
            // test compares against this tick's fix and not the last position sent.
            ApplicationClass.lastKnownLocation = currLocation;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
