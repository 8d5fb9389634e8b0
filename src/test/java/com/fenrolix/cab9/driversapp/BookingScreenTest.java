/*
 * Drives UpcomingBookingActivity under Robolectric against a local backend on port(). It covers
 * loading and drawing the route, acknowledging, the can-start checks, each status step to
 * completion, rating, expense and cash entry, and the cases where a booking is held back. The
 * static helpers find app dialogs by their title view, press their buttons, wait for started
 * activities, open the screen for a booking id, and restart the backend with edited seed data.
 * Tests share state through ApplicationClass: the token set by signIn, mobileState and the static
 * location, so the location is cleared after each test.
 */
package com.fenrolix.cab9.driversapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.activities.UpcomingBookingActivity;
import com.fenrolix.cab9.driversapp.api.BookingApi;
import com.fenrolix.cab9.driversapp.api.DriverApi;
import com.fenrolix.cab9.driversapp.api.FlagDownApi;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.FlagDownNewBooking;
import com.fenrolix.cab9.driversapp.network.RetrofitAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.maps.android.PolyUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The booking screen: load, acknowledge, can-start, the status steps to Completed, rating, expense and cash. */
public class BookingScreenTest extends TestSupport {

    @After
    public void forgetTheFix() {
        // The can-start check reads this static location. Clearing it stops one test's fix from
        // letting a later test start a booking.
        ApplicationClass.location = null;
    }

    /** The showing app dialog with this title, or null. */
    static Dialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, so when several dialogs share a title the latest one still
        // showing is returned. Dismissed dialogs are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Only dialogs carrying the app's title view can match; any other dialog yields null
            // and is passed over.
            TextView t = shown.get(i).isShowing() ? shown.get(i).findViewById(R.id.awesome_title) : null;
            if (t != null && title.equals(t.getText().toString())) return shown.get(i);
        }
        return null;
    }

    static Dialog waitDialog(String title) throws Exception {
        waitUntil("dialog " + title, () -> dialog(title) != null);
        // Looks the dialog up again after the wait, because the polling lambda can't hand it back.
        return dialog(title);
    }

    static void press(String title, int button) throws Exception {
        // Waiting for the dialog first means the click never lands before the dialog exists.
        waitDialog(title).findViewById(button).performClick();
    }

    static Intent waitStarted(Class<?> screen) throws Exception {
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes each intent it returns, so starts of other screens are skipped for good.
        Intent[] got = new Intent[1];
        waitUntil("start of " + screen.getSimpleName(), () -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && got[0].getComponent().getClassName().equals(screen.getName()));
        return got[0];
    }

    static String toast() {
        assertNotNull("a toast", ShadowToast.getLatestToast());
        // Reads the toast's text through its view, after first failing if no toast was shown.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static UpcomingBookingActivity open(String bookingId, String screen) {
        // The booking id travels as the "BookingId" extra. SCREEN is added only when given, as the
        // flag-down tests do with "FLAGDOWN".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UpcomingBookingActivity.class).putExtra("BookingId", bookingId);
        if (screen != null) i.putExtra("SCREEN", screen);
        // setup() takes the activity through create, start, resume and visible, so the screen has
        // begun its loads by the time it returns.
        return Robolectric.buildActivity(UpcomingBookingActivity.class, i).setup().get();
    }

    static Location at(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** Restarts the backend stand-in with the seed data changed by one replacement. */
    static void reseed(TestSupport t, String from, String to) throws Exception {
        // The running backend is stopped first so the new one can take the same port.
        t.backend.stop();
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        // Reads the default seed and asserts the text to replace is really in it, so a changed
        // seed fails loudly instead of silently leaving the data as it was.
        String text = new String(Files.readAllBytes(Paths.get(BackendStandIn.DEFAULT_SEED)), StandardCharsets.UTF_8);
        assertTrue(from, text.contains(from));
        Files.write(seed.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        t.backend = BackendStandIn.start(port(), seed.getPath());
    }

    /** Signs in and opens a shift through the app's API, then reloads the mobile state. */
    static void onShift(TestSupport t) throws Exception {
        // goOnline opens the shift on the backend, and the second sign-in reloads the mobile state
        // so the app sees it. The fixed location then lets the can-start check pass.
        t.signIn();
        ApplicationClass.getApi(DriverApi.class).goOnline("Bearer " + ApplicationClass.Token).execute();
        t.signIn();
        ApplicationClass.location = at(51.53, -0.124);
    }

    static Booking details(String id) throws Exception {
        // Reads the booking straight from the backend through the app's BookingApi, not through
        // the screen.
        return ApplicationClass.getApi(BookingApi.class).getBookingDetails("Bearer " + ApplicationClass.Token,
                Collections.singletonMap("bookingId", id)).execute().body();
    }

    /** Waits until no call of the app is in flight, so a late answer can't relabel the button after a click. */
    static void quiet() throws Exception {
        // Takes the dispatcher of the OkHttp client behind the app's Retrofit instance; its
        // running-call count shows when the screen's requests have all been answered.
        okhttp3.Dispatcher calls = ((OkHttpClient) RetrofitAdapter.getInstance().getRetrofit().callFactory()).dispatcher();
        waitUntil("no call in flight", () -> calls.runningCallsCount() == 0);
    }

    /** Whether a progress wheel is showing. */
    static boolean spinning() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only the exact ProgressBar class counts. Subclasses such as RatingBar are passed
            // over, so a rating dialog isn't taken for a wheel.
            ProgressBar p = d.isShowing() ? ViewFinder.first(d.getWindow().getDecorView(), ProgressBar.class) : null;
            if (p != null && p.getClass() == ProgressBar.class) return true;
        }
        return false;
    }

    /** A geocoder answering the addresses the test gives it. */
    @Implements(Geocoder.class)
    public static class TestGeocoder {
        /**
         * Static, so a test sets it before the screen asks. The shadow returns it for any
         * coordinates and any limit, and the empty default means no address was found.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return answer;
        }
    }

    static String swipeText(Activity a) {
        Button swipe = a.findViewById(R.id.swipe_button);
        // Null until the layout has a swipe button, so waits can poll before the screen has
        // loaded.
        return swipe == null ? null : swipe.getText().toString();
    }

    @Test
    public void bookingRunsFromAcknowledgeThroughEachStatusToRatingAndExpense() throws Exception {
        // b-1002 (three stops) is seeded three hours ahead; here it is due in 20 minutes, so it may start.
        reseed(this, "\"MinutesFromNow\": 180", "\"MinutesFromNow\": 20");
        onShift(this);
        UpcomingBookingActivity a = open("b-1002", null);
        // Waits for the label and the enabled state together, since the test clicks the button
        // next.
        waitUntil("can-start", () -> "CLICK TO START".equals(swipeText(a)) && a.findViewById(R.id.swipe_button).isEnabled());
        Button swipe = a.findViewById(R.id.swipe_button);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.upcoming_map)).getMapAsync(m -> map[0] = m);
        // The map arrives through the async callback. The first polyline's points must equal the
        // route decoded from the booking's encodedRoute.
        waitUntil("the route", () -> map[0] != null && !map[0].getPolylines().isEmpty());
        assertEquals(PolyUtil.decode(details("b-1002").encodedRoute), map[0].getPolylines().get(0).getPoints());

        View ack = a.findViewById(R.id.btn_acknowledge);
        assertEquals(View.VISIBLE, ack.getVisibility());
        // Acknowledging takes a confirm dialog, then a success dialog. Afterwards the button is
        // gone and the backend records the driver acknowledgement.
        ack.performClick();
        press("Please Confirm", R.id.awesome_positive);
        press("Success", R.id.awesome_neutral);
        assertEquals(View.GONE, ack.getVisibility());
        assertTrue(details("b-1002").getDriverAck());

        TextView header = a.findViewById(R.id.upcomingbooking_progress_text);
        // Each row pairs the swipe label and the progress header expected after one confirmed
        // swipe. Three stops give one NEXT STOP step before END JOURNEY.
        String[][] steps = {{"CLICK WHEN ARRIVED", "EnRoute To Passenger"}, {"CLICK TO START", "Awaiting POB"},
                {"NEXT STOP", "Journey In Progress"}, {"END JOURNEY", "Journey In Progress"}};
        for (String[] step : steps) {
            // Each click waits for the network to go idle, so the label the wait checks belongs to
            // this step.
            quiet();
            swipe.performClick();
            press("Are you sure?", R.id.awesome_positive);
            waitUntil(step[0], () -> step[0].equals(swipe.getText().toString()) && step[1].equals(header.getText().toString()));
        }
        // Mid-journey the driver is OnJob. The last swipe completes the booking, and while the
        // rating dialog shows the driver is Available with no current booking.
        assertEquals("OnJob", ApplicationClass.mobileState.driver.driverStatus);
        swipe.performClick();
        press("Are you sure?", R.id.awesome_positive);
        Dialog rating = waitDialog("Rate Passenger");
        assertEquals("Available", ApplicationClass.mobileState.driver.driverStatus);
        assertNull(ApplicationClass.mobileState.currentBooking);
        ((RatingBar) rating.findViewById(R.id.awesome_rating)).setRating(4);
        rating.findViewById(R.id.awesome_neutral).performClick();
        // Confirming the expense opens HomeActivity on the history tab with the booking id and
        // isExpense set, and finishes this screen.
        press("Add Expense", R.id.awesome_positive);

        Intent home = waitStarted(HomeActivity.class);
        assertEquals(R.id.tab_history, home.getIntExtra("TabId", 0));
        assertEquals("b-1002", home.getStringExtra("BookingId"));
        assertTrue(home.getBooleanExtra("isExpense", false));
        assertTrue(a.isFinishing());
        // A raw request reads the stored JSON, so both the Completed status and the
        // PassengerRating of 4 are checked as the backend holds them.
        String stored = new OkHttpClient().newCall(new Request.Builder().url("http://localhost:" + port() + "/api/booking/details?bookingId=b-1002")
                .header("Authorization", "Bearer " + ApplicationClass.Token).build()).execute().body().string();
        assertTrue(stored, stored.contains("\"BookingStatus\":\"Completed\"") && stored.contains("\"PassengerRating\":4"));
    }

    @Test
    public void flagDownCompletesAndItsCollectedCashIsSent() throws Exception {
        onShift(this);
        // The flag-down is created through the app's FlagDownApi with pickup and drop coordinates.
        // The returned id opens the screen in FLAGDOWN mode, where the swipe offers END JOURNEY.
        String id = ApplicationClass.getApi(FlagDownApi.class).getFlagDownBookingId("Bearer " + ApplicationClass.Token,
                new FlagDownNewBooking(51.5154, -0.1755, "Paddington Station", false, 51.5194, -0.127, "British Museum")).execute().body();
        UpcomingBookingActivity a = open(id, "FLAGDOWN");
        waitUntil("journey end", () -> "END JOURNEY".equals(swipeText(a)));
        a.findViewById(R.id.swipe_button).performClick();
        press("Are you sure?", R.id.awesome_positive);
        Dialog rating = waitDialog("Rate Passenger");
        ((RatingBar) rating.findViewById(R.id.awesome_rating)).setRating(5);
        rating.findViewById(R.id.awesome_neutral).performClick();

        // After rating, a flag-down asks for the cash collected. That dialog has no app title, so
        // it is found by its amount field.
        waitUntil("cash dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_cash_amount) != null);
        Dialog cash = ShadowDialog.getLatestDialog();
        EditText amount = cash.findViewById(R.id.edit_text_cash_amount);
        // The amount is prefilled with a pound sign followed by the completed booking's
        // actualCost.
        assertEquals("the fare of the completed booking", "£" + details(id).actualCost, amount.getText().toString());
        // An empty field and a bare "£." are both refused with a toast, and the dialog stays open.
        for (String none : new String[]{"", "£."}) { // no amount: asked again
            amount.setText(none);
            cash.findViewById(R.id.button_ok).performClick();
            assertEquals("Enter a valid amount.", ShadowToast.getTextOfLatestToast());
            assertTrue(cash.isShowing());
        }
        // The field filters what is typed: the trailing "x" and the third decimal are dropped,
        // leaving £30.99, which the backend then stores as actualCost.
        amount.setText("£30.999x");
        assertEquals("£30.99", amount.getText().toString());
        cash.findViewById(R.id.button_ok).performClick();
        // Declining the expense goes home to the location tab instead of history.
        press("Add Expense", R.id.awesome_negative);
        assertEquals(R.id.tab_location, waitStarted(HomeActivity.class).getIntExtra("TabId", 0));
        assertEquals(30.99, details(id).actualCost, 0.001);
        assertEquals("Completed", details(id).bookingStatus);
    }

    @Test
    @Config(shadows = TestGeocoder.class)
    public void asDirectedFlagDownEndsWhereTheDriverIsInTheDriversVehicle() throws Exception {
        onShift(this);
        // An as-directed flag-down has zero drop coordinates and an empty drop address; the drop
        // is filled in at journey end from the driver's position.
        String id = ApplicationClass.getApi(FlagDownApi.class).getFlagDownBookingId("Bearer " + ApplicationClass.Token,
                new FlagDownNewBooking(51.5154, -0.1755, "Paddington Station", true, 0.0, 0.0, "")).execute().body();
        UpcomingBookingActivity a = open(id, "FLAGDOWN");
        waitUntil("journey end", () -> "END JOURNEY".equals(swipeText(a)));
        // With no address from the geocoder, ending the journey fails with an error dialog and
        // leaves no wheel spinning.
        TestGeocoder.answer = Collections.emptyList(); // no address for where the driver is
        a.findViewById(R.id.swipe_button).performClick();
        press("Are you sure?", R.id.awesome_positive);
        assertNotNull(waitDialog("Error Occurred"));
        assertFalse(spinning());

        // Second try: the geocoder now answers with this address, which becomes the booking's
        // second stop on the backend.
        Address end = new Address(Locale.UK);
        end.setAddressLine(0, "Tower Bridge Road, London SE1");
        end.setLatitude(51.5055);
        end.setLongitude(-0.0754);
        TestGeocoder.answer = Collections.singletonList(end);
        a.findViewById(R.id.swipe_button).performClick();
        press("Are you sure?", R.id.awesome_positive);
        // Completing sets the driver's current vehicle on the booking, both the id and the nested
        // vehicle. UpcomingBookingActivity.booking is a static field, read here directly.
        assertEquals("v-1", UpcomingBookingActivity.booking.vehicleId); // the driver's current vehicle
        assertEquals("v-1", UpcomingBookingActivity.booking.vehicle.id);
        assertNotNull(waitDialog("Rate Passenger"));
        assertEquals("Tower Bridge Road, London SE1", details(id).bookingStops.get(1).stopSummary);
    }

    @Test
    public void comingBackRefreshesTheBookingAndAStartedOneCanAdvance() throws Exception {
        reseed(this, "\"MinutesFromNow\": 180", "\"MinutesFromNow\": 20");
        onShift(this);
        // Clearing the fix after onShift keeps the booking in the too-early state.
        ApplicationClass.location = null; // no position: too early to start
        ActivityController<UpcomingBookingActivity> c = Robolectric.buildActivity(UpcomingBookingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpcomingBookingActivity.class).putExtra("BookingId", "b-1002")).setup();
        UpcomingBookingActivity a = c.get();
        // isMapLoaded is awaited as well, so the screen's load has finished before it is paused.
        waitUntil("too early", () -> "TOO EARLY TO START".equals(swipeText(a)) && UpcomingBookingActivity.isMapLoaded);
        // Pausing and stopping stand for leaving the screen while the backend status moves to
        // onroute.
        c.pause().stop(); // the driver opens the chat, and the booking is started meanwhile
        BookingApi api = ApplicationClass.getApi(BookingApi.class);
        api.changeBookingStatus("onroute", "Bearer " + ApplicationClass.Token, "b-1002", null).execute();
        // On resume the screen reloads the booking: the label moves to the en-route step and the
        // button is enabled.
        c.start().resume();
        waitUntil("refreshed", () -> "CLICK WHEN ARRIVED".equals(swipeText(a)) && a.findViewById(R.id.swipe_button).isEnabled());

        api.changeBookingStatus("arrived", "Bearer " + ApplicationClass.Token, "b-1002", null).execute();
        // A local BOOKING_CHANGED broadcast with the booking id makes the open screen reload and
        // show the arrived step's label.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("BOOKING_CHANGED").putExtra("BOOKING_ID", "b-1002"));
        waitUntil("changed", () -> "CLICK TO START".equals(swipeText(a)));
    }

    @Test
    public void anErrorAnswerToTheFirstLoadEndsTheWheel() throws Exception {
        signIn();
        // A booking id the backend doesn't know gets an error answer. The screen shows the API
        // error dialog and closes its progress wheel.
        open("b-none", null);
        assertNotNull(waitDialog("API Error Occured"));
        assertFalse(spinning());
    }

    @Test
    public void bookingsThatMayNotRunAreHeldBack() throws Exception {
        // No session: the screen asks to log in again.
        open("b-1001", null);
        // Without signIn there is no token, so the first load ends in Session Expired.
        assertNotNull(waitDialog("Session Expired"));

        // Another driver's booking: unallocated, back to the upcoming tab.
        signIn();
        // Another driver's booking sends the app home to the upcoming tab with a toast.
        open("b-1101", null);
        assertEquals(R.id.tab_upcoming, waitStarted(HomeActivity.class).getIntExtra("TabId", 0));
        assertEquals("Booking Unallocated", toast());

        // Too early (three hours ahead), and without a known position.
        ApplicationClass.location = at(51.53, -0.124);
        // With a position but three hours ahead, the label reads TOO EARLY TO START and the button
        // is disabled.
        UpcomingBookingActivity early = open("b-1002", null);
        waitUntil("too early", () -> "TOO EARLY TO START".equals(swipeText(early)));
        assertFalse(early.findViewById(R.id.swipe_button).isEnabled());
        ApplicationClass.location = null;
        // Signing in again reloads the mobile state, which the unallocation changed.
        signIn(); // the unallocation above marked the driver Available; the driver is offline
        UpcomingBookingActivity a = open("b-1001", null);
        // A booking that is due but has no known position also reads TOO EARLY TO START.
        waitUntil("no position", () -> "TOO EARLY TO START".equals(swipeText(a)) && UpcomingBookingActivity.isMapLoaded);

        // A location fix rechecks can-start; an offline driver still may not start.
        Location fix = at(51.515, -0.175);
        // The broadcast carries the fix as an extra, and the static location is set too, so the
        // recheck finds a position.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.fenrolix.cab9.driversapp.broadcast")
                .putExtra("com.fenrolix.cab9.driversapp.location", fix));
        ApplicationClass.location = fix;
        waitUntil("start allowed", () -> "CLICK TO START".equals(swipeText(a)) && a.findViewById(R.id.swipe_button).isEnabled());
        a.findViewById(R.id.swipe_button).performClick();
        // The start is refused with Not on Shift and no confirm dialog, and the booking stays
        // Allocated on the backend.
        assertNotNull(waitDialog("Not on Shift"));
        assertNull(dialog("Are you sure?"));
        assertEquals("Allocated", details("b-1001").bookingStatus);
    }

    @Test
    public void refusedAcknowledgementShowsAnErrorAndKeepsTheButton() throws Exception {
        onShift(this);
        UpcomingBookingActivity a = open("b-1001", null);
        waitUntil("loaded", () -> a.findViewById(R.id.btn_acknowledge) != null);
        // The backend is stopped and a MockWebServer takes its port, answering the next request
        // with a 500.
        backend.stop();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start(port());
        try {
            a.findViewById(R.id.btn_acknowledge).performClick();
            press("Please Confirm", R.id.awesome_positive);
            assertNotNull(waitDialog("Error Occurred"));
            assertEquals(View.VISIBLE, a.findViewById(R.id.btn_acknowledge).getVisibility());
            // takeRequest shows the acknowledge call went to driverack with this booking id.
            assertEquals("/api/bookings/driverack?bookingId=b-1001", server.takeRequest().getPath());
        } finally {
            // Shut down in finally so the port is freed even when an assertion fails.
            server.shutdown();
        }
    }
}
