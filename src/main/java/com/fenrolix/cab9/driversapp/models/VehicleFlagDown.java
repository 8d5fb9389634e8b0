package com.fenrolix.cab9.driversapp.models;

/**
 * The Vehicle of a BookingFlagDown. No code reads its contents.
 */
public class VehicleFlagDown {
}
