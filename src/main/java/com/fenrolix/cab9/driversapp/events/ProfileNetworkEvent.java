package com.fenrolix.cab9.driversapp.events;

import com.fenrolix.cab9.driversapp.models.Driver;
import com.fenrolix.cab9.driversapp.models.Vehicle;

import java.util.ArrayList;
import java.util.Map;

/**
 * Profile events handled by RetrofitProfileHandler: e-mail, current vehicle and password changes,
 * and the vehicle list.
 */
public class ProfileNetworkEvent extends BaseNetworkEvent {

    /**
     * Posted by all three update flows when there is no message, so it is an OnProfileUpdateError,
     * the class every update error extends: a screen subscribing to it hears every update failure.
     */
    public static final OnProfileUpdateError FAILED = new OnProfileUpdateError(GENERIC_ERROR, -1);
    public static final OnGetVehiclesError GET_VEHICLES_ERROR = new OnGetVehiclesError(GENERIC_ERROR, -1);

    public static class OnProfileUpdateError extends OnFailed {
        public OnProfileUpdateError(String errorMessage, int code) { super(errorMessage, code); }
    }

    /** Request keys: "email", "Id". */
    public static class OnProfileEmailChangeStart extends OnStart<Map<String, String>> {
        public OnProfileEmailChangeStart(Map<String, String> request) { super(request); }
    }

    public static class OnProfileEmailUpdateDone extends OnDone<Driver> {
        public OnProfileEmailUpdateDone(Driver driver) { super(driver); }
    }

    public static class OnProfileEmailUpdateError extends OnProfileUpdateError {
        public OnProfileEmailUpdateError(String errorMessage, int code) { super(errorMessage, code); }
    }

    /** Request keys: "vehicleID", "Id". */
    public static class OnProfileVehicleUpdateStart extends OnStart<Map<String, String>> {
        public OnProfileVehicleUpdateStart(Map<String, String> request) { super(request); }
    }

    public static class OnProfileVehicleUpdateDone extends OnDone<Driver> {
        public OnProfileVehicleUpdateDone(Driver driver) { super(driver); }
    }

    public static class OnProfileVehicleIDUpdateError extends OnProfileUpdateError {
        public OnProfileVehicleIDUpdateError(String errorMessage, int code) { super(errorMessage, code); }
    }

    /** Request keys: "NewPassword", "ConfirmPassword", "Id". */
    public static class OnProfilePasswordUpdateStart extends OnStart<Map<String, String>> {
        public OnProfilePasswordUpdateStart(Map<String, String> request) { super(request); }
    }

    public static class OnProfilePasswordUpdateDone extends OnDone<Void> {
        public OnProfilePasswordUpdateDone(Void response) { super(response); }
    }

    public static class OnProfilePasswordUpdateError extends OnProfileUpdateError {
        public OnProfilePasswordUpdateError(String errorMessage, int code) { super(errorMessage, code); }
    }

    public static class OnGetVehiclesStart extends OnStart<Object> {
        public OnGetVehiclesStart(Object request) { super(request); }
    }

    public static class OnGetVehiclesDone extends OnDone<ArrayList<Vehicle>> {
        public OnGetVehiclesDone(ArrayList<Vehicle> vehicles) { super(vehicles); }
    }

    public static class OnGetVehiclesError extends OnFailed {
        public OnGetVehiclesError(String errorMessage, int code) { super(errorMessage, code); }
    }
}
