/*
 * Declares the login call, which posts username, password and grant type as a form-encoded body to
 * the token path, names the tenant in a header and returns a LoginSuccess.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.LoginSuccess;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface LoginApi {

    @FormUrlEncoded
    @POST ( "/token" )
    Call< LoginSuccess > validateUser ( @Header ( "Tenant" ) String tenantHost, @Field( "username" ) String username ,
                                        @Field( "password" ) String pwd , @Field( "grant_type" ) String grantType );


}
