package com.fenrolix.cab9.driversapp.models;

import java.util.ArrayList;

/**
 * One day of GET /api/bookings/futurebookings: the ISO date and that day's bookings.
 */
public class FutureBooking {
    public String Date;
    public ArrayList<Booking> Bookings;
}
