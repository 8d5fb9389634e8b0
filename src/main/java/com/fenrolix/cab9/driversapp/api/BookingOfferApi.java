/*
 * Declares Retrofit calls to list, fetch and patch booking offers, all on the same path and all
 * sending the Authorization header.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.BookingOffer;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BookingOfferApi
{

    /**
     * Unlike BookingApi.getOffers, the query keys come from the caller's map, which must hold no
     * null keys or values or Retrofit rejects the call.
     */
    @GET ( "/api/bookingoffers" )
    Call< List< BookingOffer > > getOffers( @Header ( "Authorization" ) String authorization , @QueryMap Map<String, String> queryParams );

    @GET ( "/api/bookingoffers" )
    Call< BookingOffer > getOffer( @Header ( "Authorization" ) String authorization , @Query ( "Id" ) String id);

    @PATCH( "/api/bookingoffers" )
    Call< BookingOffer > patchBookingOffer ( @Header ( "Authorization" ) String authorization , @Query ( "Id" ) String id,
                                        @Body JsonObject body);

}
