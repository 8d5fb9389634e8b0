/*
 * Opens the home screen on the Upcoming tab for the signed-in driver and walks every row of the
 * bookings list through its own adapter. It checks each booking line against the date header above
 * it, the order and ids of the bookings, the empty-state text, and the screen a tap opens.
 */
package com.fenrolix.cab9.driversapp;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.activities.UpcomingBookingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenrolix.cab9.driversapp.ViewFinder.row;
import static com.fenrolix.cab9.driversapp.ViewFinder.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upcoming tab: the driver's future bookings under their dates; a tap opens the booking. */
public class UpcomingTest extends TestSupport {

    @Test
    public void futureBookingsShowUnderTheirDatesAndATapOpensOne() throws Exception {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("TabId", R.id.tab_upcoming)).setup().get();
        // The list view is null until the tab's content is inflated, so the test waits for both
        // the view and a non-empty adapter.
        waitUntil("the future bookings", () -> home.findViewById(R.id.upcoming_recycler) != null
                && ((RecyclerView) home.findViewById(R.id.upcoming_recycler)).getAdapter().getItemCount() > 0);
        RecyclerView list = home.findViewById(R.id.upcoming_recycler);
        List<String> bookings = new ArrayList<>();
        String header = null;
        View first = null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            String line = text(row, android.R.id.text1);
            // Rows without a second text view are date headers; each booking is checked against
            // the latest header.
            if (row.findViewById(android.R.id.text2) == null) {
                header = line;
                continue;
            }
            // "dd/MM/yyyy HH:mm  LocalId", under the header "Weekday dd/MM/yyyy" of its day
            assertTrue(line + " under " + header, header != null && header.endsWith(" " + line.substring(0, 10)));
            bookings.add(line.substring(line.lastIndexOf(' ') + 1));
            if (first == null) first = row;
        }
        // The driver's own bookings not yet done, soonest first; others' and completed ones are left out.
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), bookings);
        assertEquals("", text(home.getWindow().getDecorView(), R.id.upcoming_empty));

        first.performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(UpcomingBookingActivity.class.getName(), opened.getComponent().getClassName());
        // The extra carries the booking's server id, not the local id shown in the row.
        assertEquals("b-1001", opened.getStringExtra("BookingId"));
    }
}
