/*
 * Declares one Retrofit GET that returns the driver's future bookings, with nothing but the
 * Authorization header to select them.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.FutureBooking;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface UpcomingApi {

   @GET("/api/bookings/futurebookings")
   Call<ArrayList<FutureBooking>> getFutureBookings(@Header("Authorization") String auth);

}
