/*
 * Tests the driver's profile tab: it shows the driver, and it changes the password, notification
 * e-mail and current vehicle against the test backend. Every change is checked twice: on screen
 * through the alert text that LoginTest.alert() returns, as "title / message", and on the server
 * through LoginApi or a fresh MobileState read. Sign-out is refused while on shift. When offline
 * it clears the device registration and returns to login. A failed unregister keeps the driver on
 * the home screen.
 */
package com.fenrolix.cab9.driversapp;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.activities.LoginActivity;
import com.fenrolix.cab9.driversapp.api.DriverApi;
import com.fenrolix.cab9.driversapp.api.LoginApi;
import com.fenrolix.cab9.driversapp.api.MobileStateApi;
import com.fenrolix.cab9.driversapp.models.MobileState;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockWebServer;

import static com.fenrolix.cab9.driversapp.LoginTest.alert;
import static com.fenrolix.cab9.driversapp.LoginTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends TestSupport {

    private static String bearer() {
        return "Bearer " + ApplicationClass.Token;
    }

    /**
     * Reads the driver's state straight from the server, so the tests check what the app sent, not
     * what it shows.
     */
    private static MobileState serverState() throws Exception {
        return ApplicationClass.getApi(MobileStateApi.class).getMobileState(bearer()).execute().body();
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static void type(HomeActivity home, int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    /**
     * Clicks a profile row, then runs LoginTest.idle() so the opened page's fields can be read and
     * typed into.
     */
    private static void open(HomeActivity home, int row) {
        home.findViewById(row).performClick();
        idle();
    }

    /**
     * Waits for both vehicles, then clicks each row whose adapter item equals the given name. The
     * items must therefore be the display strings. With no match nothing is clicked, and the
     * caller's wait times out.
     */
    private static void pickVehicle(HomeActivity home, String name) throws Exception {
        final ListView list = (ListView) home.findViewById(R.id.vehicles_list);
        waitUntil("the vehicles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        for (int i = 0; i < list.getCount(); i++) {
            // The position is passed as the row id too.
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void profileShowsTheDriverAndSendsChanges() throws Exception {
        signIn();
        HomeActivity home = HomeTest.home(R.id.tab_profile);
        assertEquals("Dan Driver", text(home, R.id.profile_driver_name));
        assertEquals("D101", text(home, R.id.profile_callsign));
        assertEquals("dan.driver@example.com", text(home, R.id.profile_email));
        assertEquals("Toyota Prius (LB19 CAB)", text(home, R.id.profile_vehicle_name));

        open(home, R.id.changePasswordView);
        type(home, R.id.new_password, "Fresh5678");
        type(home, R.id.confirm_password, "Fresh5678");
        home.findViewById(R.id.btn_save_password).performClick();
        // The old password no longer matters. The new one is proved by logging in with it through
        // the API.
        waitUntil("the password change", () -> "Change Password / Your password has been changed.".equals(alert()));
        assertTrue(ApplicationClass.getApi(LoginApi.class).validateUser("demo", USERNAME, "Fresh5678", "password").execute().isSuccessful());
        // Back returns from the sub-page to the profile, before the next row is opened.
        home.onBackPressed();

        open(home, R.id.editNotificationMailView);
        assertEquals("dan.driver@example.com", text(home, R.id.email_field));
        type(home, R.id.email_field, "dan@new.example");
        home.findViewById(R.id.btn_save_email).performClick();
        waitUntil("the e-mail change", () -> "Notification E-mail / Your e-mail has been changed.".equals(alert()));
        assertEquals("dan@new.example", serverState().driver.getEmail());
        home.onBackPressed();

        open(home, R.id.manageVehicleView);
        pickVehicle(home, "Ford Galaxy (LC20 MPV)");
        waitUntil("the vehicle change", () -> "Vehicles / Your current vehicle has been changed.".equals(alert()));
        // The server's current vehicle becomes "v-2", the Ford Galaxy.
        assertEquals("v-2", serverState().driver.currentVehicle.id);
        home.onBackPressed();
        // After going back, the profile header shows the new e-mail and vehicle without a restart.
        idle();
        assertEquals("dan@new.example", text(home, R.id.profile_email));
        assertEquals("Ford Galaxy (LC20 MPV)", text(home, R.id.profile_vehicle_name));
    }

    @Test
    public void refusedChangesSayWhy() throws Exception {
        signIn();
        HomeActivity home = HomeTest.home(R.id.tab_profile);
        open(home, R.id.changePasswordView);
        type(home, R.id.new_password, "Fresh5678");
        type(home, R.id.confirm_password, "Fresh5679");
        home.findViewById(R.id.btn_save_password).performClick();
        // Asserted right after the click, with no wait, so the mismatch is refused on the screen
        // before any request.
        assertEquals("Change Password / Enter the new password twice, the same both times.", alert());
        type(home, R.id.new_password, "abc");
        type(home, R.id.confirm_password, "abc");
        home.findViewById(R.id.btn_save_password).performClick();
        // The short password is waited for, so this refusal comes back from the server, not from
        // the screen.
        waitUntil("the refusal", () -> alert() != null && alert().contains("at least 6 characters"));
        assertEquals("Change Password / The new password must be at least 6 characters long.", alert());
        // The original PASSWORD still logs in, so neither refused change took effect.
        assertTrue(ApplicationClass.getApi(LoginApi.class).validateUser("demo", USERNAME, PASSWORD, "password").execute().isSuccessful());
        home.onBackPressed();

        open(home, R.id.editNotificationMailView);
        type(home, R.id.email_field, "not-an-address");
        home.findViewById(R.id.btn_save_email).performClick();
        waitUntil("the refusal", () -> alert() != null && alert().contains("is not a valid e-mail address"));
        assertEquals("Notification E-mail / 'not-an-address' is not a valid e-mail address.", alert());
        // A blank-only address is refused at once, without the wait used for the server's refusal
        // above.
        type(home, R.id.email_field, " ");
        home.findViewById(R.id.btn_save_email).performClick();
        assertEquals("Notification E-mail / Enter an e-mail address.", alert());
        home.onBackPressed();

        // Going online through the API makes the server refuse the vehicle change that follows.
        ApplicationClass.getApi(DriverApi.class).goOnline(bearer()).execute();
        open(home, R.id.manageVehicleView);
        pickVehicle(home, "Ford Galaxy (LC20 MPV)");
        waitUntil("the refusal", () -> alert() != null && alert().contains("Go offline before changing vehicle."));
        // Neither the vehicle nor the e-mail changed on the server.
        assertEquals("v-1", serverState().driver.currentVehicle.id);
        assertEquals("dan.driver@example.com", serverState().driver.getEmail());
    }

    @Test
    public void signOutIsRefusedOnShiftAndWhenOfflineUnregistersAndReturnsToLogin() throws Exception {
        signIn();
        ApplicationClass.getApi(DriverApi.class).goOnline(bearer()).execute();
        // ApplicationClass.mobileState is set from the server, because the sign-out check reads it
        // and not the server.
        ApplicationClass.mobileState = serverState();
        HomeActivity home = HomeTest.home(R.id.tab_profile);
        // Waits for the device registration to finish first, so the sign-out below has a
        // registration to remove.
        waitUntil("the device registered", () -> "true".equals(SharedPrefUtils.getStringPref(home, "sentTokenToServer")));
        home.findViewById(R.id.signout).performClick();
        // The on-shift alert has an empty message, hence the trailing " / ".
        assertEquals("You can't logout whilst on shift / ", alert());

        ApplicationClass.getApi(DriverApi.class).goOffline(bearer()).execute();
        ApplicationClass.mobileState = serverState();
        home.findViewById(R.id.signout).performClick();
        assertEquals("Are you sure? / You will be logged out of the app.", alert());
        // Confirms the sign-out in the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.awesome_positive).performClick();
        waitUntil("the sign-out", home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ApplicationClass.isLoggedOut);
        // Signing out removes the registration flag from preferences, so reading it gives null.
        assertNull(SharedPrefUtils.getStringPref(RuntimeEnvironment.getApplication(), "sentTokenToServer"));
    }

    @Test
    public void failedUnregisterKeepsTheDriverSignedIn() throws Exception {
        signIn();
        HomeActivity home = HomeTest.home(R.id.tab_profile);
        // The failing server is shut down in finally even if an assertion fails.
        MockWebServer server = failingBackend();
        try {
            home.findViewById(R.id.signout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.awesome_positive).performClick();
            waitUntil("the failure", () -> "Something went wrong / Please check your internet and try again.".equals(alert()));
            // The driver stays: the home screen is not finishing and starts nothing.
            assertFalse(home.isFinishing());
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            server.shutdown();
        }
    }
}
