/*
 * Fetches the amount for a booking when an OnGetBookingAmountStart event arrives on the GreenBus
 * bus. It reports back with BiddingNetworkEvents posted through GreenBusProvider. The event's map
 * becomes the query, and the Bearer header uses ApplicationClass.Token. On success the raw
 * JsonObject body is posted without reading any field, so the subscriber interprets it.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.api.BiddingApi;
import com.fenrolix.cab9.driversapp.events.BiddingNetworkEvents;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitBiddingAmountHandler extends GreenBusHandler {
    /**
     * Set in the constructor from ApplicationClass, and held for this instance only.
     */
    private BiddingApi mBiddingApi;


    public RetrofitBiddingAmountHandler() {
        if (mBiddingApi == null)
            mBiddingApi = ApplicationClass.getApi(BiddingApi.class);
    }


    @Subscribe
    public void OnGetBookingAmountStart(BiddingNetworkEvents.OnGetBookingAmountStart event)
    {
        Map<String, String> queryMap = event.getRequest();
        Call<JsonObject> call = mBiddingApi.getAmountForBooking("Bearer " + ApplicationClass.Token, queryMap);


        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    GreenBusProvider.post(new BiddingNetworkEvents.OnGetBookingAmountLoaded(response.body()));
                } else {

                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // Subscribers get the error body text and the HTTP code. A null or
                        // unreadable body falls back to the GET_BOOKING_AMOUNT_ERROR constant, and
                        // the exception is reported.
                        GreenBusProvider.post(new BiddingNetworkEvents.OnGetBookingAmountError(errorBody.string(), statusCode));
                    } catch (Exception e) {
                        GreenBusProvider.post(BiddingNetworkEvents.GET_BOOKING_AMOUNT_ERROR);
                        ApplicationClass.handleException(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    // -1 signals a failure with no HTTP status, where no response was received.
                    GreenBusProvider.post(new BiddingNetworkEvents.OnGetBookingAmountError(t.getMessage(), -1));
                } else {
                    GreenBusProvider.post(BiddingNetworkEvents.GET_BOOKING_AMOUNT_ERROR);
                }
            }
        });
    }
}
