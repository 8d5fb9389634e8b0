/*
 * Answers an UpcomingNetworkEvents.OnLoadingStart event from the event bus by fetching the
 * driver's future bookings through Retrofit. It then posts one result event back with the
 * inherited post method: OnLoaded with the list, OnLoadingError with a message and status code, or
 * FAILED. The request is queued, so the subscriber returns at once and the outcome arrives later
 * in the callback.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.api.UpcomingApi;
import com.fenrolix.cab9.driversapp.events.UpcomingNetworkEvents;
import com.fenrolix.cab9.driversapp.models.FutureBooking;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitUpcomingHandler extends GreenBusHandler {
    /**
     * Obtained when the handler is constructed, so ApplicationClass must be able to supply the API
     * by then.
     */
    private UpcomingApi upcomingApi = ApplicationClass.getApi(UpcomingApi.class);

    @Subscribe
    public void onLoadingStart(UpcomingNetworkEvents.OnLoadingStart event) {
        // The token is read when each request is made, not cached, and is passed with the "Bearer
        // " prefix.
        upcomingApi.getFutureBookings("Bearer " + ApplicationClass.getInstance().getAccessToken()).enqueue(new Callback<ArrayList<FutureBooking>>() {
            @Override
            public void onResponse(Call<ArrayList<FutureBooking>> call, Response<ArrayList<FutureBooking>> response) {
                if (response.isSuccessful()) {
                    post(new UpcomingNetworkEvents.OnLoaded(response.body()));
                } else {
                    int code = response.code();
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // string() throws if errorBody is null or unreadable; the catch then posts
                        // FAILED, so subscribers still receive a final event.
                        post(new UpcomingNetworkEvents.OnLoadingError(errorBody.string(), code));
                    } catch (Exception e) {
                        e.printStackTrace();
                        post(UpcomingNetworkEvents.FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<FutureBooking>> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    // -1 stands in for an HTTP status when the call never got a response.
                    post(new UpcomingNetworkEvents.OnLoadingError(t.getMessage(), -1));
                } else {
                    post(UpcomingNetworkEvents.FAILED);
                }
            }
        });
    }
}
