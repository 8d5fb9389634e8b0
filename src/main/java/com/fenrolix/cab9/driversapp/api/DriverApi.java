/*
 * Declares Retrofit calls for the driver's record and shift state: reading and patching the
 * driver, switching between online, on-break and offline, setting a password and listing vehicles.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.CurrentShift;
import com.fenrolix.cab9.driversapp.models.Driver;
import com.fenrolix.cab9.driversapp.models.Vehicle;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface DriverApi {

    @GET("/api/drivers")
    Call<Driver> getDriver(@Header("Authorization") String authorization, @QueryMap Map<String, String> queryParam);

    /**
     * The fixed Content-Type header marks the JsonObject body as JSON; only the properties put in
     * the body are sent.
     */
    @PATCH("/api/drivers")
    @Headers({"Content-Type: application/json"})
    Call<Driver> patchDriver(@Header("Authorization") String authorization, @Query("Id") String Id, @Body JsonObject body);

    @POST("/api/driver/offline")
    Call<String> goOffline(@Header("Authorization") String authorization);

    @POST("/api/driver/onbreak")
    Call<String> goOnBreak(@Header("Authorization") String authorization);

    /**
     * Only the online switch returns a shift object; the offline and on-break calls expect a
     * string.
     */
    @POST("/api/driver/online")
    Call<CurrentShift> goOnline(@Header("Authorization") String authorization);

    @POST("/api/account/SetPassword")
    @Headers({"Content-Type: application/json"})
    Call<Void> updatePassword(@Header("Authorization") String authorization, @Body JsonObject jsonObject);


    /**
     * The path has no leading slash, so Retrofit resolves it under the base URL's path rather than
     * the host root.
     */
    @GET ( "api/driver/vehicles" )
    Call < ArrayList<Vehicle>> getVehicles ( @Header ( "Authorization" ) String authorization);


}
