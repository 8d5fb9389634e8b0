/*
 * Declares two Retrofit GETs on the same payments path that differ only in the model each response
 * is parsed into.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.DriverPayment;
import com.fenrolix.cab9.driversapp.models.EarningDetail;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface EarningsApi
{

    @GET( "api/driverpayments" )
    Call< ArrayList< EarningDetail > > getDriverEarningDetails ( @Header ( "Authorization" ) String authorization ,
                                                                 @QueryMap Map< String , String > queryParam );

    /**
     * Same request as getDriverEarningDetails; the caller's query map decides which records come
     * back, and the response is read as DriverPayment items.
     */
    @GET( "api/driverpayments" )
    Call< ArrayList< DriverPayment > > getDriverPayments ( @Header ( "Authorization" ) String authorization ,
                                                                 @QueryMap Map< String , String > queryParam );

}
