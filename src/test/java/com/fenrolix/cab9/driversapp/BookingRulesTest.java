/*
 * Checks the values Booking derives for display: commission and fare totals shown to two decimals,
 * stop order and titles, formatted booked times, next-stop texts, ordering by booked time, and the
 * bidding texts. Each case parses JSON with Gson through the booking helper. The helper always
 * supplies an id, a booked time, a lead passenger, a client and the stops given, then appends any
 * extra fields. Copies made by the Booking copy constructor are checked separately, because they
 * add stop titles and the as-directed drop.
 */
package com.fenrolix.cab9.driversapp;

import com.fenrolix.cab9.driversapp.models.Booking;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The Booking getters the booking, offer, history, upcoming and bidding screens show. */
public class BookingRulesTest extends TestSupport {

    /** A booking as the server sends it, from the JSON fields given, with stops in the order given. */
    private static Booking booking(String fields, int... stopOrders) {
        // Builds the BookingStops array text. Each stop's summary is "Stop " plus its order
        // number, so a test can tell which stop a getter picked from its summary alone.
        StringBuilder stops = new StringBuilder();
        for (int order : stopOrders) {
            // A comma goes before every stop but the first; an empty builder marks the first.
            stops.append(stops.length() == 0 ? "" : ",").append("{\"StopOrder\":").append(order).append(",\"StopSummary\":\"Stop ").append(order).append("\"}");
        }
        // Extra fields come after the fixed ones. Gson's reflective reading keeps the later value
        // of a repeated key, so a case that passes BookedDateTime replaces the default time.
        return new Gson().fromJson("{\"Id\":\"b-1\",\"BookedDateTime\":\"2025-03-12T14:30:00+01:00\",\"LeadPassenger\":{\"Id\":\"lp\",\"Firstname\":\"Alice\",\"Surname\":\"Archer\"},"
                + "\"Client\":{\"Id\":\"c\",\"Name\":\"Acme\"},\"BookingStops\":[" + stops + "]" + (fields.isEmpty() ? "" : "," + fields) + "}", Booking.class);
    }

    @Test
    public void commissionAndFare() {
        // Cash case: 20.0 manual commission minus the 15.5 fare taken gives 4.50. The expected
        // texts show results always carry two decimals.
        assertEquals("cash: manual commission less the fare taken", "4.50",
                booking("\"PaymentMethod\":\"Cash\",\"ManualCommission\":20.0,\"ActualCost\":15.5").getTotalCommissionModified().toString());
        assertEquals("account: the manual commission", "12.25",
                booking("\"PaymentMethod\":\"Account\",\"ManualCommission\":12.25,\"ActualCost\":40.0").getTotalCommissionModified().toString());
        // ManualCommission 7 with no PaymentMethod prints 7.00. A missing method is treated like a
        // non-cash one, so no fare is subtracted.
        assertEquals("no payment method counts as non-cash", "7.00", booking("\"ManualCommission\":7").getTotalCommissionModified().toString());
        assertEquals("no manual commission", "0.00", booking("\"PaymentMethod\":\"Card\"").getTotalCommissionModified().toString());
        // 10.0 plus 2.456 is 12.456, shown as 12.46, so the sum is rounded to two places; 3.333
        // alone likewise becomes 3.33.
        assertEquals("12.46", booking("\"JourneyCommission\":10.0,\"WaitingCommission\":2.456").getTotalCommission().toString());
        assertEquals("3.33", booking("\"WaitingCommission\":3.333").getTotalCommission().toString());
        // InvoiceCost is used when present. Without it the ActualCost is used, so 9.999 rounds to
        // 10.00.
        assertEquals("invoice cost first", "12.50", booking("\"InvoiceCost\":12.5,\"ActualCost\":9.0").getInVoiceCost());
        assertEquals("else the actual cost", "10.00", booking("\"ActualCost\":9.999").getInVoiceCost());
    }

    @Test
    public void stopsTitlesAndTimes() {
        // The stops arrive out of order (3, 1, 4, 2). The getters go by StopOrder, so pickup is
        // order 1 and the drop is the highest, 4, leaving two via stops for "+2 Stops".
        Booking b = booking("", 3, 1, 4, 2);
        assertEquals("Stop 1", b.getPickup());
        assertEquals("Stop 4", b.getDropOff());
        assertEquals("Stop 4", b.getLastStop());
        assertEquals("+2 Stops", b.getViaStopsText());
        // The booked time is shown as day/month/year with a 24-hour clock time, and the date alone
        // uses the same day/month/year form.
        assertEquals("12/03/2025 14:30", b.getDateTime());
        assertEquals("12/03/2025", b.getDate());
        assertEquals("Alice Archer", b.getPassengerName());
        // Before a next stop is set, the title invites the pickup at the booked clock time, and
        // the next stop is the pickup.
        assertEquals("Pickup Passenger at 14:30", b.getNextStopTitle());
        assertEquals("Stop 1", b.getNextStop().getStopSummary());
        // setNextStop(2) selects the stop with order 2, and the title counts it against all four
        // stops.
        b.setNextStop(2);
        assertEquals("Next Stop (2 of 4)", b.getNextStopTitle());
        assertEquals("Stop 2", b.getNextStop().getStopSummary());
        // Setting the public field directly also moves the next stop; at the last order the title
        // becomes the drop text.
        b.NextStop = 4;
        assertEquals("Drop passenger at", b.getNextStopTitle());
        assertEquals("Stop 4", b.getNextStop().getStopSummary());
        // An order beyond every stop falls back to the drop stop instead of failing.
        b.NextStop = 9;
        assertEquals("past the stops: the drop", "Stop 4", b.getNextStop().getStopSummary());
        // Three stops give one via stop with the singular "Stop"; two stops give none and an empty
        // text.
        assertEquals("+1 Stop", booking("", 1, 2, 3).getViaStopsText());
        assertEquals("", booking("", 1, 2).getViaStopsText());
        // A booked time that can't be parsed gives an empty title rather than an exception.
        assertEquals("", booking("\"BookedDateTime\":\"soon\"", 1, 2).getNextStopTitle());

        // The screens show a copy: stops titled Pickup, Via, Drop Off; as directed gets an "As Directed" drop.
        Booking shown = new Booking(booking("", 1, 2, 3));
        // The copy titles the first, middle and last stops. Its commission is 0.00 because no
        // manual commission was sent.
        assertEquals("Pickup", shown.getBookingStops().get(0).title);
        assertEquals("Via", shown.getBookingStops().get(1).title);
        assertEquals("Drop Off", shown.getBookingStops().get(2).title);
        assertEquals("0.00", shown.getTotalCommissionModified().toString());
        // An as-directed copy gains a drop, so one given stop becomes two. getDropOff shows "As
        // Directed" while getLastStop returns "AsDirected", with no space.
        Booking asDirected = new Booking(booking("\"AsDirected\":true", 1));
        assertEquals(2, asDirected.getBookingStops().size());
        assertEquals("As Directed", asDirected.getDropOff());
        assertEquals("AsDirected", asDirected.getLastStop());
        // Copying the same parsed booking more than once, and copying a copy, must not stack
        // drops; the count stays at two.
        Booking fromServer = booking("\"AsDirected\":true", 1);
        // This copy is thrown away; it shows that copying leaves the source booking's stops as
        // they were for later copies.
        new Booking(fromServer);
        Booking copyOfCopy = new Booking(new Booking(fromServer));
        assertEquals("one drop however often copied", 2, copyOfCopy.getBookingStops().size());
        assertEquals("As Directed", copyOfCopy.getDropStop().getStopSummary());
    }

    @Test
    public void bookingsSortByTheirBookedTime() {
        // march12 keeps the helper's default time. The others replace it, one of them with a value
        // that can't be parsed.
        Booking march12 = booking(""), february = booking("\"BookedDateTime\":\"2025-02-20T09:00:00Z\"");
        Booking march2 = booking("\"BookedDateTime\":\"2025-03-02T18:00:00Z\""), unknown = booking("\"BookedDateTime\":\"soon\"");
        List<Booking> bookings = new ArrayList<>(Arrays.asList(march12, february, march2));
        // Collections.sort uses Booking's compareTo, which puts the earliest booked time first.
        Collections.sort(bookings);
        assertEquals(Arrays.asList(february, march2, march12), bookings);
        // A time that can't be parsed compares as 0, so such a booking counts as equal and keeps
        // its place in the stable sort.
        assertEquals(0, unknown.compareTo(february));
    }

    @Test
    public void biddingTextsAndWhoMayBid() {
        // An auction that isn't as directed is biddable. Its text asks for less than the Amount,
        // shown in pounds to two decimals.
        Booking auction = booking("\"IsAuctionBooking\":true,\"AsDirected\":false,\"Amount\":25");
        assertTrue(auction.isBiddable());
        assertEquals("Please enter an amount less than \n£25.00", auction.getBookingTypeText());
        // The integer amount drops the decimals: 25 gives "25", and later 30.499 gives "30".
        assertEquals("25", auction.getIntegerBiddingAmount());
        Booking fixed = booking("\"IsAuctionBooking\":false,\"AsDirected\":false,\"Amount\":30.499");
        assertFalse(fixed.isBiddable());
        // 30.499 shows as £30.50 in the text, rounded to two places, while the integer text
        // truncates it to 30.
        assertEquals("Do you want to show interest \nin taking this job for £30.50?", fixed.getBookingTypeText());
        assertEquals("30", fixed.getIntegerBiddingAmount());
        // With no Amount the text asks the driver to wait, and the integer amount defaults to "1".
        Booking waiting = booking("\"IsAuctionBooking\":false,\"AsDirected\":false");
        assertEquals("Please wait to fetch amount before bidding.", waiting.getBookingTypeText());
        assertEquals("1", waiting.getIntegerBiddingAmount());
        Booking openAuction = booking("\"IsAuctionBooking\":true,\"AsDirected\":false");
        // An auction is biddable even before its amount is known.
        assertTrue("an auction with no amount yet", openAuction.isBiddable());
        Booking asDirected = booking("\"IsAuctionBooking\":true,\"AsDirected\":true");
        // As directed wins over auction: the booking isn't biddable, and IsAuctionBooking reads
        // false although the JSON sent true.
        assertFalse(asDirected.isBiddable());
        assertFalse("no longer taken for an auction", asDirected.IsAuctionBooking);
        assertEquals("Do you want to show interest?\n\nAmount for this booking will be \ncalculated at the completion of journey.\n", asDirected.getBookingTypeText());
    }
}
