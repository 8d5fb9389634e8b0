/*
 * Carries three chat requests between the GreenBus event bus and ChatApi: loading driver chat
 * info, sending a new message, and fetching earlier messages. Each subscriber reads the access
 * token from ApplicationClass at call time, enqueues a Retrofit call and posts a ChatNetworkEvents
 * result through GreenBusProvider. All three handle errors the same way. An HTTP error carries the
 * body text and status, a transport failure carries the throwable's message with -1, and any error
 * without text becomes the shared FAILED constant.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.api.ChatApi;
import com.fenrolix.cab9.driversapp.events.ChatNetworkEvents;
import com.fenrolix.cab9.driversapp.models.ForDriver;
import com.fenrolix.cab9.driversapp.models.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitChatHandler extends GreenBusHandler {
    /**
     * Static and set lazily, so only the first handler instance calls ApplicationClass.getApi and
     * later instances reuse that service.
     */
    private static ChatApi mChatApi;


    public RetrofitChatHandler() {
        if (mChatApi == null) {
            mChatApi = ApplicationClass.getApi(ChatApi.class);
        }
    }


    @Subscribe
    public void OnForDriverLoadingStart(ChatNetworkEvents.OnForDriverLoadingStart event) {

        // The whole map from the event is sent as query parameters.
        Map<String, String> queryMap = event.getRequest();
        Call<ForDriver> call = mChatApi.getForDriver("Bearer " + ApplicationClass.getInstance().getAccessToken(), queryMap);


        call.enqueue(new Callback<ForDriver>() {
            @Override
            public void onResponse(Call<ForDriver> call, Response<ForDriver> response) {

                if (response.isSuccessful()) {
                    GreenBusProvider.post(new ChatNetworkEvents.OnForDriverLoaded(response.body()));
                } else {

                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // A null or unreadable error body prints the stack trace and falls back to
                        // FAILED.
                        GreenBusProvider.post(new ChatNetworkEvents.OnForDriverLoadingError(errorBody.string(), statusCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                        GreenBusProvider.post(ChatNetworkEvents.FAILED);
                    }
                }
            }

            @Override
            public void onFailure(Call<ForDriver> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    GreenBusProvider.post(new ChatNetworkEvents.OnForDriverLoadingError(t.getMessage(), -1));
                } else {
                    GreenBusProvider.post(ChatNetworkEvents.FAILED);
                }
            }
        });
    }

    @Subscribe
    public void OnAddMessageLoadingStart(ChatNetworkEvents.OnAddMessageLoadingStart event) {

        final String accessToken = ApplicationClass.getInstance().getAccessToken();

        // The request map must hold a Message under newMsg and a String under ConnectionId. newMsg
        // is final so the callbacks below can still reach it.
        final Message newMsg = (Message) event.getRequest().get("newMsg");
        Call<Message> call = mChatApi.updateNewMessage("Bearer " + accessToken, newMsg, (String) event.getRequest().get("ConnectionId"));


        call.enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {

                if (response.isSuccessful()) {
                    // The loaded event carries a two-element list: index 0 is the server's Message
                    // and index 1 is the id of the message that was sent, for example
                    // [serverMessage, newMsg.getId()]. This lets a subscriber tie the reply to the
                    // outgoing message.
                    ArrayList<Object> generatedKey = new ArrayList<>();
                    generatedKey.add(response.body());
                    generatedKey.add(newMsg.getId());
                    GreenBusProvider.post(new ChatNetworkEvents.OnAddMessageLoaded(generatedKey));
                } else {

                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // The message that was sent travels with the error, so a subscriber can
                        // tell which message failed.
                        GreenBusProvider.post(new ChatNetworkEvents.OnAddMessageByParamsError(errorBody.string(), statusCode, newMsg));
                    } catch (Exception e) {
                        e.printStackTrace();
                        GreenBusProvider.post(ChatNetworkEvents.FAILED);
                    }

                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    GreenBusProvider.post(new ChatNetworkEvents.OnAddMessageByParamsError(t.getMessage(), -1, newMsg));
                } else {
                    // Without a throwable message the outgoing Message is not included, and only
                    // FAILED is posted.
                    GreenBusProvider.post(ChatNetworkEvents.FAILED);
                }
            }
        });
    }

    @Subscribe
    public void OnGetMessageByParamsLoadingStart(ChatNetworkEvents.OnGetMessageByParamsLoadingStart event) {


        final String accessToken = ApplicationClass.getInstance().getAccessToken();

        Map<String, String> queryMap = event.getRequest();
        // The event's map becomes the query. On success the List body is forwarded unchanged.
        Call<List<Message>> call = mChatApi.getPreviousMessages("Bearer " + accessToken, queryMap);

        call.enqueue(new Callback<List<Message>>() {
            @Override
            public void onResponse(Call<List<Message>> call, Response<List<Message>> response) {


                if (response.isSuccessful()) {
                    GreenBusProvider.post(new ChatNetworkEvents.OnGetMessageByParamsLoaded(response.body()));
                } else {

                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    try {
                        GreenBusProvider.post(new ChatNetworkEvents.OnGetMessageByParamsError(errorBody.string(), statusCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                        GreenBusProvider.post(ChatNetworkEvents.FAILED);
                    }

                }
            }

            @Override
            public void onFailure(Call<List<Message>> call, Throwable t) {
                if (t != null && t.getMessage() != null) {
                    // -1 marks a transport failure, which has no HTTP status.
                    GreenBusProvider.post(new ChatNetworkEvents.OnGetMessageByParamsError(t.getMessage(), -1));
                } else {
                    GreenBusProvider.post(ChatNetworkEvents.FAILED);
                }
            }
        });
    }
}
