/*
 * Tests the Accounts view on the profile tab after sign-in. The view must show the current month's
 * earnings total and one payment row for each entry EarningsApi returns for the same range. It
 * must also switch to last year's twelve months, and show an alert when the backend fails.
 */
package com.fenrolix.cab9.driversapp;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.api.EarningsApi;
import com.fenrolix.cab9.driversapp.models.EarningDetail;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

import static com.fenrolix.cab9.driversapp.LoginTest.alert;
import static com.fenrolix.cab9.driversapp.LoginTest.idle;
import static org.junit.Assert.*;

public class AccountsTest extends TestSupport {

    @Test
    public void earningsOfTheMonthShow() throws Exception {
        signIn();
        HomeActivity home = HomeTest.home(R.id.tab_profile);
        home.findViewById(R.id.accountsView).performClick();
        idle();
        final TextView total = (TextView) home.findViewById(R.id.accounts_total);
        // Loading is asynchronous, so the test polls until the total line starts with "Total"
        // instead of reading it right after the click.
        waitUntil("the month's earnings", () -> total.getText().toString().startsWith("Total"));
        LocalDate today = LocalDate.now();
        // The month spinner's selected item is compared with the upper-case month name, e.g.
        // "MARCH", so the view opens on the current month.
        assertEquals(today.getMonth().toString(), ((Spinner) home.findViewById(R.id.accounts_month)).getSelectedItem());

        Map<String, String> month = new HashMap<>();
        // The range runs from the first of the month at 00:00:00.000Z to its last day at
        // 23:59:59.000Z; minLength() gives 30 for April and 28 for February.
        month.put("from", today.withDayOfMonth(1) + "T00:00:00.000Z");
        month.put("to", today.withDayOfMonth(today.getMonth().minLength()) + "T23:59:59.000Z");
        month.put("driverId", "d-1");
        List<EarningDetail> paid = ApplicationClass.getApi(EarningsApi.class)
                .getDriverEarningDetails("Bearer " + ApplicationClass.Token, month).execute().body();
        double sum = 0;
        for (EarningDetail e : paid) sum += e.Amount;
        assertTrue(sum > 0);
        // The expected text is the sum formatted in the UK locale to two decimals, e.g. a sum of
        // 120.5 gives "Total £120.50".
        assertEquals(String.format(Locale.UK, "Total £%.2f", sum), total.getText().toString());
        ListView rows = (ListView) home.findViewById(R.id.accounts_payments);
        // There is one row per earning detail, in the same order, because the last detail is
        // matched to the last row below.
        assertEquals(paid.size(), rows.getAdapter().getCount());
        // The last row is the period not paid yet: it has no payment date and is not called paid.
        assertNull(paid.get(paid.size() - 1).PaymentDate);
        String unpaid = String.valueOf(rows.getItemAtPosition(paid.size() - 1));
        assertTrue(unpaid, unpaid.startsWith("Not paid yet   3 jobs\n"));
        assertTrue(unpaid, unpaid.endsWith(String.format(Locale.UK, "   to be paid £%.2f", paid.get(paid.size() - 1).Amount)));

        // Last year lists all twelve months; its January, a year back at least, has no payments.
        final Spinner months = (Spinner) home.findViewById(R.id.accounts_month);
        ((Spinner) home.findViewById(R.id.accounts_year)).setSelection(1);
        // Selecting year position 1 reloads the months. The wait needs both twelve entries and a
        // total other than "Loading...", so the selection below does not hit the old list.
        waitUntil("last year's months", () -> months.getCount() == 12 && !"Loading...".equals(total.getText().toString()));
        months.setSelection(11);
        waitUntil("an empty January", () -> "No payments this month".equals(total.getText().toString()));
    }

    @Test
    public void failedEarningsLoadIsShown() throws Exception {
        signIn();
        HomeActivity home = HomeTest.home(R.id.tab_profile);
        // failingBackend() returns a MockWebServer, and the finally block shuts it down even when
        // the wait fails.
        MockWebServer server = failingBackend();
        try {
            home.findViewById(R.id.accountsView).performClick();
            // The alert comes back as title and message joined by " / ", with the 500 status in
            // the message.
            waitUntil("the failure", () -> "Accounts / The earnings could not be loaded (500).".equals(alert()));
        } finally {
            server.shutdown();
        }
    }
}
