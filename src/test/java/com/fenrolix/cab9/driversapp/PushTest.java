/*
 * Tests push handling. push() feeds a data map to FirebaseNotification.onMessageReceived, as
 * Firebase would, and checks that it starts PushReceiverIntentService. run() then drives that
 * service to stopSelf and drains the main looper, so effects on open screens can be checked.
 * Booking pushes are tested against an open booking screen. A plain message is tested through
 * AlertDialogActivity, and token refresh through RegistrationIntentService's request and its
 * "sentTokenToServer" flag.
 */
package com.fenrolix.cab9.driversapp;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.activities.AlertDialogActivity;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.activities.UpcomingBookingActivity;
import com.fenrolix.cab9.driversapp.api.BookingApi;
import com.fenrolix.cab9.driversapp.services.FirebaseNotification;
import com.fenrolix.cab9.driversapp.services.MyInstanceIDListenerService;
import com.fenrolix.cab9.driversapp.services.PushReceiverIntentService;
import com.fenrolix.cab9.driversapp.services.RegistrationIntentService;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.fenrolix.cab9.driversapp.BookingScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pushes: booking changes, unallocation and shift closure reach the booking screen; messages; token refresh. */
public class PushTest extends TestSupport {

    /** Delivers a push as the messaging service gets it, and runs the intent service it starts to its end. */
    static void push(String... keysAndValues) throws Exception {
        // Keys and values alternate, as in push("TYPE", "BOOKING_CHANGED", "BOOKING_ID",
        // "b-1001"). An odd count fails on the missing value at i + 1.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(FirebaseNotification.class).create().get().onMessageReceived(new RemoteMessage(data));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushReceiverIntentService.class.getName(), started.getComponent().getClassName());
        run(PushReceiverIntentService.class, started);
    }

    static void run(Class<? extends IntentService> type, Intent intent) throws Exception {
        // startCommand(0, 1) passes no flags and start id 1. It queues the intent for the
        // service's worker thread.
        IntentService service = Robolectric.buildIntentService(type, intent).create().startCommand(0, 1).get();
        // The work runs off the main thread, so the test polls until the service has stopped
        // itself.
        waitUntil(type.getSimpleName() + " to finish", () -> shadowOf(service).isStoppedBySelf());
        // Runs what the service posted to the main thread, such as screen refreshes and started
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void forgetTheFix() {
        ApplicationClass.location = null;
    }

    @Test
    public void bookingChangeUnallocationAndShiftClosureReachTheOpenBookingScreen() throws Exception {
        onShift(this);
        UpcomingBookingActivity a = open("b-1001", null);
        waitUntil("map", () -> UpcomingBookingActivity.isMapLoaded && "CLICK TO START".equals(swipeText(a)));
        // The status changes on the server first, so the refresh the push triggers has something
        // new to show.
        ApplicationClass.getApi(BookingApi.class).changeBookingStatus("onroute", "Bearer " + ApplicationClass.Token, "b-1001", null).execute();
        push("TYPE", "BOOKING_CHANGED", "BOOKING_ID", "b-1001");
        waitUntil("refresh", () -> "CLICK WHEN ARRIVED".equals(swipeText(a)));

        push("TYPE", "BOOKING_UNALLOCATED", "BOOKING_ID", "b-1002");
        // The unallocation of b-1002 starts nothing from the screen showing b-1001.
        assertNull("another booking's unallocation is ignored", shadowOf(a).getNextStartedActivity());
        push("TYPE", "BOOKING_UNALLOCATED", "BOOKING_ID", "b-1001");
        assertEquals(R.id.tab_upcoming, waitStarted(HomeActivity.class).getIntExtra("TabId", 0));

        UpcomingBookingActivity b = open("b-1001", null);
        waitUntil("map", () -> UpcomingBookingActivity.isMapLoaded);
        push("TYPE", "SHIFT_CLOSED_ALERT", "TITLE", "Shift closed");
        assertEquals(R.id.tab_upcoming, waitStarted(HomeActivity.class).getIntExtra("TabId", 0));
        // The screen only starts the home screen; it is not finishing after the shift-closure
        // push.
        assertFalse(b.isFinishing());
    }

    @Test
    public void plainMessageShowsAlertDialogActivity() throws Exception {
        // Runs without signIn(). A push of TYPE "error" with a title and body starts
        // AlertDialogActivity, and its dialog uses them.
        push("TYPE", "error", "TITLE", "Control", "BODY", "Please call the office");
        AlertDialogActivity a = Robolectric.buildActivity(AlertDialogActivity.class, waitStarted(AlertDialogActivity.class)).setup().get();
        Dialog d = waitDialog("Control");
        assertEquals("Please call the office", ((TextView) d.findViewById(R.id.awesome_message)).getText().toString());
        d.findViewById(R.id.awesome_neutral).performClick();
        // The neutral button closes the dialog and finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void tokenRefreshRegistersTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn();
        // Hands the new token to the messaging service, then starts the instance-ID service, which
        // starts the registration.
        Robolectric.buildService(FirebaseNotification.class).create().get().onNewToken("fcm-token-1");
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        run(RegistrationIntentService.class, registration);
        assertEquals("true", SharedPrefUtils.getStringPref(app, "sentTokenToServer"));

        // The same registration intent is rerun against a server answering 500 on the backend's
        // port.
        backend.stop();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start(port());
        try {
            run(RegistrationIntentService.class, registration);
            // A 500 answer sets the flag back to "false".
            assertEquals("false", SharedPrefUtils.getStringPref(app, "sentTokenToServer"));
            // takeRequest waits for the recorded request. The JSON body must carry the refreshed
            // token, the driver id and "ANDROID".
            String sent = server.takeRequest().getBody().readUtf8();
            assertTrue(sent, sent.contains("\"Token\":\"fcm-token-1\"") && sent.contains("\"DriverId\":\"d-1\"") && sent.contains("\"Type\":\"ANDROID\""));
        } finally {
            server.shutdown();
        }
    }
}
