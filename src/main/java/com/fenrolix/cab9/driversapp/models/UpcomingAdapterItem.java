package com.fenrolix.cab9.driversapp.models;

/**
 * A row of the upcoming list: either a date section header (FutureBooking) or a Booking.
 */
public interface UpcomingAdapterItem {
    boolean isSection();
}
