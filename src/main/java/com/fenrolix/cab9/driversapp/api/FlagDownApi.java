/*
 * Declares Retrofit calls for a flag-down booking: creating one returns its id, which
 * updateFlagDownBooking then takes, and completing it sends the whole booking back.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.FlagDownNewBooking;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface FlagDownApi {

    @POST("/api/flagdown/new-booking")
    Call<String> getFlagDownBookingId(@Header("Authorization") String auth,@Body FlagDownNewBooking flagDownNewBooking);

    @PUT("/api/flagdown/complete-booking")
    Call<Booking> completeFlagDownBooking(@Header("Authorization") String auth,@Body Booking flagDownCompleteBooking);

    /**
     * Sends the amount as a query value with no body; a null amount is left out of the URL.
     */
    @PUT("/api/flagdown/update-booking")
    Call<Void> updateFlagDownBooking(@Header("Authorization") String auth,@Query("bookingId") String bookingId,@Query("amount") Double amount);
}
