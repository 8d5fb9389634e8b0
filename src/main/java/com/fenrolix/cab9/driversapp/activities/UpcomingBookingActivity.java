/*
 * Shows one booking assigned to the logged-in driver, with its stops and route on a map, and lets
 * the driver move it through its statuses with one button. onCreate reads the booking id from the
 * intent, and initBooking fetches the booking and checks that it still belongs to this driver
 * before setupBooking builds the screen. setupBooking also starts a timer that refetches the
 * booking, and local broadcasts about booking changes, unallocation, shift closure and driver
 * position feed the same refresh and marker code. Confirming the button sends the next status,
 * either to the general status endpoint or, for bookings opened from a flag-down screen, to a
 * flag-down endpoint. Completion leads through a passenger rating, a cash entry for flag-downs and
 * an expense prompt back to the home screen. The static booking, binding and flags, and the global
 * mobile state in ApplicationClass, are shared by all these paths; camera moves wait for the map
 * to load.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidadvance.topsnackbar.TSnackbar;
import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.BR;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.adapters.ProfileDialogAdapter;
import com.fenrolix.cab9.driversapp.api.BookingApi;
import com.fenrolix.cab9.driversapp.api.FlagDownApi;
import com.fenrolix.cab9.driversapp.common.NumberTextWatcher;
import com.fenrolix.cab9.driversapp.databinding.ActivityUpcomingBookingBinding;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeRatingDialog;
import com.fenrolix.cab9.driversapp.libs.AwesomeDialog.AwesomeSuccessDialog;
import com.fenrolix.cab9.driversapp.libs.interfaces.Closure;
import com.fenrolix.cab9.driversapp.libs.interfaces.RatingClosure;
import com.fenrolix.cab9.driversapp.models.AddressViewModel;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.BookingStop;
import com.fenrolix.cab9.driversapp.models.Client;
import com.fenrolix.cab9.driversapp.models.Driver;
import com.fenrolix.cab9.driversapp.models.LeadPassenger;
import com.fenrolix.cab9.driversapp.models.MobileState;
import com.fenrolix.cab9.driversapp.models.Vehicle;
import com.fenrolix.cab9.driversapp.models.VehicleType;
import com.fenrolix.cab9.driversapp.utils.GpsStatusDetector;
import com.fenrolix.cab9.driversapp.utils.LatLngInterpolator;
import com.fenrolix.cab9.driversapp.utils.MarkerAnimation;
import com.fenrolix.cab9.driversapp.utils.NotificationUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.fenrolix.cab9.driversapp.utils.receivers.GPSStateReceiver;
import com.fenrolix.cab9.driversapp.utils.receivers.NetworkStateReceiver;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;
import com.google.maps.android.PolyUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.tatarka.bindingcollectionadapter2.ItemBinding;

import retrofit2.Call;
import retrofit2.Response;

import static com.fenrolix.cab9.driversapp.ApplicationClass.handleException;

/**
 * The map interfaces drive the setup order (onMapReady registers for onMapLoaded, which draws the
 * booking), and the GPS detector and the two receiver interfaces drive the red banner bars at the
 * top of the scroll view.
 */
public class UpcomingBookingActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback,
        GpsStatusDetector.GpsStatusDetectorCallBack, NetworkStateReceiver.ShowTopSnackbarInterface, GPSStateReceiver.ShowGPSSnackbarInterface {

    /**
     * Static flag that onCreate sets to false and onMapLoaded sets to true; moveCamera and onStart
     * read it, so a camera move or receiver registration waits for the map.
     */
    public static Boolean isMapLoaded;
    /**
     * Created with the activity on the main thread, so the refresh runnable and its network calls
     * are started from the UI thread; onStop and onSupportNavigateUp remove the pending refresh.
     */
    final Handler refreshHandler = new Handler();
    /**
     * Static current booking, replaced wholesale by every successful fetch or status change and
     * set to null by clearMemory; the receiver and updateBooking check it for null before use.
     */
    public static Booking booking;
    /**
     * True while the screen is started or resumed and false after onPause; initBooking and
     * updateBooking show their network failure alerts only while it is true.
     */
    public static Boolean isActive = false;
    /**
     * Static data-binding object created in setupBooking; responses that arrive later push the new
     * booking and stop list into it.
     */
    private static ActivityUpcomingBookingBinding binding = null;
    public static TextView acbadgeView;
    /**
     * Static count shown on the chat badge: each setAcBadgeCount adds one and showChatActivity
     * resets it to 0, and being static it carries across instances of this screen.
     */
    private static Integer acUpcomingBadgeCount = 0;
    Button swipeBtn;
    Context context;
    BookingApi bApi;
    AwesomeSuccessDialog dialog;
    AwesomeSuccessDialog acDialog;
    TextView topBookingProgressText;
    KProgressHUD pDialog;
    /**
     * Screen height in pixels minus the action bar height and 170 pixels, set by setupBooking;
     * setupMap turns it into the bottom padding used while the booking is Allocated.
     */
    int mapHeight = 0;
    /**
     * Static reference used by showMsgToast, set in onCreate and cleared in clearMemory.
     */
    static Context instance;
    TextView address_title;
    /**
     * Last location passed to updateMarker; the bearing from it to the next location sets the car
     * marker rotation.
     */
    Location dLocation;
    /**
     * Car marker for the driver, created on the first location and then moved and rotated in
     * place.
     */
    Marker dMarker = null;
    /**
     * Periodic refresh made by setupBookingUpdatesTimer; it stays null until the booking has been
     * set up, which is how onStart knows whether a refresh exists to restart.
     */
    Runnable runTimer = null;
    NetworkStateReceiver mNetworkReceiver;
    GPSStateReceiver mGPSStateReceiver;
    TSnackbar snackbar;
    TSnackbar gpsSnackbar;
    private AwesomeSuccessDialog mExpensesDialog;
    private GpsStatusDetector mGpsStatusDetector;
    /**
     * Same object as ApplicationClass.mobileState, captured in onCreate; driver id, status and
     * current booking are read and written through it.
     */
    private MobileState mMobileState;
    /**
     * Route line and stop markers currently on the map; setUpMarkersAndPolyLine removes both
     * before drawing new ones, so repeated refreshes do not stack overlays.
     */
    private Polyline polyLine = null;
    private ArrayList<Marker> markers = new ArrayList<>();
    private GoogleMap googleMap;
    /**
     * Value of the SCREEN extra, or empty; when it contains FLAGDOWN, status changes, the
     * post-rating flow and navigation home take their flag-down branches.
     */
    private String fromScreen = "";

    /**
     * Fare for a flag-down booking: set from the completed booking's actual cost, shown in the
     * cash dialog and replaced by the amount the driver confirms there.
     */
    private Double flagDownActualCost = 0.0;
    /**
     * Latest driver coordinates written by updateMarker; for an as-directed flag-down these are
     * geocoded into the drop-off when the journey is ended. They stay 0.0 until a location
     * arrives.
     */
    private Double flagDownDropLatitudeAsDir = 0.0;
    private Double flagDownDropLongitudeAsDir = 0.0;
    private String dropSummaryAsDir = "";
    private String dropPlaceIdAsDir = "";
    private List<Address> addressesAsDirDrop;
    private Button ackButton;

    /**
     * Adds one to the static count and shows it on the badge, raising the badge above its
     * siblings; if the badge view has not been found, the exception goes to handleException
     * instead of reaching the caller.
     */
    public static void setAcBadgeCount() {
        try {
            acUpcomingBadgeCount = acUpcomingBadgeCount + 1;
            acbadgeView.setText(String.valueOf(acUpcomingBadgeCount));
            acbadgeView.bringToFront();
            acbadgeView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Static entry point for showing a toast on this screen from elsewhere; it passes the
     * application context and the last instance, which is null once the screen has been destroyed.
     */
    public static void showMsgToast(String msgText) {
        try {
            NotificationUtils.showMsgToast(ApplicationClass.mContext, instance, msgText);
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Draws or moves the driver's car. Without a map nothing happens. The rotation starts as the
     * fix's own bearing and, once a previous fix exists, becomes the bearing from that fix to this
     * one; e.g. a move due east gives 90 degrees. The first fix creates a flat marker, which lies
     * on the map and turns with it, rotated by the fix's bearing. Later fixes rotate the marker
     * and animate it along a spherical interpolation instead of jumping. Every fix with a map also
     * records the coordinates used as the as-directed flag-down drop-off.
     */
    public void updateMarker(@NonNull Location location) {
        try {
            float rot = -1;
            if (googleMap != null) {
                rot = location.getBearing();

                if (dLocation != null) {
                    rot = dLocation.bearingTo(location);
                }

                dLocation = location;
                if (dLocation != null) {
                    if (dMarker == null) {
                        dMarker = googleMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_new))
                                .position(new LatLng(location.getLatitude(), location.getLongitude())).flat(true).rotation(location.getBearing()));
                        this.flagDownDropLatitudeAsDir = location.getLatitude();
                        this.flagDownDropLongitudeAsDir = location.getLongitude();
                    } else {
                        dMarker.setRotation(rot);
                        MarkerAnimation.animateMarker(dMarker, new LatLng(location.getLatitude(), location.getLongitude()), new LatLngInterpolator.Spherical());
                        this.flagDownDropLatitudeAsDir = location.getLatitude();
                        this.flagDownDropLongitudeAsDir = location.getLongitude();
                    }
                }
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Opens a maps URL whose daddr is the next stop's coordinates, e.g. daddr=51.5,-0.12;
     * ACTION_VIEW lets any app that handles the URL show directions. If there is no next stop, the
     * exception goes to handleException.
     */
    public void openGoogleDirections(View view) {
        try {
            BookingStop nextStop = booking.getNextStop();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=" + nextStop.latitude + "," + nextStop.longitude));
            startActivity(intent);
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * The progress wheel shown here stays up until onMapLoaded, or until the first booking request
     * fails or answers an error status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // isMapLoaded is static and may still be true from an earlier instance; resetting it
            // first keeps onStart from registering the local receiver before this instance's map
            // has loaded.
            isMapLoaded = false;
            instance = this;
            super.onCreate(savedInstanceState);
            mGpsStatusDetector = new GpsStatusDetector(this);
            // The wheel is not cancellable by the user, so it blocks the screen until code
            // dismisses it.
            pDialog = SweetAlertUtils.showProgressWheel(this, false);
            pDialog.show();

            this.bApi = ApplicationClass.getApi(BookingApi.class);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                getSupportActionBar().setCustomView(R.layout.actionbar);

            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            acbadgeView = ((TextView) findViewById(R.id.badge_textView));


            // Without global mobile state there is no driver to check the booking against; the
            // alert relaunches the app's launch activity and ends the process so the driver logs
            // in again.
            if (ApplicationClass.mobileState != null) {
                mMobileState = ApplicationClass.mobileState;
            } else {
                SweetAlertUtils.showAlert(this, "Session Expired", "Please press confirm to login again", "Confirm", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                    @Override
                    public void exec() {
                        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mStartActivity);
                        System.exit(1);
                    }
                });
            }

            // The booking id extra is required; without it the screen closes at once. SCREEN is
            // optional and only decides the flag-down branches.
            if (getIntent().getStringExtra("BookingId") != null) {
                if (getIntent().getStringExtra("SCREEN") != null) {
                    this.fromScreen = getIntent().getStringExtra("SCREEN");
                }
                initBooking(getIntent().getStringExtra("BookingId"));
            } else {
                finish();
            }

        } catch (Exception ex) {
            handleException(ex);
        }

    }

    /**
     * Sends the driver's acknowledgment of the booking. A null or empty id sends nothing. A
     * successful status shows an alert that hides the button on OK; an error status or a network
     * failure shows the error alert and leaves the button visible.
     */
    public void acknowledgeBooking(String booking_id) {
        if (booking_id == null || booking_id.equals("")) {
            return;
        }

        Map<String, String> mapQuery = new HashMap<>();

        mapQuery.put("bookingId", booking_id);

        bApi.driverAcknowledgment("Bearer " + ApplicationClass.Token, mapQuery).enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    showAcknowledgedAlert();
                } else {
                    showErrorAlert();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showErrorAlert();
            }
        });
    }

    /**
     * The acknowledge button is hidden only when the driver presses OK on the alert, not as soon
     * as the server answers.
     */
    public void showAcknowledgedAlert() {
        Closure closureActionSucc = new Closure() {
            @Override
            public void exec() {
                ackButton.setVisibility(View.GONE);
            }
        };
        SweetAlertUtils.showAlert(UpcomingBookingActivity.this, "Success", "You have Acknowledged the job.", "OK", SweetAlertUtils.LightSwitch.SUCCESS, closureActionSucc);
    }

    /**
     * Shared error alert for acknowledgment failures and for flag-down endings that were never
     * sent; it has no action on OK.
     */
    public void showErrorAlert() {
        SweetAlertUtils.showAlert(UpcomingBookingActivity.this, "Error Occurred", "Some error has occurred. Please contact control.", "OK", SweetAlertUtils.LightSwitch.FAIL, null);
    }

    /**
     * Scrolls to the journey details title. getY is relative to the view's parent, so the offset
     * lands on the title when that parent is the scroll view's content.
     */
    public void showInfo(View v) {
        ScrollView s = (ScrollView) findViewById(R.id.upcoming_booking_scroll);
        View location = findViewById(R.id.journey_details_title);
        s.smoothScrollTo(0, (int) location.getY());
    }

    /**
     * First load of the booking. A response without a body (an error status) is handled as a
     * failed request. Only a booking assigned to this driver goes on to setupBooking, which
     * inflates the layout; until then the screen has no content view.
     */
    public void initBooking(String mBookingID) {
        try {
            if (mBookingID == null || mBookingID.equals("")) {
                return;
            }
            Map<String, String> mapQuery = new HashMap<>();

            mapQuery.put("bookingId", mBookingID);

            bApi.getBookingDetails("Bearer " + ApplicationClass.Token, mapQuery).enqueue(new retrofit2.Callback<Booking>() {
                @Override
                public void onResponse(Call<Booking> call, Response<Booking> response) {
                    try {
                        // A null body, including one from an error status, is passed to onFailure
                        // with a null throwable, which shows the alert while active and dismisses
                        // the wheel.
                        if ((response.body() == null)) {
                            onFailure(call, null);
                            return;
                        }

                        if ((response != null) && (response.body() != null)) {
                            // The response is copied through the Booking constructor into the
                            // shared static booking before the owner check.
                            booking = new Booking(response.body());

                            // Booking without a driver, or assigned to another driver, is no longer ours
                            if (booking.driverId == null || !booking.driverId.equals(ApplicationClass.mobileState.driver.id)) {
                                // Losing the booking resets the global state to no current booking
                                // and the driver to Available, then returns home; the content view
                                // is never built in this case.
                                ApplicationClass.mobileState.currentBooking = null;
                                ApplicationClass.mobileState.driver.driverStatus = "Available";
                                NotificationUtils.showCustomToast(getApplicationContext(), UpcomingBookingActivity.this, "Booking Unallocated");
                                onSupportNavigateUp();
                            } else {
                                setupBooking();
                            }
                        }
                    } catch (Exception ex) {
                        handleException(ex);
                    }
                }

                @Override
                public void onFailure(Call<Booking> call, Throwable t) {
                    String msg = "";
                    if (t != null) {
                        msg = t.getMessage();
                    }
                    if (isActive) {
                        SweetAlertUtils.showAlert(UpcomingBookingActivity.this, "API Error Occured", "Please check your internet and restart the app", "OK", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                            @Override
                            public void exec() {
                            }
                        });
                    }

                    // The wheel shown in onCreate is only dismissed otherwise in onMapLoaded,
                    // which a failed load never reaches, so it is dismissed here.
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * getMapAsync leads to onMapReady. The Target sets the map area's background when a bitmap
     * arrives, and keeping it in the view's tag holds a strong reference to it for as long as the
     * view lives.
     */
    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.upcoming_map);
        mapFragment.getMapAsync(this);

        final RelativeLayout r = (RelativeLayout) findViewById(R.id.map_view);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                r.setBackground(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        r.setTag(target);
    }

    /**
     * Menu for contacting the passenger: row 0 opens the dialer and row 1 the messaging app, both
     * with the passenger notification phone; any row click dismisses the dialog.
     */
    public void showPassengerDialog(View v) {
        ProfileDialogAdapter adapter = new ProfileDialogAdapter(this);
        ListHolder holder = new ListHolder();

        DialogPlus mProfileDialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setCancelable(true)
                .setAdapter(adapter)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {
                    }
                })
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        switch (position) {
                            case 0:
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.fromParts("tel", booking.passengerNotificationPhone, null));
                                startActivity(intent);
                                break;
                            case 1:
                                intent = new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.fromParts("sms",
                                                booking.passengerNotificationPhone, null));
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .create();
        mProfileDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Stops the refresh and the local receiver first, so no booking update or broadcast runs
        // against this screen after it hands over to home.
        refreshHandler.removeCallbacks(runTimer);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        // The wheel is shown only while startActivity runs and is dismissed right after it.
        pDialog.show();
        Intent homepageIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // Chooses the home tab from where the booking was opened, e.g. a SCREEN value containing
        // FLAGDOWN opens the location tab and anything else the upcoming tab.
        homepageIntent.putExtra("TabId", (this.fromScreen.contains("FLAGDOWN") ? R.id.tab_location : R.id.tab_upcoming));
        // With CLEAR_TOP, an existing home screen in the task is brought forward and the
        // activities above it, this one included, are closed.
        homepageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homepageIntent);
        if (pDialog != null) {
            pDialog.dismiss();
        }
        return true;
    }

    /**
     * New network and GPS receivers are registered with the system on every resume and get this
     * screen as the banner callback; onPause unregisters both, so the two methods must stay
     * paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            isActive = true;

            mNetworkReceiver = new NetworkStateReceiver();
            mGPSStateReceiver = new GPSStateReceiver();
            IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            IntentFilter gpsFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(mNetworkReceiver, networkFilter);
            registerReceiver(mGPSStateReceiver, gpsFilter);
            mNetworkReceiver.registerReceiver(this);
            mGPSStateReceiver.registerReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        onSupportNavigateUp();
    }

    /**
     * Hides a pending confirmation so it cannot be confirmed after the screen returns, dismisses
     * the wheel, unregisters the receivers from onResume, and marks the screen inactive so later
     * failures raise no alerts.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (this.acDialog != null) {
                acDialog.hide();
                acDialog = null;
            }
            if (pDialog != null) {
                pDialog.dismiss();
            }

            unregisterReceiver(mNetworkReceiver);
            unregisterReceiver(mGPSStateReceiver);
            isActive = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static instance and booking and the view, dialog and API references once
        // the screen is gone, so statics do not keep a destroyed activity alive.
        clearMemory();
        mGpsStatusDetector = null;
    }

    private void clearMemory() {
        instance = null;
        polyLine = null;
        markers = null;

        booking = null;
        googleMap = null;
        swipeBtn = null;
        bApi = null;

        snackbar = null;
        gpsSnackbar = null;

        mNetworkReceiver = null;
        mGPSStateReceiver = null;

        acDialog = null;

        pDialog = null;
        dMarker = null;

        runTimer = null;
        address_title = null;
        topBookingProgressText = null;
        dLocation = null;

        context = null;
        mGpsStatusDetector = null;
        mExpensesDialog = null;
    }

    /**
     * The refresh timer and the local receiver stop here. Unregistering the local receiver is
     * harmless if onMapLoaded never registered it. onStart restarts both.
     */
    @Override
    protected void onStop() {
        refreshHandler.removeCallbacks(runTimer);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    /**
     * Coming back (from chat, directions or the dialer) restarts what onStop stopped: the refresh
     * timer once setupBooking has made it, refreshing at once, and the local receiver once
     * onMapLoaded has registered it.
     */
    @Override
    protected void onStart() {
        // Set before super.onStart so the refresh posted below, and any failure alert it raises,
        // already sees the screen as active.
        isActive = true;
        super.onStart();
        if (runTimer != null) {
            refreshHandler.removeCallbacks(runTimer);
            // Removing before posting leaves one pending run, and posting without delay refreshes
            // the booking as soon as the screen is visible again.
            refreshHandler.post(runTimer);
        }
        if (isMapLoaded) {
            registerBookingReceiver();
        }
    }

    /** Registers the local receiver for booking, shift and location broadcasts. */
    private void registerBookingReceiver() {
        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction("BOOKING_CHANGED");
        locationFilter.addAction("BOOKING_UNALLOCATED");
        locationFilter.addAction("SHIFT_CLOSED_ALERT");

        // Action the driver location broadcasts use; the receiver reads the Location from their
        // extra.
        locationFilter.addAction("com.fenrolix.cab9.driversapp.broadcast");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, locationFilter);
    }

    private void setupBooking() {
        try {
            // Setting the bound layout replaces the empty screen from onCreate; from here on the
            // views below exist, so nothing before this may look them up.
            binding = DataBindingUtil.setContentView(this, R.layout.activity_upcoming_booking);

            RelativeLayout r = (RelativeLayout) findViewById(R.id.map_view);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;

            // Map area height in pixels, e.g. a 1920 display and a 112 action bar give 1920 - 112
            // - 170 = 1638.
            this.mapHeight = height - findViewById(R.id.action_bar).getHeight() - 170;
            r.getLayoutParams().height = this.mapHeight;
            binding.setBooking(booking);
            AddressViewModel addressModel = new AddressViewModel();
            // The stop list is copied into an observable list bound item by item to the address
            // row layout.
            addressModel.items = new ObservableArrayList<BookingStop>();
            addressModel.items.addAll(booking.bookingStops);
            addressModel.itemBinding = ItemBinding.of(BR.stop, R.layout.address_item);
            binding.setAddressModel(addressModel);
            address_title = (TextView) findViewById(R.id.fragment_map_status);
            findViewById(R.id.booking_info).setVisibility(View.VISIBLE);
            findViewById(R.id.chat_layout).setVisibility(View.VISIBLE);
            // The acknowledge button asks for confirmation first; only Confirm sends the
            // acknowledgment, and Close does nothing.
            this.ackButton = (Button) findViewById(R.id.btn_acknowledge);
            this.ackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = SweetAlertUtils.getActionableAlerts(UpcomingBookingActivity.this, "Please Confirm", "On clicking this button, you are acknowledging the job.",
                            "Confirm", "Close", SweetAlertUtils.LightSwitch.WARN,
                            new Closure() {
                                @Override
                                public void exec() {
                                    acknowledgeBooking(booking.id);
                                }
                            },
                            new Closure() {
                                @Override
                                public void exec() {
                                }
                            }
                    );
                    dialog.show();
                }
            });
            // A missing acknowledgment flag or one already true hides the button; only an explicit
            // false shows it.
            if (booking.getDriverAck() == null) {
                this.ackButton.setVisibility(View.GONE);
            } else {
                if (booking.getDriverAck()) {
                    this.ackButton.setVisibility(View.GONE);
                } else {
                    this.ackButton.setVisibility(View.VISIBLE);
                }
            }
            topBookingProgressText = (TextView) findViewById(R.id.upcomingbooking_progress_text);
            ((Button) findViewById(R.id.btn_chat_tb)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.messagesicon, 0, 0, 0);
            ((Button) findViewById(R.id.btn_chat_tb)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.messagesicon, 0, 0, 0);
            // Before the journey starts the disabled passenger profile is shown and a cash fare
            // sits in the lower card; after it starts the active profile is shown and a cash fare
            // moves to the top card. Non-cash bookings show neither fare card.
            if (booking.bookingStatus.equals("Allocated")) {
                findViewById(R.id.passenger_profile_disabled).setVisibility(View.VISIBLE);
                if (booking.paymentMethod.equalsIgnoreCase("CASH")) {
                    findViewById(R.id.fare_card).setVisibility(View.VISIBLE);
                    findViewById(R.id.fare_card_top).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.fare_card).setVisibility(View.GONE);
                    findViewById(R.id.fare_card_top).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.passenger_profile).setVisibility(View.VISIBLE);
                if (booking.paymentMethod.equalsIgnoreCase("CASH")) {
                    findViewById(R.id.fare_card).setVisibility(View.GONE);
                    findViewById(R.id.fare_card_top).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.fare_card).setVisibility(View.GONE);
                    findViewById(R.id.fare_card_top).setVisibility(View.GONE);
                }
            }

            initMap();
            setupSwipeButton();

            // getHeaderText is empty only for Allocated, so the header stays hidden until the
            // journey has begun.
            if (getHeaderText().isEmpty()) {
                topBookingProgressText.setVisibility(View.GONE);
            } else {
                topBookingProgressText.setVisibility(View.VISIBLE);
                topBookingProgressText.setText(getHeaderText());
            }

            // Started last, after the screen is built, because each refresh writes into the
            // binding and views made above.
            setupBookingUpdatesTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the booking 5 seconds after setup and then every 30 seconds, the runnable
     * re-posting itself after each refresh. Only the runnable held in runTimer can be removed by
     * onStop or onSupportNavigateUp.
     */
    public void setupBookingUpdatesTimer() {
        try {
            runTimer = new Runnable() {
                @Override
                public void run() {
                    updateBooking();
                    refreshHandler.postDelayed(this, 30000);
                }
            };
            refreshHandler.postDelayed(runTimer, 5000);
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Button text for the current status. In progress, an as-directed booking or one whose next
     * stop equals the number of stops ends the journey; e.g. with 3 stops, NextStop 3 gives END
     * JOURNEY and NextStop 2 gives NEXT STOP. Unknown statuses give an empty text.
     */
    public String getSwipeText() {
        switch (booking.bookingStatus) {
            case "Allocated":
                return "CLICK TO START";
            case "OnRoute":
                return "CLICK WHEN ARRIVED";
            case "Arrived":
                return "CLICK TO START";
            case "InProgress":
                if (booking.AsDirected) {
                    return "END JOURNEY";
                }
                if (booking.NextStop == booking.bookingStops.size()) {
                    return "END JOURNEY";
                }
                return "NEXT STOP";
            default:
                return "";
        }
    }

    /**
     * Header above the map; Allocated gives an empty text, which hides the header, and every
     * status not named, Completed included, reads as in progress.
     */
    public String getHeaderText() {
        switch (booking.bookingStatus) {
            case "Allocated":
                return "";
            case "OnRoute":
                return "EnRoute To Passenger";
            case "Arrived":
                return "Awaiting POB";
            default:
                return "Journey In Progress";
        }
    }

    /**
     * Status name sent to the server when the button is confirmed. It uses the same end-of-journey
     * test as getSwipeText, so the label and the action agree; e.g. InProgress with NextStop 2 of
     * 3 stops sends nextstop.
     */
    public String getNextStatus() {
        switch (booking.bookingStatus) {
            case "Allocated":
                return "onroute";
            case "OnRoute":
                return "arrived";
            case "Arrived":
                return "inprogress";
            case "InProgress":
                if (booking.AsDirected) {
                    return "cleared";
                }
                if (booking.NextStop == booking.bookingStops.size()) {
                    return "cleared";
                }
                return "nextstop";
            default:
                return "";
        }
    }

    /**
     * Message in the confirmation dialog, using the same end test as the button text; a status
     * outside the four listed gives null.
     */
    public String getConfirmationText() {
        switch (booking.bookingStatus) {
            case "Allocated":
                return "This booking will be marked EnRoute.";
            case "OnRoute":
                return "This booking will be marked Arrived and passenger will recieve notification.";
            case "Arrived":
                return "Please ensure that the passenger is in the car.";
            case "InProgress":
                if (booking.AsDirected)
                    return "This will complete the journey.";
                if (booking.NextStop == booking.bookingStops.size()) {
                    return "This will complete the journey.";
                }
                return "You will be taken to the next Stop.";
            default:
                return null;
        }
    }

    /**
     * Sets the main action button. While Allocated it asks the server, with the last known
     * position, whether the driver may start: CanStart true enables a bright CLICK TO START, while
     * false, a missing body, a failed call or no position at all disables it as TOO EARLY TO START
     * with a dimmer shimmer. The receiver calls this again on each location broadcast while
     * Allocated, so the check repeats with every fix. Later statuses need no check.
     */
    public void setupSwipeButton() {
        try {
            swipeBtn = (Button) findViewById(R.id.swipe_button);
            final ShimmerFrameLayout container = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
            if (booking.bookingStatus.equals("Allocated")) {
                final Location location = ApplicationClass.location;
                if (location != null) {
                    bApi.canDriverStart("Bearer " + ApplicationClass.Token, booking.getId(), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())).enqueue(new retrofit2.Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            try {
                                if (response.body() != null) {
                                    // A body without CanStart throws here and goes to
                                    // handleException, leaving the button as it was.
                                    Boolean startFlag = response.body().get("CanStart").getAsBoolean();
                                    if (startFlag) {
                                        swipeBtn.setText("CLICK TO START");
                                        swipeBtn.setEnabled(true);
                                        container.setBaseAlpha(0.85f);
                                        container.setIntensity(0.30f);
                                    } else {
                                        swipeBtn.setText("TOO EARLY TO START");
                                        swipeBtn.setEnabled(false);
                                        container.setBaseAlpha(0.55f);
                                        container.setIntensity(0.10f);
                                    }

                                    container.startShimmerAnimation();
                                    container.setVisibility(View.VISIBLE);
                                } else {
                                    swipeBtn.setText("TOO EARLY TO START");
                                    swipeBtn.setEnabled(false);
                                    container.setBaseAlpha(0.55f);
                                    container.setIntensity(0.10f);

                                    container.startShimmerAnimation();
                                    container.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {
                                handleException(ex);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            swipeBtn.setText("TOO EARLY TO START");
                            swipeBtn.setEnabled(false);
                            container.setBaseAlpha(0.55f);
                            container.setIntensity(0.10f);

                            container.startShimmerAnimation();
                            container.setVisibility(View.VISIBLE);

                            String msg = "";
                            if (t != null) {
                                msg = t.getMessage();
                            }
                            SweetAlertUtils.showAlert(UpcomingBookingActivity.this, "API Error Occured", "Please check your internet and restart the app", "OK", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                                @Override
                                public void exec() {
                                }
                            });
                        }
                    });
                } else {

                    swipeBtn.setText("TOO EARLY TO START");
                    swipeBtn.setEnabled(false);
                    container.setBaseAlpha(0.55f);
                    container.setIntensity(0.10f);

                    container.startShimmerAnimation();
                    container.setVisibility(View.VISIBLE);
                }
            } else {
                // Any status after Allocated colours the button red for END JOURNEY and green for
                // every other text.
                String swipeButtonText = getSwipeText();

                if (swipeButtonText.equals("END JOURNEY"))
                    swipeBtn.setBackground(ContextCompat.getDrawable(UpcomingBookingActivity.this, R.drawable.rounded_btn_red));
                else
                    swipeBtn.setBackground(ContextCompat.getDrawable(UpcomingBookingActivity.this, R.drawable.rounded_btn_green));

                swipeBtn.setText(swipeButtonText);
                // A button disabled as too early while Allocated is usable again once the status
                // has moved on.
                swipeBtn.setEnabled(true);
                container.setBaseAlpha(0.85f);
                container.setIntensity(0.30f);
                container.startShimmerAnimation();
                container.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Refetches the booking through a filtered query, e.g. id abc gives the filter Id eq
     * guid'abc', expanding the related objects the screen shows. If the booking has been cleared,
     * the intent's id is used. An empty list throws on get(0) and the catch passes it to
     * handleException, so nothing changes.
     */
    public void updateBooking() {
        try {
            Map<String, String> options = new HashMap<String, String>();

            if (booking != null) {
                options.put("$filter", "Id eq guid'" + booking.id + "'");
            } else {
                options.put("$filter", "Id eq guid'" + getIntent().getStringExtra("BookingId") + "'");
            }
            options.put("$expand", "VehicleType,LeadPassenger,Client,BookingStops,Driver,FlightInfo,Vehicle/Type,Currency");

            bApi.getBooking("Bearer " + ApplicationClass.Token, options).enqueue(new retrofit2.Callback<List<Booking>>() {
                @Override
                public void onResponse(Call<List<Booking>> call, Response<List<Booking>> response) {
                    try {
                        if ((response != null) && (response.body() != null) && (response.body().get(0) != null)) {
                            booking = new Booking(response.body().get(0));

                            // Booking without a driver, or assigned to another driver, is no longer ours
                            if (booking.driverId == null || !booking.driverId.equals(mMobileState.driver.id)) {
                                mMobileState.currentBooking = null;
                                mMobileState.driver.driverStatus = "Available";
                                NotificationUtils.showCustomToast(getApplicationContext(), UpcomingBookingActivity.this, "Booking Unallocated");
                                onSupportNavigateUp();
                            } else {
                                // A booking still ours is rebound with a fresh stop list, then the
                                // map overlays, camera and button are rebuilt from it.
                                binding.setBooking(booking);
                                AddressViewModel addressModel = new AddressViewModel();
                                addressModel.items.addAll(booking.bookingStops);
                                addressModel.itemBinding = ItemBinding.of(BR.stop, R.layout.address_item);
                                binding.setAddressModel(addressModel);

                                setupMap();
                                setupSwipeButton();
                            }
                        }
                    } catch (Exception ex) {
                        handleException(ex);
                    }
                }

                @Override
                public void onFailure(Call<List<Booking>> call, Throwable t) {
                    String msg = "";
                    if (t != null) {
                        msg = t.getMessage();
                    }
                    if (isActive) {
                        SweetAlertUtils.showAlert(UpcomingBookingActivity.this, "API Error Occured", "Please check your internet and restart the app", "OK", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                            @Override
                            public void exec() {
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Handler for the main button. An Offline driver gets a warning and nothing is sent. Otherwise
     * a confirmation dialog opens and all work happens in its Confirm action; Cancel does nothing.
     */
    public void handleClick(View v) {
        try {
            if (mMobileState.driver.driverStatus.equals("Offline")) {
                SweetAlertUtils.showAlert(this, "Not on Shift", "You cannot update this booking as you are not on shift.Please start a shift and try again.", "Close", SweetAlertUtils.LightSwitch.WARN, new Closure() {
                    @Override
                    public void exec() {
                    }
                });
                return;
            }

            this.acDialog = SweetAlertUtils.getActionableAlerts(this, "Are you sure?", getConfirmationText(),
                    "Confirm", "Cancel", SweetAlertUtils.LightSwitch.WARN,
                    new Closure() {
                        @Override
                        public void exec() {
                            try {
                                // The wheel covers the request; the response and failure callbacks
                                // and the flag-down catch below dismiss it.
                                pDialog.show();
                                Integer bookingStopId = null;
                                String mNextStatus = getNextStatus();

                                // On starting the journey the pre-start card and overlay are
                                // hidden and the status area shown at once, before the server
                                // answers, with the fare cards set as in setupMap.
                                if (booking.bookingStatus.equals("Allocated")) {
                                    findViewById(R.id.card).setVisibility(View.GONE);

                                    if (booking.paymentMethod.equalsIgnoreCase("CASH")) {
                                        findViewById(R.id.fare_card).setVisibility(View.GONE);
                                        findViewById(R.id.fare_card_top).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.fare_card).setVisibility(View.GONE);
                                        findViewById(R.id.fare_card_top).setVisibility(View.GONE);
                                    }
                                    findViewById(R.id.transient_layer).setVisibility(View.GONE);
                                    findViewById(R.id.map_status_area).setVisibility(View.VISIBLE);
                                }

                                // Only a move to the next stop sends a stop number, one past the
                                // current next stop; e.g. NextStop 2 sends 3. Other moves send
                                // null.
                                if (mNextStatus.equals("nextstop")) {
                                    bookingStopId = booking.NextStop + 1;
                                }

                                // An empty SCREEN or one without FLAGDOWN goes to the general
                                // status endpoint. A flag-down booking goes to
                                // changeStateFlagDownBooking, which sends the whole booking and
                                // neither the next status nor the stop number.
                                if (!fromScreen.equals("")) {
                                    if (fromScreen.contains("FLAGDOWN")) {
                                        try {
                                            if (booking.AsDirected) {
                                                // Drop-off becomes the driver's current position
                                                Geocoder geocoder = new Geocoder(UpcomingBookingActivity.this, Locale.getDefault());

                                                // Geocodes the driver's latest fix, asking for at
                                                // most one result. If no fix has reached
                                                // updateMarker yet, the coordinates are still 0.0,
                                                // 0.0. An empty result throws on get(0); the catch
                                                // below dismisses the wheel and shows an error, and
                                                // no request is sent.
                                                addressesAsDirDrop = geocoder.getFromLocation(flagDownDropLatitudeAsDir, flagDownDropLongitudeAsDir, 1);

                                                String addressEnd = addressesAsDirDrop.get(0).getAddressLine(0);
                                                dropSummaryAsDir = addressEnd;
                                                String city = addressesAsDirDrop.get(0).getLocality();
                                                String state = addressesAsDirDrop.get(0).getAdminArea();
                                                String country = addressesAsDirDrop.get(0).getCountryName();
                                                String postalCode = addressesAsDirDrop.get(0).getPostalCode();
                                                String knownName = addressesAsDirDrop.get(0).getFeatureName();

                                                // The geocoded position and address become the stop
                                                // at index 1, so the booking needs at least two
                                                // stops; with fewer, get(1) throws and the catch
                                                // below shows the error.
                                                booking.bookingStops.get(1).setLatitude(addressesAsDirDrop.get(0).getLatitude());
                                                booking.bookingStops.get(1).setLongitude(addressesAsDirDrop.get(0).getLongitude());
                                                booking.bookingStops.get(1).setStopSummary(dropSummaryAsDir);

                                                String bookingID = booking.id;
                                                String localID = booking.localId;
                                                String bookingStatus = booking.bookingStatus;
                                                String bookingDateTime = booking.bookedDateTime;
                                                // The drop-off gets a new random id, then a fixed
                                                // location type, type and title.
                                                String bookingStopID = UUID.randomUUID().toString();
                                                booking.bookingStops.get(1).setId(bookingStopID);
                                                booking.bookingStops.get(1).setLocationType("TRAINSTATION");
                                                booking.bookingStops.get(1).setType("DropOff");
                                                booking.bookingStops.get(1).setTitle("Drop Off");

                                                // The request body is rebuilt from fresh stop,
                                                // client, vehicle type, lead passenger, driver and
                                                // vehicle objects, copying only the listed fields.
                                                // Each stop and the booking are stamped with the
                                                // driver's tenant id. If the client, vehicle type or
                                                // lead passenger is missing, this throws and the
                                                // branch ends with an error and without a request.
                                                List<BookingStop> bookingStopList = new ArrayList<BookingStop>();

                                                booking.setId(bookingID);
                                                booking.setTenantId(mMobileState.driver.tenantId);
                                                booking.setLocalId(booking.localId);
                                                booking.setBookingStatus(booking.bookingStatus);
                                                booking.setBookedDateTime(booking.bookedDateTime);

                                                // Each stop is copied field by field into a new
                                                // object, tagged with this booking's id and the
                                                // driver's tenant id; fields not listed are left out
                                                // of the request.
                                                for (int i = 0; i < booking.bookingStops.size(); i++) {
                                                    BookingStop bookingStop = new BookingStop();
                                                    bookingStop.setId(booking.bookingStops.get(i).id);
                                                    bookingStop.setAddress1(booking.bookingStops.get(i).address1);
                                                    bookingStop.setAddress2(booking.bookingStops.get(i).address2);
                                                    bookingStop.setArea(booking.bookingStops.get(i).area);
                                                    bookingStop.setBookingId(booking.id);
                                                    bookingStop.setCountry(booking.bookingStops.get(i).country);
                                                    bookingStop.setCounty(booking.bookingStops.get(i).county);
                                                    bookingStop.setLatitude(booking.bookingStops.get(i).latitude);
                                                    bookingStop.setLongitude(booking.bookingStops.get(i).longitude);
                                                    bookingStop.setLocationType(booking.bookingStops.get(i).locationType);
                                                    bookingStop.setNote(booking.bookingStops.get(i).note);
                                                    bookingStop.setPostcode(booking.bookingStops.get(i).postcode);
                                                    bookingStop.setStopOrder(booking.bookingStops.get(i).stopOrder);
                                                    bookingStop.setStopSummary(booking.bookingStops.get(i).stopSummary);
                                                    bookingStop.setTownCity(booking.bookingStops.get(i).townCity);
                                                    bookingStop.setType(booking.bookingStops.get(i).type);
                                                    bookingStop.setWaitTime(booking.bookingStops.get(i).waitTime);
                                                    bookingStop.setTenantId(mMobileState.driver.tenantId);

                                                    bookingStopList.add(bookingStop);
                                                }

                                                booking.setBookingStops(bookingStopList);
                                                // The client is reduced to its id, name and account
                                                // number, and its id and name are also set on the
                                                // booking.
                                                booking.setClientId(booking.client.id);
                                                Client client = new Client();
                                                client.setId(booking.client.id);
                                                client.setName(booking.client.name);
                                                client.setAccountNo(booking.client.accountNo);

                                                booking.setClient(client);
                                                booking.setClientName(booking.client.name);
                                                // The vehicle type is reduced to its id and name
                                                // with a fixed colour, and its id and name are also
                                                // set on the booking.
                                                booking.setVehicleTypeId(booking.getVehicleType().id);
                                                //Vehicle Type (Serialized inside a Booking)
                                                VehicleType vehType = new VehicleType();
                                                vehType.setId(booking.vehicleType.id);
                                                vehType.setName(booking.vehicleType.name);
                                                vehType.setColour("#AA25D3");
                                                booking.setVehicleType(vehType);
                                                booking.setVehicleTypeName(booking.getVehicleType().name);
                                                booking.setPax(booking.pax);
                                                // The baggage count is sent as 0, whatever the
                                                // booking held.
                                                booking.setBax(0);
                                                booking.setAsDirected(booking.AsDirected);
                                                booking.setPassengerNotificationPhone(booking.passengerNotificationPhone);
                                                LeadPassenger leadPassenger = new LeadPassenger();
                                                leadPassenger.setId(booking.leadPassenger.id);
                                                leadPassenger.setFirstname(booking.leadPassenger.firstname);
                                                leadPassenger.setSurname(booking.leadPassenger.surname);
                                                leadPassenger.setMobile(booking.leadPassenger.mobile);
                                                booking.setLeadPassenger(leadPassenger);
                                                booking.setFlightInfoId(booking.flightInfoId);
                                                //FlightInfo (Serialized inside a Booking)
                                                booking.setFlightInfo(booking.flightInfo);
                                                booking.setDriverId(booking.driverId);
                                                //Driver (Serialized inside a Booking)
                                                Driver driver = new Driver();
                                                driver.setId(booking.driverId);
                                                driver.setCallsign(mMobileState.driver.callsign);
                                                driver.setFirstname(mMobileState.driver.firstname);
                                                driver.setSurname(mMobileState.driver.surname);
                                                booking.setDriver(driver);
                                                booking.setDriverAck(booking.getDriverAck());

                                                // The flag-down is driven in the driver's current vehicle.
                                                booking.setVehicleId(mMobileState.driver.currentVehicle.id);
                                                //Vehicle (Serialized inside a Booking)
                                                Vehicle vehicle = new Vehicle();
                                                vehicle.setId(mMobileState.driver.currentVehicle.id);
                                                // The vehicle carries only the current vehicle's id,
                                                // with an empty registration.
                                                vehicle.setRegistration("");
                                                booking.setVehicle(vehicle);
                                                booking.setPaymentMethod(booking.paymentMethod);
                                                booking.setImageUrl(booking.imageUrl);
                                                booking.setEncodedRoute(booking.encodedRoute);
                                                booking.setEstimatedDistance(booking.estimatedDistance);
                                                booking.setDriverNotes(booking.driverNotes);
                                                booking.setActualCost(booking.actualCost);
                                                booking.setDriverCommission(booking.totalCommission);
                                                booking.setNextStop(2);
                                                booking.setJobClearDateTime(booking.JobClearDateTime);
                                                booking.setManualCommission(booking.getManualCommission());
                                                booking.setJourneyCommission(booking.getJourneyCommission());
                                                booking.setInvoiceCost(booking.invoiceCost);
                                                // The coupon is sent as an empty string.
                                                booking.setCoupon("");
                                                booking.setFlagDown(booking.getFlagDown());
                                                booking.setLeadPassengerId(booking.leadPassenger.id);
                                                changeStateFlagDownBooking();
                                            } else {
                                                changeStateFlagDownBooking();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // No address for the drop-off, or a missing part of
                                            // the booking: nothing was sent, so say so.
                                            pDialog.dismiss();
                                            showErrorAlert();
                                        }
                                    } else {
                                        bApi.changeBookingStatus(mNextStatus, "Bearer " + ApplicationClass.Token, booking.getId(), bookingStopId).enqueue(new retrofit2.Callback<Booking>() {
                                            @Override
                                            public void onResponse(Call<Booking> call, Response<Booking> response) {
                                                try {
                                                    if (pDialog != null) {
                                                        pDialog.dismiss();
                                                    }
                                                    // Any response without a body, including an error
                                                    // status, is treated as the booking having been
                                                    // taken away: the global state is reset, the driver
                                                    // made Available, and the screen left.
                                                    if (response.body() == null) {
                                                        mMobileState.currentBooking = null;
                                                        mMobileState.driver.driverStatus = "Available";
                                                        NotificationUtils.showCustomToast(getApplicationContext(), UpcomingBookingActivity.this, "Booking Unallocated");
                                                        onSupportNavigateUp();
                                                        return;
                                                    }

                                                    booking = new Booking(response.body());

                                                    // Booking without a driver, or assigned to another driver, is no longer ours
                                                    if (booking.driverId == null || !booking.driverId.equals(mMobileState.driver.id)) {
                                                        mMobileState.currentBooking = null;
                                                        mMobileState.driver.driverStatus = "Available";
                                                        NotificationUtils.showCustomToast(getApplicationContext(), UpcomingBookingActivity.this, "Booking Unallocated");
                                                        onSupportNavigateUp();
                                                        return;
                                                    }

                                                    binding.setBooking(booking);
                                                    // A booking still ours marks the driver OnJob with
                                                    // this booking as the current one.
                                                    mMobileState.driver.currentBookingId = booking.id;
                                                    mMobileState.driver.driverStatus = "OnJob";
                                                    mMobileState.currentBooking = booking;

                                                    // Once past Allocated the header shows the new stage
                                                    // and the active passenger profile replaces the
                                                    // disabled one; Allocated reverses both.
                                                    if (!booking.bookingStatus.equals("Allocated")) {
                                                        topBookingProgressText.setVisibility(View.VISIBLE);
                                                        topBookingProgressText.setText(getHeaderText());

                                                        findViewById(R.id.passenger_profile).setVisibility(View.VISIBLE);
                                                        findViewById(R.id.passenger_profile_disabled).setVisibility(View.GONE);
                                                    } else {
                                                        topBookingProgressText.setVisibility(View.GONE);
                                                        findViewById(R.id.passenger_profile).setVisibility(View.GONE);
                                                        findViewById(R.id.passenger_profile_disabled).setVisibility(View.VISIBLE);
                                                    }

                                                    // Completion frees the driver and clears the current
                                                    // booking before the rating dialog opens; the rest
                                                    // of the ending flow runs from that dialog.
                                                    if (booking.bookingStatus.equals("Completed")) {
                                                        ApplicationClass.mobileState.driver.driverStatus = "Available";
                                                        ApplicationClass.mobileState.driver.currentBookingId = null;
                                                        ApplicationClass.mobileState.currentBooking = null;
                                                        openRatingDialog(booking.id, booking.JobClearDateTime);
                                                    } else {
                                                        String swipeButtonText = getSwipeText();

                                                        // Only END JOURNEY changes the colour here; other
                                                        // texts keep the green set by setupSwipeButton.
                                                        if (swipeButtonText.equals("END JOURNEY"))
                                                            swipeBtn.setBackground(ContextCompat.getDrawable(UpcomingBookingActivity.this, R.drawable.rounded_btn_red));

                                                        swipeBtn.setText(swipeButtonText);
                                                        // Reframes the map with 100 pixel padding on each
                                                        // side around the driver and the remaining stops.
                                                        moveCamera(100, 100, 100, 100, 0);
                                                    }
                                                } catch (Exception ex) {
                                                    handleException(ex);
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Booking> call, Throwable t) {
                                                if (pDialog != null) {
                                                    pDialog.dismiss();
                                                }

                                                String msg = "";
                                                if (t != null) {
                                                    msg = t.getMessage();
                                                }

                                                SweetAlertUtils.showAlert(UpcomingBookingActivity.this, "API Error Occured", "Please check your internet and restart the app", "OK", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                                                    @Override
                                                    public void exec() {
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    // Bookings opened with no SCREEN extra take the same general
                                    // status path and response handling as the non-flag-down
                                    // branch above.
                                    bApi.changeBookingStatus(mNextStatus, "Bearer " + ApplicationClass.Token, booking.getId(), bookingStopId).enqueue(new retrofit2.Callback<Booking>() {
                                        @Override
                                        public void onResponse(Call<Booking> call, Response<Booking> response) {
                                            try {
                                                if (pDialog != null) {
                                                    pDialog.dismiss();
                                                }
                                                if (response.body() == null) {
                                                    mMobileState.currentBooking = null;
                                                    mMobileState.driver.driverStatus = "Available";
                                                    NotificationUtils.showCustomToast(getApplicationContext(), UpcomingBookingActivity.this, "Booking Unallocated");
                                                    onSupportNavigateUp();
                                                    return;
                                                }

                                                booking = new Booking(response.body());

                                                // Booking without a driver, or assigned to another driver, is no longer ours
                                                if (booking.driverId == null || !booking.driverId.equals(mMobileState.driver.id)) {
                                                    mMobileState.currentBooking = null;
                                                    mMobileState.driver.driverStatus = "Available";
                                                    NotificationUtils.showCustomToast(getApplicationContext(), UpcomingBookingActivity.this, "Booking Unallocated");
                                                    onSupportNavigateUp();
                                                    return;
                                                }

                                                binding.setBooking(booking);
                                                mMobileState.driver.currentBookingId = booking.id;
                                                mMobileState.driver.driverStatus = "OnJob";
                                                mMobileState.currentBooking = booking;

                                                if (!booking.bookingStatus.equals("Allocated")) {
                                                    topBookingProgressText.setVisibility(View.VISIBLE);
                                                    topBookingProgressText.setText(getHeaderText());

                                                    findViewById(R.id.passenger_profile).setVisibility(View.VISIBLE);
                                                    findViewById(R.id.passenger_profile_disabled).setVisibility(View.GONE);
                                                } else {
                                                    topBookingProgressText.setVisibility(View.GONE);
                                                    findViewById(R.id.passenger_profile).setVisibility(View.GONE);
                                                    findViewById(R.id.passenger_profile_disabled).setVisibility(View.VISIBLE);
                                                }

                                                if (booking.bookingStatus.equals("Completed")) {
                                                    ApplicationClass.mobileState.driver.driverStatus = "Available";
                                                    ApplicationClass.mobileState.driver.currentBookingId = null;
                                                    ApplicationClass.mobileState.currentBooking = null;
                                                    openRatingDialog(booking.id, booking.JobClearDateTime);
                                                } else {
                                                    String swipeButtonText = getSwipeText();

                                                    if (swipeButtonText.equals("END JOURNEY"))
                                                        swipeBtn.setBackground(ContextCompat.getDrawable(UpcomingBookingActivity.this, R.drawable.rounded_btn_red));

                                                    swipeBtn.setText(swipeButtonText);
                                                    moveCamera(100, 100, 100, 100, 0);
                                                }
                                            } catch (Exception ex) {
                                                handleException(ex);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Booking> call, Throwable t) {
                                            if (pDialog != null) {
                                                pDialog.dismiss();
                                            }

                                            String msg = "";
                                            if (t != null) {
                                                msg = t.getMessage();
                                            }

                                            SweetAlertUtils.showAlert(UpcomingBookingActivity.this, "API Error Occured", "Please check your internet and restart the app", "OK", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                                                @Override
                                                public void exec() {
                                                }
                                            });
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                handleException(ex);
                            }
                        }
                    },
                    new Closure() {
                        @Override
                        public void exec() {
                        }
                    }
            );
            this.acDialog.show();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Sends the whole booking to the flag-down endpoint, authorized with the application's access
     * token rather than the token used by the other calls. Its response is handled like a general
     * status change, except that the response object itself becomes the booking without the copy
     * constructor, and completion saves the actual cost for the cash dialog.
     */
    private void changeStateFlagDownBooking() {
        try {
            FlagDownApi flagDownApi = ApplicationClass.getApi(FlagDownApi.class);

            flagDownApi.completeFlagDownBooking("bearer  " + ApplicationClass.getInstance().getAccessToken(), booking).enqueue(new retrofit2.Callback<Booking>() {
                @Override
                public void onResponse(Call<Booking> call, Response<Booking> response) {
                    try {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        if (response.body() == null) {
                            mMobileState.currentBooking = null;
                            mMobileState.driver.driverStatus = "Available";
                            NotificationUtils.showCustomToast(getApplicationContext(), UpcomingBookingActivity.this, "Booking Unallocated");
                            onSupportNavigateUp();
                            return;
                        }

                        booking = response.body();

                        // Booking without a driver, or assigned to another driver, is no longer ours
                        if (booking.driverId == null || !booking.driverId.equals(mMobileState.driver.id)) {
                            mMobileState.currentBooking = null;
                            mMobileState.driver.driverStatus = "Available";
                            NotificationUtils.showCustomToast(getApplicationContext(), UpcomingBookingActivity.this, "Booking Unallocated");
                            onSupportNavigateUp();
                            return;
                        }

                        binding.setBooking(booking);
                        mMobileState.driver.currentBookingId = booking.id;
                        mMobileState.driver.driverStatus = "OnJob";
                        mMobileState.currentBooking = booking;

                        if (!booking.bookingStatus.equals("Allocated")) {
                            topBookingProgressText.setVisibility(View.VISIBLE);
                            topBookingProgressText.setText(getHeaderText());

                            findViewById(R.id.passenger_profile).setVisibility(View.VISIBLE);
                            findViewById(R.id.passenger_profile_disabled).setVisibility(View.GONE);
                        } else {
                            topBookingProgressText.setVisibility(View.GONE);
                            findViewById(R.id.passenger_profile).setVisibility(View.GONE);
                            findViewById(R.id.passenger_profile_disabled).setVisibility(View.VISIBLE);
                        }

                        if (booking.bookingStatus.equals("Completed")) {
                            // This cost is what the cash dialog shows first; if it is 0.0 the
                            // driver must type an amount before OK is accepted.
                            flagDownActualCost = booking.actualCost;
                            ApplicationClass.mobileState.driver.driverStatus = "Available";
                            ApplicationClass.mobileState.driver.currentBookingId = null;
                            ApplicationClass.mobileState.currentBooking = null;
                            openRatingDialog(booking.id, booking.JobClearDateTime);
                        } else {
                            String swipeButtonText = getSwipeText();
                            if (swipeButtonText.equals("END JOURNEY"))
                                swipeBtn.setBackground(ContextCompat.getDrawable(UpcomingBookingActivity.this, R.drawable.rounded_btn_red));

                            swipeBtn.setText(swipeButtonText);
                            moveCamera(100, 100, 100, 100, 0);
                        }
                    } catch (Exception ex) {
                        handleException(ex);
                    }
                }

                @Override
                public void onFailure(Call<Booking> call, Throwable t) {
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }

                    SweetAlertUtils.showAlert(UpcomingBookingActivity.this, "API Error Occured", "Please check your internet and restart the app", "OK", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                        @Override
                        public void exec() {

                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the rounded rating. A successful status, an error status and a network failure all
     * lead on the same way: flag-down bookings to the cash dialog, others to the expense prompt,
     * so a failed rating never stops the ending flow.
     */
    private void ratePassenger(int rating, final String bookingID, final String jobClearedDateTime) {
        bApi.ratePassenger("Bearer " + ApplicationClass.Token, bookingID, String.valueOf(rating)).enqueue(new retrofit2.Callback<Booking>() {
            @Override
            public void onResponse(Call<Booking> call, Response<Booking> response) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    if (fromScreen.contains("FLAGDOWN")) {
                        openCollectCashDialog(bookingID, jobClearedDateTime);
                    } else {
                        openExpenseDialog(bookingID, jobClearedDateTime);
                    }
                } else {
                    try {
                        if (fromScreen.contains("FLAGDOWN")) {
                            openCollectCashDialog(bookingID, jobClearedDateTime);
                        } else {
                            openExpenseDialog(bookingID, jobClearedDateTime);
                        }
                    } catch (Exception ex) {
                        handleException(ex);
                        if (fromScreen.contains("FLAGDOWN")) {
                            openCollectCashDialog(bookingID, jobClearedDateTime);
                        } else {
                            openExpenseDialog(bookingID, jobClearedDateTime);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Booking> call, Throwable t) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                if (fromScreen.contains("FLAGDOWN")) {
                    openCollectCashDialog(bookingID, jobClearedDateTime);
                } else {
                    openExpenseDialog(bookingID, jobClearedDateTime);
                }
            }
        });
    }

    /**
     * Asks the driver for the cash taken on a flag-down, prefilled with the pound symbol and the
     * saved cost, e.g. £12.5. The dialog cannot be cancelled by Back or an outside touch; OK or
     * Close must be pressed. Close leaves for the location tab without sending an amount.
     */
    private void openCollectCashDialog(final String bookingID, final String jobClearedDateTime) {
        try {
            final Dialog dialog = new Dialog(UpcomingBookingActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.collect_flag_down_cash_doalog);

            TextView tvCollectCash = (TextView) dialog.findViewById(R.id.tv_collect_cash);
            TextView tvEnterMsg = (TextView) dialog.findViewById(R.id.tv_enter_msg);
            TextView tvNote = (TextView) dialog.findViewById(R.id.tv_note);
            final EditText editTextAmount = (EditText) dialog.findViewById(R.id.edit_text_cash_amount);
            final Button okButton = (Button) dialog.findViewById(R.id.button_ok);
            final Button closeButton = (Button) dialog.findViewById(R.id.button_close);

            editTextAmount.addTextChangedListener(new NumberTextWatcher(editTextAmount, "##"));
            editTextAmount.setText(getString(R.string.pound_symbol) + flagDownActualCost);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the first character, taken to be the currency symbol, before parsing;
                    // e.g. £12.5 becomes 12.5. An empty field or the symbol alone is no amount.
                    try {
                        flagDownActualCost = Double.valueOf(editTextAmount.getText().toString().substring(1));
                    } catch (Exception e) {
                        flagDownActualCost = 0.0;
                    }

                    // A zero or negative amount shows a toast and keeps the dialog open, so the
                    // driver can enter the amount; no update is sent.
                    if (flagDownActualCost == null || flagDownActualCost <= 0) {
                        Toast.makeText(UpcomingBookingActivity.this, "Enter a valid amount.", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // A valid amount goes to updateFlagDownBooking, which continues to the
                        // expense prompt.
                        updateFlagDownBooking(flagDownActualCost, bookingID, jobClearedDateTime);
                    }

                    dialog.dismiss();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLocationFragment();
                    dialog.dismiss();
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the confirmed cash amount for the booking. Only HTTP 200 continues to the expense
     * prompt; any other code only dismisses the wheel, and a network failure also shows an alert.
     */
    private void updateFlagDownBooking(Double flagDownActualCost, final String bookingID, final String jobClearedDateTime) {
        try {
            this.pDialog.show();
            FlagDownApi flagDownApi = ApplicationClass.getApi(FlagDownApi.class);
            flagDownApi.updateFlagDownBooking("bearer  " + ApplicationClass.getInstance().getAccessToken(), bookingID, flagDownActualCost).enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        if (response.code() == 200) {
                            openExpenseDialog(bookingID, jobClearedDateTime);
                        }
                    } catch (Exception ex) {
                        handleException(ex);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }

                    SweetAlertUtils.showAlert(UpcomingBookingActivity.this, "API Error Occured", "Please check your internet and restart the app", "OK", SweetAlertUtils.LightSwitch.FAIL, new Closure() {
                        @Override
                        public void exec() {
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Last step after a completed booking. Add Expense opens the history tab with the booking
     * preselected for an expense; Cancel returns to the location tab for flag-downs and to the
     * upcoming tab otherwise.
     */
    private void openExpenseDialog(final String bookingID, final String jobClearedDateTime) {

        this.mExpensesDialog = SweetAlertUtils.getActionableAlerts(this,
                "Add Expense",
                "Do you want to add expense ?",
                "Add Expense",
                "Cancel",
                SweetAlertUtils.LightSwitch.EXPENSE,
                new Closure() {
                    @Override
                    public void exec() {
                        try {
                            openExpensesScreen(bookingID, jobClearedDateTime);
                        } catch (Exception ex) {
                            handleException(ex);
                        }
                    }
                },
                new Closure() {
                    @Override
                    public void exec() {
                        if (fromScreen.contains("FLAGDOWN")) {
                            openLocationFragment();
                        } else {
                            openUpcomingFragment();
                        }
                    }
                });

        this.mExpensesDialog.show();
    }

    /**
     * Closes this screen and opens home on the upcoming tab; NEW_TASK is set because the intent is
     * built on the application context.
     */
    private void openUpcomingFragment() {
        try {
            Intent homePageIntent = new Intent(getApplicationContext(), HomeActivity.class);
            homePageIntent.putExtra("TabId", R.id.tab_upcoming);
            homePageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(homePageIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLocationFragment() {
        try {
            Intent homePageIntent = new Intent(getApplicationContext(), HomeActivity.class);
            homePageIntent.putExtra("TabId", R.id.tab_location);
            homePageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(homePageIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens home on the history tab and passes the booking id, the expense flag and the job clear
     * time as extras, closing this screen.
     */
    private void openExpensesScreen(String bookingID, String jobClearedDateTime) {
        try {
            Intent homePageIntent = new Intent(getApplicationContext(), HomeActivity.class);
            homePageIntent.putExtra("TabId", R.id.tab_history);
            homePageIntent.putExtra("BookingId", bookingID);
            homePageIntent.putExtra("isExpense", true);
            homePageIntent.putExtra("JobClearDateTime", jobClearedDateTime);
            homePageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            finish();
            startActivity(homePageIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only stores the map and registers for onMapLoaded; drawing waits for that callback.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            this.googleMap = googleMap;
            this.googleMap.setIndoorEnabled(false);
            this.googleMap.setOnMapLoadedCallback(this);
            this.googleMap.setIndoorEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the map overlays from the current booking. Old markers and the route are removed
     * first. Each stop with both coordinates gets a marker whose drawable is named from its stop
     * order, e.g. order 2 uses markericon2; getIdentifier returns 0 when no such drawable exists.
     * The car marker follows the last known position, and the route is decoded from the booking's
     * encoded polyline when present.
     */
    public void setUpMarkersAndPolyLine() {
        if (googleMap != null) {
            try {
                if (polyLine != null) {
                    polyLine.remove();
                }

                if (markers != null && markers.size() > 0) {
                    for (int i = 0; i < markers.size(); i++) {
                        markers.get(i).remove();
                    }
                    markers.clear();
                }

                // Iterates over a copy of the stops, so a change to the booking's list during
                // drawing does not affect this loop.
                ArrayList<BookingStop> stops = new ArrayList<>();

                stops.addAll(booking.bookingStops);
                for (int i = 0; i < stops.size(); i++) {
                    Double stopLat = stops.get(i).latitude;
                    Double stopLong = stops.get(i).longitude;

                    if (stopLat != null && stopLong != null) {
                        LatLng mLatLng = new LatLng(stopLat, stopLong);
                        int resId = UpcomingBookingActivity.this.getResources().getIdentifier("markericon" + stops.get(i).stopOrder, "drawable", getPackageName());
                        Bitmap icon = BitmapFactory.decodeResource(UpcomingBookingActivity.this.getResources(), resId);
                        markers.add(googleMap.addMarker(new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromBitmap(icon))));
                    }
                }

                Location currLoc = ApplicationClass.location;

                if (currLoc != null) {
                    updateMarker(currLoc);
                }

                if (booking.encodedRoute != null && !booking.encodedRoute.equals("")) {
                    PolylineOptions lineOptions = new PolylineOptions()
                            .width(10)
                            .color(ContextCompat.getColor(UpcomingBookingActivity.this, R.color.polyline))
                            .addAll(PolyUtil.decode(booking.encodedRoute));

                    polyLine = googleMap.addPolyline(lineOptions);
                }
            } catch (Exception ex) {
                handleException(ex);
            }
        }
    }

    /**
     * isMapLoaded gates moveCamera, so no camera move happens before this point. The local
     * receiver is registered here (and again by onStart once the map has loaded), so booking and
     * location broadcasts always find a usable map. onStop and onSupportNavigateUp unregister it.
     */
    @Override
    public void onMapLoaded() {
        try {
            isMapLoaded = true;
            // The booking receiver is registered only here and in onStart, both after the map has
            // loaded.
            registerBookingReceiver();

            setupMap();
            if (pDialog != null) {
                pDialog.dismiss();
            }
            try {
                // Once the map is shown, the GPS check runs; its result arrives through
                // onGpsSettingStatus or onGpsAlertCanceledByUser.
                mGpsStatusDetector.checkGpsStatus();
            } catch (Exception ex) {
                handleException(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the overlays and frames the camera for the status. While Allocated the bottom
     * padding reserves the card below the map: mapHeight divided by xdpi over 160, e.g. 1638 at
     * xdpi 320 gives 819. Later statuses hide the pre-start card and overlay, show the status area
     * and fare card, and use 100 pixel padding all round.
     */
    public void setupMap() {
        try {
            setUpMarkersAndPolyLine();

            if (booking.bookingStatus.equals("Allocated")) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                float dp = mapHeight / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
                moveCamera(100, 0, 100, Math.round(dp), 10);
            } else {
                findViewById(R.id.card).setVisibility(View.GONE);
                if (booking.paymentMethod.equalsIgnoreCase("CASH")) {
                    findViewById(R.id.fare_card).setVisibility(View.GONE);
                    findViewById(R.id.fare_card_top).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.fare_card).setVisibility(View.GONE);
                    findViewById(R.id.fare_card_top).setVisibility(View.GONE);
                }
                findViewById(R.id.transient_layer).setVisibility(View.GONE);
                findViewById(R.id.map_status_area).setVisibility(View.VISIBLE);
                this.moveCamera(100, 100, 100, 100, 0);
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Rating dialog for the passenger; Confirm shows the wheel and sends the stars rounded to a
     * whole number, e.g. 3.5 becomes 4.
     */
    private void openRatingDialog(final String bookingID, final String jobClearedDateTime) {
        try {

            AwesomeRatingDialog dg = new AwesomeRatingDialog(UpcomingBookingActivity.this)
                    .setNeutralButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                    .setColoredCircle(R.color.dialogInfoBackgroundColor)
                    .setNeutralButtonText("Confirm")
                    .setTitle("Rate Passenger")
                    .setNeutralButtonTextColor(android.R.color.white)
                    .setNeutralButtonClick(new RatingClosure() {
                        @Override
                        public void exec(float rating) {
                            pDialog.show();
                            ratePassenger(Math.round(rating), bookingID, jobClearedDateTime);
                        }
                    });
            dg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening chat counts as reading the messages, so the badge count goes back to 0 and the badge
     * is hidden.
     */
    public void showChatActivity(View v) {
        acUpcomingBadgeCount = 0;
        acbadgeView.setVisibility(View.INVISIBLE);
        CustomMediaMessagesActivity.open(this);
    }

    /**
     * Frames the camera around the relevant points once the map is loaded. After Allocated the
     * driver's position is included. Not as-directed: Allocated takes every stop; later, a next
     * stop past the stop count takes only the drop stop, otherwise stops whose order is at least
     * NextStop, e.g. orders 1, 2, 3 with NextStop 2 take 2 and 3. As-directed takes only the first
     * stop. Padding goes on the map itself; building bounds with no points throws and goes to
     * handleException.
     */
    public void moveCamera(int left, int top, int right, int bottom, int gravity) {
        try {
            if ((googleMap != null) && (isMapLoaded)) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                if (!booking.bookingStatus.equals("Allocated")) {
                    Location currLoc = ApplicationClass.location;
                    if (currLoc != null) {
                        builder.include(new LatLng(currLoc.getLatitude(), currLoc.getLongitude()));
                    }
                }

                if (!booking.AsDirected) {
                    ArrayList<BookingStop> stops = new ArrayList<>();
                    if (!booking.bookingStatus.equals("Allocated")) {
                        if (booking.NextStop > booking.bookingStops.size()) {
                            stops.add(booking.getDropStop());
                        } else {
                            for (int i = 0; i < booking.bookingStops.size(); i++) {
                                if (booking.bookingStops.get(i).stopOrder >= booking.NextStop) {
                                    stops.add(booking.bookingStops.get(i));
                                }
                            }
                        }
                    } else {
                        stops.addAll(booking.bookingStops);
                    }

                    for (int i = 0; i < stops.size(); i++) {
                        Double stopLat = stops.get(i).latitude;
                        Double stopLong = stops.get(i).longitude;

                        if (stopLat != null && stopLong != null) {
                            builder.include(new LatLng(stopLat, stopLong));
                        }
                    }

                } else {
                    Double stopLat = booking.bookingStops.get(0).latitude;
                    Double stopLong = booking.bookingStops.get(0).longitude;

                    if (stopLat != null && stopLong != null) {
                        builder.include(new LatLng(stopLat, stopLong));
                    }
                }

                googleMap.setPadding(left, top, right, bottom); // left, top, right, bottom
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);

                googleMap.moveCamera(cu);
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }


    /**
     * Local broadcasts for this screen: a change to this booking refetches it, a shift closure or
     * the unallocation of this booking returns home, and a location update moves the car and,
     * while Allocated, rechecks whether the driver may start.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String broadcast_key = "BOOKING_CHANGED";
                final String unallocated_key = "BOOKING_UNALLOCATED";
                final String closure_key = "SHIFT_CLOSED_ALERT";
                Bundle b = intent.getExtras();
                String broadcastData = intent.getAction();

                if (booking != null && broadcastData == broadcast_key && b.get("BOOKING_ID") != null && b.get("BOOKING_ID").equals(booking.id)) {
                    updateBooking();
                } else if (broadcastData == closure_key) {
                    onSupportNavigateUp();
                } else if (broadcastData == unallocated_key && b.get("BOOKING_ID") != null && b.get("BOOKING_ID").equals(booking.id)) {
                    onSupportNavigateUp();
                } else if (broadcastData == "com.fenrolix.cab9.driversapp.broadcast") {
                    // The location comes from an extra of the location broadcast; the check below
                    // re-runs the start check with the newest position.
                    Location loc = intent.getParcelableExtra("com.fenrolix.cab9.driversapp.location");
                    if (booking != null) {
                        if (booking.bookingStatus.equals("Allocated")) {
                            setupSwipeButton();
                        }
                    }
                    updateMarker(loc);
                }

            } catch (Exception ex) {
                handleException(ex);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the GPS detector, which handles the result of its own
        // settings request.
        this.mGpsStatusDetector.checkOnActivityResult(requestCode, resultCode);

    }

    /**
     * GPS on hides the GPS bar; GPS off shows it unless the driver is Offline, since an Offline
     * driver needs no location.
     */
    @Override
    public void onGpsSettingStatus(boolean enabled) {
        if (enabled) {
            hideGPSSnackBar();
        } else {
            if (!this.mMobileState.driver.driverStatus.equals("Offline")) {
                showGPSSnackBar("Please enable GPS");
            }
        }
    }

    @Override
    public void onGpsAlertCanceledByUser() {
        if (!this.mMobileState.driver.driverStatus.equals("Offline")) {
            showGPSSnackBar("GPS IS REQUIRED");
        }
    }

    /**
     * The LENGTH_LONG passed to make is replaced by LENGTH_INDEFINITE, so the bar stays until
     * hideSnackBar. Each call makes a new bar, and only the newest can be hidden.
     */
    @Override
    public void showSnackBar(String msg) {
        try {
            this.snackbar = TSnackbar.make(findViewById(R.id.upcoming_booking_scroll), msg, TSnackbar.LENGTH_LONG);
            this.snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.DarkRed));
            this.snackbar.setDuration(TSnackbar.LENGTH_INDEFINITE);
            this.snackbar.show();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    @Override
    public void hideSnackBar() {
        try {
            if (this.snackbar != null) {
                this.snackbar.dismiss();
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Red GPS bar that stays until hidden. Each call makes a new bar, and its ENABLE action runs
     * the GPS check again, which can lead back into onGpsSettingStatus.
     */
    @Override
    public void showGPSSnackBar(String msg) {
        try {
            this.gpsSnackbar = TSnackbar.make(findViewById(R.id.upcoming_booking_scroll), msg, TSnackbar.LENGTH_LONG);
            View sbView = this.gpsSnackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.Red_WhitishColor));
            this.gpsSnackbar.setDuration(TSnackbar.LENGTH_INDEFINITE);
            this.gpsSnackbar.setActionTextColor(Color.WHITE);
            this.gpsSnackbar.setAction("ENABLE", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mGpsStatusDetector.checkGpsStatus();
                }
            });
            this.gpsSnackbar.show();
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    @Override
    public void hideGPSSnackBar() {
        try {
            if (this.gpsSnackbar != null) {
                this.gpsSnackbar.dismiss();
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }
}
