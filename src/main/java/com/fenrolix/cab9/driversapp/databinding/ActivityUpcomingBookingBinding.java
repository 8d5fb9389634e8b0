/*
 * Keeps two variables with one dirty bit each, so a change to one rebinds only its views. Each
 * setter marks its own bit, and the base class later passes the collected bits to bind. The stop
 * list is handed to bindingcollectionadapter's setAdapter, which builds its rows, while the
 * booking's getters fill the text views.
 */
package com.fenrolix.cab9.driversapp.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.BR;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.models.AddressViewModel;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.BookingStop;

import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters;

/**
 * Binding of layout activity_upcoming_booking: variable booking fills the next-stop, stop, passenger,
 * vehicle, commission, notes and fare texts; variable addressModel puts its stops into the list
 * upcoming_stops, one address_item row each (bindingcollectionadapter).
 */
public class ActivityUpcomingBookingBinding extends HandWrittenBinding {
    /**
     * The bits must stay distinct powers of two, since they are or-ed together and tested with &.
     * Their union, 3, is the mask that invalidateAll marks.
     */
    private static final long BOOKING = 1, ADDRESS_MODEL = 2;
    private final TextView mapStatus, nextStopAddress, cardTitle, pickup, via, drop, vehicleType, notes,
            passengerName, passengerNameDisabled, commission, fare, fareTop;
    private final RecyclerView stops;
    private Booking mBooking;
    private AddressViewModel mAddressModel;

    public ActivityUpcomingBookingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, BOOKING | ADDRESS_MODEL);
        mapStatus = (TextView) root.findViewById(R.id.fragment_map_status);
        nextStopAddress = (TextView) root.findViewById(R.id.upcoming_next_stop_address);
        cardTitle = (TextView) root.findViewById(R.id.upcoming_card_title);
        pickup = (TextView) root.findViewById(R.id.upcoming_pickup);
        via = (TextView) root.findViewById(R.id.upcoming_via);
        drop = (TextView) root.findViewById(R.id.upcoming_drop);
        vehicleType = (TextView) root.findViewById(R.id.upcoming_vehicle_type);
        notes = (TextView) root.findViewById(R.id.upcoming_notes);
        passengerName = (TextView) root.findViewById(R.id.upcoming_passenger_name);
        passengerNameDisabled = (TextView) root.findViewById(R.id.upcoming_passenger_name_disabled);
        commission = (TextView) root.findViewById(R.id.upcoming_commission);
        fare = (TextView) root.findViewById(R.id.upcoming_fare);
        fareTop = (TextView) root.findViewById(R.id.upcoming_fare_top);
        stops = (RecyclerView) root.findViewById(R.id.upcoming_stops);
        setRootTag(root);
        invalidateAll();
    }

    public void setBooking(Booking booking) {
        mBooking = booking;
        // Only the booking bit is set, so the next bind leaves the stop list's adapter untouched.
        markDirty(BOOKING);
    }

    public void setAddressModel(AddressViewModel addressModel) {
        mAddressModel = addressModel;
        markDirty(ADDRESS_MODEL);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.booking) {
            setBooking((Booking) variable);
        } else if (variableId == BR.addressModel) {
            setAddressModel((AddressViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void bind(long flags) {
        AddressViewModel model = mAddressModel;
        // This runs only when the model bit is set and a model exists; a null model leaves the
        // previous adapter in place.
        if ((flags & ADDRESS_MODEL) != 0 && model != null) {
            BindingRecyclerViewAdapters.setAdapter(stops, model.itemBinding, model.items, null, null, null);
        }
        Booking b = mBooking;
        // Also skips the booking views when only the model changed: flags 2 gives (2 & 1) == 0.
        if ((flags & BOOKING) == 0 || b == null) {
            return;
        }
        Context context = getRoot().getContext();
        String pound = context.getString(R.string.pound_symbol);
        BookingStop next = b.getNextStop();
        mapStatus.setText(b.getNextStopTitle());
        cardTitle.setText(b.getNextStopTitle());
        // When getNextStop returns null, the address text is cleared.
        nextStopAddress.setText(next == null ? null : next.stopSummary);
        pickup.setText(b.getPickup());
        via.setText(b.getViaStopsText());
        drop.setText(b.getLastStop());
        // Each label is the resource string, a colon and a space, then the value.
        vehicleType.setText(context.getString(R.string.vehicle_type) + ": " + b.getVehicleTypeName());
        notes.setText(b.getDriverNotes());
        passengerName.setText(b.getPassengerName());
        // The enabled and the disabled name views always carry the same name.
        passengerNameDisabled.setText(b.getPassengerName());
        commission.setText(context.getString(R.string.your_commission) + ": " + pound + b.getTotalCommissionModified());
        fare.setText(pound + b.getInVoiceCost());
        // The top fare copies the text just set, so both fares match after every booking bind.
        fareTop.setText(fare.getText());
    }
}
