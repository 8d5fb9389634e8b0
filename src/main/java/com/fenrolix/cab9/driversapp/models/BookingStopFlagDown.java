/*
 * Gson model for one stop inside a flag-down booking's "BookingStops" list. JSON keys bind to
 * capitalised fields through @SerializedName, and @Expose keeps each field when Gson requires that
 * annotation. Many address parts are typed Object, so Gson stores whatever type the JSON holds.
 * There is no logic beyond accessors that read or replace the fields.
 */
package com.fenrolix.cab9.driversapp.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Instances are created by Gson, and every field stays null when its key is absent.
 */
public class BookingStopFlagDown {

    @SerializedName("Id")
    @Expose
    private String Id;
    /**
     * Address1 is Object rather than String. A JSON string arrives as a String, but a number would
     * arrive as a Double, so callers should check the type before casting.
     */
    @SerializedName("Address1")
    @Expose
    private Object Address1;
    @SerializedName("Address2")
    @Expose
    private Object Address2;
    @SerializedName("Area")
    @Expose
    private Object Area;
    @SerializedName("Country")
    @Expose
    private Object Country;
    @SerializedName("County")
    @Expose
    private Object County;
    /**
     * Double wrappers, so missing coordinates stay null rather than becoming 0.0.
     */
    @SerializedName("Latitude")
    @Expose
    private Double Latitude;
    @SerializedName("Longitude")
    @Expose
    private Double Longitude;
    @SerializedName("LocationType")
    @Expose
    private String LocationType;
    @SerializedName("Note")
    @Expose
    private Object Note;
    @SerializedName("Postcode")
    @Expose
    private Object Postcode;
    /**
     * Null when "StopOrder" is missing. Unboxing it for sorting without a check throws
     * NullPointerException.
     */
    @SerializedName("StopOrder")
    @Expose
    private Integer StopOrder;
    @SerializedName("StopSummary")
    @Expose
    private String StopSummary;
    @SerializedName("TownCity")
    @Expose
    private Object TownCity;
    @SerializedName("Type")
    @Expose
    private String Type;
    @SerializedName("WaitTime")
    @Expose
    private Object WaitTime;
    /**
     * This field is public while the others are private, so code can reach it either directly or
     * through its accessors.
     */
    @SerializedName("TenantId")
    @Expose
    public String TenantId;

    public String getId() {
        return Id;
    }

    /**
     * The parameter is lowercase and the field is capitalised, so the bare assignment targets the
     * field. Renaming the parameter to Id would make the line assign the parameter to itself.
     */
    public void setId(String id) {
        Id = id;
    }

    public Object getAddress1() {
        return Address1;
    }

    public void setAddress1(Object address1) {
        Address1 = address1;
    }

    public Object getAddress2() {
        return Address2;
    }

    public void setAddress2(Object address2) {
        Address2 = address2;
    }

    public Object getArea() {
        return Area;
    }

    public void setArea(Object area) {
        Area = area;
    }

    public Object getCountry() {
        return Country;
    }

    public void setCountry(Object country) {
        Country = country;
    }

    public Object getCounty() {
        return County;
    }

    public void setCounty(Object county) {
        County = county;
    }

    public Double getLatitude() {
        return Latitude;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public Double getLongitude() {
        return Longitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public String getLocationType() {
        return LocationType;
    }

    public void setLocationType(String locationType) {
        LocationType = locationType;
    }

    /**
     * Returns Object, and its runtime type depends on the parsed JSON value, for example a String
     * for text.
     */
    public Object getNote() {
        return Note;
    }

    public void setNote(Object note) {
        Note = note;
    }

    public Object getPostcode() {
        return Postcode;
    }

    public void setPostcode(Object postcode) {
        Postcode = postcode;
    }

    public Integer getStopOrder() {
        return StopOrder;
    }

    public void setStopOrder(Integer stopOrder) {
        StopOrder = stopOrder;
    }

    public String getStopSummary() {
        return StopSummary;
    }

    public void setStopSummary(String stopSummary) {
        StopSummary = stopSummary;
    }

    public Object getTownCity() {
        return TownCity;
    }

    public void setTownCity(Object townCity) {
        TownCity = townCity;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public Object getWaitTime() {
        return WaitTime;
    }

    public void setWaitTime(Object waitTime) {
        WaitTime = waitTime;
    }

    /**
     * Returns the same public field that callers may also have assigned directly.
     */
    public String getTenantId() {
        return TenantId;
    }

    public void setTenantId(String tenantId) {
        TenantId = tenantId;
    }

}
