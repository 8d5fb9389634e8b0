/*
 * Wraps four card operations (add, list, delete and make default) as asynchronous Retrofit calls,
 * and reports each outcome as text or a card list to the single viewInteract listener given at
 * construction. Each method builds its request with a bearer header from ApplicationClass.Token,
 * enqueues it and returns at once, so the result comes later through one of the listener's
 * callbacks. Non-success replies have their error body parsed into AddCard. Transport failures use
 * the throwable's message or a fixed text. The header carries whatever ApplicationClass.Token
 * holds when the method is called.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import android.util.Log;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.api.PaymentCardsApi;
import com.fenrolix.cab9.driversapp.models.AddCard;
import com.fenrolix.cab9.driversapp.models.PaymentCard;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class RetrofitPaymentCardsHandler    {
    private PaymentCardsApi paymentCardsApi;
    viewInteract viewInteract;

    /**
     * For add, delete and default, one callback carries both the success text and the error text,
     * so only the text tells them apart. processPaymentCardErrorResponse is called only by
     * getSavedCards.
     */
    public interface viewInteract {
        void processAddCardResponse(String resp);
        void processgetSavedCardsResponse(ArrayList<PaymentCard> paymentCardArrayList);
        void processPaymentCardErrorResponse(String errorMessage);
        void processDeleteCardResponse(String errorMessage);
        void processDefaultCardResponse(String errorMessage);
    }

    public RetrofitPaymentCardsHandler(viewInteract viewInteraction){

        // The field is still null while the constructor runs, so this branch always executes and
        // both the API and the listener get set.
        if(paymentCardsApi == null)
        {
            paymentCardsApi = ApplicationClass.getApi(PaymentCardsApi.class);
            this.viewInteract = viewInteraction;
        }

    }

    /**
     * Reports exactly one message to processAddCardResponse; an error body that cannot be read
     * or parsed gives the fixed text. The outer catch covers building and enqueuing the call, and
     * it only prints.
     */
    public void addNewCard(PaymentCard card)
    {
        try{

        // The card goes as the request body with a JSON content type, and the token is read at
        // this moment, so a token changed afterwards does not reach this call.
        Call<JSONObject> result = paymentCardsApi.addNewCard("Bearer " + ApplicationClass.Token,"application/json",card);
        result.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // The success text is fixed, and the server's reply body is not read.
                if(response.isSuccessful()){
                    viewInteract.processAddCardResponse("Card added successfully");
                }
                else{


                    int ccode = response.code();
                    Gson gson = new Gson();
                    try {
                        // OkHttp's error body can be read only once, so it goes straight into
                        // Gson. An empty body makes fromJson return null, which falls to the fixed
                        // text below.
                        AddCard commonResponse= gson.fromJson(response.errorBody().string(), AddCard.class);
                        if(commonResponse != null)
                        {
                            viewInteract.processAddCardResponse(commonResponse.Message);
                        }
                        else
                        {
                            viewInteract.processAddCardResponse("Could not add card..please check card details and try again");
                        }

                    } catch (Exception e) {
                        ApplicationClass.handleException(e);
                        e.printStackTrace();
                        viewInteract.processAddCardResponse("Could not add card..please check card details and try again");
                    }

                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Timber.log(Log.ERROR, t);

                // Transport failure: the throwable's own message is shown when it has one,
                // otherwise the fixed text.
                if (t == null || t.getMessage() == null) {
                    viewInteract.processAddCardResponse("Failed to add card...please try again later");
                } else {
                    t.getStackTrace();
                    viewInteract.processAddCardResponse(t.getMessage());
                }
            }
        });
    }
    catch (Exception ex){
            ex.printStackTrace();
    }

    }

    public void getSavedCards(){
        try {
            // Only the token and content type are sent. The card list arrives as the parsed reply
            // body.
            Call<ArrayList<PaymentCard>> savedCardList = paymentCardsApi.getSavedCards("Bearer " + ApplicationClass.Token, "application/json");
            savedCardList.enqueue(new Callback<ArrayList<PaymentCard>>() {

                @Override
                public void onResponse(Call<ArrayList<PaymentCard>> call, Response<ArrayList<PaymentCard>> response) {
                    if (response.isSuccessful()) {
                        // The parsed list is handed to the listener as it arrives, with no
                        // filtering.
                        viewInteract.processgetSavedCardsResponse(response.body());
                    } else {
                        Gson gson = new Gson();
                        try {
                            // The same parse as in addNewCard, but the server's Message goes to
                            // the error callback rather than the add callback.
                            AddCard commonResponse = gson.fromJson(response.errorBody().string(), AddCard.class);
                            if(commonResponse != null)
                            {
                                viewInteract.processPaymentCardErrorResponse(commonResponse.Message);
                            }
                            else
                            {
                                viewInteract.processPaymentCardErrorResponse("Error getting Payment Cards");
                            }
                        } catch (Exception e) {
                            ApplicationClass.handleException(e);
                            e.printStackTrace();
                            viewInteract.processPaymentCardErrorResponse("Error getting Payment Cards");
                        }

                    }
                }


                @Override
                public void onFailure(Call<ArrayList<PaymentCard>> call, Throwable t) {
                    Timber.log(Log.ERROR, t);
                    // Both branches send the same fixed text, so the throwable's message reaches
                    // only the log.
                    if (t == null || t.getMessage() == null) {
                       viewInteract.processPaymentCardErrorResponse("Error getting Payment Cards");
                    } else {
                        t.getStackTrace();
                       viewInteract.processPaymentCardErrorResponse("Error getting Payment Cards");
                    }
                }


            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The query is cardId=paymentCardId. The id is put into the map unchecked, so a null id is
     * sent as given.
     */
    public void deleteCard(String paymentCardId) {
        try {
            Map<String, String> deleteQuery = new HashMap<>();
            deleteQuery.put("cardId", paymentCardId);
            // Delete sends no body; the card is named only by the query map.
            Call<Void> deleteCard = paymentCardsApi.deleteCard("Bearer " + ApplicationClass.Token, deleteQuery);
            deleteCard.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        viewInteract.processDeleteCardResponse("Your Card is now Deleted");
                    } else {
                        int ccode = response.code();
                        Gson gson = new Gson();
                        try {
                            AddCard commonResponse = gson.fromJson(response.errorBody().string(), AddCard.class);
                            // The parsed body does not change the outcome: both branches send
                            // "Error:" followed by the Response object's toString(), and the catch
                            // sends the same text without the colon.
                            if(commonResponse != null) {
                                viewInteract.processDeleteCardResponse("Error:" + response.toString());
                            } else {
                                viewInteract.processDeleteCardResponse("Error:" + response.toString());
                            }
                        } catch (Exception e) {
                            ApplicationClass.handleException(e);
                            e.printStackTrace();
                            viewInteract.processDeleteCardResponse("Error" + response.toString());
                        }
                    }
                }
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Timber.log(Log.ERROR, t);
                    if (t == null || t.getMessage() == null) {
                        viewInteract.processDeleteCardResponse("Failure");
                    } else {
                        t.getStackTrace();
                        // With a message, the listener gets "Failure:" plus that message. For
                        // example, a timeout message "timeout" gives "Failure:timeout".
                        viewInteract.processDeleteCardResponse("Failure:" + t.getMessage());
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Follows deleteCard against the makeDefault endpoint: the card id goes as query parameter
     * cardId, and every result goes to processDefaultCardResponse.
     */
    public void makeDefaultCard(String paymentCardId)
    {
        try {
            Map<String, String> defaultQuery = new HashMap<>();
            defaultQuery.put("cardId", paymentCardId);
            Call<Void> makeDefaultCard = paymentCardsApi.makeDefault("Bearer " + ApplicationClass.Token, defaultQuery);
            makeDefaultCard.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.isSuccessful()) {
                        // The success text is fixed, because a Void reply carries nothing to show.
                        viewInteract.processDefaultCardResponse("Your Card is Default Now");
                    } else {
                        int ccode = response.code();
                        Gson gson = new Gson();
                        try {
                            AddCard commonResponse = gson.fromJson(response.errorBody().string(), AddCard.class);
                            // As in deleteCard, the parse result does not alter the message; the
                            // text comes from the Response object's toString().
                            if(commonResponse != null) {
                                viewInteract.processDefaultCardResponse("Error:" + response.toString());
                            } else {
                                viewInteract.processDefaultCardResponse("Error:" + response.toString());
                            }
                        } catch (Exception e) {
                            ApplicationClass.handleException(e);
                            e.printStackTrace();
                            viewInteract.processDefaultCardResponse("Error" + response.toString());
                        }
                    }
                }
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Timber.log(Log.ERROR, t);
                    if (t == null || t.getMessage() == null) {
                        viewInteract.processDefaultCardResponse("Failure");
                    } else {
                        t.getStackTrace();
                        // A transport failure with a message gives "Failure:" plus that message,
                        // and one without gives plain "Failure".
                        viewInteract.processDefaultCardResponse("Failure:" + t.getMessage());
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
