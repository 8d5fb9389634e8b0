/*
 * Loads the bookings open for bidding when an OnGetBiddingBookingsStart event arrives on the
 * GreenBus bus. It answers through GreenBusProvider with OnGetBiddingBookingsLoaded,
 * OnGetBiddingBookingsError or the GET_BIDDING_BOOKINGS_ERROR constant. The event's map is sent as
 * query parameters with a Bearer header from ApplicationClass.Token. getBookingFromFile stands
 * apart from this network path and makes no API call.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.api.BiddingApi;
import com.fenrolix.cab9.driversapp.events.BiddingNetworkEvents;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.utils.JSONResourceReader;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitBiddingHandler extends GreenBusHandler
{
    /**
     * The Retrofit service for the bidding endpoints, fetched once when the handler is
     * constructed.
     */
    private BiddingApi mBiddingApi;


    public RetrofitBiddingHandler()
    {
        if (mBiddingApi == null)
            mBiddingApi = ApplicationClass.getApi(BiddingApi.class);
    }


    @Subscribe
    public void OnGetBiddingBookingsStart(BiddingNetworkEvents.OnGetBiddingBookingsStart event)
    {
        Map<String, String> queryMap = event.getRequest();
        // The Retrofit converter turns the response into an ArrayList of Booking.
        Call<ArrayList<Booking>> call = mBiddingApi.getBookingsForBidding("Bearer " + ApplicationClass.Token, queryMap);


        call.enqueue(new Callback<ArrayList<Booking>>() {
            @Override
            public void onResponse(Call<ArrayList<Booking>> call, Response<ArrayList<Booking>> response) {
                if (response.isSuccessful()) {
                    // The deserialised list is forwarded unchanged, in server order.
                    GreenBusProvider.post(new BiddingNetworkEvents.OnGetBiddingBookingsLoaded(response.body()));
                } else {

                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // A null or unreadable error body posts the generic constant instead, and
                        // the exception is reported.
                        GreenBusProvider.post(new BiddingNetworkEvents.OnGetBiddingBookingsError(errorBody.string(), statusCode));
                    } catch (Exception e) {
                        GreenBusProvider.post(BiddingNetworkEvents.GET_BIDDING_BOOKINGS_ERROR);
                        ApplicationClass.handleException(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Booking>> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    // -1 marks a transport failure, which has no HTTP status.
                    GreenBusProvider.post(new BiddingNetworkEvents.OnGetBiddingBookingsError(t.getMessage(), -1));
                } else {
                    GreenBusProvider.post(BiddingNetworkEvents.GET_BIDDING_BOOKINGS_ERROR);
                }
            }
        });
    }

    // Builds a sample booking list from the bundled raw JSON resources
    public ArrayList<Booking> getBookingFromFile() {
        // Each raw resource is parsed whole into one Booking.
        Booking b1 = new JSONResourceReader(ApplicationClass.getInstance().getResources(), R.raw.bidding).constructUsingGson(Booking.class);
        Booking b2 = new JSONResourceReader(ApplicationClass.getInstance().getResources(), R.raw.bidding2).constructUsingGson(Booking.class);
        Booking b3 = new JSONResourceReader(ApplicationClass.getInstance().getResources(), R.raw.bidding3).constructUsingGson(Booking.class);

        // The list keeps the read order: bidding, then bidding2, then bidding3.
        ArrayList<Booking> bookings = new ArrayList<>();
        bookings.add(b1);
        bookings.add(b2);
        bookings.add(b3);
        return bookings;
    }
}
