/*
 * Declares one Retrofit GET that returns the driver's statistics, filtered by whatever the caller
 * puts in the query map.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.DashboardStats;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface DashboardApi {

    @GET("/api/driver/stats")
    Call<DashboardStats> getDashboardStats(@Header("Authorization") String auth, @QueryMap Map<String,String> queryParams );

}
