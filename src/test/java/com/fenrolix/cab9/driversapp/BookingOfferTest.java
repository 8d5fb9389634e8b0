/*
 * Tests NewBookingOfferActivity, the screen for a booking offer pushed to the driver, in London
 * time. A BOOKING_OFFER push must store the offer id in the preferences and open the screen.
 * Accepting opens the booking and clears the id, and rejecting answers the offer and opens
 * nothing. An offer that was already answered is refused, and offers on another booking or past
 * their expiry are closed with a message.
 */
package com.fenrolix.cab9.driversapp;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.activities.AlertDialogActivity;
import com.fenrolix.cab9.driversapp.activities.NewBookingOfferActivity;
import com.fenrolix.cab9.driversapp.activities.UpcomingBookingActivity;
import com.fenrolix.cab9.driversapp.api.BookingOfferApi;
import com.fenrolix.cab9.driversapp.models.BookingOffer;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static com.fenrolix.cab9.driversapp.BookingScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A pushed booking offer: the offer screen, accept, reject, and offers it must not show. */
public class BookingOfferTest extends TestSupport {

    /** The screen compares the device clock with the expiry in London time: a phone in the UK. */
    @Rule
    public final TestRule inLondon = ViewFinder.zone("Europe/London");

    /**
     * Builds the offer screen straight from an intent carrying the offer id, without a push, and
     * returns it after setup.
     */
    static NewBookingOfferActivity offer(String id) {
        return Robolectric.buildActivity(NewBookingOfferActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewBookingOfferActivity.class).putExtra("BookingOfferId", id)).setup().get();
    }

    static String pref() {
        // The offer id the app keeps under "BookingOfferId"; the tests expect null once the offer
        // is answered or refused.
        return SharedPrefUtils.getStringPref(RuntimeEnvironment.getApplication(), "BookingOfferId");
    }

    @Test
    public void pushedOfferOpensTheOfferScreenAndAcceptOpensTheBooking() throws Exception {
        signIn();
        PushTest.push("TYPE", "BOOKING_OFFER", "OFFER_ID", "o-1", "TITLE", "New booking offer");
        // waitStarted returns the intent the push started, which the test then uses to build the
        // screen itself.
        Intent opened = waitStarted(NewBookingOfferActivity.class);
        assertEquals("o-1", pref());
        NewBookingOfferActivity a = Robolectric.buildActivity(NewBookingOfferActivity.class, opened).setup().get();
        // The offer is fetched after setup, so the test waits for the pickup view to exist and
        // show the St Pancras address.
        waitUntil("the offer's pickup", () -> a.findViewById(R.id.offer_pickup) != null
                && ((TextView) a.findViewById(R.id.offer_pickup)).getText().toString().contains("St Pancras"));
        a.findViewById(R.id.swipe_button_accept).performClick();
        // Accepting starts the booking screen for b-2001, makes it mobileState's current booking
        // and assigns driver d-1 to it.
        assertEquals("b-2001", waitStarted(UpcomingBookingActivity.class).getStringExtra("BookingId"));
        assertTrue("the answered offer does not come back to beep", a.isFinishing());
        assertNull(pref());
        assertEquals("b-2001", ApplicationClass.mobileState.currentBooking.id);
        assertEquals("d-1", details("b-2001").driverId);
    }

    @Test
    public void rejectClosesTheOffer() throws Exception {
        signIn();
        NewBookingOfferActivity a = offer("o-1");
        waitUntil("offer shown", () -> a.findViewById(R.id.swipe_button_reject) != null);
        a.findViewById(R.id.swipe_button_reject).performClick();
        // The test polls until the reject reply arrives and the screen finishes.
        waitUntil("closed", a::isFinishing);
        BookingOffer o = ApplicationClass.getApi(BookingOfferApi.class).getOffers("Bearer " + ApplicationClass.Token,
                Collections.singletonMap("$filter", "Id eq guid'o-1'")).execute().body().get(0);
        assertFalse(o.Accepted);
        assertNotNull(o.ResponseTime);
        assertNull(details("b-2001").driverId);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void refusedAcceptOpensNoBookingAndAClosedOfferStopsCounting() throws Exception {
        signIn();
        NewBookingOfferActivity a = offer("o-1");
        waitUntil("offer shown", () -> a.findViewById(R.id.swipe_button_accept) != null);
        JsonObject answered = new JsonObject();
        answered.addProperty("Accepted", false);
        // Answering the offer through the API before the tap means the screen's accept meets an
        // offer that is already answered.
        ApplicationClass.getApi(BookingOfferApi.class).patchBookingOffer("Bearer " + ApplicationClass.Token, "o-1", answered).execute();
        a.findViewById(R.id.swipe_button_accept).performClick();
        waitUntil("the refusal", a::isFinishing);
        assertEquals("This offer has already been answered.", toast());
        assertNull(ApplicationClass.mobileState.currentBooking);
        assertNull(shadowOf(a).getNextStartedActivity());

        // Closed by back while counting down: the countdown ends with the screen.
        ActivityController<NewBookingOfferActivity> c = Robolectric.buildActivity(NewBookingOfferActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewBookingOfferActivity.class).putExtra("BookingOfferId", "o-1")).setup();
        // The accept button shows the countdown, whose text ends in "s)" once it is running.
        waitUntil("the countdown", () -> countdown(c.get()).endsWith("s)"));
        c.get().onBackPressed();
        // The label is read after back and destroy. 2.5 s later, two ticks if the countdown still
        // ran, it must be unchanged.
        String left = countdown(c.pause().stop().destroy().get());
        long end = System.currentTimeMillis() + 2500;
        waitUntil("two ticks", () -> System.currentTimeMillis() > end);
        assertEquals(left, countdown(c.get()));
    }

    static String countdown(NewBookingOfferActivity a) {
        Button accept = a.findViewById(R.id.swipe_button_accept);
        // Empty when the accept button is not in the layout yet.
        return accept == null ? "" : accept.getText().toString();
    }

    @Test
    public void offerOfAnotherDriversBookingOrPastItsExpiryIsNotShown() throws Exception {
        String o1 = "{\"Id\": \"o-1\", \"BookingId\": \"b-2001\", \"DriverId\": \"d-1\", \"ExpiresInMinutes\": 15}";
        // Seeds three offers: o-1 as before, o-2 on booking b-1101, and o-3 with ExpiresInMinutes
        // of -5, five minutes past expiry.
        reseed(this, o1, o1 + ", {\"Id\": \"o-2\", \"BookingId\": \"b-1101\", \"DriverId\": \"d-1\", \"ExpiresInMinutes\": 15}"
                + ", {\"Id\": \"o-3\", \"BookingId\": \"b-2001\", \"DriverId\": \"d-1\", \"ExpiresInMinutes\": -5}");
        signIn();
        // The stored id is set to o-2 so the test can check that the screen clears it when the
        // offer is refused.
        SharedPrefUtils.setStringPref(RuntimeEnvironment.getApplication(), "BookingOfferId", "o-2");
        NewBookingOfferActivity taken = offer("o-2");
        // The offer on b-1101 starts AlertDialogActivity titled "Booking Unallocated", and the
        // offer screen closes.
        Intent alert = waitStarted(AlertDialogActivity.class);
        assertEquals("Booking Unallocated", alert.getStringExtra("titleText"));
        assertTrue(taken.isFinishing());
        assertNull(pref());

        NewBookingOfferActivity expired = offer("o-3");
        waitUntil("expired offer closed", expired::isFinishing);
        // The expired offer closes its screen with the toast "Booking Offer Expired".
        assertEquals("Booking Offer Expired", toast());
    }
}
