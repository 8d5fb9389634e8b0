/*
 * Defines the events for one address-autocomplete request. The start event carries the query map
 * and the done event carries GoogleAddressPredictions. Unlike the other event groups, it has no
 * ready-made generic error, so every error is built with its own message and code.
 */
package com.fenrolix.cab9.driversapp.events;

import com.fenrolix.cab9.driversapp.models.locationparsing.GoogleAddressPredictions;

import java.util.Map;

/**
 * Address autocomplete events handled by RetrofitLocationHandler; the request is the query map.
 */
public class LocationNetworkEvent extends BaseNetworkEvent {

    public static class OnLocationNetworkEventStart extends OnStart<Map<String, String>> {
        public OnLocationNetworkEventStart(Map<String, String> request) { super(request); }
    }

    /**
     * The predictions object is passed through exactly as the handler received it.
     */
    public static class OnLocationNetworkEventDone extends OnDone<GoogleAddressPredictions> {
        public OnLocationNetworkEventDone(GoogleAddressPredictions predictions) { super(predictions); }
    }

    public static class OnLocationNetworkEventError extends OnFailed {
        public OnLocationNetworkEventError(String errorMessage, int code) { super(errorMessage, code); }
    }
}
