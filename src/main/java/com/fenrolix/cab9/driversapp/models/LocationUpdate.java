package com.fenrolix.cab9.driversapp.models;

import android.location.Location;

import org.threeten.bp.Instant;

/**
 * A driver's position sent to POST /api/location. Time is the fix time as an ISO instant.
 */
public class LocationUpdate {
    public String DriverId;
    public Double Latitude;
    public Double Longitude;
    public String Time;

    public LocationUpdate(String driverId, Location location) {
        DriverId = driverId;
        Latitude = location.getLatitude();
        Longitude = location.getLongitude();
        Time = Instant.ofEpochMilli(location.getTime()).toString();
    }
}
