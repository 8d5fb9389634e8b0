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
 * CheckBookingListner.
 */
public class CheckBookingAysncTask extends AsyncTask<Void, Void, Void> {

    private Map<String, String> queryParameter;
    private CheckBookingListner checkBookingListner;

    public CheckBookingAysncTask(Map<String, String> queryParameter, CheckBookingListner checkBookingListner) {
        this.queryParameter = queryParameter;
        this.checkBookingListner = checkBookingListner;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        BiddingApi api = ApplicationClass.getApi(BiddingApi.class);
        // enqueue returns immediately, so doInBackground ends before any listener call. The answer
        // arrives later in the callback.
        Call<JsonObject> call = api.checkIfBookingIsAllowed("Bearer " + ApplicationClass.Token, queryParameter);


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
                        // A null body serialises to "null", which JSONObject rejects. A missing
                        // "OpenToBid" makes getInt throw. Both paths go to setBiddingCheckedFailed
                        // below.
                        JSONObject jobj = new JSONObject(gson.toJson(obj));
                        int openToBid = jobj.getInt("OpenToBid");
                        if(openToBid==1)
                        {
                            checkBookingListner.isBookingAllowed(true);
                        }
                        else if(openToBid==0)
                        {
                            checkBookingListner.isBookingAllowed(false);
                        }
                    }
                    else
                    {
                        checkBookingListner.setBiddingCheckedFailed();
                    }
                }
                catch (Exception e){
                    // This also catches exceptions thrown by isBookingAllowed itself, so the
                    // listener can get a failure call right after a result.
                    ApplicationClass.handleException(e);
                    checkBookingListner.setBiddingCheckedFailed();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t)
            {
                checkBookingListner.setBiddingCheckedFailed();
            }
        });

        return null;
    }

    public interface CheckBookingListner
    {
        void isBookingAllowed(boolean status);

        void setBiddingCheckedFailed();
    }
}
