/*
 * Defines the events for loading the driver's future bookings. The start takes an untyped request,
 * the loaded event carries a list of FutureBooking, and the error event carries a message and a
 * code.
 */
package com.fenrolix.cab9.driversapp.events;

import com.fenrolix.cab9.driversapp.models.FutureBooking;

import java.util.ArrayList;

/**
 * Future bookings events handled by RetrofitUpcomingHandler.
 */
public class UpcomingNetworkEvents extends BaseNetworkEvent {

    /**
     * This is the generic load failure with code -1, which no HTTP status can equal.
     */
    public static final OnLoadingError FAILED = new OnLoadingError(GENERIC_ERROR, -1);

    public static class OnLoadingStart extends OnStart<Object> {
        public OnLoadingStart(Object request) { super(request); }
    }

    public static class OnLoaded extends OnDone<ArrayList<FutureBooking>> {
        public OnLoaded(ArrayList<FutureBooking> bookings) { super(bookings); }
    }

    public static class OnLoadingError extends OnFailed {
        public OnLoadingError(String errorMessage, int code) { super(errorMessage, code); }
    }
}
