/*
 * Declares Retrofit calls to register the device by posting its details and to unregister it.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.Device;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface DeviceApi
{

    @POST ( "/api/devices" )
    Call< Device > registerDevice ( @Header ( "Authorization" ) String authorization , @Body Device deviceObj );


    /**
     * Carries no id or body, so the request names nothing beyond the Authorization token.
     */
    @DELETE("/api/devices")
    Call< Void > unregisterDevice (@Header ( "Authorization" ) String authorization);


}
