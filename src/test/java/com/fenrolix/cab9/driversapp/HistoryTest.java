/*
 * Drives the History tab of HomeActivity against the test backend. One test moves a booking to
 * completed through the API, then reads the day strip, the bookings list, the details panel, the
 * fare rows and the expense list, and adds an expense through the form dialog. The other opens
 * with BookingId and isExpense extras, expecting details and the expense form together, then swaps
 * in a failing backend to see the generic error. Loads finish asynchronously, so each check waits
 * through waitUntil before reading views with ViewFinder helpers.
 */
package com.fenrolix.cab9.driversapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.api.BookingApi;
import com.fenrolix.cab9.driversapp.api.DriverApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneOffset;

import okhttp3.mockwebserver.MockWebServer;

import static com.fenrolix.cab9.driversapp.ViewFinder.dialog;
import static com.fenrolix.cab9.driversapp.ViewFinder.first;
import static com.fenrolix.cab9.driversapp.ViewFinder.row;
import static com.fenrolix.cab9.driversapp.ViewFinder.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** History tab: the month's days, a day's bookings, a booking's details, fare breakdown and expenses, adding an expense. */
public class HistoryTest extends TestSupport {

    /**
     * The test takes today in UTC below, matching the zone given to this rule.
     */
    @Rule
    public final TestRule utc = ViewFinder.zone("UTC");

    private static HomeActivity home(Intent intent) {
        // Every intent gets the TabId extra, so the history tab is the one that opens.
        return Robolectric.buildActivity(HomeActivity.class, intent.putExtra("TabId", R.id.tab_history)).setup().get();
    }

    private static ListView expenses(HomeActivity home) {
        return home.findViewById(R.id.history_expense_list);
    }

    private static String details(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.history_details_text)).getText().toString();
    }

    @Test
    public void todaysBookingShowsWithDetailsFareAndAnAddedExpense() throws Exception {
        signIn();
        // Booking 1001 is driven to Completed now, so today's history holds it.
        String bearer = "Bearer " + ApplicationClass.Token;
        // Going online comes before the status changes, and each change is expected to succeed.
        ApplicationClass.getApi(DriverApi.class).goOnline(bearer).execute();
        // The statuses are sent in order. The status name is the assertion message, so a failure
        // names the step that was refused.
        for (String status : new String[]{"onroute", "arrived", "inprogress", "cleared"}) {
            assertTrue(status, ApplicationClass.getApi(BookingApi.class).changeBookingStatus(status, bearer, "b-1001", null).execute().isSuccessful());
        }
        HomeActivity home = home(new Intent());
        RecyclerView days = home.findViewById(R.id.history_dates_recycler);
        RecyclerView bookings = home.findViewById(R.id.history_bookings_recycler);
        waitUntil("today's bookings", () -> bookings.getAdapter().getItemCount() == 1);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // One strip row per day from the 1st through today, so the 15th of a month gives 15 rows.
        assertEquals(today.getDayOfMonth(), days.getAdapter().getItemCount());
        // Today is the last row, shown with two digits, for example "05".
        assertEquals(String.format("%02d", today.getDayOfMonth()), text(row(days, today.getDayOfMonth() - 1), R.id.recycler_date_btn));
        View booking = row(bookings, 0);
        // The booking id "b-1001" is shown as "1001". Later, "b-0992" shows as "992".
        assertEquals("1001", text(booking, R.id.booking_localid));

        booking.performClick();
        RecyclerView fares = home.findViewById(R.id.history_fare_recycler);
        // Details are ready once they start with the local id and the fare list holds three rows.
        waitUntil("the details and fare", () -> details(home).startsWith("1001") && fares.getAdapter().getItemCount() == 3);
        // Opening a booking hides the list layout.
        assertEquals(View.GONE, home.findViewById(R.id.history_list_layout).getVisibility());
        assertTrue(details(home).contains("Paddington Station") && details(home).contains("Completed"));
        assertEquals(0, expenses(home).getAdapter().getCount());

        home.findViewById(R.id.history_add_expense).performClick();
        // dialog() is rechecked on each poll until the form is an AlertDialog that is showing.
        waitUntil("the expense form", () -> dialog() instanceof AlertDialog && dialog().isShowing());
        AlertDialog form = (AlertDialog) dialog();
        // The first EditText in the form takes the amount.
        first(form.getWindow().getDecorView(), EditText.class).setText("7.5");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the added expense", () -> expenses(home).getAdapter().getCount() == 1);
        View expense = row(expenses(home), 0);
        // In expense rows, listview_date holds the expense type, here "Parking".
        assertEquals("Parking", text(expense, R.id.listview_date));
        assertEquals("Pending", text(expense, R.id.expense_status_label));
        // An amount of 7.5 is shown with two decimals and a pound sign.
        assertEquals("£7.50", text(expense, R.id.listview_earning));
    }

    @Test
    public void expenseLinkOpensTheBookingStraightAtAddExpense() throws Exception {
        signIn();
        HomeActivity home = home(new Intent().putExtra("BookingId", "b-0992").putExtra("isExpense", true));
        // The extras open details and the form without a tap, and b-0992 already has one expense.
        waitUntil("the booking and the expense form", () -> details(home).startsWith("992")
                && expenses(home).getAdapter().getCount() == 1 && dialog() instanceof AlertDialog);
        assertEquals(View.VISIBLE, home.findViewById(R.id.history_details_layout).getVisibility());
        // The form's spinner offers five expense types.
        assertEquals(5, first(dialog().getWindow().getDecorView(), Spinner.class).getAdapter().getCount());
        View expense = row(expenses(home), 0);
        assertEquals("Parking", text(expense, R.id.listview_date));
        assertEquals("Approved", text(expense, R.id.expense_status_label));
        RecyclerView fares = home.findViewById(R.id.history_fare_recycler);
        waitUntil("the fare breakdown", () -> fares.getAdapter().getItemCount() == 3);
        // The third fare row sums approved expenses, £6.50 here.
        assertEquals("Approved expenses", text(row(fares, 2), R.id.distance));
        assertEquals("£6.50", text(row(fares, 2), R.id.cost));

        // A refusal with no error body shows the generic error.
        MockWebServer server = failingBackend();
        try {
            AlertDialog form = (AlertDialog) dialog();
            first(form.getWindow().getDecorView(), EditText.class).setText("3");
            form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil("the error", () -> "Error / Something went wrong".equals(LoginTest.alert()));
        } finally {
            // The server stops in finally even when the wait fails.
            server.shutdown();
        }
    }
}
