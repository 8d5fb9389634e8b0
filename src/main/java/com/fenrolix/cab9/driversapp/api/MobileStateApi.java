/*
 * Declares one Retrofit GET that fetches a MobileState using only the Authorization header.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.MobileState;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface MobileStateApi {

    @GET("/api/mobilestate")
    Call<MobileState> getMobileState(@Header("Authorization") String authorization);

}
