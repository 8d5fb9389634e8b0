package com.fenrolix.cab9.driversapp.models;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableList;

import com.fenrolix.cab9.driversapp.BR;
import com.fenrolix.cab9.driversapp.R;

import me.tatarka.bindingcollectionadapter2.ItemBinding;

/**
 * Stop list of activity_upcoming_booking (variable addressModel): each stop is bound to an
 * address_item row as its variable stop.
 */
public class AddressViewModel {
    public ObservableList<BookingStop> items = new ObservableArrayList<>();
    public ItemBinding<BookingStop> itemBinding = ItemBinding.of(BR.stop, R.layout.address_item);
}
