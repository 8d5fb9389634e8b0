package com.fenrolix.cab9.driversapp.EventBus;

/**
 * Base of the network handlers: a handler listens on the bus for Start events and posts its
 * results back on it.
 */
public class GreenBusHandler {

    public void registerToBus() {
        GreenBusProvider.register(this);
    }

    public void unregisterFromBus() {
        GreenBusProvider.unregister(this);
    }

    public void post(Object event) {
        GreenBusProvider.post(event);
    }
}
