/*
 * Tests the bidding tab of HomeActivity, with a rule that runs each test in UTC. Helpers open the
 * tab, tap a day in the date strip, read list rows and open the bid form by tapping a row. The
 * tests check a day's list, bidding with and without an amount, a failed open check, and the
 * filter screen whose saved preferences narrow the list. Placed bids are read back through
 * BiddingApi's already-bid call.
 */
package com.fenrolix.cab9.driversapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrolix.cab9.driversapp.activities.BiddingFilterScreen;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.api.BiddingApi;
import com.fenrolix.cab9.driversapp.customViews.RangeSeekBar;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static com.fenrolix.cab9.driversapp.LoginTest.alert;
import static com.fenrolix.cab9.driversapp.ViewFinder.dialog;
import static com.fenrolix.cab9.driversapp.ViewFinder.first;
import static com.fenrolix.cab9.driversapp.ViewFinder.row;
import static com.fenrolix.cab9.driversapp.ViewFinder.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bidding tab: a day's bookings open to bid, the filter, the amount, the open check and the bid. */
public class BiddingTest extends TestSupport {

    /**
     * Running in UTC keeps the app's dates in line with the LocalDate.now(ZoneOffset.UTC) that
     * pickDay uses to find a day's label.
     */
    @Rule
    public final TestRule utc = ViewFinder.zone("UTC");

    /**
     * setup() takes the activity through create, start and resume, and the TabId extra selects the
     * bidding tab. The controller is returned so a test can later pause or restart the tab.
     */
    private static ActivityController<HomeActivity> biddingTab() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("TabId", R.id.tab_bidding)).setup();
    }

    /** Taps the day daysAhead from today in the strip of dates. */
    private static void pickDay(HomeActivity home, int daysAhead) {
        RecyclerView days = home.findViewById(R.id.bidding_dates_recycler);
        // Day buttons are labelled with the zero-padded day of month, e.g. the 5th gives "05", and
        // the first row with that label is tapped.
        String label = String.format("%02d", LocalDate.now(ZoneOffset.UTC).plusDays(daysAhead).getDayOfMonth());
        for (int i = 0; i < days.getAdapter().getItemCount(); i++) {
            if (label.equals(text(row(days, i), R.id.recycler_date_btn))) {
                row(days, i).findViewById(R.id.recycler_date_btn).performClick();
                return;
            }
        }
        // If no row has the label, the strip does not reach that day, so the test fails here
        // instead of waiting on an empty list.
        throw new AssertionError("no day " + label);
    }

    private static ListView list(HomeActivity home) {
        return home.findViewById(R.id.bidding_list);
    }

    private static String line(HomeActivity home, int position, int id) {
        return text(row(list(home), position), id);
    }

    private static AlertDialog tapForBid(HomeActivity home, int position) throws Exception {
        // Passes the row view, its position and the position as id, the way a real tap calls the
        // list's item listener.
        list(home).performItemClick(row(list(home), position), position, position);
        // The form appears only after the open check replies, so the test waits until the front
        // dialog is a showing AlertDialog.
        waitUntil("the bid form", () -> dialog() instanceof AlertDialog && dialog().isShowing());
        return (AlertDialog) dialog();
    }

    private List<Booking> alreadyBid() throws Exception {
        // With an empty query map, the call asks for every booking the signed-in driver has bid
        // on, without filters.
        return ApplicationClass.getApi(BiddingApi.class).getBookingForAlreadyBidCall("Bearer " + ApplicationClass.Token, new HashMap<String, String>()).execute().body();
    }

    @Test
    public void dayListThenOpenCheckAmountAndBid() throws Exception {
        signIn();
        HomeActivity home = biddingTab().get();
        // Today has no bookings, so the empty view shows the no-bookings string before another day
        // is picked.
        waitUntil("today's empty list", () -> home.getString(R.string.screens_no_bookings).equals(text(home.getWindow().getDecorView(), R.id.bidding_empty)));
        pickDay(home, 1);
        // Tomorrow has two bookings; the first row's first line ends with its vehicle and £40.00,
        // and the second ends with £32.50.
        waitUntil("tomorrow's bookings", () -> list(home).getAdapter().getCount() == 2);
        assertTrue(line(home, 0, android.R.id.text1).endsWith("Saloon  £40.00"));
        assertTrue(line(home, 0, android.R.id.text2).startsWith("King's Cross Station"));
        assertTrue(line(home, 1, android.R.id.text1).endsWith("£32.50"));

        // An auction: the amount is asked for, offered at the booking's amount; more than that is refused, with the backend's reason.
        AlertDialog form = tapForBid(home, 0);
        EditText amount = first(form.getWindow().getDecorView(), EditText.class);
        // The amount field starts at the booking amount without decimals, "40". An amount of 45 is
        // above it, so the refusal comes back as an error alert with the backend's reason.
        assertEquals("40", amount.getText().toString());
        amount.setText("45");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the refusal", () -> alert() != null);
        assertEquals("Error / Bid an amount above 0 and up to 40.00.", alert());
        // Closes the error alert; the booking is still listed, so a second tap opens the form
        // again.
        dialog().dismiss();
        form = tapForBid(home, 0);
        amount = first(form.getWindow().getDecorView(), EditText.class);
        amount.setText("35");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A bid of 35 is accepted: the booking leaves the list, and the front dialog shows the
        // bid-placed message.
        waitUntil("the list without the bid booking", () -> list(home).getAdapter().getCount() == 1);
        assertEquals(home.getString(R.string.screens_bid_placed), text(dialog().getWindow().getDecorView(), R.id.awesome_message));
        List<Booking> bids = alreadyBid();
        // The already-bid list holds only that booking, b-3001, at the amount bid, 35.0, not the
        // offered 40.
        assertEquals(1, bids.size());
        assertEquals("b-3001", bids.get(0).id);
        assertEquals(35.0, bids.get(0).Amount, 0.001);
    }

    @Test
    public void bookingWithoutAnAmountGetsItsCommission() throws Exception {
        signIn();
        HomeActivity home = biddingTab().get();
        pickDay(home, 2);
        // As directed, no amount: the driver's commission on the base fare, 3.00 x 0.8.
        waitUntil("the fetched amount", () -> list(home).getAdapter().getCount() == 1 && line(home, 0, android.R.id.text1).endsWith("£2.40"));
        assertTrue(line(home, 0, android.R.id.text2).endsWith("\nAs Directed")); // its one stop is the pickup
        AlertDialog form = tapForBid(home, 0);
        // The form has no EditText, so no amount is asked for; confirming places the bid directly.
        assertNull(first(form.getWindow().getDecorView(), EditText.class));
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the bid", () -> list(home).getAdapter().getCount() == 0);
        // This day's booking is the only bid placed in this test, so it is the first entry in the
        // already-bid list.
        assertEquals("b-3003", alreadyBid().get(0).id);
    }

    @Test
    public void refusedOpenCheckIsReported() throws Exception {
        signIn();
        HomeActivity home = biddingTab().get();
        pickDay(home, 1);
        waitUntil("tomorrow's bookings", () -> list(home).getAdapter().getCount() == 2);
        // With a failing backend, tapping a row runs the open check, which fails and shows the
        // check-failed string instead of the form.
        MockWebServer server = failingBackend();
        try {
            list(home).performItemClick(row(list(home), 0), 0, 0);
            waitUntil("the check's failure", () -> alert() != null);
            assertEquals("Error / " + home.getString(R.string.screens_check_failed), alert());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void filterScreenSavesThePrefsTheListSends() throws Exception {
        signIn();
        ActivityController<HomeActivity> tab = biddingTab();
        HomeActivity home = tab.get();
        pickDay(home, 1);
        waitUntil("tomorrow's bookings", () -> list(home).getAdapter().getCount() == 2);

        home.findViewById(R.id.filter_details).performClick();
        // Robolectric records the intent for BiddingFilterScreen instead of starting it, so the
        // test builds that screen itself from the intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BiddingFilterScreen.class.getName(), open.getComponent().getClassName());
        // The tab is paused and stopped as it would be behind the filter screen, and it is
        // restarted after the filter is applied.
        tab.pause().stop();
        BiddingFilterScreen filter = Robolectric.buildActivity(BiddingFilterScreen.class, open).setup().get();
        // The binder gives this view to the job-distance field.
        ((RangeSeekBar) filter.findViewById(R.id.seekbar_enter_your_location)).setSelectedMinValue(10);
        // Apply saves the filter and finishes the screen. A minimum distance of 10 is stored as
        // "10", and the maximum keeps its default "500".
        filter.findViewById(R.id.btnApply).performClick();
        assertTrue(filter.isFinishing());
        assertEquals("10", SharedPrefUtils.getStringPref(RuntimeEnvironment.getApplication(), "mindistance"));
        assertEquals("500", SharedPrefUtils.getStringPref(RuntimeEnvironment.getApplication(), "maxdistance"));

        // Restarting and resuming make the tab fetch the day again with the saved distance filter.
        tab.restart().resume();
        // Only the Heathrow job (about 14 miles) is 10 miles or longer; King's Cross to Wembley is about 7.
        waitUntil("the filtered list", () -> list(home).getAdapter().getCount() == 1);
        assertTrue(line(home, 0, android.R.id.text2).startsWith("Heathrow Terminal 5"));

        // Opened again, the screen shows the saved filter; Reset puts the defaults back.
        BiddingFilterScreen again = Robolectric.buildActivity(BiddingFilterScreen.class, open).setup().get();
        RangeSeekBar distance = again.findViewById(R.id.seekbar_enter_your_location);
        // A newly built filter screen reads the saved preferences back into the seek bar.
        assertEquals(10, (int) distance.getSelectedMinValue());
        again.findViewById(R.id.btnReset).performClick();
        // Reset sets the seek bar minimum back to 0 and writes "0" to the preferences at once,
        // without Apply.
        assertEquals(0, (int) distance.getSelectedMinValue());
        assertEquals("0", SharedPrefUtils.getStringPref(RuntimeEnvironment.getApplication(), "mindistance"));
    }
}
