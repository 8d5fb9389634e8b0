/*
 * Runs the map tab of HomeActivity against the backend from TestSupport. Where a test needs set
 * answers, that backend is stopped and a MockWebServer is started on the same port. openMap grants
 * location permission, builds the screen and waits for the status text; chooseStatus drives the
 * status switch through its DialogPlus list. Each status change is checked in the view, in shared
 * preferences and on the server through state. The last two tests create LocationUpdatesService,
 * feed fixes into the shadow LocationManager and poll the mock server for the upload the service
 * posts on the main looper.
 */
package com.fenrolix.cab9.driversapp.map;

import android.app.Application;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.TestSupport;
import com.fenrolix.cab9.driversapp.activities.AddAddressFlagDownActivity;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.api.DriverApi;
import com.fenrolix.cab9.driversapp.api.MobileStateApi;
import com.fenrolix.cab9.driversapp.constants.ClassConstants;
import com.fenrolix.cab9.driversapp.fragments.LocationFragment;
import com.fenrolix.cab9.driversapp.models.MobileState;
import com.fenrolix.cab9.driversapp.services.LocationJobScheduler;
import com.fenrolix.cab9.driversapp.services.LocationUpdatesService;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab: driver status (mobile state, Go Online, On Break, Offline) and the car following location fixes. */
public class MapScreenTest extends TestSupport {

    /**
     * The alert text for a failed status change when the server gives no message of its own, as
     * both a refused break and a 500 with an empty message show.
     */
    private static final String GENERIC_ERROR = "Error occured while changing the status please try again";

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;
    private ServiceController<LocationUpdatesService> service;
    private MockWebServer server;

    @After
    public void release() throws Exception {
        if (service != null) service.destroy(); // stops its upload timer
        // The mock server holds the settings' port, so it is shut down before the next test's
        // backend starts there.
        if (server != null) server.shutdown();
    }

    @Test
    public void mobileStateLoadsAndGoOnlineOpensAShift() throws Exception {
        signIn();
        // Signed in but never online, so the screen opens as Offline with no shift clock and no
        // flag-down button.
        openMap("Offline");
        assertEquals(View.GONE, view(R.id.duration_value).getVisibility());
        assertEquals(View.GONE, view(R.id.button_flag_down).getVisibility());
        // Without the flag-down button, the my-location button stays low on the map, clear of the status switch.
        int offlineTop = view(R.id.custom_location_button).getTop();
        assertTrue(offlineTop > view(R.id.location_status_bar).getBottom());

        assertEquals(1, chooseStatus(0)); // Offline offers only Go Online
        // Going online opens a shift on the server, and the clock appears once the answer is
        // applied.
        waitUntil("shift clock", () -> view(R.id.duration_value).getVisibility() == View.VISIBLE);
        assertEquals("Available", text(R.id.driver_shift_value));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // the shift clock reads the same in any zone
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        String clock = text(R.id.duration_value);
        // The default zone is put back before asserting, so a failing match cannot leave the Tokyo
        // zone set for later tests.
        TimeZone.setDefault(zone);
        // An elapsed time under ten minutes is expected; a duration formatted as a time of day in
        // Tokyo, at UTC+9, would read 09:00:01 rather than 00:00:01.
        assertTrue(clock, clock.matches("00:0\\d:\\d\\d"));
        assertEquals(View.VISIBLE, view(R.id.button_flag_down).getVisibility()); // the demo tenant allows flag-downs
        shadowOf(getMainLooper()).idle();
        // After the flag-down button appears, the my-location button keeps its offline position
        // and still ends above that button.
        assertEquals(offlineTop, view(R.id.custom_location_button).getTop());
        assertTrue(view(R.id.custom_location_button).getBottom() < view(R.id.button_flag_down).getTop());
        // Read fresh from the server, so the status and shift start are checked as stored there
        // rather than as the app cached them.
        MobileState server = state();
        assertEquals("Available", server.driver.driverStatus);
        assertEquals(server.currentShift.ShiftStart, ApplicationClass.mobileState.currentShift.ShiftStart);
        assertEquals("Available", SharedPrefUtils.getStringPref(app, "currentDriverStatus"));

        // getNextStartedService pops one intent per call, so the loop drains all of them and
        // records whether any targeted LocationUpdatesService.
        boolean started = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            started |= LocationUpdatesService.class.getName().equals(i.getComponent().getClassName());
        assertTrue("location service started", started);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(LocationJobScheduler.class.getName(), job.getService().getClassName());

        // No fix on the map yet: the flag-down button refuses.
        view(R.id.button_flag_down).performClick();
        assertEquals("Error on fetching you location, Please lode again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void onBreakResumeAndOffline() throws Exception {
        signIn();
        // Online through the API before the screen opens, so the screen loads an open shift as
        // Available.
        ApplicationClass.getApi(DriverApi.class).goOnline(bearer()).execute();
        openMap("Available");
        assertEquals(View.VISIBLE, view(R.id.duration_value).getVisibility()); // the open shift's clock

        assertEquals(2, chooseStatus(0)); // On Break, Offline
        // The status text reads On Break, while the server and shared preferences hold OnBreak.
        waitUntil("on break", () -> "On Break".equals(text(R.id.driver_shift_value)));
        assertEquals("OnBreak", state().driver.driverStatus);
        assertEquals("OnBreak", SharedPrefUtils.getStringPref(app, "currentDriverStatus"));
        assertEquals(View.GONE, view(R.id.button_flag_down).getVisibility());

        assertEquals(1, chooseStatus(0)); // Resume Shift
        waitUntil("resumed", () -> "Available".equals(text(R.id.driver_shift_value)));
        assertEquals("Available", state().driver.driverStatus);

        chooseStatus(1); // Offline
        waitUntil("offline", () -> "Offline".equals(text(R.id.driver_shift_value)));
        assertEquals(View.GONE, view(R.id.duration_value).getVisibility());
        assertEquals(View.GONE, view(R.id.button_flag_down).getVisibility());
        // Going offline clears the shift both in the app's mobile state and on the server.
        assertNull(ApplicationClass.mobileState.currentShift);
        assertNull(state().currentShift);
        assertEquals("Offline", SharedPrefUtils.getStringPref(app, "currentDriverStatus"));
    }

    @Test
    public void refusedStatusChangesShowAnAlertAndKeepTheStatus() throws Exception {
        signIn();
        ApplicationClass.getApi(DriverApi.class).goOnline(bearer()).execute();
        openMap("Available");
        ApplicationClass.getApi(DriverApi.class).goOffline(bearer()).execute(); // the office closes the shift meanwhile

        chooseStatus(0); // On Break: the server refuses, off shift
        waitUntil("break refused", () -> GENERIC_ERROR.equals(alert()));
        assertEquals("Available", text(R.id.driver_shift_value));

        chooseStatus(1); // Offline
        waitUntil("offline", () -> "Offline".equals(text(R.id.driver_shift_value)));

        // From here a MockWebServer on the same port answers the next two requests in queue order:
        // first a 400 that carries a message, then a 500 whose message is empty.
        backend.stop();
        server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"Message\":\"Your vehicle failed its inspection.\"}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"Message\":\"\"}"));
        server.start(port());
        // Offline offers only Go Online, so row 0 is chosen both times.
        chooseStatus(0); // Go Online: the server's message is shown
        waitUntil("online refused", () -> "Your vehicle failed its inspection.".equals(alert()));
        chooseStatus(0); // an empty message gives the generic text
        waitUntil("generic error", () -> GENERIC_ERROR.equals(alert()));
        assertEquals("Offline", text(R.id.driver_shift_value));
        assertEquals(View.GONE, view(R.id.duration_value).getVisibility());
    }

    @Test
    public void aFailedMobileStateIsRetriedAndAvailableWithoutAShiftCountsAsOffline() throws Exception {
        signIn();
        ApplicationClass.mobileState.driver.driverStatus = "Available"; // the server says available, yet no shift is open
        // The edited state is serialized once and served as the body of every later mobile-state
        // answer.
        String availableWithoutShift = new Gson().toJson(ApplicationClass.mobileState);
        backend.stop();
        int[] calls = {0};
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Requests for anything else get an empty 200, so only mobile-state calls are
                // counted.
                if (!request.getPath().toLowerCase().contains("mobilestate")) return new MockResponse();
                // The first mobile-state call fails with a 500, and each later one returns the
                // edited state.
                return ++calls[0] == 1 ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(availableWithoutShift);
            }
        });
        server.start(port());
        // Built directly rather than through openMap, because the first status load is expected to
        // fail and no status text would appear.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("error toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Error, please check your internet or restart the app.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals("", text(R.id.driver_shift_value));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30)); // the retry
        // Once the looper's clock has moved 30 s and the scheduled retry has run, a status of
        // Available with no shift must show as Offline.
        waitUntil("retried state", () -> "Offline".equals(text(R.id.driver_shift_value)));
        // Exactly two mobile-state calls: the failed one and a single retry.
        assertEquals(2, calls[0]);
        assertEquals("Offline", SharedPrefUtils.getStringPref(app, "currentDriverStatus"));
        assertEquals(View.GONE, view(R.id.duration_value).getVisibility());
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void platformFixIsUploadedBroadcastAndMovesTheCar() throws Exception {
        signIn();
        ApplicationClass.getApi(DriverApi.class).goOnline(bearer()).execute();
        // Binding creates the service on a device; here it is created and handed to the binding.
        service = Robolectric.buildService(LocationUpdatesService.class).create();
        // Any bindService call for this component then receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.get().onBind(new Intent(app, LocationUpdatesService.class)));
        LocationFragment fragment = openMap("Available");
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.locationFragMapContainer)).getMapAsync(m -> map[0] = m);

        // From here the server only records what reaches it.
        backend.stop();
        server = new MockWebServer();
        // Every request gets an empty 200 and stays queued for takeRequest below.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        server.start(port());

        view(R.id.custom_location_button).performClick(); // binds the service, which asks for updates
        shadowOf(getMainLooper()).idle();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The second fix comes 60 s after the first and 0.015 degrees further east; at latitude
        // 51.5 a degree of longitude is about 69 km, so the car moves about 1 km.
        Location first = fix(51.5154, -0.1755, 1), second = fix(51.5154, -0.1605, 61); // a minute and 1 km east
        shadowOf(manager).simulateLocation(first);
        waitUntil("car on the map", () -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals(new LatLng(51.5154, -0.1755), map[0].getMarkers().get(0).getPosition());
        assertEquals("51.5154", SharedPrefUtils.getStringPref(app, "latitude"));

        RecordedRequest upload = null;
        // Polls for up to 25 s of real time, idling the looper each round and skipping requests to
        // other paths until the location upload arrives.
        for (long end = System.currentTimeMillis() + 25000; upload == null && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle(); // the service's 10 s timer posts its upload here
            RecordedRequest r = server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (r != null && r.getPath().equals("/api/location")) upload = r;
        }
        assertNotNull("location uploaded", upload);
        // The upload carries the signed-in token, and its body holds the driver id and the
        // coordinates of the first fix.
        assertEquals(bearer(), upload.getHeader("Authorization"));
        JsonObject sent = new JsonParser().parse(upload.getBody().readUtf8()).getAsJsonObject();
        assertEquals("d-1", sent.get("DriverId").getAsString());
        assertEquals(51.5154, sent.get("Latitude").getAsDouble(), 1e-9);
        assertEquals(-0.1755, sent.get("Longitude").getAsDouble(), 1e-9);

        shadowOf(manager).simulateLocation(second);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the marker glides there in 2 s
        Marker car = map[0].getMarkers().get(0);
        // The second fix moves the same marker rather than adding one.
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(-0.1605, car.getPosition().longitude, 1e-6);
        // The car turns to face its direction of travel, here close to due east, as
        // Location.bearingTo from the first fix to the second gives it.
        assertEquals(first.bearingTo(second), car.getRotation(), 0.01);

        // The flag-down button starts from where the car is.
        view(R.id.button_flag_down).performClick();
        Intent flagDown = shadowOf(home).getNextStartedActivity();
        assertEquals(AddAddressFlagDownActivity.class.getName(), flagDown.getComponent().getClassName());
        // The intent carries the geocoded name of the car's latest position, the second fix, as
        // StreetGeocoder formats it to four decimals.
        assertEquals("Street at 51.5154,-0.1605", flagDown.getStringExtra("CURRENT_LOCATION"));
        assertEquals(51.5154, flagDown.getDoubleExtra("CURRENT_LATITUDE", 0), 1e-9);
        assertEquals(-0.1605, flagDown.getDoubleExtra("CURRENT_LONGITUDE", 0), 1e-9);
    }

    @Test
    public void uploadsUseTheTokenStoredAfterTheServiceStarted() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(LocationUpdatesService.class).create();
        shadowOf(getMainLooper()).idle(); // the location client connects and the service asks for updates
        // Both preferences are written after the service was created; the upload must still use
        // this token.
        SharedPrefUtils.setStringPref(app, "currentDriverStatus", "Available");
        SharedPrefUtils.setStringPref(app, "currentAccessToken", ApplicationClass.Token); // as signing in stores it
        backend.stop();
        server = new MockWebServer();
        // A single queued empty 200; the first request to arrive is taken as the upload, whatever
        // its path.
        server.enqueue(new MockResponse());
        server.start(port());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(51.5154, -0.1755, 1));
        RecordedRequest upload = null;
        for (long end = System.currentTimeMillis() + 25000; upload == null && System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idle(); // the service's 10 s timer posts its upload here
            upload = server.takeRequest(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull("location uploaded", upload);
        assertEquals(bearer(), upload.getHeader("Authorization"));
    }

    /** A geocoder that names the street of any position. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.UK);
            // Locale.UK keeps the dot as the decimal mark, so a longitude of -0.1605 prints as
            // -0.1605 whatever the default locale is.
            a.setAddressLine(0, String.format(Locale.UK, "Street at %.4f,%.4f", lat, lng));
            return Collections.singletonList(a);
        }
    }

    /** Opens the home screen (map tab) with location permission and waits until the mobile state shows the status. */
    private LocationFragment openMap(String status) throws Exception {
        // Both location permissions are granted before the activity is built, so the screen starts
        // with them in place.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("status " + status, () -> status.equals(text(R.id.driver_shift_value)));
        return (LocationFragment) home.getSupportFragmentManager().findFragmentByTag(ClassConstants.LocationFrag_TAG);
    }

    /** Taps the status switch, then the given row of the status list; returns how many rows it offered. */
    private int chooseStatus(int row) {
        view(R.id.status_switch).performClick();
        // Runs posted work so the DialogPlus list is attached before it is searched.
        shadowOf(getMainLooper()).idle();
        // The list is searched for in the activity's own window, which is where the DialogPlus
        // view is found.
        ListView list = lastList(home.getWindow().getDecorView());
        int rows = list.getCount();
        list.performItemClick(null, row, row);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets the dialog close
        return rows;
    }

    private static ListView lastList(View v) {
        // The search is depth first and a later match replaces an earlier one, so the list found
        // last in the tree is returned.
        ListView found = v.getId() == com.orhanobut.dialogplus.R.id.dialogplus_list ? (ListView) v : null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = lastList(((ViewGroup) v).getChildAt(i));
                if (l != null) found = l;
            }
        return found;
    }

    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(R.id.awesome_message);
        // Null while no dialog has a message view or the dialog is hidden, so waitUntil keeps
        // polling until the alert is on screen.
        return message == null || !d.isShowing() ? null : message.getText().toString();
    }

    private MobileState state() throws Exception {
        return ApplicationClass.getApi(MobileStateApi.class).getMobileState(bearer()).execute().body();
    }

    private static String bearer() {
        return "Bearer " + ApplicationClass.Token;
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * A GPS fix with 5 m accuracy, timestamped now plus the given seconds and with an
     * elapsed-realtime value of those seconds; second 61 gives 61,000,000,000 ns, which is 60 s
     * after second 1.
     */
    private static Location fix(double lat, double lng, long second) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis() + second * 1000);
        l.setElapsedRealtimeNanos(second * 1000000000L);
        return l;
    }
}
