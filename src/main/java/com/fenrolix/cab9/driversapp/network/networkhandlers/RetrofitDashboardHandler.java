/*
 * Loads dashboard statistics when an OnLoadingStart event arrives on the GreenBus bus. The event's
 * request object is passed to getDashboardStats unchanged, along with a Bearer header. The result
 * goes out through the post method inherited from GreenBusHandler as OnLoaded, OnLoadingError or
 * the FAILED constant from DashboardNetworkEvents.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.api.DashboardApi;
import com.fenrolix.cab9.driversapp.events.DashboardNetworkEvents;
import com.fenrolix.cab9.driversapp.models.DashboardStats;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitDashboardHandler extends GreenBusHandler{

    /**
     * Created in the constructor, so each handler instance holds its own service.
     */
    private DashboardApi mDashboard;

    public RetrofitDashboardHandler() {
        mDashboard = ApplicationClass.getApi(DashboardApi.class);
    }

    @Subscribe
    public void onLoadingStart(DashboardNetworkEvents.OnLoadingStart event) {
        // The token is read fresh for every event.
        Call<DashboardStats> call = mDashboard.getDashboardStats("Bearer " + ApplicationClass.getInstance().getAccessToken(), event.getRequest());


        call.enqueue(new Callback<DashboardStats>() {
            @Override
            public void onResponse(Call<DashboardStats> call, Response<DashboardStats> response) {
                if (response.isSuccessful()) {
                    // The deserialised DashboardStats goes straight into OnLoaded.
                    post(new DashboardNetworkEvents.OnLoaded(response.body()));
                } else {

                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // A null or unreadable error body prints the stack trace and posts FAILED
                        // instead of the text.
                        post(new DashboardNetworkEvents.OnLoadingError(errorBody.string(), statusCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                        post(DashboardNetworkEvents.FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Call<DashboardStats> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    // -1 stands for a transport failure that produced no HTTP status.
                    post(new DashboardNetworkEvents.OnLoadingError(t.getMessage(), -1));
                } else {
                    post(DashboardNetworkEvents.FAILED);
                }
            }
        });
    }
}
