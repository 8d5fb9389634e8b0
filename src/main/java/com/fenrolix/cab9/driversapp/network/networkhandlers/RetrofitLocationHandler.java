package com.fenrolix.cab9.driversapp.network.networkhandlers;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.api.LocationSearchApi;
import com.fenrolix.cab9.driversapp.events.LocationNetworkEvent;
import com.fenrolix.cab9.driversapp.models.locationparsing.GoogleAddressPredictions;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the Google Maps web API for address predictions of the typed text and posts them, or an
 * error, as LocationNetworkEvent.
 */
public class RetrofitLocationHandler extends GreenBusHandler {

    private LocationSearchApi mLocationSearchApi = ApplicationClass.getGoogleMapsApi(LocationSearchApi.class);

    /**
     * The Start event comes from a timer thread, so the call is enqueued, not executed there.
     */
    @Subscribe
    public void OnLocationNetworkEventStart(LocationNetworkEvent.OnLocationNetworkEventStart event) {
        try {
            // Same placeholder key as the geocoding call of AddAddressFlagDownActivity.
            mLocationSearchApi.getGoogleAddressPredictions(event.getRequest(), "YOUR_GOOGLE_MAPS_API_KEY").enqueue(new Callback<GoogleAddressPredictions>() {
                @Override
                public void onResponse(Call<GoogleAddressPredictions> call, Response<GoogleAddressPredictions> response) {
                    // The subscriber reads the predictions without a null check, so Done only
                    // goes out with a body.
                    if (response.body() != null) {
                        post(new LocationNetworkEvent.OnLocationNetworkEventDone(response.body()));
                    } else {
                        post(new LocationNetworkEvent.OnLocationNetworkEventError(response.message(), response.code()));
                    }
                }

                @Override
                public void onFailure(Call<GoogleAddressPredictions> call, Throwable t) {
                    // -1 means no HTTP response arrived.
                    post(new LocationNetworkEvent.OnLocationNetworkEventError(t.getMessage(), -1));
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }
}
