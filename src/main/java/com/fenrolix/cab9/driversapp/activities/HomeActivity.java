/*
 * Hosts the tab screens and routes between them. onCreate wires the tab and toolbar clicks,
 * registers this activity and a RetrofitProfileHandler on the bus, starts OnClearDataService and
 * picks the first tab from the launching intent. Fragments ask this activity to bind or release
 * LocationUpdatesService, and while it is resumed it forwards the service's location broadcasts to
 * the map fragment. Device registration with the FCM token is retried every two seconds until the
 * driver is loaded, and success is stored in preferences so later launches skip it.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.constants.ClassConstants;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents;
import com.fenrolix.cab9.driversapp.fragments.BiddingFragment;
import com.fenrolix.cab9.driversapp.fragments.DashboardFragment;
import com.fenrolix.cab9.driversapp.fragments.HistoryFragment;
import com.fenrolix.cab9.driversapp.fragments.LocationFragment;
import com.fenrolix.cab9.driversapp.fragments.ProfileFragment;
import com.fenrolix.cab9.driversapp.fragments.UpcomingFragment;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitProfileHandler;
import com.fenrolix.cab9.driversapp.services.LocationUpdatesService;
import com.fenrolix.cab9.driversapp.services.OnClearDataService;
import com.fenrolix.cab9.driversapp.utils.CommonUtils;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Host of the tab screens: a top bar (title, chat, dashboard, bidding filter), the fragment
 * container and the tab bar. It also owns the binding to LocationUpdatesService for the fragments.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onRequestPermissionsResult checks for.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Tab bar ids. selectTab marks the matching one selected, and onCreate sends all their clicks
     * to onClick.
     */
    private static final int[] TABS = {R.id.tab_location, R.id.tab_upcoming, R.id.tab_history, R.id.tab_bidding, R.id.tab_profile};

    LocationUpdatesService mService;
    /**
     * Set from bindService's return value, before onServiceConnected sets mService. So mBound true
     * with mService null means a bind is still pending.
     */
    boolean mBound;
    RetrofitProfileHandler retrofitProfileHandler;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    Handler registerDeviceHandler = new Handler();

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mService = ((LocationUpdatesService.LocalBinder) service).getService();
                // Updates are requested as soon as the binding completes, so one bind from
                // requestLocUpForFragment leads to updates without a second call.
                mService.requestServiceLocationUpdates();
            } catch (Exception e) {
                ApplicationClass.handleException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's connection is lost, not on unbindService. Clearing mBound
            // lets the next request bind again.
            mService = null;
            mBound = false;
        }
    };

    /** Each fix the service broadcasts moves the car on the map, when the map tab is shown. */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Location location = intent.getParcelableExtra(LocationUpdatesService.EXTRA_LOCATION);
                // The map fragment is found by its tag. On any other tab it is null, and the fix
                // is dropped.
                LocationFragment fragment = (LocationFragment) getSupportFragmentManager().findFragmentByTag(ClassConstants.LocationFrag_TAG);
                if (fragment != null && location != null) {
                    fragment.updateMarker(location);
                }
            } catch (Exception e) {
                ApplicationClass.handleException(e);
            }
        }
    };

    /** The device is registered once the driver is known (the map tab loads the mobile state). */
    private final Runnable registerDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Registration needs the mobile state and its driver. Until both exist, the
                // runnable reposts itself every 2000 ms; then it posts the token once for a bus
                // handler.
                if (ApplicationClass.mobileState != null && ApplicationClass.mobileState.driver != null) {
                    GreenBusProvider.post(new LoginNetworkEvents.OnRegisterDeviceStart(ApplicationClass.FCMTOKEN));
                } else {
                    registerDeviceHandler.postDelayed(this, 2000);
                }
            } catch (Exception e) {
                ApplicationClass.handleException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_home);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            for (int tab : TABS) {
                findViewById(tab).setOnClickListener(this);
            }
            findViewById(R.id.btn_chat_tb).setOnClickListener(this);
            findViewById(R.id.btn_dashboard_tb).setOnClickListener(this);
            findViewById(R.id.filter_details).setOnClickListener(this);

            retrofitProfileHandler = new RetrofitProfileHandler();
            retrofitProfileHandler.registerToBus();
            GreenBusProvider.register(this);
            startService(new Intent(this, OnClearDataService.class));
            // Skipped once the registration result has been stored as "true". Any other value,
            // including a missing one, starts the attempts.
            if (!"true".equals(SharedPrefUtils.getStringPref(getApplicationContext(), "sentTokenToServer"))) {
                registerDeviceHandler.post(registerDeviceRunnable);
            }
            // After recreation the fragment manager restores the shown fragment, so a tab is
            // opened from the intent only on a fresh start.
            if (savedInstanceState == null) {
                openTabFromIntent(getIntent());
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the launching
        // one.
        setIntent(intent);
        openTabFromIntent(intent);
    }

    private void openTabFromIntent(Intent intent) {
        try {
            // The map tab is the default. The history tab with isExpense true and a BookingId
            // opens HistoryFragment for that booking; with isExpense false it opens the plain
            // history list.
            int tabId = intent.getIntExtra("TabId", R.id.tab_location);
            if (tabId == R.id.tab_history && intent.getBooleanExtra("isExpense", false) && intent.getStringExtra("BookingId") != null) {
                selectTab(tabId);
                CommonUtils.showFragment(HistoryFragment.newInstance(intent.getStringExtra("BookingId"), true), "historyFrag", this);
            } else {
                openTab(tabId);
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** Switches the content to the tab's screen, clearing the back stack. */
    public void openTab(int tabId) {
        try {
            selectTab(tabId);
            switch (tabId) {
                case R.id.tab_upcoming:
                    CommonUtils.showFragment(UpcomingFragment.newInstance(), "upcomingFrag", this);
                    break;
                case R.id.tab_history:
                    CommonUtils.showFragment(HistoryFragment.newInstance(), "historyFrag", this);
                    break;
                case R.id.tab_bidding:
                    CommonUtils.showFragment(BiddingFragment.newInstance(), "biddingFrag", this);
                    break;
                case R.id.tab_profile:
                    CommonUtils.showFragment(ProfileFragment.newInstance(), "profileFrag", this);
                    break;
                // Any id not matched above, tab_location included, shows the map fragment under
                // the tag the location receiver looks up.
                default:
                    CommonUtils.showFragment(LocationFragment.newInstance(), ClassConstants.LocationFrag_TAG, this);
                    break;
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** A tab screen's header in the home toolbar: its title, and the bidding filter button shown or hidden. */
    public static void showHeader(Activity home, int title, boolean filter) {
        ((TextView) home.findViewById(R.id.toolbar_title)).setText(title);
        home.findViewById(R.id.filter_details).setVisibility(filter ? View.VISIBLE : View.GONE);
    }

    private void selectTab(int tabId) {
        for (int tab : TABS) {
            findViewById(tab).setSelected(tab == tabId);
        }
        // The filter button shows only on the bidding tab. The chat and dashboard buttons are set
        // visible again on every tab switch.
        findViewById(R.id.filter_details).setVisibility(tabId == R.id.tab_bidding ? View.VISIBLE : View.GONE);
        findViewById(R.id.chat_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_dashboard_tb).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_chat_tb:
                    CustomMediaMessagesActivity.open(this);
                    break;
                case R.id.btn_dashboard_tb:
                    CommonUtils.showFragmentByAddingTOBS(DashboardFragment.newInstance(), "dashboardFrag", this);
                    break;
                case R.id.filter_details:
                    startActivity(new Intent(this, BiddingFilterScreen.class));
                    break;
                default:
                    // Any click not matched above comes from one of the TABS views, so its view id
                    // is used as the tab id.
                    openTab(view.getId());
                    break;
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    public boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions() {
        try {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS_REQUEST_CODE);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Binding starts only when the first result of this request is a grant. A denial, or an
        // empty result from a cancelled dialog, does nothing.
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocUpForFragment();
        }
    }

    /** Binds the location service (created on first bind) and asks it for updates. */
    public void requestLocUpForFragment() {
        try {
            // There are three cases. If already connected, updates are asked for directly. If a
            // bind is pending, nothing happens and onServiceConnected will ask. Otherwise the
            // service is bound.
            if (mService != null) {
                mService.requestServiceLocationUpdates();
            } else if (!mBound) {
                mBound = bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** Stops the updates and lets the service go. */
    public void removeLocUpForFragment() {
        try {
            if (mService != null) {
                // Updates are removed first, while mService is still set, and only then is the
                // service unbound.
                mService.removeServiceLocationUpdates();
            }
            if (mBound) {
                unbindService(mServiceConnection);
                mBound = false;
                mService = null;
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onRegisterDeviceDone(LoginNetworkEvents.OnRegisterDeviceDone event) {
        try {
            // Only a non-null response marks the token as sent. Otherwise the flag stays unset and
            // the next launch tries again.
            if (event.getResponse() != null) {
                SharedPrefUtils.setStringPref(getApplicationContext(), "sentTokenToServer", "true");
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so fixes that arrive while
        // the activity is paused are not forwarded.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter(LocationUpdatesService.ACTION_BROADCAST));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            // Drops any pending retry, so the runnable doesn't post after the activity is
            // destroyed.
            registerDeviceHandler.removeCallbacks(registerDeviceRunnable);
            GreenBusProvider.unregister(this);
            retrofitProfileHandler.unregisterFromBus();
            // Unbinds if still bound, so the connection is released when the activity goes away.
            if (mBound) {
                unbindService(mServiceConnection);
                mBound = false;
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        super.onDestroy();
    }
}
