package com.fenrolix.cab9.driversapp.events;

/**
 * The three shapes of a network event: a Start carries the request, a Done carries the response,
 * and an Error carries the message (its callers also pass the HTTP code, -1 when no response arrived,
 * which nothing reads).
 */
public class BaseNetworkEvent {

    /** Message of the prepared error constants, posted when neither a body nor a message is at hand. */
    static final String GENERIC_ERROR = "Something went wrong";

    public static class OnStart<Rq> {
        private final Rq request;

        public OnStart(Rq request) {
            this.request = request;
        }

        public Rq getRequest() {
            return request;
        }
    }

    public static class OnDone<Rs> {
        private final Rs response;

        public OnDone(Rs response) {
            this.response = response;
        }

        public Rs getResponse() {
            return response;
        }
    }

    public static class OnFailed {
        private final String errorMessage;

        public OnFailed(String errorMessage, int code) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
