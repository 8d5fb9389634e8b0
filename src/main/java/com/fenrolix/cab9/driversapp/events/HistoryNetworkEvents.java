/*
 * Defines the events for loading one booking's details. The start event takes the booking id, the
 * loaded event carries the resulting Booking, and the error event carries a message and a code.
 */
package com.fenrolix.cab9.driversapp.events;

import com.fenrolix.cab9.driversapp.models.Booking;

/**
 * Booking details events handled by RetrofitBookingDetailsHandler.
 */
public class HistoryNetworkEvents extends BaseNetworkEvent {

    /**
     * This is the generic failure with code -1, which no HTTP status can equal.
     */
    public static final OnBookingDetailError BOOKING_DETAIL_ERROR = new OnBookingDetailError(GENERIC_ERROR, -1);

    /** The request is the booking id. */
    public static class OnBookingDetailLoadingStart extends OnStart<String> {
        public OnBookingDetailLoadingStart(String bookingId) { super(bookingId); }
    }

    public static class OnBookingDetailLoaded extends OnDone<Booking> {
        public OnBookingDetailLoaded(Booking booking) { super(booking); }
    }

    public static class OnBookingDetailError extends OnFailed {
        public OnBookingDetailError(String errorMessage, int code) { super(errorMessage, code); }
    }
}
