/*
 * Declares Retrofit calls for driver chat: reading messages, fetching the driver's chat data,
 * posting a new message and marking one as read.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.ForDriver;
import com.fenrolix.cab9.driversapp.models.Message;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ChatApi
{

    @GET ( "/api/chat/messages" )
    Call< List< Message > > getMessagesByParams( @Header ( "Authorization" ) String authorization ,
                                                 @QueryMap Map< String , String > queryParam );


    /**
     * Same path as getMessagesByParams; only the query map the caller supplies sets which messages
     * come back.
     */
    @GET( "/api/chat/messages" )
    Call< List< Message > > getPreviousMessages ( @Header ( "Authorization" ) String authorization ,
                                                  @QueryMap Map< String , String > queryParam );


    @GET ( "/api/chat/forDriver" )
    Call< ForDriver > getForDriver ( @Header ( "Authorization" ) String authorization , @QueryMap Map< String , String >queryParam );


    /**
     * The message is serialized into the body while the connection id goes as a query parameter,
     * left out if null.
     */
    @POST ( "/api/chat/addMessage" )
    Call< Message > updateNewMessage ( @Header ( "Authorization" ) String authorization ,
                                       @Body Message message ,
                                       @Query ( "ConnectionId" ) String connectionId);


    /**
     * Takes only the message id and returns no body, so success is read from the response code.
     */
    @POST ( "/api/chat/readMessage" )
    Call< Void >sendMsgReadStatus ( @Header ( "Authorization" ) String authorization , @Query ( "messageId" ) String messageId );

}
