/*
 * Declares Retrofit calls for driver bidding: fetching bookings open to bid or already bid on,
 * checking a booking's availability, asking the commission amount and placing a bid. Each call
 * sends the token in the Authorization header and its other inputs in a query map.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.Booking;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface BiddingApi {

    /**
     * No body is sent, so the bid's details must be in the query map.
     */
    @POST( "api/bid/forDriver/Bid" )
    Call< Void > bidForBooking ( @Header ( "Authorization" ) String authorization , @QueryMap Map<String, String> queryParam);

    @GET("api/Bid/isbookingavailable")
    Call<JsonObject> checkIfBookingIsAllowed(@Header("Authorization") String auth, @QueryMap Map<String, String> queryParam);

    @POST("api/driver/getCommission")
    Call<JsonObject> getAmountForBooking(@Header("Authorization") String auth, @QueryMap Map<String, String> queryParam);
    @GET("api/Bid/forDriver/tobebid")
    Call <ArrayList<Booking>> getBookingsForBidding (@Header ("Authorization") String authorization , @QueryMap Map<String, String> queryParam);

    /**
     * Same method and path as getBookingsForBidding, so both issue identical requests.
     */
    @GET("api/Bid/forDriver/tobebid")
    Call <ArrayList<Booking>> getBookingForBiddingCall(@Header("Authorization") String authorization, @QueryMap Map<String, String> queryParam);




    @GET("/api/Bid/forDriver/alreadybid")
    Call <ArrayList<Booking>> getBookingForAlreadyBidCall(@Header("Authorization") String authorization, @QueryMap Map<String, String> queryParam);

    @GET("/api/Bid/forDriver/tobebid")
    Call<ArrayList<Booking>> getBookingForFilter(@Header("Authorization") String auth, @QueryMap Map<String, String> queryParam );


}
