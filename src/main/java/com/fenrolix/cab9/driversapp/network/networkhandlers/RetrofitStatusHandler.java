/*
 * Drives the driver's shift status and push registration. Bus events for going online, going on
 * break, going offline, registering and unregistering each start an authenticated API call, and
 * the outcome is posted back as a done or an error event. Successful status changes also write to
 * the shared ApplicationClass.mobileState: online stores the returned shift, offline clears it,
 * and on break and offline rewrite driver.driverStatus. The break, offline and register paths read
 * mobileState.driver, so that driver must be loaded before those events are posted.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import android.util.Log;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.api.DeviceApi;
import com.fenrolix.cab9.driversapp.api.DriverApi;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnBreakUpdateDone;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnBreakUpdateError;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnBreakUpdateStart;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnOfflineUpdateDone;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnOfflineUpdateError;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnOfflineUpdateStart;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnOnlineUpdateDone;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnOnlineUpdateError;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnOnlineUpdateStart;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnRegisterDeviceError;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnRegisterDeviceStart;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnRegisterDeviceDone;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnUnRegisterDeviceError;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnUnRegisterDeviceStart;
import com.fenrolix.cab9.driversapp.events.LoginNetworkEvents.OnUnRegisterDeviceDone;
import com.fenrolix.cab9.driversapp.models.CurrentShift;
import com.fenrolix.cab9.driversapp.models.Device;
import com.fenrolix.cab9.driversapp.models.LoginError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.MediaType;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Change Driver's Online, On Break and Offline status
 */
public class RetrofitStatusHandler extends GreenBusHandler {

    private DriverApi mDriverApi;

    private DeviceApi mDeviceApi;


    public RetrofitStatusHandler()
    {
        // Both API proxies are fetched once and shared by all handlers.
        this.mDriverApi = ApplicationClass.getApi(DriverApi.class);

        this.mDeviceApi = ApplicationClass.getApi(DeviceApi.class);

    }

    @Subscribe
    public void OnOnlineUpdateStart(OnOnlineUpdateStart onOnlineUpdateStart)
    {
        Call<CurrentShift> mGoOnlineRequest = mDriverApi.goOnline("Bearer " + ApplicationClass.getInstance().getAccessToken());
        mGoOnlineRequest.enqueue(new Callback<CurrentShift>() {
            @Override
            public void onResponse(Call<CurrentShift> call, Response<CurrentShift> response) {

                // Retrofit leaves body() null on any unsuccessful reply, so this branch takes
                // every non-2xx reply and the else branch takes every successful one, including
                // one with no body.
                if (!response.isSuccessful() && response.body() == null) {
                    try {
                        String error = response.errorBody().string();
                        Gson gson = new Gson();
                        MediaType contentType = response.errorBody().contentType();
                        // An error body that is empty, not JSON or without a Message gives the
                        // generic error event.
                        LoginError loginError = gson.fromJson(error, LoginError.class);
                        String message = loginError.Message;
                        // For example, an error body {"Message":"x"} posts
                        // OnOnlineUpdateError("x", -1), while {} posts ONLINE_UPDATE_FAILED.
                        post(message != null ? new OnOnlineUpdateError(message, -1) : LoginNetworkEvents.ONLINE_UPDATE_FAILED);
                    } catch (Exception e) {
                        e.printStackTrace();
                        post(LoginNetworkEvents.ONLINE_UPDATE_FAILED);
                    }
                } else {

                    // serializeNulls keeps null fields in the logged JSON, so a missing shift
                    // start shows as null instead of being dropped.
                    Gson gson2 = new GsonBuilder().serializeNulls().create(); //json serialise nulls
                    String json = gson2.toJson(response.body());

                    try {

                        // A successful reply with no body throws here and ends in the catch, which
                        // posts an error. A shift with a null or empty start is only logged: it is
                        // not stored and no event is posted.
                        if(response.body().getShiftStart() == null || response.body().getShiftStart().equals("")){
                            Log.e("Shift Null Error",json);
                        }else {
                            // The shift is stored before the done event is posted, so subscribers
                            // reading mobileState already see it.
                            ApplicationClass.mobileState.setCurrentShift(response.body());

                            post(new OnOnlineUpdateDone(response.body()));
                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        post(new OnOnlineUpdateError("api call not sucessfull", -1));
                    }

                }
            }

            @Override
            public void onFailure(Call<CurrentShift> call, Throwable t) {

                if (t == null || t.getMessage() == null) {

                    post(LoginNetworkEvents.ONLINE_UPDATE_FAILED);

                } else {

                    post(new OnOnlineUpdateError(t.getMessage(), -1));
                }

            }
        });
    }

    @Subscribe
    public void OnBreakUpdateStart(OnBreakUpdateStart onBreakUpdateStart)
    {
        Call<String> mGoOnBreakRequest = mDriverApi.goOnBreak("Bearer " + ApplicationClass.getInstance().getAccessToken());
        mGoOnBreakRequest.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (!response.isSuccessful() && response.body() == null) {
                    try {

                            // The server's error body is not read; every non-2xx reply gets the
                            // same fixed message.
                            post(new OnBreakUpdateError("api call not sucessfull", -1));

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else {

                    // The status is set before the done event is posted. This branch has no try,
                    // so a null mobileState.driver throws out of the callback and no event is
                    // posted.
                    ApplicationClass.mobileState.driver.driverStatus = "OnBreak";

                    post(new OnBreakUpdateDone(response.body()));

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                if (t == null || t.getMessage() == null) {

                    post(LoginNetworkEvents.ONBREAK_UPDATE_FAILED);

                } else {

                    post(new OnBreakUpdateError(t.getMessage(), -1));
                }
            }
        });

    }

    @Subscribe
    public void OnOfflineUpdateStart(OnOfflineUpdateStart onOfflineUpdateStart)
    {
        Call<String> mGoOfflineRequest = mDriverApi.goOffline("Bearer " + ApplicationClass.getInstance().getAccessToken());
        mGoOfflineRequest.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {


                if (!response.isSuccessful() && response.body() == null) {
                    try {

                        // The error body is logged before the error event is posted. If reading
                        // the body throws, the catch only prints and no error event goes out.
                        Timber.e(response.errorBody().string());

                        post(new OnOfflineUpdateError("api call not sucessfull", -1));

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else {
                    // Going offline both marks the status and drops the stored shift, and both
                    // happen before the done event.
                    ApplicationClass.mobileState.driver.driverStatus = "Offline";
                    ApplicationClass.mobileState.currentShift = null;
                    post(new OnOfflineUpdateDone(response.body()));

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (t == null || t.getMessage() == null) {

                    post(LoginNetworkEvents.OFFLINE_UPDATE_FAILED);

                } else {

                    post(new OnOfflineUpdateError(t.getMessage(), -1));
                }

            }
        });

    }

    @Subscribe
    public void OnRegisterDeviceToken(OnRegisterDeviceStart onRegisterDeviceStart) {

        Device device = new Device();
        // The driver id comes from shared state, and the push token comes from the start event's
        // request.
        device.DriverId = ApplicationClass.mobileState.driver.id;
        device.Name = "Android Phone";
        device.Type = "ANDROID";
        device.Token = onRegisterDeviceStart.getRequest();


        Call<Device> registerDeviceCall = mDeviceApi.registerDevice("Bearer " + ApplicationClass.getInstance().getAccessToken(), device);

        registerDeviceCall.enqueue(new Callback<Device>() {
            @Override
            public void onResponse(Call<Device> call, Response<Device> response) {

                if (response.isSuccessful()) {
                    post(new OnRegisterDeviceDone(response.body()));
                } else {
                    // Unlike the other error events here, a failed registration reply carries the
                    // real HTTP status code.
                    post(new OnRegisterDeviceError("api call not sucessfull", response.code()));
                }

            }

            @Override
            public void onFailure(Call<Device> call, Throwable t) {

                if (t == null || t.getMessage() == null) {

                    post(LoginNetworkEvents.REGISTER_DEVICE_ERROR);

                } else {

                    post(new OnRegisterDeviceError(t.getMessage(), -1));

                }

            }
        });

    }

    @Subscribe
    public void OnUnRegisterDeviceStart(OnUnRegisterDeviceStart onUnRegisterDeviceStart)
    {

        // Only the authorization header is sent, so the request names no device.
        Call<Void> unregisterDeviceCall = mDeviceApi.unregisterDevice("Bearer " + ApplicationClass.getInstance().getAccessToken());
        unregisterDeviceCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (response.isSuccessful()) {

                    // A Void call has no body, so the done event carries null.
                    post(new OnUnRegisterDeviceDone(response.body()));

                } else {

                    try {


                        post(new OnUnRegisterDeviceError("api call not sucessfull", -1));

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                if (t == null || t.getMessage() == null) {
                    post(LoginNetworkEvents.UNREGISTER_DEVICE_ERROR);
                } else {
                    post(new OnUnRegisterDeviceError(t.getMessage(), -1));
                }

            }
        });

    }

}
