package com.fenrolix.cab9.driversapp.models;

/**
 * The driver's open shift, returned by POST /api/driver/online. ShiftStart is an ISO date-time.
 */
public class CurrentShift {
    public String Id;
    public String ShiftStart;

    public String getShiftStart() {
        return ShiftStart;
    }
}
