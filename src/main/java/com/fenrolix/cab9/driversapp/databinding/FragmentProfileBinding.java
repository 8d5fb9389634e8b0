/*
 * Holds a Driver and a vehicle name, each set through its setter or setVariable. Both setters mark
 * the one shared flag, so the next rebind rewrites all four views from both variables. Changing
 * only the vehicle name therefore also rewrites the driver views.
 */
package com.fenrolix.cab9.driversapp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.BR;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.models.Driver;

/**
 * Binding of layout fragment_profile: variable driverProfile shows the driver's name, callsign and
 * e-mail, variable currentVehicleName the vehicle row's value.
 */
public class FragmentProfileBinding extends HandWrittenBinding {
    private final TextView driverName;
    private final TextView callsign;
    private final TextView email;
    private final TextView vehicleName;
    private Driver mDriverProfile;
    private String mCurrentVehicleName;

    public FragmentProfileBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        driverName = (TextView) root.findViewById(R.id.profile_driver_name);
        callsign = (TextView) root.findViewById(R.id.profile_callsign);
        email = (TextView) root.findViewById(R.id.profile_email);
        vehicleName = (TextView) root.findViewById(R.id.profile_vehicle_name);
        setRootTag(root);
        invalidateAll();
    }

    public void setDriverProfile(Driver driverProfile) {
        mDriverProfile = driverProfile;
        invalidateAll();
    }

    public void setCurrentVehicleName(String currentVehicleName) {
        mCurrentVehicleName = currentVehicleName;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.driverProfile) {
            setDriverProfile((Driver) variable);
        } else if (variableId == BR.currentVehicleName) {
            setCurrentVehicleName((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void bind(long flags) {
        Driver d = mDriverProfile;
        // Missing name parts become empty and trim drops the joining space. A first name with a
        // null surname shows just the first name, both null show an empty text, and a null driver
        // clears the view.
        driverName.setText(d == null ? null : ((d.firstname == null ? "" : d.firstname) + " " + (d.surname == null ? "" : d.surname)).trim());
        callsign.setText(d == null ? null : d.callsign);
        email.setText(d == null ? null : d.getEmail());
        // The vehicle name does not depend on the driver, so it shows even when no driver is set.
        vehicleName.setText(mCurrentVehicleName);
    }
}
