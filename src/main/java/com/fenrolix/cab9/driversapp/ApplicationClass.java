/*
 * Keeps process-wide driver-app state in static fields and hands out shared services: Retrofit API
 * proxies, a network check, crash handling and a draggable overlay widget. onCreate stores the
 * singleton, loads time-zone data, starts foreground monitoring, Timber and Crashlytics, installs
 * a process-wide crash handler, and inflates the overlay layout once. setupFloatingWidget later
 * attaches that inflated view to the WindowManager and removeFloatingWidget detaches it, so both
 * rely on onCreate having run. Most failures are caught and passed to handleException, which only
 * logs them.
 */
package com.fenrolix.cab9.driversapp;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.models.Driver;
import com.fenrolix.cab9.driversapp.models.LoginSuccess;
import com.fenrolix.cab9.driversapp.models.MobileState;
import com.fenrolix.cab9.driversapp.network.RetrofitAdapter;
import com.fenrolix.cab9.driversapp.utils.ForegroundMonitor;
import com.fenrolix.cab9.driversapp.utils.ReleaseTree;
import com.jakewharton.threetenabp.AndroidThreeTen;

import io.fabric.sdk.android.Fabric;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

public class ApplicationClass extends Application {

    /**
     * These statics are shared by every caller in the process and keep their default values until
     * other code assigns them; nothing in this class synchronizes access to them.
     */
    public static Location location;
    public static Location lastKnownLocation;
    public static String Token;
    public static String FCMTOKEN = "";
    public static String conversationID;
    public static LoginSuccess loginSuccess;
    public static boolean rememberMe;
    public static boolean isLoggedOut;
    public static long currentTimeForTimer;
    public static MobileState mobileState;
    public static Context mContext;
    public boolean isBackground = false;
    /**
     * Set in onCreate; until then getInstance returns null and hasNetwork cannot be used.
     */
    private static ApplicationClass instance;
    String shiftFromOnline;
    /**
     * collapsedView and expandedView are children of floatingView, looked up by id in onCreate.
     */
    View collapsedView;
    View expandedView;
    View floatingView;
    String ConnectionId;
    int requestStatus;
    WindowManager windowManager;
    /**
     * Built in setupFloatingWidget and then changed in place by the drag listener, which moves the
     * overlay window.
     */
    WindowManager.LayoutParams params;

    /**
     * Each call asks the RetrofitAdapter singleton for a new proxy of the given interface; this
     * and the next two getters differ only in which Retrofit instance backs the proxy.
     */
    public static <T> T getApi(Class<T> clazz) {
        return RetrofitAdapter.getInstance().getRetrofit().create(clazz);
    }

    public static <T> T getGoogleMapsApi(Class<T> clazz) {
        return RetrofitAdapter.getInstance().getGoogleMapsRetrofit().create(clazz);
    }

    public static <T> T getLocalApi(Class<T> clazz) {
        return RetrofitAdapter.getInstance().getRetrofitLocal().create(clazz);
    }

    public static ApplicationClass getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // All setup runs inside one try, so a failure at any step skips every later step and is
        // only logged; the crash handler might then be missing and the overlay views still null.
        try {
            super.onCreate();
            instance = this;
            // Time-zone data has to be loaded before ZoneId.of is used in setCurrentTimeForTimer.
            AndroidThreeTen.init(this);
            mContext = getApplicationContext();

            // initialize app foreground monitor
            ForegroundMonitor.init(this);

            // init global timber
            Timber.plant(new ReleaseTree());

            // Crashlytics starts before the crash handler is installed, because that handler
            // reports through Crashlytics.logException.
            Fabric.with(this, new Crashlytics());


            threadForFatalCrashes();

            // The parent is null because the view is later added straight to the WindowManager as
            // its own window.
            floatingView = LayoutInflater.from(this).inflate(R.layout.floating_widget_layout, null);

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            expandedView = floatingView.findViewById(R.id.Layout_Expended);
            collapsedView = floatingView.findViewById(R.id.Layout_Collapsed);

        } catch (Exception e) {
            handleException(e);
        }
    }


    /**
     * Replaces the default handler for all threads without keeping the previous one, so uncaught
     * throwables go only to handleUncaughtException.
     */
    private void threadForFatalCrashes() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handleUncaughtException(thread, ex);
            }
        });
    }

    /**
     * Logs and reports the throwable, relaunches the package's launch activity with CLEAR_TOP,
     * then ends the process with status 1; the restart has to be started before System.exit.
     */
    public void handleUncaughtException(Thread thread, Throwable e) {
        Log.d("-------------------  ", "--------------------  " + e);
        Crashlytics.logException(e);
        Intent restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restartIntent);
        System.exit(1);
    }

    /**
     * Writes only a stack trace and a debug line; Crashlytics is reached only if this logging
     * itself throws, through sendLogs.
     */
    public static void handleException(Exception e) {
        try {
            e.printStackTrace();
            Log.d("handleException  ", "--------------------  " + e.getMessage() + "  " + e.fillInStackTrace());
            if (ApplicationClass.getInstance() != null)
                ApplicationClass.getInstance().getApplicationContext();


        } catch (Exception ex) {
            sendLogs(ex);
        }
    }


    /**
     * Reports the exception to Crashlytics as a non-fatal event.
     */
    public static void sendLogs(Exception ex) {
        Log.d("-------------------  ", "--------------------  " + ex);
        Crashlytics.logException(ex);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }



    /**
     * location is static, so this getter and setter share the value with every reader of
     * ApplicationClass.location; the conversation and login accessors below work the same way.
     */
    public Location getLocation() {

        return location;
    }

    public void setLocation(Location location) {

        this.location = location;
    }

    public void setToken(String token) {
        Token = token;
    }

    /**
     * If mobileState has not been assigned, the NullPointerException is caught and logged, and the
     * driver is not stored.
     */
    public void setDriver(Driver driver) {
        try {
            mobileState.driver = driver;
        } catch (Exception e) {
            handleException(e);
        }

    }


    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }


    public LoginSuccess getLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(LoginSuccess loginSuccess) {
        this.loginSuccess = loginSuccess;
    }


    public String getShiftFromOnline() {
        return shiftFromOnline;
    }

    public void setShiftFromOnline(String shiftFromOnline) {
        this.shiftFromOnline = shiftFromOnline;
    }

    public String getAccessToken() {
        return Token;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    public static boolean hasNetwork() {
        return instance.checkIfHasNetwork();
    }

    /**
     * True only when an active network exists and reports itself connected; no network or any
     * exception leaves the false default.
     */
    public boolean checkIfHasNetwork() {
        boolean hasNetwork = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                hasNetwork = true;

        } catch (Exception e) {
            ApplicationClass.handleException(e);

        }
        return hasNetwork;
    }


    public String getConnectionId() {
        return ConnectionId;
    }

    public void setConnectionId(String connectionId) {
        ConnectionId = connectionId;
    }

    // the argument is ignored; the current London time is stored instead
    public void setCurrentTimeForTimer(long currentTimeForTimer) {
        try {
            // The current instant, read through London's clock, whatever the device's zone.
            ApplicationClass.currentTimeForTimer = ZonedDateTime.now(ZoneId.of("Europe/London")).toInstant().toEpochMilli();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Attaches floatingView as a system overlay, using TYPE_APPLICATION_OVERLAY from API 26 and
     * TYPE_SYSTEM_ALERT below it. FLAG_NOT_FOCUSABLE lets key input reach the windows underneath.
     * If the view is already attached, addView throws and the exception is only printed.
     */
    public void setupFloatingWidget() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            }
            // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner, so the
            // widget starts at the left edge, 250 pixels down.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 250;

            windowManager.addView(floatingView, params);

            collapsedView.setVisibility(View.VISIBLE);

            // Close hides both child views but leaves the window attached; only
            // removeFloatingWidget detaches it.
            floatingView.findViewById(R.id.Widget_Close_Icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapsedView.setVisibility(View.GONE);
                    expandedView.setVisibility(View.GONE);
                }
            });

//Show the collapsed view and bring the app to front when the logo is tapped.
            floatingView.findViewById(R.id.Logo_Icon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        collapsedView.setVisibility(View.VISIBLE);

                        // When the app is already in the foreground, nothing more happens.
                        if (isAppOnForeground(getApplicationContext())) {

                        } else {
                            Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an activity.
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // On DOWN the listener records the window position and the raw touch point; on each
            // MOVE it places the window at that position plus the finger's offset. Example: window
            // at (0,250), press at (100,400), move to (130,380), and the window goes to (30,230).
            // Returning false for every event leaves taps to the click listener.
            floatingView.findViewById(R.id.Logo_Icon).setOnTouchListener(new View.OnTouchListener() {
                private int X_Axis;
                private int Y_Axis;
                private float TouchX;
                private float TouchY;

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {

                            X_Axis = params.x;
                            Y_Axis = params.y;

                            TouchX = event.getRawX();
                            TouchY = event.getRawY();

                            return false;
                        }

                        case MotionEvent.ACTION_UP: {
                            return false;
                        }

                        case MotionEvent.ACTION_MOVE: {

                            params.x = X_Axis + ((int) (event.getRawX() - TouchX));

                            params.y = Y_Axis + ((int) (event.getRawY() - TouchY));

                            windowManager.updateViewLayout(floatingView, params);

                            return false;
                        }

                    }

                    return false;
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches only on API 19 and up and only while the view is attached, so calling it when the
     * widget is not shown does nothing; the inflated views remain and can be added again.
     */
    public void removeFloatingWidget() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                if (floatingView.isAttachedToWindow())
                    if (floatingView != null) {
                        windowManager.removeView(floatingView);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only if a running process named like the package has IMPORTANCE_FOREGROUND; a null
     * list, no match or any exception gives false.
     */
    private boolean isAppOnForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            if (ApplicationClass.getInstance() != null)
                ApplicationClass.handleException(e);
            else
                e.printStackTrace(new PrintWriter(new StringWriter()));
        }
        return false;
    }


}
