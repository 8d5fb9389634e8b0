/*
 * Model for one stop of a booking, usable both as a Gson-mapped JSON object and as a Parcelable.
 * JSON keys bind to the public fields through @SerializedName, and the getters and setters simply
 * expose those fields. writeToParcel writes each Gson-mapped field with writeValue in declaration
 * order, and CREATOR reads them back in exactly that order into a new instance. Changing a field's
 * type or position means changing both methods together, or the values read back land in the wrong
 * fields or fail to cast.
 */
package com.fenrolix.cab9.driversapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fields are public, so code can read or assign them without the accessors. Both paths act on the
 * same storage.
 */
public class BookingStop  implements Parcelable{

    @Expose
    @SerializedName("TenantId")
    public String tenantId;
    @Expose
    @SerializedName("Type")
    public String type;
    @Expose
    @SerializedName("LocationType")
    public String locationType;
    /**
     * A boxed Integer so that a missing "StopOrder" stays null. writeValue and readValue carry
     * that null through a Parcel intact.
     */
    @Expose
    @SerializedName("StopOrder")
    public Integer stopOrder;
    /**
     * Typed Object, so Gson stores whatever it built for the JSON value, such as a Double for a
     * number or a map for an object. The same runtime object is later handed to writeValue.
     */
    @Expose
    @SerializedName("WaitTime")
    public Object waitTime;
    @Expose
    @SerializedName("WaitTimeChargable")
    public Object waitTimeChargable;
    @Expose
    @SerializedName("StopSummary")
    public String stopSummary;
    @Expose
    @SerializedName("Address1")
    public String address1;
    @Expose
    @SerializedName("Address2")
    public String address2;
    @Expose
    @SerializedName("Area")
    public String area;
    @Expose
    @SerializedName("TownCity")
    public String townCity;
    @Expose
    @SerializedName("County")
    public String county;
    @Expose
    @SerializedName("Postcode")
    public String postcode;
    @Expose
    @SerializedName("Country")
    public Object country;
    /**
     * Latitude and longitude are Double wrappers. Both stay null when absent from the JSON, so
     * they cannot be used as coordinates without a null check.
     */
    @Expose
    @SerializedName("Latitude")
    public Double latitude;
    @Expose
    @SerializedName("Longitude")
    public Double longitude;
    @Expose
    @SerializedName("Note")
    public String note;
    @Expose
    @SerializedName("BookingId")
    public String bookingId;
    @Expose
    @SerializedName("CreationTime")
    public String creationTime;
    @Expose
    @SerializedName("CreationUserId")
    public String creationUserId;
    @Expose
    @SerializedName("ModificationTime")
    public Object modificationTime;
    @Expose
    @SerializedName("ModificationUserId")
    public Object modificationUserId;
    @Expose
    @SerializedName("Id")
    public String id;
    /**
     * Carries no Gson annotations and is never written to or read from the Parcel. It has a value
     * only when set in code, and it is null on any instance built by CREATOR.
     */
    public String title;


    /**
     * The accessors read and write the public fields directly, with no checks. Null goes in and
     * out unchanged.
     */
    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public Integer getStopOrder() {
        return stopOrder;
    }

    public void setStopOrder(Integer stopOrder) {
        this.stopOrder = stopOrder;
    }

    public Object getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(Object waitTime) {
        this.waitTime = waitTime;
    }

    public Object getWaitTimeChargable() {
        return waitTimeChargable;
    }

    public void setWaitTimeChargable(Object waitTimeChargable) {
        this.waitTimeChargable = waitTimeChargable;
    }

    public String getStopSummary() {
        return stopSummary;
    }

    public void setStopSummary(String stopSummary) {
        this.stopSummary = stopSummary;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTownCity() {
        return townCity;
    }

    public void setTownCity(String townCity) {
        this.townCity = townCity;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public Object getCountry() {
        return country;
    }

    public void setCountry(Object country) {
        this.country = country;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getCreationUserId() {
        return creationUserId;
    }

    public void setCreationUserId(String creationUserId) {
        this.creationUserId = creationUserId;
    }

    public Object getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(Object modificationTime) {
        this.modificationTime = modificationTime;
    }

    public Object getModificationUserId() {
        return modificationUserId;
    }

    public void setModificationUserId(Object modificationUserId) {
        this.modificationUserId = modificationUserId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns only what was set on this same instance. A copy rebuilt from a Parcel returns null
     * here.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }



    /**
     * Zero means the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 23 values in field declaration order, leaving out title. writeValue prefixes each
     * value with a type tag, which lets null be written and read back as null. It also lets
     * readValue return the right wrapper type, for example a Double for latitude.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tenantId);
        dest.writeValue(type);
        dest.writeValue(locationType);
        dest.writeValue(stopOrder);
        // The Object-typed fields hold whatever Gson produced. writeValue can handle only types
        // Parcel knows how to marshal, such as String, Double, Map and List, and it raises a
        // RuntimeException for other types.
        dest.writeValue(waitTime);
        dest.writeValue(waitTimeChargable);
        dest.writeValue(stopSummary);
        dest.writeValue(address1);
        dest.writeValue(address2);
        dest.writeValue(area);
        dest.writeValue(townCity);
        dest.writeValue(county);
        dest.writeValue(postcode);
        dest.writeValue(country);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(note);
        dest.writeValue(bookingId);
        dest.writeValue(creationTime);
        dest.writeValue(creationUserId);
        dest.writeValue(modificationTime);
        dest.writeValue(modificationUserId);
        // Id is written last, so it must also be read last in createFromParcel.
        dest.writeValue(id);
    }

    /**
     * Android finds the Parcelable factory through a public static field that must be named
     * CREATOR.
     */
    public static final  Parcelable.Creator<BookingStop> CREATOR = new Parcelable.Creator<BookingStop>() {
        @SuppressWarnings( { "unchecked" })
        public BookingStop createFromParcel(Parcel in) {
            // Starts from the implicit no-argument constructor and then sets fields one at a time.
            // Every read below must follow writeToParcel's order exactly.
            BookingStop instance = new BookingStop();
            // Each value comes back with the type tag written earlier. The cast to String succeeds
            // because the same field was written as a String or null.
            instance.tenantId = ((String) in.readValue((String.class.getClassLoader())));
            instance.type = ((String) in.readValue((String.class.getClassLoader())));
            instance.locationType = ((String) in.readValue((String.class.getClassLoader())));
            instance.stopOrder = ((Integer) in.readValue((Integer.class.getClassLoader())));
            // Object-typed fields are assigned without a cast, so whatever type was written comes
            // back as is.
            instance.waitTime = in.readValue((Object.class.getClassLoader()));
            instance.waitTimeChargable = in.readValue((Object.class.getClassLoader()));
            instance.stopSummary = ((String) in.readValue((String.class.getClassLoader())));
            instance.address1 = ((String) in.readValue((String.class.getClassLoader())));
            instance.address2 = ((String) in.readValue((String.class.getClassLoader())));
            instance.area = ((String) in.readValue((String.class.getClassLoader())));
            instance.townCity = ((String) in.readValue((String.class.getClassLoader())));
            instance.county = ((String) in.readValue((String.class.getClassLoader())));
            instance.postcode = ((String) in.readValue((String.class.getClassLoader())));
            instance.country = in.readValue((Object.class.getClassLoader()));
            // Reads back the Double written for latitude, or null if none was stored.
            instance.latitude = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.longitude = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.note = ((String) in.readValue((String.class.getClassLoader())));
            instance.bookingId = ((String) in.readValue((String.class.getClassLoader())));
            instance.creationTime = ((String) in.readValue((String.class.getClassLoader())));
            instance.creationUserId = ((String) in.readValue((String.class.getClassLoader())));
            instance.modificationTime = in.readValue((Object.class.getClassLoader()));
            instance.modificationUserId = in.readValue((Object.class.getClassLoader()));
            // The 23rd and final read, mirroring the last write.
            instance.id = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        // Part of the Creator contract. It returns an array of the requested size with every slot
        // null.
        public BookingStop[] newArray(int size) {
            return (new BookingStop[size]);
        }

    };
}
