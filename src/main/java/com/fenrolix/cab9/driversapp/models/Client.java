package com.fenrolix.cab9.driversapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Client (account) a booking is billed to. Serializable because Booking parcels it with writeValue.
 */
public class Client implements Serializable {
    @Expose
    @SerializedName("Id")
    public String id;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("AccountNo")
    public String accountNo;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }
}
