/*
 * Pushes network failures through the app's event bus and checks where each error lands: dialogs
 * on the map, upcoming, dashboard, vehicles, history and chat screens, and error events for device
 * registration. failingServer signs in against the regular backend, stops it, and starts a
 * MockWebServer whose answers depend on the mutable message field and the ok map. Tests change
 * message between steps, so each dialog can be told apart by its text. count and waitForDialog
 * read Robolectric's record of shown dialogs, which keeps earlier dialogs, so counts only grow
 * during a test.
 */
package com.fenrolix.cab9.driversapp;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.activities.CustomMediaMessagesActivity;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.events.BaseNetworkEvent;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents;
import com.fenrolix.cab9.driversapp.fragments.VehicleDetailsFragment;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitStatusHandler;
import com.fenrolix.cab9.driversapp.utils.CommonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;

/**
 * Each error a handler posts reaches the screen waiting for it, with the server's message (not
 * the response body object's text). The server answers 500 with {"Message": message}, or with no body while message is
 * null, except the paths given in ok.
 */
public class ErrorEventsTest extends TestSupport {

    /**
     * Set by failingServer and shut down in stopServer. A test that shuts it down itself sets it
     * to null.
     */
    private MockWebServer server;
    /**
     * volatile because MockWebServer calls the dispatcher on its own thread while the test thread
     * changes this value between steps.
     */
    private volatile String message;
    /**
     * Maps an encoded path to a body answered with 200. It is concurrent for the same cross-thread
     * reason as message.
     */
    private final Map<String, String> ok = new ConcurrentHashMap<>();

    private void failingServer(String first) throws Exception {
        // Sign-in runs while the regular backend still answers, before it is stopped below.
        signIn();
        backend.stop();
        backend = null;
        message = first;
        server = new MockWebServer();
        // The dispatcher is set before start, so every request gets one of its answers.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the encoded path is matched, so "/api/chat/forDriver" matches whatever
                // query string follows it.
                String body = ok.get(request.getRequestUrl().encodedPath());
                // There are three outcomes: a path in ok gets 200 with its body; a null message
                // gets a bare 500; otherwise a 500 carries {"Message": message}. The message is
                // placed into the JSON as it is, and the messages used here hold no quote or
                // backslash.
                return body != null ? new MockResponse().setBody(body) : message == null ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setResponseCode(500).setBody("{\"Message\":\"" + message + "\"}");
            }
        });
        server.start(port());
    }

    @After
    public void stopServer() throws Exception {
        // null when the test never called failingServer or already shut the server down.
        if (server != null) server.shutdown();
    }

    /** How many app dialogs have shown a message holding the text. */
    private static int count(String text) {
        // Counts dismissed dialogs too, so the same text shown three times yields 3.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = (TextView) d.findViewById(R.id.awesome_message);
            if (m != null && m.getText().toString().contains(text)) n++;
        }
        return n;
    }

    /** Waits for a showing dialog with the title whose message holds the text. */
    private static void waitForDialog(final String title, final String text) throws Exception {
        waitUntil(title + " / " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = (TextView) d.findViewById(R.id.awesome_message);
                // Unlike count, this requires the dialog to be showing. The first showing match
                // decides the poll, so a wrong title there fails that round even if a later dialog
                // would match.
                if (d.isShowing() && m != null && m.getText().toString().contains(text)) {
                    return title.equals(((TextView) d.findViewById(R.id.awesome_title)).getText().toString());
                }
            }
            return false;
        });
    }

    @Test
    public void statusChangeErrorsReachTheMapScreen() throws Exception {
        failingServer("Your vehicle is off the road.");
        HomeTest.home(R.id.tab_location);
        // The events the status dialog posts for Go Online, On Break and Offline.
        GreenBusProvider.post(new LoginNetworkEvents.OnOnlineUpdateStart(null));
        waitForDialog("Info", "Your vehicle is off the road.");
        // An empty message is expected to fall back to the generic status text. count is used
        // because that text appears on several dialogs.
        message = "";
        GreenBusProvider.post(new LoginNetworkEvents.OnOnlineUpdateStart(null));
        // The expected spelling is kept exactly as it appears on screen.
        String generic = "Error occured while changing the status please try again";
        waitUntil("the generic text for an empty message", () -> count(generic) == 1);
        GreenBusProvider.post(new LoginNetworkEvents.OnBreakUpdateStart(null));
        waitUntil("the break error", () -> count(generic) == 2);
        GreenBusProvider.post(new LoginNetworkEvents.OnOfflineUpdateStart(null));
        waitUntil("the offline error", () -> count(generic) == 3);
        // The last dialog still showing carries the title "An Error Occured".
        assertEquals("An Error Occured / " + generic, LoginTest.alert());
        message = null; // a refusal with no body still gets an answer
        GreenBusProvider.post(new LoginNetworkEvents.OnOnlineUpdateStart(null));
        // A bare 500 is expected to show "Something went wrong" under the title Info.
        waitForDialog("Info", "Something went wrong");
    }

    /** Records what a device registration ends with. */
    public static class RegistrationOutcomes {
        /**
         * A copy-on-write list lets waitUntil read it while a subscriber adds to it.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onDone(LoginNetworkEvents.OnRegisterDeviceDone event) {
            events.add(event);
        }

        @Subscribe
        public void onError(BaseNetworkEvent.OnFailed event) {
            events.add(event);
        }
    }

    @Test
    public void refusedOrFailedDeviceRegistrationPostsARegistrationError() throws Exception {
        failingServer("Unknown device.");
        // Puts the handler on the bus so the start event below reaches it.
        new RetrofitStatusHandler().registerToBus();
        RegistrationOutcomes outcomes = new RegistrationOutcomes();
        GreenBusProvider.register(outcomes);
        GreenBusProvider.post(new LoginNetworkEvents.OnRegisterDeviceStart("push-token"));
        waitUntil("the refusal", () -> !outcomes.events.isEmpty());
        // A refused registration ends in an error event, not OnRegisterDeviceDone.
        assertTrue(outcomes.events.get(0) instanceof LoginNetworkEvents.OnRegisterDeviceError);

        server.shutdown(); // nothing listens: the request fails with a message
        // null so stopServer does not shut it down again.
        server = null;
        GreenBusProvider.post(new LoginNetworkEvents.OnRegisterDeviceStart("push-token"));
        waitUntil("the failure", () -> outcomes.events.size() == 2);
        assertTrue(outcomes.events.get(1) instanceof LoginNetworkEvents.OnRegisterDeviceError);
        // Unlike the 500, a connection failure is expected to carry a non-null message.
        assertNotNull(((BaseNetworkEvent.OnFailed) outcomes.events.get(1)).getErrorMessage());
    }

    @Test
    public void loadErrorsShowTheServersMessage() throws Exception {
        failingServer("Upcoming bookings are unavailable.");
        // Opening the upcoming tab starts its load, which gets the first message.
        HomeActivity home = HomeTest.home(R.id.tab_upcoming);
        waitForDialog("Error", "Upcoming bookings are unavailable.");

        message = "Stats are unavailable.";
        // The dashboard button starts the stats load that now fails with the new text.
        home.findViewById(R.id.btn_dashboard_tb).performClick();
        waitForDialog("Error", "Stats are unavailable.");

        message = "Vehicles are unavailable.";
        CommonUtils.showFragmentByAddingTOBS(VehicleDetailsFragment.newInstance(), "manageVehicles", home);
        waitForDialog("Vehicles", "Vehicles are unavailable.");

        message = "Booking b-1001 is unavailable.";
        // These extras open the history tab straight at a booking. Two loads follow, booking
        // details and expense types, and both fail with the same message, hence a count of 2.
        Intent expense = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("TabId", R.id.tab_history).putExtra("isExpense", true).putExtra("BookingId", "b-1001");
        Robolectric.buildActivity(HomeActivity.class, expense).setup();
        waitUntil("the details and expense type errors", () -> count("Booking b-1001 is unavailable.") == 2);
    }

    @Test
    public void chatErrorsShowTheServersMessage() throws Exception {
        failingServer("Chat is closed.");
        ActivityController<CustomMediaMessagesActivity> chat = Robolectric.buildActivity(CustomMediaMessagesActivity.class).setup();
        waitForDialog("Chat", "Chat is closed.");

        message = "Messages are unavailable.";
        // The conversation lookup now succeeds, so the chat goes on to load messages, which still
        // fail.
        ok.put("/api/chat/forDriver", "{\"Id\":\"conv-d-1\",\"DriverId\":\"d-1\"}");
        // Cycling through stop and restart reruns the loading with ok in place.
        chat.pause().stop().restart().resume();
        waitForDialog("Chat", "Messages are unavailable.");

        message = "Message not sent.";
        ((EditText) chat.get().findViewById(R.id.chat_input)).setText("On my way");
        // Sending hits the failing server, producing the third chat dialog.
        chat.get().findViewById(R.id.chat_send).performClick();
        waitForDialog("Chat", "Message not sent.");
    }
}
