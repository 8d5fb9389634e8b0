/*
 * Holds the lead passenger's id, names and mobile, which Gson fills from the capitalised JSON keys
 * named in @SerializedName. Only the first name and surname have getters; the setters let code
 * build a passenger field by field without JSON.
 */
package com.fenrolix.cab9.driversapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Lead passenger of a booking. Serializable because Booking parcels it with writeValue.
 */
public class LeadPassenger implements Serializable {
    @Expose
    @SerializedName("Id")
    public String id;
    @Expose
    @SerializedName("Firstname")
    public String firstname;
    @Expose
    @SerializedName("Surname")
    public String surname;
    @Expose
    @SerializedName("Mobile")
    public String mobile;

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
