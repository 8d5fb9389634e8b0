package com.fenrolix.cab9.driversapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Flight of a booking. Serializable because Booking parcels it with writeValue.
 */
public class FlightInfo implements Serializable {
    @Expose
    @SerializedName("Id")
    public String id;
    @Expose
    @SerializedName("FlightNumber")
    public String flightNumber;

    public String getFlightNumber() {
        return flightNumber;
    }
}
