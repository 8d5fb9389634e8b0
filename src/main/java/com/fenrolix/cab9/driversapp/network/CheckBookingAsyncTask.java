/*
 * Runs a single bidding-eligibility request. doInBackground builds a Retrofit call with a Bearer
 * header from ApplicationClass.Token and the caller's query map, enqueues it and returns null at
 * once. The answer arrives later in the callback, which reads the OpenToBid field and maps it to
 * isBookingAllowed. Non-success statuses, transport failures and parse errors all go to
 * setBiddingCheckedFailed.
 */
package com.fenrolix.cab9.driversapp.network;

import android.os.AsyncTask;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.api.BiddingApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server whether a booking is open to bidding and reports the answer through
 * CheckBookingListener.
 */
public class CheckBookingAsyncTask extends AsyncTask<Void, Void, Void> {

    private Map<String, String> queryParameter;
    private CheckBookingListener checkBookingListener;

    public CheckBookingAsyncTask(Map<String, String> queryParameter, CheckBookingListener checkBookingListener) {
        this.queryParameter = queryParameter;
        this.checkBookingListener = checkBookingListener;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        BiddingApi api = ApplicationClass.getApi(BiddingApi.class);
        Call<JsonObject> call = api.checkIfBookingIsAllowed("Bearer " + ApplicationClass.Token, queryParameter);


        // The callback delivers the result, not this method, whose return value is always null.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response)
            {
                try
                {
                    if (response.isSuccessful())
                    {
                        JsonObject obj = response.body();
                        Gson gson = new Gson();
                        JSONObject jobj = new JSONObject(gson.toJson(obj));
                        // getInt accepts a number or a numeric string, and a missing field or null
                        // body throws into the catch. Only 1 and 0 are mapped, so any other value,
                        // for example 2, calls neither listener method.
                        int openToBid = jobj.getInt("OpenToBid");
                        if(openToBid==1)
                        {
                            checkBookingListener.isBookingAllowed(true);
                        }
                        else if(openToBid==0)
                        {
                            checkBookingListener.isBookingAllowed(false);
                        }
                    }
                    else
                    {
                        checkBookingListener.setBiddingCheckedFailed();
                    }
                }
                catch (Exception e){
                    // The exception is reported before the listener is told of the failure.
                    ApplicationClass.handleException(e);
                    checkBookingListener.setBiddingCheckedFailed();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                checkBookingListener.setBiddingCheckedFailed();
            }
        });

        return null;
    }

    public interface CheckBookingListener
    {
        /**
         * Receives true when OpenToBid is 1 and false when it is 0.
         */
        void isBookingAllowed(boolean status);

        /**
         * Called for a non-success status, a transport failure, or an exception thrown while
         * parsing the body or inside isBookingAllowed.
         */
        void setBiddingCheckedFailed();
    }
}
