/*
 * Turns profile request events from the event bus into driver API calls, and answers each with a
 * done or an error event on the same bus. Each handler reads its inputs from the event's request
 * map, builds a JSON object and enqueues a call carrying the access token from ApplicationClass.
 * The callbacks post a done event with the parsed body, an error event with the raw error text and
 * HTTP status, or a generic failure constant. EventBus invokes these @Subscribe methods for posted
 * events of their parameter type once this instance is registered.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.api.DriverApi;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnGetVehiclesDone;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnGetVehiclesError;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnGetVehiclesStart;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnProfileEmailChangeStart;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnProfileEmailUpdateDone;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnProfileEmailUpdateError;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnProfilePasswordUpdateDone;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnProfilePasswordUpdateError;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnProfilePasswordUpdateStart;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnProfileVehicleIDUpdateError;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnProfileVehicleUpdateDone;
import com.fenrolix.cab9.driversapp.events.ProfileNetworkEvent.OnProfileVehicleUpdateStart;
import com.fenrolix.cab9.driversapp.models.Driver;
import com.fenrolix.cab9.driversapp.models.Vehicle;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitProfileHandler extends GreenBusHandler {

    private DriverApi mDriverApi;

    public RetrofitProfileHandler() {
        // The API proxy is fetched once here and reused by every handler.
        mDriverApi = ApplicationClass.getApi(DriverApi.class);
    }

    @Subscribe
    public void onProfileEmailChangeStart(OnProfileEmailChangeStart event) {

        // With no email key, nothing is sent and no event is posted, so a listener waiting on a
        // result receives none.
        String mEmail = event.getRequest().get("email");

        if (mEmail != null) {
            JsonObject updateEmailObject = new JsonObject();
            // The patch body holds only the Email field.
            updateEmailObject.addProperty("Email", mEmail);

            // The map's Id is passed to patchDriver's id argument without a null check.
            Call<Driver> mUpdateEmailCall = mDriverApi.patchDriver("Bearer " + ApplicationClass.getInstance().getAccessToken(), event.getRequest().get("Id"), updateEmailObject);
            mUpdateEmailCall.enqueue(new Callback<Driver>() {
                @Override
                public void onResponse(Call<Driver> call, Response<Driver> response) {

                    if (response.isSuccessful()) {
                        post(new OnProfileEmailUpdateDone(response.body()));
                    } else {

                        int statusCode = response.code();
                        ResponseBody error = response.errorBody();

                        try {
                            // The error body is forwarded unparsed, together with the HTTP status.
                            // If reading it throws, the generic FAILED event is posted instead.
                            post(new OnProfileEmailUpdateError(error.string(), statusCode));
                        } catch (Exception err) {
                            // If Server Error then show the generic error type
                            err.printStackTrace();
                            post(ProfileNetworkEvent.FAILED);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Driver> call, Throwable t) {
                    if (t == null || t.getMessage() == null) {
                        post(ProfileNetworkEvent.FAILED);
                    } else {
                        // -1 in place of an HTTP status marks a failure where no server reply
                        // arrived.
                        post(new OnProfileEmailUpdateError(t.getMessage(), -1));
                    }
                }
            });
        }
    }

    @Subscribe
    public void onProfileVehicleUpdateStart(OnProfileVehicleUpdateStart event) {


        JsonObject updateVehicleObject = new JsonObject();
        // Without a vehicleID the object stays empty, and the patch below is still sent with that
        // empty body.
        if (event.getRequest().get("vehicleID") != null) {
            updateVehicleObject.addProperty("CurrentVehicleId", event.getRequest().get("vehicleID"));
            // The Id is placed in the body as well as passed as the patchDriver argument.
            updateVehicleObject.addProperty("Id", event.getRequest().get("Id"));
        }

        Call<Driver> mUpdateVehicleCall = mDriverApi.patchDriver("Bearer " + ApplicationClass.getInstance().getAccessToken(), event.getRequest().get("Id"), updateVehicleObject);
        mUpdateVehicleCall.enqueue(new Callback<Driver>() {
            @Override
            public void onResponse(Call<Driver> call, Response<Driver> response) {

                if (response.isSuccessful()) {
                    post(new OnProfileVehicleUpdateDone(response.body()));
                } else {

                    int statusCode = response.code();
                    ResponseBody error = response.errorBody();

                    try {
                        post(new OnProfileVehicleIDUpdateError(error.string(), statusCode));
                    } catch (Exception err) {
                        // If Server Error then show the generic error type
                        err.printStackTrace();
                        post(ProfileNetworkEvent.FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Call<Driver> call, Throwable t) {
                if (t == null || t.getMessage() == null) {
                    post(ProfileNetworkEvent.FAILED);
                } else {
                    post(new OnProfileVehicleIDUpdateError(t.getMessage(), -1));
                }
            }
        });

    }

    @Subscribe
    public void onProfilePasswordUpdateStart(OnProfilePasswordUpdateStart event) {

        JsonObject updatePasswordObject = new JsonObject();
        // All three values are copied from the map as given. The two passwords are not compared
        // here.
        updatePasswordObject.addProperty("NewPassword", event.getRequest().get("NewPassword"));
        updatePasswordObject.addProperty("ConfirmPassword", event.getRequest().get("ConfirmPassword"));
        updatePasswordObject.addProperty("Id", event.getRequest().get("Id"));

        // updatePassword takes no separate id argument, so the Id travels only inside the body.
        Call<Void> mUpdatePasswordCall = mDriverApi.updatePassword("Bearer " + ApplicationClass.getInstance().getAccessToken(), updatePasswordObject);
        mUpdatePasswordCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (response.isSuccessful()) {
                    // The call returns Void, so the done event has no body to carry.
                    post(new OnProfilePasswordUpdateDone(null));

                } else {

                    int statusCode = response.code();
                    ResponseBody error = response.errorBody();

                    try {
                        String jsonString = error.string();
                        // For example, a 400 reply posts the raw error JSON with statusCode 400,
                        // and the subscriber does the parsing.
                        post(new OnProfilePasswordUpdateError(jsonString, statusCode));
                    } catch (Exception err) {
                        // If Server Error then show the generic error type
                        err.printStackTrace();
                        post(ProfileNetworkEvent.FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (t == null || t.getMessage() == null) {
                    post(ProfileNetworkEvent.FAILED);
                } else {
                    post(new OnProfilePasswordUpdateError(t.getMessage(), -1));
                }
            }
        });

    }

    @Subscribe
    public void OnGetVehiclesStart(OnGetVehiclesStart onGetVehiclesStart) {

        // Only the token is sent; the start event carries nothing that this request uses.
        Call<ArrayList<Vehicle>> getVehiclesRequest = mDriverApi.getVehicles("Bearer " + ApplicationClass.getInstance().getAccessToken());
        getVehiclesRequest.enqueue(new Callback<ArrayList<Vehicle>>() {
            @Override
            public void onResponse(Call<ArrayList<Vehicle>> call, Response<ArrayList<Vehicle>> response) {

                if (response.isSuccessful()) {
                    post(new OnGetVehiclesDone(response.body()));
                } else {

                    int statusCode = response.code();
                    ResponseBody error = response.errorBody();

                    try {
                        String jsonString = error.string();
                        post(new OnGetVehiclesError(jsonString, statusCode));
                    } catch (Exception e) {
                        // Vehicle errors post GET_VEHICLES_ERROR rather than FAILED, so
                        // subscribers can tell a vehicle-list failure from a profile-update
                        // failure.
                        post(ProfileNetworkEvent.GET_VEHICLES_ERROR);
                    }

                }

            }


            @Override
            public void onFailure(Call<ArrayList<Vehicle>> call, Throwable t) {
                if (t == null || t.getMessage() == null) {
                    post(ProfileNetworkEvent.GET_VEHICLES_ERROR);
                } else {
                    // The throwable's message goes out with -1, since no HTTP status exists for a
                    // transport failure.
                    post(new OnGetVehiclesError(t.getMessage(), -1));
                }

            }
        });
    }
}
