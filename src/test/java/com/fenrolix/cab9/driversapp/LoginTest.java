/*
 * Checks LoginActivity: a good login opens HomeActivity with the token stored and accepted by the
 * API. It also covers refusals showing the server's message, empty fields refused before any
 * request, fallback texts for unreadable errors and for no server, and remembered credentials. The
 * alert, idle and login helpers are shared with other tests in the package. login only clicks
 * sign-in, so callers wait or idle for the outcome.
 */
package com.fenrolix.cab9.driversapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.activities.LoginActivity;
import com.fenrolix.cab9.driversapp.api.MobileStateApi;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends TestSupport {

    /** "title / message" of the alert dialog showing last, or null. */
    static String alert() {
        // Only the latest dialog is read; earlier ones are ignored.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d == null ? null : (TextView) d.findViewById(R.id.awesome_title);
        // Returns null when there is no dialog, when it has no awesome_title view, or when it is
        // no longer showing.
        if (title == null || !d.isShowing()) return null;
        return title.getText() + " / " + ((TextView) d.findViewById(R.id.awesome_message)).getText();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so posted UI work is finished before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LoginActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_field)).setText(username);
        ((EditText) login.findViewById(R.id.password_field)).setText(password);
        login.findViewById(R.id.signin).performClick();
        return login;
    }

    @Test
    public void goodLoginOpensHomeWithTheTokenStored() throws Exception {
        final LoginActivity login = login(USERNAME, PASSWORD);
        // A finishing login activity is taken as the sign that it moved on.
        waitUntil("home", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The "currentAccessToken" preference holds the same token as ApplicationClass.Token.
        assertEquals(ApplicationClass.Token, SharedPrefUtils.getStringPref(login, "currentAccessToken"));
        // The stored token is accepted by the backend.
        assertTrue(ApplicationClass.getApi(MobileStateApi.class).getMobileState("Bearer " + ApplicationClass.Token).execute().isSuccessful());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() throws Exception {
        LoginActivity login = login(USERNAME, "Wrong999");
        waitUntil("the refusal", () -> "Login Failed / The user name or password is incorrect.".equals(alert()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refusal leaves no token behind.
        assertNull(ApplicationClass.Token);
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyCall() throws Exception {
        // The backend is replaced by a server that answers nothing but records requests, so any
        // call would show up.
        backend.stop();
        backend = null;
        MockWebServer server = new MockWebServer();
        server.start(port());
        try {
            // An empty username, a whitespace-only one and an empty password are each refused, so
            // the username check ignores surrounding spaces.
            for (String[] fields : new String[][]{{"", PASSWORD}, {"   ", PASSWORD}, {USERNAME, ""}}) {
                login(fields[0], fields[1]);
                idle();
                assertEquals("Please enter your username and password", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
                // No dialog was shown, so no request was started.
                assertNull("no progress wheel", ShadowDialog.getLatestDialog());
            }
            // No request reached the server within 300 ms.
            assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void unreadableRefusalsAndNoServerStillExplain() throws Exception {
        backend.stop();
        backend = null;
        MockWebServer server = new MockWebServer();
        // Queued answers are served in order: an HTML 500, then a bare 503.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("<html>Internal error</html>"));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.start(port());
        try {
            login(USERNAME, PASSWORD);
            // The body that cannot be read gives the plain fallback, and the bare 503 has its
            // status code appended.
            waitUntil("the fallback", () -> "Login Failed / Login failed".equals(alert()));
            login(USERNAME, PASSWORD);
            waitUntil("the status", () -> "Login Failed / Login failed (503)".equals(alert()));
        } finally {
            server.shutdown();
        }
        // With the server shut down, nothing listens, and the error text is expected to name the
        // port.
        login(USERNAME, PASSWORD);
        waitUntil("the connection failure", () -> alert() != null && alert().contains(":" + port()));
        // Each failure leaves the token unset.
        assertNull(ApplicationClass.Token);
    }

    @Test
    public void rememberedCredentialsAreFilledInNextTime() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.remember_password)).performClick();
        ((EditText) login.findViewById(R.id.username_field)).setText(USERNAME);
        ((EditText) login.findViewById(R.id.password_field)).setText(PASSWORD);
        login.findViewById(R.id.signin).performClick();
        waitUntil("home", login::isFinishing);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(USERNAME, ((EditText) again.findViewById(R.id.username_field)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.password_field)).getText().toString());

        ((TextView) again.findViewById(R.id.remember_password)).performClick();
        again.findViewById(R.id.signin).performClick();
        waitUntil("home", again::isFinishing);
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Unticking it on the next sign-in clears both fields the time after.
        assertEquals("", ((EditText) third.findViewById(R.id.username_field)).getText().toString());
        assertEquals("", ((EditText) third.findViewById(R.id.password_field)).getText().toString());
    }
}
