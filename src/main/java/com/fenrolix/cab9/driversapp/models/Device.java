package com.fenrolix.cab9.driversapp.models;

/**
 * A phone registered for push messages (POST /api/devices): the driver, a device name, the
 * platform and the push token.
 */
public class Device {
    public String DriverId;
    public String Name;
    public String Type;
    public String Token;
}
