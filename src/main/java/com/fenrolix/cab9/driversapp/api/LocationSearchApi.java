/*
 * Declares Retrofit calls to the Google Places autocomplete and Geocoding web services, turning
 * typed text into address predictions and a place id into coordinates.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.locationparsing.GoogleAddressPredictions;
import com.fenrolix.cab9.driversapp.models.placesId.GooglePlacesGeocoding;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface LocationSearchApi {

    /**
     * No Authorization header is sent; the API key goes as the key query parameter next to the
     * caller's map.
     */
    @GET("maps/api/place/autocomplete/json")
    Call<GoogleAddressPredictions> getGoogleAddressPredictions(@QueryMap Map<String, String> queryMap,
                                                                @Query("key") String key);

    @GET("maps/api/geocode/json")
    Call<GooglePlacesGeocoding> getLatLongFromPlaceId(@QueryMap Map<String, String> queryMap, @Query("key") String key);


}
