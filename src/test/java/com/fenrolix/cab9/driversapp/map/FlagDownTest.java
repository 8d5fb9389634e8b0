/*
 * Drives the flag-down screen, which open builds with a pickup place and position in its intent.
 * Typed drop-off text yields predictions from the backend; picking one fills the drop field and
 * geocodes it behind a progress dialog. Tapping the start button creates a booking, opens
 * UpcomingBookingActivity and finishes the screen, as book checks. booking then reads the stored
 * booking back from the server. The server accepts a flag-down only once the driver is online,
 * which the tests arrange through DriverApi.
 */
package com.fenrolix.cab9.driversapp.map;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.TestSupport;
import com.fenrolix.cab9.driversapp.ViewFinder;
import com.fenrolix.cab9.driversapp.activities.AddAddressFlagDownActivity;
import com.fenrolix.cab9.driversapp.activities.UpcomingBookingActivity;
import com.fenrolix.cab9.driversapp.api.DriverApi;
import com.fenrolix.cab9.driversapp.api.HistoryApi;
import com.fenrolix.cab9.driversapp.customViews.ClearableEditText;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.locationparsing.AddressPredictions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flag-down screen: drop-off search, geocoding of the pick, and the new booking. */
public class FlagDownTest extends TestSupport {

    private static final String PICKUP = "Praed Street, London W2 1HQ";

    private AddAddressFlagDownActivity screen;
    /**
     * Kept so the last test can pause, stop and destroy the screen while a search is pending.
     */
    private ActivityController<AddAddressFlagDownActivity> controller;

    @Test
    public void typedTextGivesPredictionsAndThePickedDropIsBooked() throws Exception {
        signIn();
        // Goes online through the API directly, so the server accepts the flag-down booked below.
        ApplicationClass.getApi(DriverApi.class).goOnline("Bearer " + ApplicationClass.Token).execute();
        open();
        assertEquals(PICKUP, ((TextView) screen.findViewById(R.id.search_edit_text_pickup)).getText().toString());

        ((ClearableEditText) screen.findViewById(R.id.search_edit_text)).getEditText().setText("museum");
        RecyclerView list = screen.findViewById(R.id.address_predictions_recyclerview);
        waitUntil("predictions", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates its child rows only during layout, so the list is measured and
        // laid out at a phone size to get a real row with the click listener its adapter set.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView row = list.getChildAt(0).findViewById(R.id.prediction_summary);
        assertEquals("British Museum, Great Russell Street, London WC1B 3DG, UK", row.getText().toString());

        list.getChildAt(0).performClick();
        assertEquals(row.getText().toString(), ((TextView) screen.findViewById(R.id.search_edit_text_drop)).getText().toString());
        // Taken right after the click, the latest dialog is the geocoding progress wheel; when it
        // closes, the lookup has finished.
        Dialog wheel = ShadowDialog.getLatestDialog();
        waitUntil("geocoded", () -> !wheel.isShowing());

        Intent opened = book();
        Booking booking = booking(opened.getStringExtra("BookingId"));
        assertEquals(2, booking.bookingStops.size());
        assertEquals(PICKUP, booking.bookingStops.get(0).stopSummary);
        assertEquals(51.5154, booking.bookingStops.get(0).latitude, 1e-9);
        // The drop's coordinates come from geocoding the picked place, while the pickup's latitude
        // of 51.5154 comes from the intent.
        assertEquals(51.5194, booking.bookingStops.get(1).latitude, 1e-9); // the museum's geocoded position
        assertEquals(-0.127, booking.bookingStops.get(1).longitude, 1e-9);
        assertEquals(row.getText().toString(), booking.bookingStops.get(1).stopSummary);
    }

    @Test
    public void withoutADropTheBookingIsAsDirectedAndARefusalKeepsTheScreen() throws Exception {
        signIn();
        open();
        screen.findViewById(R.id.button_flag_down).performClick(); // off shift: the server refuses
        // Waits for the progress dialog to close; the refusal must neither open the booking screen
        // nor finish this one.
        waitUntil("refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        ApplicationClass.getApi(DriverApi.class).goOnline("Bearer " + ApplicationClass.Token).execute();
        Booking booking = booking(book().getStringExtra("BookingId"));
        // With no drop picked, the booking is marked as directed and holds only the pickup stop.
        assertTrue(booking.AsDirected);
        assertEquals(1, booking.bookingStops.size());
    }

    @Test
    public void anUnknownPlaceClearsTheDropAndLeavingMidSearchRunsNoSearch() throws Exception {
        open();
        AddressPredictions nowhere = new AddressPredictions();
        nowhere.description = "Nowhere Lane";
        nowhere.placeId = "nowhere"; // the geocoder finds nothing
        // Called directly, as a row tap would be, with a place the geocoder has no result for.
        screen.onAddressItemClicked(nowhere);
        waitUntil("error", () -> "Error Occured".equals(ViewFinder.dialogTitle()) && ViewFinder.dialog().isShowing());
        assertEquals("", ((TextView) screen.findViewById(R.id.search_edit_text_drop)).getText().toString());

        // A one-slot array lets the handler lambda record a crash from any thread for the
        // assertion below.
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        ((ClearableEditText) screen.findViewById(R.id.search_edit_text)).getEditText().setText("m");
        controller.pause().stop().destroy(); // left before the search delay ends
        // Real time passes beyond the search delay, so a search still scheduled after destroy
        // would have run and crashed by now.
        Thread.sleep(1500);
        assertNull(crash[0]);
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAddressFlagDownActivity.class)
                .putExtra("CURRENT_LOCATION", PICKUP).putExtra("CURRENT_LATITUDE", 51.5154).putExtra("CURRENT_LONGITUDE", -0.1755);
        controller = Robolectric.buildActivity(AddAddressFlagDownActivity.class, intent).setup();
        screen = controller.get();
    }

    /** Taps the start button and returns the booking screen it opens. */
    private Intent book() throws Exception {
        screen.findViewById(R.id.button_flag_down).performClick();
        Intent[] next = new Intent[1];
        // The array keeps the intent the condition popped, because each call to
        // getNextStartedActivity removes the intent it returns.
        waitUntil("booking screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(UpcomingBookingActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("FLAGDOWN", next[0].getStringExtra("SCREEN"));
        assertTrue(screen.isFinishing());
        return next[0];
    }

    private static Booking booking(String id) throws Exception {
        return ApplicationClass.getApi(HistoryApi.class).getBookingDetails("Bearer " + ApplicationClass.Token, id).execute().body();
    }
}
