/*
 * The fragment and both handlers register on the bus in onCreateView, before onStart's first
 * loadDay posts a request. A loaded or error event then comes back to the @Subscribe methods. A
 * tap stores the booking in selected and starts CheckBookingAsyncTask. Its callback
 * isBookingAllowed requests the fresh amount, and onBookingAmountLoaded builds the bid dialog from
 * it. bid then calls BiddingApi over Retrofit, not through the bus, and reloads the day once the
 * bid succeeds.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.adapters.DatesRecyclerAdapter;
import com.fenrolix.cab9.driversapp.api.BiddingApi;
import com.fenrolix.cab9.driversapp.events.BiddingNetworkEvents;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.LoginError;
import com.fenrolix.cab9.driversapp.network.BiddingCommissionAsyncTask;
import com.fenrolix.cab9.driversapp.network.CheckBookingAsyncTask;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitBiddingAmountHandler;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitBiddingHandler;
import com.fenrolix.cab9.driversapp.utils.DateUtils;
import com.fenrolix.cab9.driversapp.utils.SharedPrefUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bidding tab: the next seven days, and the chosen day's bookings open to bid under the filter
 * BiddingFilterScreen keeps in the preferences. A tap checks the booking is still open, fetches
 * its amount and offers a bid.
 */
public class BiddingFragment extends Fragment implements CheckBookingAsyncTask.CheckBookingListener {

    /** Preference keys of the bidding filter, sent as query parameters of the same names. */
    private static final String[] FILTER_KEYS = {"LocationName", "mindistance", "maxdistance", "radius"};
    /**
     * Both handlers listen on the bus only between onCreateView and onDestroyView.
     */
    private final RetrofitBiddingHandler biddingHandler = new RetrofitBiddingHandler();
    private final RetrofitBiddingAmountHandler amountHandler = new RetrofitBiddingAmountHandler();
    /**
     * loadDay reads the chosen day from this list at datesAdapter.selectedItem, so the list must
     * hold the days that the adapter shows.
     */
    private final ArrayList<LocalDate> dates = new ArrayList<>();
    /**
     * This is the list that bookingsAdapter is built on. Clearing or adding here and then calling
     * notifyDataSetChanged is how the list view is updated.
     */
    private final ArrayList<Booking> bookings = new ArrayList<>();
    private DatesRecyclerAdapter datesAdapter;
    private ArrayAdapter<Booking> bookingsAdapter;
    private TextView emptyText;
    /**
     * This is the last tapped booking, read later by isBookingAllowed and onBookingAmountLoaded. A
     * second tap before the answers arrive makes both of them act on the newer booking.
     */
    private Booking selected;

    public static BiddingFragment newInstance() {
        return new BiddingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bidding, container, false);
        try {
            HomeActivity.showHeader(getActivity(), R.string.screens_bidding_title, true);
            emptyText = (TextView) view.findViewById(R.id.bidding_empty);
            datesAdapter = new DatesRecyclerAdapter(dates, getActivity(), true) {
                @Override
                public void onBindViewHolder(DatesViewHolder holder, final int position) {
                    super.onBindViewHolder(holder, position);
                    holder.dateBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position was captured when the holder was bound. The index is
                            // stored, the highlight is redrawn, and then that day is loaded.
                            datesAdapter.selectedItem = position;
                            datesAdapter.notifyDataSetChanged();
                            loadDay();
                        }
                    });
                }
            };
            datesAdapter.swap(DateUtils.biddingNextSevenDays());
            RecyclerView datesList = (RecyclerView) view.findViewById(R.id.bidding_dates_recycler);
            datesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            datesList.setAdapter(datesAdapter);

            // simple_list_item_2 has two text views, so text1 is named for ArrayAdapter. getView
            // then overwrites both texts.
            bookingsAdapter = new ArrayAdapter<Booking>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, bookings) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    Booking b = bookings.get(position);
                    ((TextView) row.findViewById(android.R.id.text1)).setText(b.getDateTime() + "  " + b.getVehicleNameForBidding()
                            + (b.Amount == null ? "" : "  £" + b.getBiddingAmount()));
                    ((TextView) row.findViewById(android.R.id.text2)).setText(b.getPickup() + "\n" + b.getDropOff());
                    return row;
                }
            };
            ListView list = (ListView) view.findViewById(R.id.bidding_list);
            list.setAdapter(bookingsAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    selected = bookings.get(position);
                    // The booking is checked to be still open before anything else happens. The
                    // answer comes to isBookingAllowed or setBiddingCheckedFailed.
                    new CheckBookingAsyncTask(bookingQuery(selected), BiddingFragment.this).execute();
                }
            });
            // Registering here, before onStart runs, ensures that the first load's reply has
            // subscribers.
            GreenBusProvider.register(this);
            biddingHandler.registerToBus();
            amountHandler.registerToBus();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }

    /** Loads on every start, so a filter changed in BiddingFilterScreen applies on return. */
    @Override
    public void onStart() {
        super.onStart();
        loadDay();
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregistering in reverse order of registration means no event reaches a fragment
            // whose view is gone.
            amountHandler.unregisterFromBus();
            biddingHandler.unregisterFromBus();
            GreenBusProvider.unregister(this);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        super.onDestroyView();
    }

    /**
     * Every check, amount fetch, commission fetch and bid identifies the booking by this single
     * "bookingId" key.
     */
    private static Map<String, String> bookingQuery(Booking booking) {
        Map<String, String> query = new HashMap<>();
        query.put("bookingId", booking.id);
        return query;
    }

    private void loadDay() {
        try {
            // The loading text is replaced by the loaded or error handler.
            emptyText.setText(R.string.screens_loading);
            Map<String, String> query = new HashMap<>();
            query.put("date", dates.get(datesAdapter.selectedItem).toString());
            for (String key : FILTER_KEYS) {
                // A filter preference that was never set is left out of the query instead of being
                // sent empty.
                String value = SharedPrefUtils.getStringPref(getActivity(), key);
                if (value != null) {
                    query.put(key, value);
                }
            }
            String radius = query.get("radius");
            // Coordinates are looked up only for a radius other than "0". For example, a radius of
            // "5" adds latitude and longitude for LocationName, while a missing radius or "0"
            // sends no coordinates.
            if (radius != null && !radius.equals("0")) {
                addPlace(query, query.get("LocationName"));
            }
            // biddingHandler receives this start event and answers with OnGetBiddingBookingsLoaded
            // or OnGetBiddingBookingsError.
            GreenBusProvider.post(new BiddingNetworkEvents.OnGetBiddingBookingsStart(query));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** The radius is taken around the filter's place: its latitude and longitude from the Geocoder. */
    private void addPlace(Map<String, String> query, String place) {
        try {
            // Only the best match is requested, since only its coordinates are used.
            List<Address> found = new Geocoder(getActivity()).getFromLocationName(place, 1);
            // If no place is found, no coordinates are added, and the request still goes out with
            // whatever filter keys it has.
            if (!found.isEmpty()) {
                query.put("latitude", String.valueOf(found.get(0).getLatitude()));
                query.put("longitude", String.valueOf(found.get(0).getLongitude()));
            }
        } catch (Exception e) {
            // A failed lookup is logged here, so loadDay still posts its request without
            // coordinates.
            ApplicationClass.handleException(e);
        }
    }

    /** Shows the day's bookings and fetches the amount of each one that came without it. */
    @Subscribe
    public void onBiddingBookingsLoaded(BiddingNetworkEvents.OnGetBiddingBookingsLoaded event) {
        try {
            // Each reply replaces the whole list, so bookings from the previously chosen day do
            // not remain.
            bookings.clear();
            for (Booking booking : event.getResponse()) {
                // The stops as the booking and offer screens show them: titled, and "As Directed" as the drop-off.
                booking.bookingStops = new Booking(booking).bookingStops;
                bookings.add(booking);
            }
            bookingsAdapter.notifyDataSetChanged();
            emptyText.setText(bookings.isEmpty() ? getString(R.string.screens_no_bookings) : "");
            // This second loop runs after the list has been redrawn, so the rows appear at once.
            // Each booking without a price is fetched separately, and each success redraws the
            // list.
            for (final Booking booking : bookings) {
                if (booking.Amount == null) {
                    new BiddingCommissionAsyncTask(new BiddingCommissionAsyncTask.OnBiddingAmountFetched() {
                        @Override
                        public void onBiddingAmountSuccess(Double amount) {
                            booking.Amount = amount;
                            bookingsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onBiddingAmountFailed() {
                        }
                    }, bookingQuery(booking)).execute();
                }
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onBiddingBookingsError(BiddingNetworkEvents.OnGetBiddingBookingsError event) {
        try {
            // This clears the loading text before the error is shown.
            emptyText.setText("");
            SweetAlertUtils.showError(getActivity(), event.getErrorMessage());
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void isBookingAllowed(boolean status) {
        try {
            if (status) {
                GreenBusProvider.post(new BiddingNetworkEvents.OnGetBookingAmountStart(bookingQuery(selected)));
            } else {
                // A booking that has been closed to bids is reported, and the day is reloaded so
                // that it drops out of the list.
                SweetAlertUtils.showAlert(getActivity(), "Info", getString(R.string.screens_not_open_to_bid), "OK", SweetAlertUtils.LightSwitch.WARN, null);
                loadDay();
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public void setBiddingCheckedFailed() {
        SweetAlertUtils.showError(getActivity(), getString(R.string.screens_check_failed));
    }

    /** With the fresh amount, asks the driver to bid: an entered amount for an auction, else the shown one. */
    @Subscribe
    public void onBookingAmountLoaded(BiddingNetworkEvents.OnGetBookingAmountLoaded event) {
        try {
            final Booking booking = selected;
            JsonObject body = event.getResponse();
            // The stored amount is updated only when the JSON has a non-null "Amount". Otherwise
            // the earlier value is kept.
            if (body != null && body.has("Amount") && !body.get("Amount").isJsonNull()) {
                booking.Amount = body.get("Amount").getAsDouble();
                bookingsAdapter.notifyDataSetChanged();
            }
            final boolean biddable = booking.isBiddable();
            // The input field exists only for a biddable booking. In every other case amountEdit
            // stays null and is never read.
            final EditText amountEdit = biddable ? new EditText(getActivity()) : null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(booking.localId)
                    .setMessage(booking.getBookingTypeText()).setNegativeButton(R.string.screens_cancel, null);
            if (biddable) {
                amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // The field is prefilled with the current amount as an integer string for the
                // driver to edit.
                amountEdit.setText(booking.getIntegerBiddingAmount());
                builder.setView(amountEdit);
            }
            // A Bid button is added only for an auction, an as-directed booking or a known amount.
            // Otherwise the dialog offers only Cancel.
            if (biddable || booking.AsDirected || booking.Amount != null) {
                builder.setPositiveButton(R.string.screens_bid, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For a biddable booking the typed text is sent, even if it is empty.
                        // Otherwise the shown amount is sent, or null when no amount is known,
                        // such as an as-directed booking without one.
                        bid(booking, biddable ? amountEdit.getText().toString() : booking.Amount == null ? null : booking.getBiddingAmount());
                    }
                });
            }
            builder.show();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onBookingAmountError(BiddingNetworkEvents.OnGetBookingAmountError event) {
        SweetAlertUtils.showError(getActivity(), event.getErrorMessage());
    }

    private void bid(Booking booking, String amount) {
        try {
            Map<String, String> query = bookingQuery(booking);
            // With a null amount, the bid is sent with only the booking id.
            if (amount != null) {
                query.put("amount", amount);
            }
            ApplicationClass.getApi(BiddingApi.class).bidForBooking("Bearer " + ApplicationClass.Token, query).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    try {
                        if (response.isSuccessful()) {
                            SweetAlertUtils.showAlert(getActivity(), "Done", getString(R.string.screens_bid_placed), "OK", SweetAlertUtils.LightSwitch.SUCCESS, null);
                            // After a successful bid the day is reloaded so that the list shows
                            // the booking's new state.
                            loadDay();
                        } else {
                            // The error body is read once here. The second argument, for example
                            // "Error 400", is passed to LoginError.messageOf as a fallback.
                            SweetAlertUtils.showError(getActivity(), LoginError.messageOf(response.errorBody().string(), "Error " + response.code()));
                        }
                    } catch (Exception e) {
                        ApplicationClass.handleException(e);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    SweetAlertUtils.showError(getActivity(), t.getMessage());
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }
}
