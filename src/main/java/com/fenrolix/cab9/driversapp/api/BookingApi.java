/*
 * Declares Retrofit calls for a driver's bookings: listing them and fetching details, changing a
 * booking's status, rating the passenger, acknowledging an assignment, reading and patching
 * booking offers, and checking whether the driver may start a job from a given position. Each call
 * sends the Authorization header value.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.BookingOffer;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BookingApi {

    @GET( "/api/bookings" )
    Call< List< Booking >> getBooking ( @Header ( "Authorization" ) String authorization , @QueryMap Map< String , String > queryParam );

    /**
     * The status text fills the path segment, and Retrofit leaves out a null nextstop, so the
     * request then carries only bookingId.
     */
    @PUT( "/api/booking/status/{status}" )
    Call<Booking> changeBookingStatus ( @Path( "status" ) String status , @Header ( "Authorization" ) String authorization ,
                                              @Query( "bookingId" ) String bookingId , @Query( "nextstop" ) Integer nextstop );

    @PUT( "/api/booking/status/ratepassenger" )
    Call<Booking> ratePassenger ( @Header ( "Authorization" ) String authorization ,
                                        @Query( "bookingId" ) String bookingId , @Query( "rating" ) String rating );

    @GET( "/api/booking/details" )
    Call<Booking> getBookingDetails ( @Header ( "Authorization" ) String authorization , @QueryMap Map< String , String > queryParam );

    @POST( "/api/bookings/driverack" )
    Call< Void > driverAcknowledgment ( @Header ( "Authorization" ) String authorization , @QueryMap Map<String, String> queryParam);

    /**
     * The $filter and $expand values are passed as given, so the caller writes the filter
     * expression; a null value drops that parameter.
     */
    @GET( "/api/bookingoffers" )
    Call< List< BookingOffer > > getOffers ( @Header ( "Authorization" ) String authorization , @Query ( "$filter" ) String filter,
    @Query ("$expand") String expand);

    @GET( "/api/bookingoffers" )
    Call< BookingOffer > getOffer ( @Header ( "Authorization" ) String authorization , @Query ( "Id" ) String id );

    /**
     * The given JSON is the whole PATCH body, so only the fields placed in it are sent.
     */
    @PATCH( "/api/bookingoffers" )
    Call< BookingOffer > patchBookingOffer ( @Header ( "Authorization" ) String authorization , @Query ( "Id" ) String id,
    @Body JsonObject body);

    /**
     * Coordinates go as strings, so callers format them before the call.
     */
    @GET ("/api/bookings/CheckDriverStart")
    Call<JsonObject> canDriverStart(@Header("Authorization") String auth, @Query ("BookingId") String bookingId, @Query ("Latitude") String Latitude,
                                              @Query ("Longitude") String Longitude);
 }
