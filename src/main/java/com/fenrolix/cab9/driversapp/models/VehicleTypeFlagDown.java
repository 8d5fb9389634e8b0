package com.fenrolix.cab9.driversapp.models;

/**
 * The VehicleType of a BookingFlagDown. No code reads its contents.
 */
public class VehicleTypeFlagDown {
}
