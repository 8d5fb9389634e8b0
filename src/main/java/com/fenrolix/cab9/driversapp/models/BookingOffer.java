/*
 * Holds a booking offer and lets it be passed between Android components through a Parcel.
 * writeToParcel writes the fields in a fixed order, and the protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The nested Booking goes through
 * writeValue/readValue, and the boolean is stored as a single byte.
 */
package com.fenrolix.cab9.driversapp.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloneable here relies on Object.clone, which makes a shallow copy. A clone shares the same
 * Booking instance, and any change to that Booking is seen through both offers.
 */
public class BookingOffer implements Cloneable , Parcelable{


    public String Id;
    public String TenantId;
    public String BookingId;
    public Booking Booking;
    public String Expires;
    public String ReadTime;
    public String ResponseTime;
    public boolean Accepted;
    public String RejectReason;
    public String Status;
    public String OfferTime;

    public BookingOffer() {}

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeString( TenantId);
        dest.writeString(BookingId);
        dest.writeValue(Booking);
        dest.writeString(Expires);
        dest.writeString( ReadTime);
        dest.writeString(ResponseTime);
        // Parcel has no boolean writer used here, so true is stored as 1 and false as 0. The
        // constructor turns any non-zero byte back into true.
        dest.writeByte((byte) (Accepted ? 1 : 0));
        dest.writeString(RejectReason);
        dest.writeString(Status);
        dest.writeString(OfferTime);
    }

    public static final Creator<BookingOffer> CREATOR = new Creator<BookingOffer>() {
        public BookingOffer createFromParcel(Parcel in) {
            return new BookingOffer(in);
        }
        public BookingOffer[] newArray(int size) {
            return new BookingOffer[size];
        }
    };

    protected BookingOffer(Parcel in) {
        Id = in.readString();
        TenantId =  in.readString();
        BookingId = in.readString();
        // Uses Booking's class loader so readValue can rebuild the nested object. This read must
        // stay fourth, matching the write order.
        Booking = (Booking) in.readValue(Booking.class.getClassLoader());
        Expires = in.readString();
        ReadTime = in.readString();
        ResponseTime = in.readString();
        Accepted = in.readByte() != 0;
        RejectReason = in.readString();
        Status = in.readString();
        OfferTime = in.readString();
    }



}
