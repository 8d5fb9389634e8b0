package com.fenrolix.cab9.driversapp.models;

/**
 * The Driver of a BookingFlagDown. No code reads its contents.
 */
public class DriverFlagDown {
}
