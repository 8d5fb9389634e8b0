package com.fenrolix.cab9.driversapp;

import android.net.Uri;
import android.os.Looper;

import com.fenrolix.cab9.driversapp.api.LoginApi;
import com.fenrolix.cab9.driversapp.api.MobileStateApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import server.BackendStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh backend stand-in on the settings' port for each test, a fresh EventBus and
 * process state, and a way to wait for Retrofit's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    public static final String USERNAME = "dan.driver";
    public static final String PASSWORD = "Demo1234";

    protected BackendStandIn backend;

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** The port of the backend base URL setting. */
    public static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.backend_base_url)).getPort();
    }

    @Before
    public void startBackend() throws Exception {
        // The app's crash handler ends the process; tests let JUnit report instead.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Butter Knife's click guard is re-enabled by a posted task an earlier test may have left unrun.
        Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        ApplicationClass.Token = null;
        ApplicationClass.mobileState = null;
        ApplicationClass.loginSuccess = null;
        backend = BackendStandIn.start(port());
    }

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    /** Stops the backend stand-in and starts on its port a server answering every request with HTTP 500; the caller shuts it down. */
    protected MockWebServer failingBackend() throws Exception {
        backend.stop();
        backend = null;
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start(port());
        return server;
    }

    /** Signs the seeded driver in through the app's LoginApi, and loads the mobile state as the map screen does. */
    protected void signIn() throws Exception {
        ApplicationClass.Token = ApplicationClass.getApi(LoginApi.class)
                .validateUser(RuntimeEnvironment.getApplication().getString(R.string.backend_tenant), USERNAME, PASSWORD, "password")
                .execute().body().access_token;
        ApplicationClass.mobileState = ApplicationClass.getApi(MobileStateApi.class)
                .getMobileState("Bearer " + ApplicationClass.Token).execute().body();
    }

    /** Runs the main looper until the condition holds, for at most 30 seconds (a cold sandbox loads slowly). */
    public static void waitUntil(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }
}
