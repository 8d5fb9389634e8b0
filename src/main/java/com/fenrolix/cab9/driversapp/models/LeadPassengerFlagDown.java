package com.fenrolix.cab9.driversapp.models;

/**
 * The LeadPassenger of a BookingFlagDown. No code reads its contents.
 */
public class LeadPassengerFlagDown {
}
