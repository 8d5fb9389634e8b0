/*
 * Three Robolectric tests, each starting from signIn in TestSupport. The shift-clock test posts
 * the Go Online event and steps the main looper by hand to check that each clock tick is delayed
 * rather than due at once. The tracking test drives LocationUpdatesService through create, unbind
 * and removal of updates and reads its foreground notification. The filter test types into the
 * flag-down screen and then filters its predictions directly.
 */
package com.fenrolix.cab9.driversapp;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.activities.AddAddressFlagDownActivity;
import com.fenrolix.cab9.driversapp.customViews.ClearableEditText;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents;
import com.fenrolix.cab9.driversapp.services.LocationUpdatesService;
import com.fenrolix.cab9.driversapp.utils.LocationUtils;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shift clock, the tracking service's foreground state and the flag-down filter. */
public class ShiftClockTrackingAndFilterTest extends TestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The shift clock ticks once a second, so the main looper goes idle between ticks. */
    @Test
    public void shiftClockTicksEverySecond() throws Exception {
        signIn();
        TextView clock = (TextView) HomeTest.home(R.id.tab_location).findViewById(R.id.duration_value);
        // Waits until the driver id is in shared preferences, so the Go Online event below is
        // posted after the mobile state is stored.
        waitUntil("the mobile state", () -> SharedPrefUtils.getStringPref(app, "currentDriverId") != null);
        GreenBusProvider.post(new LoginNetworkEvents.OnOnlineUpdateStart(null)); // Go Online
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // Steps one task at a time, sleeping 20 ms when nothing is due so network callbacks can
        // arrive, for at most ten seconds of real time.
        while (clock.getVisibility() != View.VISIBLE) {
            assertTrue("the shift clock shows", System.currentTimeMillis() < end);
            if (looper.isIdle()) Thread.sleep(20);
            else looper.runOneTask();
        }
        // At most 100 more tasks: a tick reposted with no delay would keep the looper busy, and
        // the assertion then fails instead of looping forever.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue("the clock waits between ticks", looper.isIdle());
        String first = clock.getText().toString();
        // Over a second passes both in real time and on the looper's clock, so the delayed tick
        // runs before the text is read again.
        Thread.sleep(1100);
        looper.idleFor(Duration.ofSeconds(1));
        assertNotEquals("the clock moved on", first, clock.getText().toString());
    }

    /** While tracking, the service goes to the foreground when its last client leaves; after the driver stops, not. */
    @Test
    public void trackingServiceGoesForegroundOnUnbind() throws Exception {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LocationUpdatesService> service = Robolectric.buildService(LocationUpdatesService.class).create();
        LoginTest.idle(); // the location client connects and the service asks for updates
        assertTrue("the tracking flag is set", LocationUtils.requestingLocationUpdates(app));
        // Unbinding the last client while the tracking flag is set must leave a foreground
        // notification.
        service.unbind();
        assertNotNull("in the foreground", shadowOf(service.get()).getLastForegroundNotification());
        service.get().removeServiceLocationUpdates();
        assertFalse(LocationUtils.requestingLocationUpdates(app));
        service.unbind();
        assertNull("not in the foreground", shadowOf(service.get()).getLastForegroundNotification());
        service.destroy();
    }

    /** The typed text filters the saved predictions whatever its case. */
    @Test
    public void flagDownFilterMatchesTextWithCapitals() throws Exception {
        signIn();
        AddAddressFlagDownActivity screen = Robolectric.buildActivity(AddAddressFlagDownActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.address_predictions_recyclerview);
        ((ClearableEditText) screen.findViewById(R.id.search_edit_text)).getEditText().setText("Station");
        waitUntil("three stations", () -> list.getAdapter().getItemCount() == 3);
        // Called directly with mixed-case text; only one of the three stations must remain.
        screen.filterPredictions("Euston Road");
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("King's Cross Station, Euston Road, London N1 9AL, UK", ((TextView) row.itemView.findViewById(R.id.prediction_summary)).getText().toString());
    }
}
