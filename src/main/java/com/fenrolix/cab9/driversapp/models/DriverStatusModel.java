package com.fenrolix.cab9.driversapp.models;

/**
 * A choice of the driver-status dialog, as resource ids: its name, its icon and its description.
 */
public class DriverStatusModel {
    private final int statusName;
    private final int onlineDrawable;
    private final int statusOnlineDescription;

    public DriverStatusModel(int statusName, int onlineDrawable, int statusOnlineDescription) {
        this.statusName = statusName;
        this.onlineDrawable = onlineDrawable;
        this.statusOnlineDescription = statusOnlineDescription;
    }

    public int getStatusName() {
        return statusName;
    }

    public int getOnlineDrawable() {
        return onlineDrawable;
    }

    public int getStatusOnlineDescription() {
        return statusOnlineDescription;
    }
}
