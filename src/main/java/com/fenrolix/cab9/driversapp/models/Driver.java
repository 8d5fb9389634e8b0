package com.fenrolix.cab9.driversapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in driver (part of MobileState, data-binding variable driverProfile of
 * fragment_profile) and the driver of a booking. Serializable because Booking parcels it with
 * writeValue. driverStatus is one of "Available", "OnBreak", "OnJob", "Offline".
 */
public class Driver implements Serializable {
    @Expose
    @SerializedName("Id")
    public String id;
    @Expose
    @SerializedName("TenantId")
    public String tenantId;
    @Expose
    @SerializedName("Callsign")
    public String callsign;
    @Expose
    @SerializedName("Firstname")
    public String firstname;
    @Expose
    @SerializedName("Surname")
    public String surname;
    @Expose
    @SerializedName("Email")
    public String email;
    @Expose
    @SerializedName("ImageUrl")
    public String profileImage;
    @Expose
    @SerializedName("DriverStatus")
    public String driverStatus;
    @Expose
    @SerializedName("CurrentBookingId")
    public String currentBookingId;
    @Expose
    @SerializedName("CurrentVehicle")
    public Vehicle currentVehicle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCallsign(String callsign) {
        this.callsign = callsign;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Empty counts as no image and gives null, which Picasso loads as nothing (an empty path
     * would throw).
     */
    public String getProfileImage() {
        return (profileImage == null || profileImage.isEmpty()) ? null : profileImage;
    }
}
