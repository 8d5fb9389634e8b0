package com.fenrolix.cab9.driversapp.models;

/**
 * The Client of a BookingFlagDown. No code reads its contents.
 */
public class ClientFlagDown {
}
