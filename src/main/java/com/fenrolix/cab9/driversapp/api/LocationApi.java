/*
 * Declares one Retrofit POST that sends a driver location update as the body with the
 * Authorization header; the reply has no body.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.LocationUpdate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LocationApi {

    @POST("/api/location")
    Call<Void> updateLocation(@Header("Authorization") String authorization,
                              @Body LocationUpdate locationObject);

}
