/*
 * Carries the id, name and colour of the vehicle type a booking requests, which Gson reads from
 * the Id, Name and Colour keys. Only the name is read back through a getter, while the setters
 * fill a type by hand.
 */
package com.fenrolix.cab9.driversapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Vehicle type a booking asks for. Serializable because Booking parcels it with writeValue.
 */
public class VehicleType implements Serializable {
    @Expose
    @SerializedName("Id")
    public String id;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Colour")
    public String colour;

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }
}
