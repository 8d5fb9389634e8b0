/*
 * Screen for choosing the driver's current vehicle. onStart joins the bus and asks for the vehicle
 * list; onVehiclesLoaded stores the reply in vehicles and showVehicles draws it, checking the row
 * whose id matches the stored driver's current vehicle. A tap posts an update request and shows
 * the progress wheel. The done or error event closes the wheel, redraws from the stored driver and
 * shows an alert. The vehicles list and the ListView rows share the same order.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent;
import com.fenrolix.cab9.driversapp.models.Driver;
import com.fenrolix.cab9.driversapp.models.Vehicle;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the vehicles the driver may drive, the current one checked; a tap makes it current.
 */
public class VehicleDetailsFragment extends Fragment {

    ListView vehiclesList;
    TextView emptyText;
    KProgressHUD progressLayout;
    /**
     * The row order matches this list, so a row position indexes it directly.
     */
    final ArrayList<Vehicle> vehicles = new ArrayList<>();

    public static VehicleDetailsFragment newInstance() {
        return new VehicleDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_details, container, false);
        try {
            ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText("Manage Vehicles");
            progressLayout = SweetAlertUtils.showProgressWheel(getActivity(), false);
            emptyText = (TextView) view.findViewById(R.id.vehicles_empty);
            vehiclesList = (ListView) view.findViewById(R.id.vehicles_list);
            // Single-choice mode lets only one row be checked at a time.
            vehiclesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            vehiclesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                    selectVehicle(vehicles.get(position));
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }

    private void selectVehicle(Vehicle vehicle) {
        try {
            Map<String, String> request = new HashMap<>();
            // The request sends the vehicle's id under the key "vehicleID" and the driver's id
            // under "Id".
            request.put("vehicleID", vehicle.id);
            // Needs a signed-in driver in mobileState; otherwise the exception goes to
            // handleException and nothing is posted.
            request.put("Id", ApplicationClass.mobileState.driver.getId());
            // Stays up until onVehicleUpdated or onVehicleUpdateError dismisses it.
            progressLayout.show();
            GreenBusProvider.post(new ProfileNetworkEvent.OnProfileVehicleUpdateStart(request));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    private void showVehicles() {
        ArrayList<String> names = new ArrayList<>();
        // -1 means no row matched, so no row is checked.
        int current = -1;
        Driver driver = ApplicationClass.mobileState.driver;
        for (int i = 0; i < vehicles.size(); i++) {
            names.add(vehicles.get(i).getNameForCurrentVehicle());
            // Rows are matched by id. A null current vehicle or a null vehicle id never matches,
            // and if several rows match, the last one is checked.
            if (driver.currentVehicle != null && vehicles.get(i).id != null && vehicles.get(i).id.equals(driver.currentVehicle.id)) {
                current = i;
            }
        }
        // A new adapter clears any checked row, so the check is set again below from the stored
        // driver alone.
        vehiclesList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        if (current >= 0) {
            vehiclesList.setItemChecked(current, true);
        }
        emptyText.setVisibility(vehicles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onVehiclesLoaded(ProfileNetworkEvent.OnGetVehiclesDone event) {
        try {
            vehicles.clear();
            // A null reply is treated as an empty list, which shows the empty text.
            if (event.getResponse() != null) {
                vehicles.addAll(event.getResponse());
            }
            showVehicles();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onVehiclesError(ProfileNetworkEvent.OnGetVehiclesError event) {
        SweetAlertUtils.showAlert(getActivity(), "Vehicles", event.getErrorMessage(), "OK", SweetAlertUtils.LightSwitch.FAIL, null);
    }

    @Subscribe
    public void onVehicleUpdated(ProfileNetworkEvent.OnProfileVehicleUpdateDone event) {
        try {
            progressLayout.dismiss();
            if (event.getResponse() != null) {
                // When the reply carries no driver, the stored driver is kept.
                ApplicationClass.getInstance().setDriver(event.getResponse());
            }
            showVehicles();
            SweetAlertUtils.showAlert(getActivity(), "Vehicles", "Your current vehicle has been changed.", "OK", SweetAlertUtils.LightSwitch.SUCCESS, null);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /**
     * This is the same error event that profile forms subscribe to.
     */
    @Subscribe
    public void onVehicleUpdateError(ProfileNetworkEvent.OnProfileUpdateError event) {
        progressLayout.dismiss();
        // Redrawing moves the check from the tapped row back to the stored current vehicle.
        showVehicles();
        SweetAlertUtils.showAlert(getActivity(), "Vehicles", event.getErrorMessage(), "OK", SweetAlertUtils.LightSwitch.FAIL, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        GreenBusProvider.register(this);
        // The vehicle list is requested again each time the screen starts.
        GreenBusProvider.post(new ProfileNetworkEvent.OnGetVehiclesStart(null));
    }

    @Override
    public void onStop() {
        GreenBusProvider.unregister(this);
        // Needs onCreateView to have set progressLayout.
        progressLayout.dismiss();
        super.onStop();
    }
}
