package com.fenrolix.cab9.driversapp.events;

import com.fenrolix.cab9.driversapp.models.ForDriver;
import com.fenrolix.cab9.driversapp.models.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chat events handled by RetrofitChatHandler: the driver's conversation, sending a message and the
 * earlier messages.
 */
public class ChatNetworkEvents extends BaseNetworkEvent {

    /**
     * Posted by all three flows when there is no message, so it is an OnChatError, the class every
     * chat error extends: a screen subscribing to it hears every chat failure.
     */
    public static final OnChatError FAILED = new OnChatError(GENERIC_ERROR, -1);

    public static class OnChatError extends OnFailed {
        public OnChatError(String errorMessage, int code) { super(errorMessage, code); }
    }

    public static class OnForDriverLoadingStart extends OnStart<Map<String, String>> {
        public OnForDriverLoadingStart(Map<String, String> request) { super(request); }
    }

    public static class OnForDriverLoaded extends OnDone<ForDriver> {
        public OnForDriverLoaded(ForDriver forDriver) { super(forDriver); }
    }

    public static class OnForDriverLoadingError extends OnChatError {
        public OnForDriverLoadingError(String errorMessage, int code) { super(errorMessage, code); }
    }

    /** Request keys: "newMsg" (Message), "ConnectionId" (String). */
    public static class OnAddMessageLoadingStart extends OnStart<Map<String, Object>> {
        public OnAddMessageLoadingStart(Map<String, Object> request) { super(request); }
    }

    /** Element 0 is the Message the server returned, element 1 the id of the message sent. */
    public static class OnAddMessageLoaded extends OnDone<ArrayList<Object>> {
        public OnAddMessageLoaded(ArrayList<Object> response) { super(response); }
    }

    /** Handed the message that failed to send, which nothing reads. */
    public static class OnAddMessageByParamsError extends OnChatError {
        public OnAddMessageByParamsError(String errorMessage, int code, Message newMsg) {
            super(errorMessage, code);
        }
    }

    public static class OnGetMessageByParamsLoadingStart extends OnStart<Map<String, String>> {
        public OnGetMessageByParamsLoadingStart(Map<String, String> request) { super(request); }
    }

    public static class OnGetMessageByParamsLoaded extends OnDone<List<Message>> {
        public OnGetMessageByParamsLoaded(List<Message> messages) { super(messages); }
    }

    public static class OnGetMessageByParamsError extends OnChatError {
        public OnGetMessageByParamsError(String errorMessage, int code) { super(errorMessage, code); }
    }
}
