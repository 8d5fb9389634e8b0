/*
 * Declares Retrofit calls to add, list, delete and set as default the driver's saved payment
 * cards, all under relative driver-api paths.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.PaymentCard;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface PaymentCardsApi
{

    /**
     * Content-Type is a call argument rather than fixed, so the caller must pass the media type
     * string; the card is serialized into the body.
     */
    @POST ( "driver-api/payment-cards/add-card" )
    Call< JSONObject > addNewCard ( @Header ( "Authorization" ) String authorization , @Header ( "Content-Type" ) String APPLICATION_JSON ,
                                                     @Body PaymentCard paymentCard );


    @GET ( "driver-api/payment-cards/get-cards" )
    Call< ArrayList< PaymentCard > > getSavedCards ( @Header ( "Authorization" ) String authorization , @Header ( "Content-Type" ) String APPLICATION_JSON );


    /**
     * Which card to delete is named only in the query map; no body is sent.
     */
    @DELETE( "driver-api/payment-cards/delete-card" )
    Call< Void > deleteCard ( @Header ( "Authorization" ) String authorization , @QueryMap Map< String , String > queryParams );


    @PATCH ( "driver-api/payment-cards/make-default-card" )
    Call< Void > makeDefault ( @Header ( "Authorization" ) String authorization , @QueryMap Map< String , String > queryParam );


}
