/*
 * Fetches one booking's details from the history API when an OnBookingDetailLoadingStart event
 * arrives, and reports the result with HistoryNetworkEvents. The token comes from
 * ApplicationClass.getInstance().getAccessToken() at call time. Results are posted through the
 * post method inherited from GreenBusHandler, not through GreenBusProvider. The event's request
 * value goes straight to getBookingDetails.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.api.HistoryApi;
import com.fenrolix.cab9.driversapp.events.HistoryNetworkEvents;
import com.fenrolix.cab9.driversapp.models.Booking;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitBookingDetailsHandler extends GreenBusHandler{

    /**
     * Assigned unconditionally in the constructor, so every instance holds its own service.
     */
    private HistoryApi mHistory;

    public RetrofitBookingDetailsHandler() {
        mHistory = ApplicationClass.getApi(HistoryApi.class);
    }

    @Subscribe
    public void onBookingDetailLoadingStart(HistoryNetworkEvents.OnBookingDetailLoadingStart event) {
        Call<Booking> call = mHistory.getBookingDetails("Bearer " + ApplicationClass.getInstance().getAccessToken(), event.getRequest());


        call.enqueue(new Callback<Booking>() {
            @Override
            public void onResponse(Call<Booking> call, Response<Booking> response) {
                if (response.isSuccessful()) {
                    post(new HistoryNetworkEvents.OnBookingDetailLoaded(response.body()));
                } else {
                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // A null or unreadable error body prints the stack trace and posts
                        // BOOKING_DETAIL_ERROR instead of the text.
                        post(new HistoryNetworkEvents.OnBookingDetailError(errorBody.string(), statusCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                        post(HistoryNetworkEvents.BOOKING_DETAIL_ERROR);
                    }
                }
            }

            @Override
            public void onFailure(Call<Booking> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    // -1 marks a transport failure with no HTTP status.
                    post(new HistoryNetworkEvents.OnBookingDetailError(t.getMessage(), -1));
                } else {
                    post(HistoryNetworkEvents.BOOKING_DETAIL_ERROR);
                }
            }
        });
    }
}
