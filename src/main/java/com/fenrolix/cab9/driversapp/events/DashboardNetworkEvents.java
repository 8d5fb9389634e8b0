/*
 * Defines the three events for one dashboard-statistics request. The start event carries the query
 * map, the loaded event carries the DashboardStats result, and the error event carries a message
 * and a code.
 */
package com.fenrolix.cab9.driversapp.events;

import com.fenrolix.cab9.driversapp.models.DashboardStats;

import java.util.Map;

/**
 * Dashboard statistics events handled by RetrofitDashboardHandler; the request is the query map.
 */
public class DashboardNetworkEvents extends BaseNetworkEvent {

    /**
     * This is a ready-made error with the generic message and code -1. No HTTP status code can be
     * -1, so it never clashes with one.
     */
    public static final OnLoadingError FAILED = new OnLoadingError(GENERIC_ERROR, -1);

    public static class OnLoadingStart extends OnStart<Map<String, String>> {
        public OnLoadingStart(Map<String, String> request) { super(request); }
    }

    public static class OnLoaded extends OnDone<DashboardStats> {
        public OnLoaded(DashboardStats stats) { super(stats); }
    }

    public static class OnLoadingError extends OnFailed {
        public OnLoadingError(String errorMessage, int code) { super(errorMessage, code); }
    }
}
