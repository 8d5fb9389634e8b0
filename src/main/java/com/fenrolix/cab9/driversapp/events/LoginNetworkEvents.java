/*
 * Defines events for five driver-status and device requests: going online, going on break, going
 * offline, registering the push device and unregistering it. Each request has its own start, done
 * and error class, so a subscriber to one flow's error never receives another's. Only going online
 * and device registration return model objects. The break and offline updates return a plain
 * string, and unregistering returns nothing.
 */
package com.fenrolix.cab9.driversapp.events;

import com.fenrolix.cab9.driversapp.models.CurrentShift;
import com.fenrolix.cab9.driversapp.models.Device;

/**
 * Driver status (online, on break, offline) and push-device registration events, handled by
 * RetrofitStatusHandler.
 */
public class LoginNetworkEvents extends BaseNetworkEvent {

    /**
     * There is one generic failure per flow, all using code -1, which no HTTP status can equal.
     * Each is an instance of that flow's own error class.
     */
    public static final OnOnlineUpdateError ONLINE_UPDATE_FAILED = new OnOnlineUpdateError(GENERIC_ERROR, -1);
    public static final OnBreakUpdateError ONBREAK_UPDATE_FAILED = new OnBreakUpdateError(GENERIC_ERROR, -1);
    public static final OnOfflineUpdateError OFFLINE_UPDATE_FAILED = new OnOfflineUpdateError(GENERIC_ERROR, -1);
    public static final OnRegisterDeviceError REGISTER_DEVICE_ERROR = new OnRegisterDeviceError(GENERIC_ERROR, -1);
    public static final OnUnRegisterDeviceError UNREGISTER_DEVICE_ERROR = new OnUnRegisterDeviceError(GENERIC_ERROR, -1);

    /**
     * The online, break, offline and unregister requests carry an untyped Object request.
     */
    public static class OnOnlineUpdateStart extends OnStart<Object> {
        public OnOnlineUpdateStart(Object request) { super(request); }
    }

    /**
     * Going online answers with the CurrentShift that the driver is now on.
     */
    public static class OnOnlineUpdateDone extends OnDone<CurrentShift> {
        public OnOnlineUpdateDone(CurrentShift shift) { super(shift); }
    }

    public static class OnOnlineUpdateError extends OnFailed {
        public OnOnlineUpdateError(String errorMessage, int code) { super(errorMessage, code); }
    }

    public static class OnBreakUpdateStart extends OnStart<Object> {
        public OnBreakUpdateStart(Object request) { super(request); }
    }

    /**
     * The break update result is a raw string rather than a parsed model, and so is the offline
     * result.
     */
    public static class OnBreakUpdateDone extends OnDone<String> {
        public OnBreakUpdateDone(String response) { super(response); }
    }

    public static class OnBreakUpdateError extends OnFailed {
        public OnBreakUpdateError(String errorMessage, int code) { super(errorMessage, code); }
    }

    public static class OnOfflineUpdateStart extends OnStart<Object> {
        public OnOfflineUpdateStart(Object request) { super(request); }
    }

    public static class OnOfflineUpdateDone extends OnDone<String> {
        public OnOfflineUpdateDone(String response) { super(response); }
    }

    public static class OnOfflineUpdateError extends OnFailed {
        public OnOfflineUpdateError(String errorMessage, int code) { super(errorMessage, code); }
    }

    /** The request is the push token to register. */
    public static class OnRegisterDeviceStart extends OnStart<String> {
        /**
         * Only the register flow has a typed request, namely the push token string.
         */
        public OnRegisterDeviceStart(String pushToken) { super(pushToken); }
    }

    public static class OnRegisterDeviceDone extends OnDone<Device> {
        public OnRegisterDeviceDone(Device device) { super(device); }
    }

    public static class OnRegisterDeviceError extends OnFailed {
        public OnRegisterDeviceError(String errorMessage, int code) { super(errorMessage, code); }
    }

    public static class OnUnRegisterDeviceStart extends OnStart<Object> {
        public OnUnRegisterDeviceStart(Object request) { super(request); }
    }

    /**
     * A Void value can only be null in Java, so this event signals completion without any data.
     */
    public static class OnUnRegisterDeviceDone extends OnDone<Void> {
        public OnUnRegisterDeviceDone(Void response) { super(response); }
    }

    public static class OnUnRegisterDeviceError extends OnFailed {
        public OnUnRegisterDeviceError(String errorMessage, int code) { super(errorMessage, code); }
    }
}
