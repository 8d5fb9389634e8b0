package android.databinding;

import android.view.View;

import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.databinding.ActivityBookingOfferBinding;
import com.fenrolix.cab9.driversapp.databinding.ActivityUpcomingBookingBinding;
import com.fenrolix.cab9.driversapp.databinding.AddressItemBinding;
import com.fenrolix.cab9.driversapp.databinding.FragmentProfileBinding;

/**
 * Tells DataBindingUtil which binding class belongs to each data-bound layout of the app (the
 * class the data-binding compiler would generate; here the bindings are written by hand).
 */
public class DataBinderMapper {
    /** The app's minSdkVersion; from 14 up ViewDataBinding keeps the binding in the R.id.dataBinding tag. */
    public static final int TARGET_MIN_SDK = 21;

    /** Variable names by BR id (see com.fenrolix.cab9.driversapp.BR). */
    private static final String[] BR_NAMES = {"_all", "item", "booking", "BookingDetails", "pax", "dashboardStats",
            "bookingDetails", "earningDetail", "stop", "addressModel", "DashboardStats", "viewModel", "user",
            "driverProfile", "currentVehicleName"};

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_upcoming_booking:
                return new ActivityUpcomingBookingBinding(bindingComponent, view);
            case R.layout.activity_booking_offer:
                return new ActivityBookingOfferBinding(bindingComponent, view);
            case R.layout.fragment_profile:
                return new FragmentProfileBinding(bindingComponent, view);
            case R.layout.address_item:
                return new AddressItemBinding(bindingComponent, view);
        }
        return null;
    }

    /** No data-bound layout of the app has a merge root, so none binds several root views. */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /** Layout id for a root tag of the form "layout/name_0"; 0 for a layout that is not data-bound. */
    public int getLayoutId(String tag) {
        switch (tag) {
            case "layout/activity_upcoming_booking_0":
                return R.layout.activity_upcoming_booking;
            case "layout/activity_booking_offer_0":
                return R.layout.activity_booking_offer;
            case "layout/fragment_profile_0":
                return R.layout.fragment_profile;
            case "layout/address_item_0":
                return R.layout.address_item;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
