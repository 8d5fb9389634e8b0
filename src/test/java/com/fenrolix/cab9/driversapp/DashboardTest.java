/*
 * Opens HomeActivity, switches to the dashboard, then steps back two weeks and forward to the week
 * after the current one. At each step it checks that the list shows seven days from Monday and
 * that the header shows the week's range. It also checks that the completed-bookings total equals
 * how many DONE_DAYS fall inside that week. A rule pins the zone to UTC, so the app's weeks and
 * the test's LocalDate values agree.
 */
package com.fenrolix.cab9.driversapp;

import android.content.Intent;
import android.widget.ListView;

import com.fenrolix.cab9.driversapp.activities.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import static com.fenrolix.cab9.driversapp.ViewFinder.row;
import static com.fenrolix.cab9.driversapp.ViewFinder.text;
import static org.junit.Assert.assertEquals;

/** Dashboard: the week's stats from Monday to Sunday, and the previous and next weeks. */
public class DashboardTest extends TestSupport {

    /** Days, from today, of the seeded driver's completed bookings. */
    private static final int[] DONE_DAYS = {-1, -2, -3, -9, -38, -40};

    /**
     * Runs each test in the UTC zone, the same zone the expected dates are computed in.
     */
    @Rule
    public final TestRule utc = ViewFinder.zone("UTC");

    private static void showsWeek(HomeActivity home, LocalDate monday) throws Exception {
        ListView days = home.findViewById(R.id.dashboard_list);
        // The first row's label, the day name followed by day/month, identifies which week is
        // shown.
        String firstDay = monday.format(DateTimeFormatter.ofPattern("EEE dd/MM"));
        // Waits for seven rows and the expected first day, since each week loads after its click.
        waitUntil("the week of " + monday, () -> days.getAdapter().getCount() == 7 && firstDay.equals(text(row(days, 0), R.id.listview_date)));
        assertEquals(monday + " - " + monday.plusDays(6), text(home.getWindow().getDecorView(), R.id.dashboard_week));
        // Counts the seeded completed days that fall between Monday and Sunday inclusive. With
        // today a Wednesday, days -1 and -2 land in this week and -3 falls on the previous Sunday,
        // so the count is 2.
        int done = 0;
        for (int day : DONE_DAYS) {
            LocalDate date = LocalDate.now(ZoneOffset.UTC).plusDays(day);
            if (!date.isBefore(monday) && !date.isAfter(monday.plusDays(6))) done++;
        }
        assertEquals(String.valueOf(done), text(home.getWindow().getDecorView(), R.id.dashboard_total_bookings));
    }

    @Test
    public void weekStatsThenPreviousAndNextWeek() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("TabId", R.id.tab_upcoming)).setup().get();
        home.findViewById(R.id.btn_dashboard_tb).performClick();
        waitUntil("the dashboard", () -> home.findViewById(R.id.dashboard_list) != null);
        // previousOrSame returns today itself when today is a Monday.
        LocalDate monday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        showsWeek(home, monday);
        home.findViewById(R.id.dashboard_prev).performClick();
        showsWeek(home, monday.minusWeeks(1));
        home.findViewById(R.id.dashboard_prev).performClick();
        showsWeek(home, monday.minusWeeks(2));
        home.findViewById(R.id.dashboard_next).performClick();
        showsWeek(home, monday.minusWeeks(1));
        home.findViewById(R.id.dashboard_next).performClick();
        showsWeek(home, monday);
        home.findViewById(R.id.dashboard_next).performClick();
        // None of the seeded days fall in the next week, so its total count is 0.
        showsWeek(home, monday.plusWeeks(1));
        // Next week has no jobs yet: its total reads as its rows do, with two decimals.
        assertEquals("£0.00", text(home.getWindow().getDecorView(), R.id.dashboard_total_earnings));
    }
}
