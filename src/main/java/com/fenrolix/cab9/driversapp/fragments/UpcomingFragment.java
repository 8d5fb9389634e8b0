/*
 * Shows the driver's future bookings grouped by day. onStart puts the fragment and its own network
 * handler on the event bus and posts a load request. onLoaded flattens the reply into one list,
 * with a date header row followed by that day's bookings, which the RecyclerView adapter reads by
 * position. The items list is shared between onLoaded and the adapter. emptyText shows the loading
 * text, then the no-bookings text or nothing.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.activities.UpcomingBookingActivity;
import com.fenrolix.cab9.driversapp.events.UpcomingNetworkEvents;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.FutureBooking;
import com.fenrolix.cab9.driversapp.models.UpcomingAdapterItem;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitUpcomingHandler;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;

import org.greenrobot.eventbus.Subscribe;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;

/**
 * Upcoming tab: the driver's future bookings under a header for each date. A tap on a booking
 * opens UpcomingBookingActivity for it.
 */
public class UpcomingFragment extends Fragment {

    /**
     * Each fragment has its own handler, which is on the bus only between onStart and onStop.
     */
    private RetrofitUpcomingHandler upcomingHandler = new RetrofitUpcomingHandler();
    /**
     * One flat list in display order. Each DateSection comes before the bookings of its day, and
     * Booking rows sit in the list as UpcomingAdapterItem.
     */
    private final ArrayList<UpcomingAdapterItem> items = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private TextView emptyText;

    /** Date header row of the list. */
    private static class DateSection implements UpcomingAdapterItem {
        /**
         * Holds the header text as already formatted by onLoaded.
         */
        final String date;

        DateSection(String date) {
            this.date = date;
        }

        @Override
        public boolean isSection() {
            return true;
        }
    }

    public static UpcomingFragment newInstance() {
        return new UpcomingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upcoming, container, false);
        try {
            HomeActivity.showHeader(getActivity(), R.string.screens_upcoming_title, false);
            emptyText = (TextView) view.findViewById(R.id.upcoming_empty);
            RecyclerView list = (RecyclerView) view.findViewById(R.id.upcoming_recycler);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public int getItemViewType(int position) {
                    // Type 0 marks a header and type 1 a booking; onCreateViewHolder picks the row
                    // layout from this value.
                    return items.get(position).isSection() ? 0 : 1;
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    // simple_list_item_1 has only text1, which is enough for a header.
                    // simple_list_item_2 adds text2, which is filled with the pickup for a
                    // booking.
                    View row = LayoutInflater.from(parent.getContext()).inflate(viewType == 0
                            ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2, parent, false);
                    // ViewHolder is abstract, so an empty anonymous subclass is created just to
                    // hold the row.
                    return new RecyclerView.ViewHolder(row) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    UpcomingAdapterItem item = items.get(position);
                    TextView text1 = (TextView) holder.itemView.findViewById(android.R.id.text1);
                    if (item.isSection()) {
                        text1.setText(((DateSection) item).date);
                        // Header rows get no second line and no click listener.
                        return;
                    }
                    final Booking booking = (Booking) item;
                    // First line: the booking's date-time, two spaces, then its localId.
                    text1.setText(booking.getDateTime() + "  " + booking.localId);
                    ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(booking.getPickup());
                    // The listener is replaced on every bind, so a recycled row opens the booking
                    // it now shows.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the booking's id under the extra key "BookingId".
                            startActivity(new Intent(getActivity(), UpcomingBookingActivity.class).putExtra("BookingId", booking.id));
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }
            };
            list.setAdapter(adapter);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            GreenBusProvider.register(this);
            // Both the fragment and the handler join the bus before the post; a subscriber that
            // joined later would not get this event.
            upcomingHandler.registerToBus();
            // This text stays until onLoaded or onLoadingError replaces it.
            emptyText.setText(R.string.screens_loading);
            GreenBusProvider.post(new UpcomingNetworkEvents.OnLoadingStart(null));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void onStop() {
        try {
            upcomingHandler.unregisterFromBus();
            GreenBusProvider.unregister(this);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        super.onStop();
    }

    @Subscribe
    public void onLoaded(UpcomingNetworkEvents.OnLoaded event) {
        try {
            // Clearing first means each load replaces the list instead of adding to it.
            items.clear();
            for (FutureBooking day : event.getResponse()) {
                // The first ten characters of Date must be an ISO year-month-day for
                // LocalDate.parse. A shorter or differently shaped string throws, and the catch
                // below leaves the list partly built. The header reads as the weekday name, then
                // dd/MM/yyyy.
                items.add(new DateSection(LocalDate.parse(day.Date.substring(0, 10)).format(DateTimeFormatter.ofPattern("EEEE dd/MM/yyyy"))));
                // A day with no bookings still gets its header.
                items.addAll(day.Bookings);
            }
            adapter.notifyDataSetChanged();
            // The no-bookings text shows only when the reply had no days at all, because any day
            // adds at least a header.
            emptyText.setText(items.isEmpty() ? getString(R.string.screens_no_bookings) : "");
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onLoadingError(UpcomingNetworkEvents.OnLoadingError event) {
        try {
            // Removes the loading text; the list keeps whatever it showed before.
            emptyText.setText("");
            SweetAlertUtils.showError(getActivity(), event.getErrorMessage());
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }
}
