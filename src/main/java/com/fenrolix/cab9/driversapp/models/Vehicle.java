package com.fenrolix.cab9.driversapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A vehicle the driver can drive (GET api/driver/vehicles) and the driver's current vehicle.
 * Serializable because Booking parcels it with writeValue.
 */
public class Vehicle implements Serializable {
    @Expose
    @SerializedName("Id")
    public String id;
    @Expose
    @SerializedName("Registration")
    public String registration;
    @Expose
    @SerializedName("Make")
    public String make;
    @Expose
    @SerializedName("Model")
    public String model;

    public void setId(String id) {
        this.id = id;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    /**
     * Make and model followed by the registration in brackets, e.g. "Toyota Prius (AB12 CDE)";
     * missing parts are left out.
     */
    public String getNameForCurrentVehicle() {
        String name = ((make == null ? "" : make) + " " + (model == null ? "" : model)).trim();
        if (registration == null || registration.isEmpty()) {
            return name;
        }
        return name.isEmpty() ? registration : name + " (" + registration + ")";
    }
}
