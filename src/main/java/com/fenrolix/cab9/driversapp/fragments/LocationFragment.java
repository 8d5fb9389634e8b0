/*
 * Shows the driver's live map position, current status and a running shift timer, and lets the
 * driver switch between online, on break and offline. When the view is created, a child map
 * fragment is embedded; its ready callback requests the GoogleMap, which places a car marker at
 * the last position saved in shared preferences, and later fixes arrive through updateMarker.
 * Driver state is read from the shared ApplicationClass.mobileState and refreshed from
 * MobileStateApi once the activity exists, with a retry every 30 seconds while calls fail. Status
 * changes are posted as start events on GreenBusProvider, and their results come back through the
 * @Subscribe handlers, which receive events only between onStart and onStop. A Handler repeats a
 * runnable every second to redraw the elapsed shift time until removeDurationinDriverShiftBar
 * stops it.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidadvance.topsnackbar.TSnackbar;
import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.AddAddressFlagDownActivity;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.activities.UpcomingBookingActivity;
import com.fenrolix.cab9.driversapp.adapters.DialogAdapter;
import com.fenrolix.cab9.driversapp.api.MobileStateApi;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.fenrolix.cab9.driversapp.models.CurrentShift;
import com.fenrolix.cab9.driversapp.models.DriverStatusModel;
import com.fenrolix.cab9.driversapp.models.MobileState;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitStatusHandler;
import com.fenrolix.cab9.driversapp.services.LocationJobScheduler;
import com.fenrolix.cab9.driversapp.services.LocationUpdatesService;
import com.fenrolix.cab9.driversapp.utils.CommonUtils;
import com.fenrolix.cab9.driversapp.utils.GpsStatusDetector;
import com.fenrolix.cab9.driversapp.utils.LatLngInterpolator;
import com.fenrolix.cab9.driversapp.utils.MarkerAnimation;
import com.fenrolix.cab9.driversapp.utils.NotificationUtils;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils.LightSwitch;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

import static android.content.Context.JOB_SCHEDULER_SERVICE;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.fenrolix.cab9.driversapp.ApplicationClass.handleException;
import static com.fenrolix.cab9.driversapp.utils.DriverStatusUtils.StatusTextViewUpdate;
import static com.fenrolix.cab9.driversapp.utils.SweetAlertUtils.showAlert;
import static com.fenrolix.cab9.driversapp.utils.SweetAlertUtils.showProgressWheel;

/**
 * Acts as the map-ready callback and the child map fragment's listener, so the map is only
 * requested once the child fragment reports it is ready. It also receives GPS status callbacks
 * from its own GpsStatusDetector.
 */
public class LocationFragment extends Fragment implements
        GoogleMap.OnMyLocationButtonClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        OnMapReadyCallback,
        CustomChildMapFragment.onMapFragmentReadyListener,
        GpsStatusDetector.GpsStatusDetectorCallBack {
    /**
     * Points at the fragment whose view was created most recently, since onCreateView assigns it.
     * The static refreshUI reaches the fragment through this field, so a view must have been
     * created before refreshUI is called.
     */
    public static LocationFragment instance;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    SupportMapFragment mSupportMapFragment;
    GoogleMap mGoogleMap;
    ImageButton statusSwitchBtn;
    ImageButton backToBookingBtn;
    TextView driverStatusValue;
    private Button buttonFlagDown;
    TextView durationLabel;
    TextView durationValue;
    CurrentShift currentShift;
    TSnackbar timeSnackbar;
    RetrofitStatusHandler retrofitStatusHandler;
    private KProgressHUD loadingAlert;
    private GpsStatusDetector mGpsStatusDetector;
    private MobileState mobileState;
    private DialogAdapter adapter;
    private Holder holder;
    TSnackbar snackbar;
    /**
     * Stays null until the first fix arrives after the map is ready. That fix creates the car
     * marker, and later fixes move and rotate this same marker instead of adding new ones.
     */
    private Marker dMarker = null;
    /**
     * Holds the previous fix so that the next fix can be rotated along the direction of travel
     * between the two positions.
     */
    Location currentLocation = null;
    public long currentTime;
    /**
     * The timer runnable recomputes these on every tick, with updatedTime being timeSwapBuff plus
     * timeInMilliseconds.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * startTime is the shift start as a wall-clock value with no zone. The timer runnable later
     * reads it as GMT.
     */
    private LocalDateTime startTime, zonedStartTime;
    /**
     * Created lazily by requestMobileStateAgain and reused for every retry. This lets onDestroy
     * cancel the pending retry with a single removeCallbacks call.
     */
    private Handler mobileStateHandler;
    private Runnable mobileStateRunnable;
    /**
     * The last known fix, used by the flag-down button. The starting value of 0.0 is treated as
     * "no fix yet" by that button.
     */
    private Double flagDownLatitude = 0.0, flagDownLongitude = 0.0;

    /**
     * Created in onCreate, which runs on the main thread, so the timer runnable it posts can
     * update views directly.
     */
    private Handler customHandler;
    private static CountDownTimer countDownTimer;
    /**
     * Redraws the elapsed shift time and then reposts itself one second later, forming a
     * self-repeating chain until its callbacks are removed.
     */
    Runnable updateTimerThread = new Runnable() {
        public void run() {
            try {
                // Elapsed time is measured from the shift start, read as a GMT wall-clock time, up
                // to now, whatever the device's time zone. For example, 3,725,000 ms gives 1 h 2
                // min 5 s, shown as "01:02:05".
                timeInMilliseconds = ChronoUnit.MILLIS.between(ZonedDateTime.of(startTime, ZoneId.of("GMT")), ZonedDateTime.now());
                updatedTime = timeSwapBuff + timeInMilliseconds;
                int secs = (int) (updatedTime / 1000 % 60);
                int mins = (int) (updatedTime / (1000 * 60) % 60);
                // Hours wrap at 24. For example, 93,600,000 ms is 26 h, and 26 % 24 gives 2, so
                // the display reads "02:00:00".
                int hour = (int) ((updatedTime / (1000 * 60 * 60)) % 24);
                // The views are made visible on every tick so that a restarted timer shows them
                // again after removeDurationinDriverShiftBar has hidden them.
                durationValue.setVisibility(View.VISIBLE);
                durationLabel.setVisibility(View.VISIBLE);
                durationValue.setText(String.format("%02d", hour) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs));
                // Every post of this runnable starts a chain that keeps reposting itself.
                // removeCallbacks in removeDurationinDriverShiftBar drops all pending posts of it,
                // which ends the chain.
                customHandler.postDelayed(this, 1000);
            } catch (Exception e) {
                // An exception here, for example while startTime is still null, skips the repost,
                // so the timer stops until it is started again.
                handleException(e);
            }
        }
    };

    /**
     * Creates a new instance of LocationFragment.
     *
     * @return Fragment LocationFragment
     */
    public static LocationFragment newInstance() {
        return new LocationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates the handler, the status handler and the GPS detector here because onCreateView
        // and later callbacks use them without null checks.
        try {
            super.onCreate(savedInstanceState);
            customHandler = new Handler();
            retrofitStatusHandler = new RetrofitStatusHandler();
            mGpsStatusDetector = new GpsStatusDetector(this);
            // Takes the device's local wall-clock reading, interprets it as Europe/London time and
            // stores the resulting epoch seconds.
            currentTime = LocalDateTime.now().atZone(ZoneId.of("Europe/London")).toEpochSecond();
            // Starts from the shared state, which may be null at this point. refreshMobileState
            // later replaces it with the server copy.
            mobileState = ApplicationClass.mobileState;
        } catch (Exception e) {
            handleException(e);
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            instance = this;
            // The progress wheel stays up until the mobile state callback dismisses it, on success
            // or failure, or until onPause does.
            loadingAlert = showProgressWheel(getActivity(), false);
            loadingAlert.show();
            getActivity().findViewById(R.id.filter_details).setVisibility(View.GONE);
            // This registration is undone in onDestroy, not in onDestroyView.
            retrofitStatusHandler.registerToBus();
            View view = inflater.inflate(R.layout.fragment_location, container, false);
            holder = new ListHolder();
            // The field outlives view recreation, so the child map fragment is added only the
            // first time this instance creates its view.
            if (mSupportMapFragment == null) {
                mSupportMapFragment = CustomChildMapFragment.newInstance();
                getChildFragmentManager().beginTransaction().replace(R.id.locationFragMapContainer, mSupportMapFragment).commit();
            }
            // The shift timer subtracts the server's shift start from the device clock, so the
            // driver is warned when automatic time is off.
            if (!CommonUtils.isTimeAutomatic(getActivity())) {
                timeSettingSnackBar();
            }
            setupViews(view);
            return view;
        } catch (Exception e) {
            handleException(e);
            e.printStackTrace();
        }

        // The view is null only when setup threw an exception.
        return null;
    }

    /**
     * Looks up the status, duration and button views and wires their click handlers.
     * setupMobileStateView and the bus handlers later change these views' visibility.
     */
    private void setupViews(View view) {
        try {
            backToBookingBtn = (ImageButton) view.findViewById(R.id.back_to_booking);
            statusSwitchBtn = (ImageButton) view.findViewById(R.id.status_switch);
            driverStatusValue = (TextView) view.findViewById(R.id.driver_shift_value);
            durationValue = (TextView) view.findViewById(R.id.duration_value);
            durationLabel = (TextView) view.findViewById(R.id.duration_label);
            buttonFlagDown = (Button) view.findViewById(R.id.button_flag_down);

            statusSwitchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // dialogPlusBuilder returns null when building fails, and the resulting
                        // exception from show() is handled below.
                        dialogPlusBuilder().show();
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            });

            backToBookingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(getActivity(), UpcomingBookingActivity.class);
                        // The booking id is added only when a current booking exists, so the
                        // booking screen also opens without one.
                        if (mobileState.currentBooking != null) {
                            intent.putExtra("BookingId", mobileState.currentBooking.getId());
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        handleException(e);
                    }

                }
            });

            // Sets the first visibility from the tenant's flag-down setting. setupMobileStateView
            // then hides the button again for Offline drivers.
            if (mobileState != null && mobileState.TenantFlagDownConfig) {
                buttonFlagDown.setVisibility(View.VISIBLE);
            } else {
                buttonFlagDown.setVisibility(View.GONE);
            }

            buttonFlagDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A coordinate of exactly 0 counts as "no fix yet", because the fields
                        // start at 0.0. A real fix on the equator or the prime meridian is
                        // rejected too.
                        if (flagDownLatitude != null && flagDownLatitude != 0d && flagDownLongitude != null && flagDownLongitude != 0d) {
                            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                            // Asks for at most one address. An empty result makes get(0) throw,
                            // which lands in the catch and shows the same toast.
                            List<Address> addresses = geocoder.getFromLocation(flagDownLatitude, flagDownLongitude, 1);
                            String address = addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea();
                            String country = addresses.get(0).getCountryName();
                            String postalCode = addresses.get(0).getPostalCode();
                            String knownName = addresses.get(0).getFeatureName();
                            // The address activity receives the first address line and the raw
                            // coordinates.
                            Intent intent = new Intent(getActivity(), AddAddressFlagDownActivity.class);
                            intent.putExtra("CURRENT_LOCATION", address);
                            intent.putExtra("CURRENT_LATITUDE", flagDownLatitude);
                            intent.putExtra("CURRENT_LONGITUDE", flagDownLongitude);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "Error on fetching you location, Please lode again.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // No address for the position, or the geocoder failed.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error on fetching you location, Please lode again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.locationFragmentRoot);
            ImageButton currentLocationBtn = (ImageButton) view.findViewById(R.id.custom_location_button);
            currentLocationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Prompts about GPS first, then checks the location permission. Every call
                        // here casts the host to HomeActivity, so another host throws and is
                        // handled below.
                        mGpsStatusDetector.checkGpsStatus();
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            ((HomeActivity) getActivity()).requestPermissions();
                            // Location updates are requested only when the host reports that
                            // permission is now held.
                            if (((HomeActivity) getActivity()).checkPermissions()) {
                                ((HomeActivity) getActivity()).requestLocUpForFragment();
                            }
                        } else {
                            ((HomeActivity) getActivity()).requestLocUpForFragment();
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            });
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Sets the buttons, the status label and the timer for the status held in mobileState. It
     * needs both setupViews and a non-null mobileState with a driver.
     */
    public void setupMobileStateView() {
        try {
            StatusTextViewUpdate(driverStatusValue, mobileState.driver.driverStatus);
            // Uses an exact, case-sensitive match, unlike the dialog builder, which ignores case.
            if (mobileState.driver.driverStatus.equals("Offline")) {
                statusSwitchBtn.setVisibility(View.VISIBLE);
                backToBookingBtn.setVisibility(View.GONE);
                buttonFlagDown.setVisibility(View.GONE);
                removeDurationinDriverShiftBar();
            } else if (mobileState.driver.driverStatus.equals("OnJob")) {
                statusSwitchBtn.setVisibility(View.GONE);
                backToBookingBtn.setVisibility(View.VISIBLE);
                if (mobileState.TenantFlagDownConfig) {
                    buttonFlagDown.setVisibility(View.VISIBLE);
                }
                StatusTextViewUpdate(driverStatusValue, "OnJob");
                // Prefers the current shift's start time. When no shift is held, it falls back to
                // the start time that onOnlineUpdateDone stored in ApplicationClass.
                String shiftStart = (mobileState.getCurrentShift() == null) ? ApplicationClass.getInstance().getShiftFromOnline() : mobileState.getCurrentShift().getShiftStart();
                updateDriverShiftStatusBarWithDuration(shiftStart);
            } else { // any other status, e.g. Available or OnBreak
                statusSwitchBtn.setVisibility(View.VISIBLE);
                backToBookingBtn.setVisibility(View.GONE);
                if (mobileState.TenantFlagDownConfig) {
                    buttonFlagDown.setVisibility(View.VISIBLE);
                }
                String shiftStart = (mobileState.getCurrentShift() == null) ? ApplicationClass.getInstance().getShiftFromOnline() : mobileState.getCurrentShift().getShiftStart();
                updateDriverShiftStatusBarWithDuration(shiftStart);
                // The label is set again after the timer has been started for this branch.
                StatusTextViewUpdate(driverStatusValue, mobileState.driver.driverStatus);
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
            // The refresh is asynchronous, so the view is only updated when the response arrives.
            // Calling it here ensures getActivity and getContext are available for that callback.
            refreshMobileState();
            FragmentActivity activity = getActivity();
            // These views are looked up in the host activity's layout, so the host must contain
            // the toolbar title, chat and dashboard views.
            TextView titleTextView = ((TextView) activity.findViewById(R.id.toolbar_title));
            titleTextView.setText("Now");
            Button chatButton = (Button) activity.findViewById(R.id.btn_chat_tb);
            RelativeLayout ChatLL = (RelativeLayout) activity.findViewById(R.id.chat_layout);
            View dashBoard = activity.findViewById(R.id.btn_dashboard_tb);
            ChatLL.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);
            dashBoard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        try {
            mGpsStatusDetector.checkGpsStatus();
        } catch (Exception e) {
            handleException(e);
        }
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current location).
        return false;
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        try {
            mGoogleMap = gMap;
            // Zoom controls and the built-in my-location button are turned off. The layout's
            // custom location button is used in their place.
            mGoogleMap.setIndoorEnabled(false);
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Restores the last position saved as strings in preferences. A value that is not a
            // number makes parseDouble throw, which is handled below, so no marker is drawn.
            if (SharedPrefUtils.getStringPref(getActivity().getApplicationContext(), "latitude") != null && SharedPrefUtils.getStringPref(getActivity().getApplicationContext(), "longitude") != null) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(SharedPrefUtils.getStringPref(getActivity().getApplicationContext(), "latitude")));
                location.setLongitude(Double.parseDouble(SharedPrefUtils.getStringPref(getActivity().getApplicationContext(), "longitude")));
                updateMarker(location);
            }
        } catch (Exception e) {
            handleException(e);
            e.printStackTrace();
        }
    }

    /**
     * Called by the child map fragment once it is ready. getMapAsync then delivers the map to
     * onMapReady, so mGoogleMap stays null until that second callback.
     */
    @Override
    public void onMapFragmentReady() {
        try {
            mSupportMapFragment.getMapAsync(this);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Fixes that arrive before onMapReady are dropped entirely, and currentLocation is not updated
     * for them. Once the map exists, every fix moves the marker, updates the flag-down coordinates
     * and recentres the camera.
     */
    public void updateMarker(@NonNull Location location) {
        try {
            if (mGoogleMap != null) {
                float targetRotation = location.getBearing();
                // Rotation comes from the previous fix to this one, in degrees east of true north.
                // For example, a move due north gives 0 and a move due east gives 90. The very
                // first fix uses its own reported bearing instead.
                if (!(currentLocation == null)) {
                    targetRotation = currentLocation.bearingTo(location);
                }
                currentLocation = location;
                if (location != null) {
                    if (dMarker == null) {
                        // The flag-down button always uses the latest fix, whether the marker is
                        // being created or moved.
                        flagDownLatitude = location.getLatitude();
                        flagDownLongitude = location.getLongitude();
                        dMarker = mGoogleMap.addMarker(
                                new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_new))
                                        .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                        .flat(true)
                                        .rotation(location.getBearing())
                        );
                    } else {
                        flagDownLatitude = location.getLatitude();
                        flagDownLongitude = location.getLongitude();
                        dMarker.setRotation(targetRotation);
                        // Slides the marker from its current spot to the new position along a
                        // spherical interpolation, rather than jumping there.
                        MarkerAnimation.animateMarker(dMarker, new LatLng(location.getLatitude(), location.getLongitude()), new LatLngInterpolator.Spherical());
                    }
                }
                // The camera follows each fix at zoom 18 over a 2000 ms animation.
                CameraPosition cameraPosition = CameraPosition.builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .zoom(18)
                        .build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
            }
        } catch (Exception e) {
            handleException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds the status dialog from the current status, compared without regard to case. Available
     * offers On Break and Offline, OnBreak offers resume, and Offline offers go online. Any other
     * status, such as OnJob, gives an empty list.
     */
    public DialogPlus dialogPlusBuilder() {
        try {
            // get the current driver status from the MobileState Response
            String currentUserStatus = mobileState.driver.driverStatus;
            // Create a list and set the values according to the current status
            final ArrayList<DriverStatusModel> driverStatusList = new ArrayList<>();
            if (currentUserStatus.equalsIgnoreCase("Available")) { // if the current status is available
                driverStatusList.add(new DriverStatusModel(R.string.status_onbreak_text, R.drawable.dialog_onbreak, R.string.onBreakDescription));
                driverStatusList.add(new DriverStatusModel(R.string.status_offine_text, R.drawable.dialog_offline, R.string.offlineDescription));
            } else if (currentUserStatus.equalsIgnoreCase("OnBreak")) { // if the current status is OnBreak
                driverStatusList.add(new DriverStatusModel(R.string.status_resume_text, R.drawable.dialog_online, R.string.online_description));
            } else if (currentUserStatus.equalsIgnoreCase("Offline")) { // if the current status is offline
                driverStatusList.add(new DriverStatusModel(R.string.status_go_online_text, R.drawable.dialog_online, R.string.online_description));
            }
            adapter = new DialogAdapter(getActivity(), driverStatusList);
            return DialogPlus.newDialog(getActivity())
                    .setContentHolder(holder)
                    .setCancelable(true)
                    .setAdapter(adapter) // set the adapter in the Dialog Plus
                    .setContentHeight(WRAP_CONTENT)
                    .setOnCancelListener(new OnCancelListener() { // Executes when the dialog is cancelled
                        @Override
                        public void onCancel(DialogPlus dialog) {
                            // no need to implement any logic
                        }
                    })
                    .setOnItemClickListener(new OnItemClickListener() { // executed when clicked on any item in dialogPlus
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            // Act on the status name of the clicked item
                            if (!getContext().getString(driverStatusList.get(position).getStatusName()).equalsIgnoreCase("Online") &&
                                    !getContext().getString(driverStatusList.get(position).getStatusName()).equalsIgnoreCase("Resume Shift") &&
                                    !getContext().getString(driverStatusList.get(position).getStatusName()).equalsIgnoreCase("Go Online")) {
                                if (getContext().getString(driverStatusList.get(position).getStatusName()).equalsIgnoreCase("On Break")) { // if the onbreak button is clicked
                                    // The wheel stays up until onBreakUpdateDone or
                                    // OnBreakUpdateError dismisses it.
                                    loadingAlert.show();
                                    GreenBusProvider.post(new LoginNetworkEvents.OnBreakUpdateStart(null));
                                    dialog.dismiss();
                                } else if (getContext().getString(driverStatusList.get(position).getStatusName()).equalsIgnoreCase("Offline")) { //If the Offline button is clicked
                                    // The result arrives in onOfflineUpdateDone, which also stops
                                    // location updates, or in onOfflineUpdateError.
                                    GreenBusProvider.post(new LoginNetworkEvents.OnOfflineUpdateStart(null));
                                    loadingAlert.show();
                                    dialog.dismiss();
                                }
                            } else {
                                mGpsStatusDetector.checkGpsStatus();
                                // Without permission, this only requests it and closes the dialog,
                                // so the status stays unchanged and the driver has to choose
                                // online again.
                                if (!((HomeActivity) getActivity()).checkPermissions()) {
                                    ((HomeActivity) getActivity()).requestPermissions();
                                } else {
                                    loadingAlert.show();
                                    try {
                                        // Posts the online request and then starts the location
                                        // service. From Android O onward this must be
                                        // startForegroundService, and that requires the service to
                                        // call startForeground soon after starting.
                                        GreenBusProvider.post(new LoginNetworkEvents.OnOnlineUpdateStart(null));
                                        Intent serviceIntent = new Intent(getActivity(), LocationUpdatesService.class);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            getActivity().startForegroundService(serviceIntent);
                                        } else {
                                            getActivity().startService(serviceIntent);
                                        }
                                        ((HomeActivity) getActivity()).requestLocUpForFragment();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // The dialog closes in both permission branches.
                                dialog.dismiss();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            handleException(e);
            // A null result here is handled by the status button's click handler.
            return null;
        }
    }

    /**
     * Stores the new shift and marks the driver Available in the local state, the shared state and
     * preferences. It then starts the shift timer and schedules the location job.
     */
    @Subscribe
    public void onOnlineUpdateDone(LoginNetworkEvents.OnOnlineUpdateDone event) {
        try {
            mobileState.setCurrentShift(event.getResponse());
            StatusTextViewUpdate(driverStatusValue, "Available");
            if (mobileState.TenantFlagDownConfig) {
                buttonFlagDown.setVisibility(View.VISIBLE);
            }
            // Saves the shift start so that setupMobileStateView can fall back to it whenever the
            // state holds no current shift.
            ApplicationClass.getInstance().setShiftFromOnline(event.getResponse().getShiftStart());
            String shiftStart = event.getResponse().getShiftStart();
            mobileState.driver.driverStatus = "Available";
            ApplicationClass.mobileState = mobileState;
            SharedPrefUtils.setStringPref(getContext(), "currentDriverStatus", "Available");
            // Uses the shift that was just stored, unless getCurrentShift returns null, in which
            // case the response's start time is used.
            shiftStart = (mobileState.getCurrentShift() == null) ? shiftStart : mobileState.getCurrentShift().getShiftStart();
            updateDriverShiftStatusBarWithDuration(shiftStart);
            loadingAlert.dismiss();
            // JobScheduler exists only from Lollipop onward, so older devices skip the background
            // job.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler) getActivity().getSystemService(JOB_SCHEDULER_SERVICE);
                JobInfo jobInfo = null;
                ComponentName componentName = new ComponentName(getActivity(), LocationJobScheduler.class);
                // From Android N, the job is one-shot and needs any network. Below N, it repeats
                // every 15 × 60000 = 900,000 ms, which is 15 minutes. Both versions use id 1, so
                // scheduling again replaces the existing job with that id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    jobInfo = new JobInfo.Builder(1, componentName)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setRequiresCharging(false)
                            .setPersisted(true)
                            .build();
                } else {
                    jobInfo = new JobInfo.Builder(1, componentName)
                            .setPeriodic(15 * 60000)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setRequiresCharging(false)
                            .setPersisted(true)
                            .build();
                }
                jobScheduler.schedule(jobInfo);
            }
        } catch (Exception e) {
            handleException(e);
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onOnlineUpdateError(LoginNetworkEvents.OnOnlineUpdateError event) {
        try {
            String message = event.getErrorMessage();
            // An empty message shows a generic warning, and any other message is shown as it is.
            // The wheel is dismissed after either case.
            if (event.getErrorMessage().isEmpty()) {
                showAlert(getActivity(), "An Error Occured", "Error occured while changing the status please try again", "Close", LightSwitch.WARN, new Closure() {
                    @Override
                    public void exec() {
                        // Naught to do here, just keep calm
                    }
                });
            } else {
                showAlert(getActivity(), "Info", message, "Close", LightSwitch.WARN, new Closure() {
                    @Override
                    public void exec() {
                        // Naught to do here, just keep calm
                    }
                });
            }
            loadingAlert.dismiss();

        } catch (Exception e) {
            handleException(e);
        }
    }

    @Subscribe
    public void onBreakUpdateDone(LoginNetworkEvents.OnBreakUpdateDone event) {
        try {
            // Updates the local status first. When the shared state is absent, the local copy
            // becomes the shared state and the preference is left as it was.
            mobileState.driver.driverStatus = "OnBreak";
            if (ApplicationClass.mobileState != null) {
                ApplicationClass.mobileState.driver.driverStatus = "OnBreak";
                SharedPrefUtils.setStringPref(getContext(), "currentDriverStatus", "OnBreak");
            } else {
                ApplicationClass.mobileState = mobileState;
            }
            StatusTextViewUpdate(driverStatusValue, "OnBreak");
            // The flag-down button is hidden while the driver is on break.
            buttonFlagDown.setVisibility(View.GONE);
            loadingAlert.dismiss();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Subscribe
    public void OnBreakUpdateError(LoginNetworkEvents.OnBreakUpdateError event) {
        try {
            showAlert(getActivity(), "An Error Occured", "Error occured while changing the status please try again", "Close", LightSwitch.WARN, new Closure() {
                @Override
                public void exec() {
                    // naught to do here
                }
            });
            loadingAlert.dismiss();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Subscribe
    public void onOfflineUpdateDone(LoginNetworkEvents.OnOfflineUpdateDone event) {
        try {
            // Clearing the shift means the next setupMobileStateView falls back to the start time
            // stored in ApplicationClass.
            mobileState.driver.driverStatus = "Offline";
            mobileState.currentShift = null;
            if (ApplicationClass.mobileState == null) {
                ApplicationClass.mobileState = mobileState;
            }
            StatusTextViewUpdate(driverStatusValue, "Offline");
            buttonFlagDown.setVisibility(View.GONE);
            SharedPrefUtils.setStringPref(getContext(), "currentDriverStatus", "Offline");
            ((HomeActivity) getActivity()).removeLocUpForFragment();
            removeDurationinDriverShiftBar();
            loadingAlert.dismiss();
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Subscribe
    public void onOfflineUpdateError(LoginNetworkEvents.OnOfflineUpdateError event) {
        try {
            showAlert(getActivity(), "An Error Occured", "Error occured while changing the status please try again", "Close", LightSwitch.WARN, new Closure() {
                @Override
                public void exec() {
                    // naught to do here
                }
            });
            loadingAlert.dismiss();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Parses the first 19 characters as yyyy-MM-dd'T'HH:mm:ss, so anything after them, such as
     * fractions or an offset, is ignored. A string shorter than 19 characters throws, and the
     * timer is not started. A null start uses the current GMT time, so the display begins at
     * 00:00:00.
     */
    public void updateDriverShiftStatusBarWithDuration(String shiftStart) {
        try {
            if (shiftStart == null) {
                Timber.e("Shiftstart null in updateDriverShiftStatusBar:" + mobileState.driver.callsign);
                startTime = LocalDateTime.now(ZoneId.of("GMT"));
            } else {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
                startTime = LocalDateTime.parse(shiftStart.substring(0, 19), formatter);
            }
            // Runs the first tick at once. After that, the runnable keeps itself going every
            // second.
            customHandler.postDelayed(updateTimerThread, 0);
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void removeDurationinDriverShiftBar() {
        try {
            durationValue.setVisibility(View.GONE);
            durationLabel.setVisibility(View.GONE);
            // Removes every pending post of the runnable, which ends all running timer chains.
            customHandler.removeCallbacks(updateTimerThread);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onStart() {
        // The @Subscribe handlers are delivered events only while the fragment is registered,
        // between onStart and onStop. Results that arrive while it is stopped never reach it.
        GreenBusProvider.register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        GreenBusProvider.unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the progress wheel from staying on screen when the fragment leaves the foreground.
        loadingAlert.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideTimeSnackbar();
        // Later network or bus callbacks that read mobileState would throw, and their catch blocks
        // handle that.
        mobileState = null;
        retrofitStatusHandler.unregisterFromBus();
        if (mobileStateHandler != null) {
            // Cancels a pending retry, and isAdded in requestMobileStateAgain prevents new ones
            // from being scheduled.
            mobileStateHandler.removeCallbacks(mobileStateRunnable);
        }
        mGpsStatusDetector = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the detector handle the result of the GPS settings prompt it may have opened. This
        // needs mGpsStatusDetector, which onDestroy sets to null.
        mGpsStatusDetector.checkOnActivityResult(requestCode, resultCode);
    }

    @Override
    public void onGpsSettingStatus(boolean enabled) {

    }

    @Override
    public void onGpsAlertCanceledByUser() {

    }

    /**
     * Only Available and Offline change the buttons. Any other status just updates the label.
     * Available does not restart the timer here.
     */
    public void changeStatusOnBroadcast() {
        try {
            StatusTextViewUpdate(driverStatusValue, mobileState.driver.driverStatus);
            if (mobileState.driver.driverStatus.equals("Available")) {
                statusSwitchBtn.setVisibility(View.VISIBLE);
                backToBookingBtn.setVisibility(View.GONE);
                if (mobileState.TenantFlagDownConfig) {
                    buttonFlagDown.setVisibility(View.VISIBLE);
                }
            } else if (mobileState.driver.driverStatus.equals("Offline")) {
                removeDurationinDriverShiftBar();
                statusSwitchBtn.setVisibility(View.VISIBLE);
                backToBookingBtn.setVisibility(View.GONE);
                buttonFlagDown.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    private void refreshMobileState() {
        try {
            // Call the API to sync the App
            ApplicationClass.getApi(MobileStateApi.class).getMobileState("Bearer " + ApplicationClass.getInstance().getAccessToken()).enqueue(new Callback<MobileState>() {
                @Override
                public void onResponse(Call<MobileState> call, Response<MobileState> response) {
                    try {
                        // Retrofit gives a null body for non-2xx responses, so failed HTTP
                        // responses fall into the retry branch below. A successful response with a
                        // body replaces both the local and the shared state.
                        if (response.isSuccessful() && response.body() != null) {
                            mobileState = response.body();
                            ApplicationClass.mobileState = mobileState;
                            SharedPrefUtils.setStringPref(getContext(), "currentDriverId", mobileState.driver.id);
                            // An Available driver with no shift is rewritten as Offline, both
                            // locally and in preferences, before the view is updated.
                            if (mobileState.currentShift == null && mobileState.driver.driverStatus.equals("Available")) { // Without a current shift the driver is treated as offline
                                mobileState.driver.driverStatus = "Offline";
                                SharedPrefUtils.setStringPref(getContext(), "currentDriverStatus", "Offline");
                                ApplicationClass.mobileState = mobileState;
                            }
                            setupMobileStateView();
                        } else if (response.body() == null) {
                            requestMobileStateAgain(); // try again
                            if (getActivity() != null) {
                                NotificationUtils.showCustomToast(getActivity().getApplicationContext(), getActivity(), "Error, please check your internet or restart the app.");
                            }
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                    // The wheel is dismissed after both branches and after a handled exception.
                    loadingAlert.dismiss();
                }

                @Override
                public void onFailure(Call<MobileState> call, Throwable t) {
                    try {
                        // Network failures retry in 30 seconds, just like an empty body does.
                        requestMobileStateAgain();
                        loadingAlert.dismiss();
                        if (getActivity() != null) {
                            NotificationUtils.showCustomToast(getActivity().getApplicationContext(), getActivity(), "Error, please check your internet or restart the app.");
                        }
                        if (t != null) {
                            String msg = t.getMessage();
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            });
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void requestMobileStateAgain() {
        // A fragment that has left its activity (onDestroy has run) tries no more.
        if (!isAdded()) {
            return;
        }
        // The handler and the runnable are each created only once. This keeps the same runnable as
        // the one that onDestroy's removeCallbacks removes.
        if (mobileStateHandler == null) {
            mobileStateHandler = new Handler();
        }
        if (mobileStateRunnable == null) {
            mobileStateRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshMobileState();
                }
            };
        }
        // The retry fires after 30000 ms, which is 30 seconds. Each failed attempt schedules one
        // more, so retries continue until a response with a body arrives, or onDestroy removes the
        // callback and the fragment leaves its activity.
        mobileStateHandler.postDelayed(mobileStateRunnable, 30000);
    }

    /**
     * The snackbar is attached to the host's home layout. setDuration overrides the LENGTH_LONG
     * passed to make, so the snackbar stays on screen until it is dismissed.
     */
    public void showSnackBar(String message) {
        try {
            snackbar = TSnackbar.make(getActivity().findViewById(R.id.home_realtive_layout), message, TSnackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackBarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.OrangeWarningColor));
            snackbar.setDuration(TSnackbar.LENGTH_INDEFINITE);
            snackbar.show();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Redraws the view of the most recently created fragment. This requires instance to be set and
     * its mobileState to be loaded.
     */
    public static void refreshUI() {
        instance.setupMobileStateView();
    }

    /**
     * The action opens the system date and time settings so the driver can turn automatic time
     * back on. onDestroy dismisses this snackbar through hideTimeSnackbar.
     */
    public void timeSettingSnackBar() {
        try {
            timeSnackbar = TSnackbar.make(getActivity().findViewById(R.id.home_realtive_layout), "Set Date/Time Zone to Automatic", TSnackbar.LENGTH_LONG);
            View snackBarView = timeSnackbar.getView();
            TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackBarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.Red_WhitishColor));
            timeSnackbar.setActionTextColor(Color.WHITE);
            timeSnackbar.setAction("SETTINGS", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
                }
            });
            timeSnackbar.show();
        } catch (Exception e) {
            handleException(e);
        }
    }

    public void hideTimeSnackbar() {
        try {
            // The snackbar exists only if onCreateView found that automatic time was off.
            if (timeSnackbar != null) {
                timeSnackbar.dismiss();
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
