/*
 * Declares Retrofit GETs for past bookings: a filtered list, one booking's details and its payment
 * breakdown.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.DriverPaymentBreakdown;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface HistoryApi {

   @GET("/api/booking/history")
   Call<ArrayList<Booking>> getBookingsHistory(@Header("Authorization") String auth, @QueryMap Map<String ,String> queryMap);

   /**
    * Same path as BookingApi.getBookingDetails, but the booking id is a single query parameter
    * instead of a map.
    */
   @GET("/api/booking/details")
   Call<Booking> getBookingDetails(@Header("Authorization") String auth, @Query("bookingId") String bookingId );

   @GET("/api/driverpayments/breakdown")
   Call<DriverPaymentBreakdown> getFareBreakDown(@Header("Authorization") String auth,@Query("bookingId") String bookingId);

  }
