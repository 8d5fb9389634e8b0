/*
 * Fetches a booking amount from the bidding API and hands it to an OnBiddingAmountFetched
 * listener. doInBackground only builds the Retrofit call, with the caller's query map and a Bearer
 * header from ApplicationClass.Token, and enqueues it. The request then completes after the task
 * has already returned, and the Retrofit callback reports success or failure to the listener. An
 * exception while building or enqueuing the call is only logged, so the listener hears nothing in
 * that case.
 */
package com.fenrolix.cab9.driversapp.network;

import android.os.AsyncTask;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.api.BiddingApi;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BiddingCommissionAsyncTask extends AsyncTask<Void,Void,Void>
{
    private OnBiddingAmountFetched listener;
    private Map<String,String> queryParams;
    public interface  OnBiddingAmountFetched
    {
        /**
         * Receives the response's Amount field, read as a double.
         */
        void onBiddingAmountSuccess(Double amount);
        /**
         * Called for a non-success HTTP status, a transport failure, or any exception while
         * reading Amount or inside onBiddingAmountSuccess.
         */
        void onBiddingAmountFailed();
    }

    public BiddingCommissionAsyncTask(OnBiddingAmountFetched listener, Map<String,String> queryParams)
    {
        this.listener=listener;
        this.queryParams=queryParams;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try{
            BiddingApi mAPI = ApplicationClass.getApi(BiddingApi.class);
            Call<JsonObject> call = mAPI.getAmountForBooking("Bearer " + ApplicationClass.Token,queryParams);

            // enqueue returns at once and the callbacks run later through Retrofit's callback
            // executor, so the null returned below says nothing about the result.
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, final Response<JsonObject> response)
                {
                    if (response.isSuccessful())
                    {
                        try
                        {
                            JsonObject obj = response.body();
                            Gson gson = new Gson();
                            // The Gson tree is written back to text and parsed as an org.json
                            // object so getDouble can be used. A null body, a missing Amount key
                            // or a non-numeric value throws and lands in the catch below.
                            JSONObject jobj = new JSONObject(gson.toJson(obj));
                            Double amount = jobj.getDouble("Amount");
                            listener.onBiddingAmountSuccess(amount);
                        }
                        catch (Exception e){
                            listener.onBiddingAmountFailed();
                        }
                    }
                    else
                    {
                        int statusCode = response.code();
                        ResponseBody errorBody = response.errorBody();
                        listener.onBiddingAmountFailed();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t)
                {
                    listener.onBiddingAmountFailed();
                }
            });
        }
        catch (Exception e){
            // Only errors raised before or during enqueue reach this point.
            ApplicationClass.sendLogs(e);
        }
        return null;
    }
}
