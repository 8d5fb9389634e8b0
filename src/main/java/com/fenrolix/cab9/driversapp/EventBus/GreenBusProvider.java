package com.fenrolix.cab9.driversapp.EventBus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus: screens and handlers register, unregister and post through it.
 */
public class GreenBusProvider {

    /**
     * Registering an object that is already registered does nothing, so screens may call it on
     * every resume or view creation.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
