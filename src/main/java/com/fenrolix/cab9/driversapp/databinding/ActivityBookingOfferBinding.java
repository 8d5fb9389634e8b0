/*
 * Finds each view once in the constructor and stores the Booking given through setBooking or
 * setVariable. The base class then calls bind on the next rebind, which copies the booking's
 * getters into the views. There is a single dirty flag, so any change rewrites every view.
 */
package com.fenrolix.cab9.driversapp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.BR;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.NewBookingOfferActivity;
import com.fenrolix.cab9.driversapp.models.Booking;

/**
 * Binding of layout activity_booking_offer: variable booking fills the offer's image (through the
 * imageUrl binding adapter NewBookingOfferActivity.loadImage), time, stops, passenger, vehicle
 * type, fare and notes.
 */
public class ActivityBookingOfferBinding extends HandWrittenBinding {
    private final ImageView image;
    private final TextView dateTime, pickup, via, drop, passenger, vehicleType, fare, notes;
    private Booking mBooking;

    public ActivityBookingOfferBinding(DataBindingComponent bindingComponent, View root) {
        // One flag (1) covers the single variable, so invalidateAll and setBooking mark the same
        // thing.
        super(bindingComponent, root, 1);
        image = (ImageView) root.findViewById(R.id.offer_image);
        dateTime = (TextView) root.findViewById(R.id.offer_date_time);
        pickup = (TextView) root.findViewById(R.id.offer_pickup);
        via = (TextView) root.findViewById(R.id.offer_via);
        drop = (TextView) root.findViewById(R.id.offer_drop);
        passenger = (TextView) root.findViewById(R.id.offer_passenger);
        vehicleType = (TextView) root.findViewById(R.id.offer_vehicle_type);
        fare = (TextView) root.findViewById(R.id.offer_fare);
        notes = (TextView) root.findViewById(R.id.offer_notes);
        // Stores this binding as the root's tag, then schedules the first bind.
        setRootTag(root);
        invalidateAll();
    }

    public void setBooking(Booking booking) {
        mBooking = booking;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, telling the caller the layout has no such variable.
        if (variableId == BR.booking) {
            setBooking((Booking) variable);
            return true;
        }
        return false;
    }

    @Override
    protected void bind(long flags) {
        Booking b = mBooking;
        // With no booking, the views keep whatever they last showed; nothing is cleared.
        if (b == null) {
            return;
        }
        NewBookingOfferActivity.loadImage(image, b.getImageUrl());
        dateTime.setText(b.getDateTime());
        pickup.setText(b.getPickup());
        via.setText(b.getViaStopsText());
        drop.setText(b.getLastStop());
        passenger.setText(b.getPassengerName());
        vehicleType.setText(b.getVehicleTypeName());
        notes.setText(b.getDriverNotes());
        // The fare is the pound symbol string followed by the invoice cost as string concatenation
        // prints it, with no number formatting.
        fare.setText(getRoot().getContext().getString(R.string.pound_symbol) + b.getInVoiceCost());
    }
}
