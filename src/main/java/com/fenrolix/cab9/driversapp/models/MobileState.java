package com.fenrolix.cab9.driversapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The driver's state as GET /api/mobilestate returns it: the driver, the booking on hand, the
 * open shift (null when off shift) and whether the tenant allows flag-down bookings.
 */
public class MobileState {
    @Expose
    @SerializedName("Driver")
    public Driver driver;
    @Expose
    @SerializedName("CurrentBooking")
    public Booking currentBooking;
    @Expose
    @SerializedName("CurrentShift")
    public CurrentShift currentShift;
    public boolean TenantFlagDownConfig;

    public CurrentShift getCurrentShift() {
        return currentShift;
    }

    public void setCurrentShift(CurrentShift currentShift) {
        this.currentShift = currentShift;
    }
}
