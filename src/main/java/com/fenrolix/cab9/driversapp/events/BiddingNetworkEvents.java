/*
 * Pairs a start, a loaded and an error class per request, each subclassing the matching
 * BaseNetworkEvent shape so a subscriber can listen by exact type. The three error constants are
 * ready-made instances, all with the generic message and code -1, for failures that carry no
 * message.
 */
package com.fenrolix.cab9.driversapp.events;

import com.fenrolix.cab9.driversapp.models.Booking;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Bidding events: the amount of a booking (RetrofitBiddingAmountHandler) and the bookings open to
 * bid (RetrofitBiddingHandler). Requests are query maps.
 */
public class BiddingNetworkEvents extends BaseNetworkEvent {

    /**
     * Being a single shared instance, it carries no per-request detail.
     */
    public static final OnGetBookingAmountError GET_BOOKING_AMOUNT_ERROR = new OnGetBookingAmountError(GENERIC_ERROR, -1);
    /** Both are posted by the bidding-bookings load, so both reach its error subscribers. */
    public static final OnGetBiddingBookingsError ON_DRIVER_BID_ERROR = new OnGetBiddingBookingsError(GENERIC_ERROR, -1);
    /**
     * It has the same type as ON_DRIVER_BID_ERROR, so a subscriber cannot tell the two apart by
     * class.
     */
    public static final OnGetBiddingBookingsError GET_BIDDING_BOOKINGS_ERROR = new OnGetBiddingBookingsError(GENERIC_ERROR, -1);

    public static class OnGetBookingAmountStart extends OnStart<Map<String, String>> {
        public OnGetBookingAmountStart(Map<String, String> request) { super(request); }
    }

    /**
     * The amount arrives as a raw JsonObject, and subscribers read its fields themselves.
     */
    public static class OnGetBookingAmountLoaded extends OnDone<JsonObject> {
        public OnGetBookingAmountLoaded(JsonObject response) { super(response); }
    }

    public static class OnGetBookingAmountError extends OnFailed {
        public OnGetBookingAmountError(String errorMessage, int code) { super(errorMessage, code); }
    }

    public static class OnGetBiddingBookingsStart extends OnStart<Map<String, String>> {
        public OnGetBiddingBookingsStart(Map<String, String> request) { super(request); }
    }

    public static class OnGetBiddingBookingsLoaded extends OnDone<ArrayList<Booking>> {
        public OnGetBiddingBookingsLoaded(ArrayList<Booking> bookings) { super(bookings); }
    }

    public static class OnGetBiddingBookingsError extends OnFailed {
        public OnGetBiddingBookingsError(String errorMessage, int code) { super(errorMessage, code); }
    }
}
