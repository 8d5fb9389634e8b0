/*
 * Shows a week of stats by posting a loading-start event with a date query map, then filling the
 * totals and the list when the loaded event returns over the bus. The fragment owns a
 * RetrofitDashboardHandler. Both the handler and the fragment join the bus in onCreateView and
 * leave it in onDestroyView, so results reach this view only while it exists. Each query map comes
 * from DateUtils, given only the driver id. The week label is taken from the map's from and to
 * entries before the request goes out.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.adapters.DashboardAdapter;
import com.fenrolix.cab9.driversapp.events.DashboardNetworkEvents;
import com.fenrolix.cab9.driversapp.models.Breakdown;
import com.fenrolix.cab9.driversapp.models.DashboardStats;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitDashboardHandler;
import com.fenrolix.cab9.driversapp.utils.DateUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Dashboard: the driver's stats for one Monday-to-Sunday week, with the week's totals and a row
 * per day; previous and next move a week.
 */
public class DashboardFragment extends Fragment {

    /**
     * There is one handler per fragment instance; it listens only between registerToBus in
     * onCreateView and unregisterFromBus in onDestroyView.
     */
    private final RetrofitDashboardHandler dashboardHandler = new RetrofitDashboardHandler();
    private DashboardAdapter adapter;
    private TextView weekText, totalBookings, totalEarnings;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        try {
            HomeActivity.showHeader(getActivity(), R.string.screens_dashboard_title, false);
            weekText = (TextView) view.findViewById(R.id.dashboard_week);
            totalBookings = (TextView) view.findViewById(R.id.dashboard_total_bookings);
            totalEarnings = (TextView) view.findViewById(R.id.dashboard_total_earnings);
            // The adapter starts with an empty list; onLoaded replaces its rows through
            // swapDataSource.
            adapter = new DashboardAdapter(getActivity(), new ArrayList<Breakdown>());
            ((ListView) view.findViewById(R.id.dashboard_list)).setAdapter(adapter);
            view.findViewById(R.id.dashboard_prev).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment keeps no week position of its own: each click passes only the
                    // driver id, and the range comes back in the map that DateUtils returns.
                    load(DateUtils.getPrevDates(ApplicationClass.mobileState.driver.id));
                }
            });
            view.findViewById(R.id.dashboard_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load(DateUtils.getNextDates(ApplicationClass.mobileState.driver.id));
                }
            });
            // The fragment and the handler register before the first load is posted, so the
            // handler sees the start event and the fragment sees its result.
            GreenBusProvider.register(this);
            dashboardHandler.registerToBus();
            load(DateUtils.onCreateDateParams(ApplicationClass.mobileState.driver.id));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // The handler is unregistered first, the reverse of the order in which they
            // registered.
            dashboardHandler.unregisterFromBus();
            GreenBusProvider.unregister(this);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        super.onDestroyView();
    }

    private void load(Map<String, String> query) {
        try {
            // The label changes before any data arrives. If the map lacks a key, string
            // concatenation prints "null" in its place.
            weekText.setText(query.get("from") + " - " + query.get("to"));
            GreenBusProvider.post(new DashboardNetworkEvents.OnLoadingStart(query));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onLoaded(DashboardNetworkEvents.OnLoaded event) {
        try {
            DashboardStats stats = event.getResponse();
            totalBookings.setText(String.valueOf(stats.TotalBookings));
            // Locale.UK fixes the decimal point, and %.2f rounds to pence: 12.5 shows as £12.50
            // and 3.456 as £3.46.
            totalEarnings.setText(String.format(Locale.UK, "£%.2f", stats.TotalCommission));
            // The list rows are replaced as a whole with the week's breakdown, not appended to.
            adapter.swapDataSource(stats.Breakdown);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onLoadingError(DashboardNetworkEvents.OnLoadingError event) {
        // Only a dialog is shown: the label already shows the new range while the totals and list
        // keep the previous week's values.
        SweetAlertUtils.showError(getActivity(), event.getErrorMessage());
    }
}
