/*
 * Serves two expense requests raised on the GreenBus event bus: loading the list of expense types
 * and adding an expense to a booking. Each @Subscribe method takes a start event, builds a
 * Retrofit call with a Bearer header from ApplicationClass.Token, enqueues it, and answers by
 * posting a result event through GreenBusProvider. On success the event carries the response body.
 * On a non-success status it carries error text and the HTTP code, and on a transport failure it
 * carries the throwable's message with code -1. When no text can be had, a shared constant error
 * event is posted instead.
 */
package com.fenrolix.cab9.driversapp.network.networkhandlers;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusHandler;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.api.ExpenseApi;
import com.fenrolix.cab9.driversapp.events.ExpenseNetworkEvents;
import com.fenrolix.cab9.driversapp.models.Expense;
import com.fenrolix.cab9.driversapp.models.ExpenseType;
import com.fenrolix.cab9.driversapp.models.LoginError;
import com.google.gson.Gson;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitAddExpenseHandler extends GreenBusHandler {
    /**
     * The Retrofit service used by both subscriber methods.
     */
    private ExpenseApi mExpenseApi;


    /**
     * Each new handler gets its own ExpenseApi from ApplicationClass.
     */
    public RetrofitAddExpenseHandler() {
        if (mExpenseApi == null)
            mExpenseApi = ApplicationClass.getApi(ExpenseApi.class);
    }

    @Subscribe
    public void OnExpenseTypeLoadingStart(ExpenseNetworkEvents.OnExpenseTypeLoadingStart event) {
        Call<ArrayList<ExpenseType>> call = mExpenseApi.getExpenseTypes("Bearer " + ApplicationClass.Token);


        call.enqueue(new Callback<ArrayList<ExpenseType>>() {
            @Override
            public void onResponse(Call<ArrayList<ExpenseType>> call, Response<ArrayList<ExpenseType>> response) {
                if (response.isSuccessful()) {
                    GreenBusProvider.post(new ExpenseNetworkEvents.OnExpenseTypeLoaded(response.body()));
                } else {

                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    try {
                        // string() reads the whole error body. If the body is null or reading
                        // fails, the generic EXPENSE_TYPE_LOADING_ERROR constant is posted and the
                        // exception is reported.
                        GreenBusProvider.post(new ExpenseNetworkEvents.OnExpenseTypeLoadingError(errorBody.string(), statusCode));
                    } catch (Exception e) {
                        GreenBusProvider.post(ExpenseNetworkEvents.EXPENSE_TYPE_LOADING_ERROR);
                        ApplicationClass.handleException(e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ExpenseType>> call, Throwable t) {
                // -1 marks a failure that has no HTTP status, so subscribers can tell it apart
                // from a server error code.
                if (t != null && t.getMessage() != null) {
                    GreenBusProvider.post(new ExpenseNetworkEvents.OnExpenseTypeLoadingError(t.getMessage(), -1));
                } else {
                    GreenBusProvider.post(ExpenseNetworkEvents.EXPENSE_TYPE_LOADING_ERROR);
                }
            }
        });
    }



    /**
     * The event's request map must hold a String under bookingId and an Expense under
     * expenseObject. A value of another type throws ClassCastException here, before any call is
     * made.
     */
    @Subscribe
    public void OnAddExpenseStart(ExpenseNetworkEvents.OnAddExpenseStart event) {
        Gson gson=new Gson();
        String bookingID=(String)event.getRequest().get("bookingId");
        Expense expense=(Expense)event.getRequest().get("expenseObject");
        Call<ResponseBody> call = mExpenseApi.addExpense("Bearer " + ApplicationClass.Token, bookingID,expense);



        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The raw ResponseBody is posted unread, and whoever handles OnAddExpenseDone
                    // is left to read it.
                    GreenBusProvider.post(new ExpenseNetworkEvents.OnAddExpenseDone(response.body()));
                } else {

                    int statusCode = response.code();
                    ResponseBody errorBody = response.errorBody();
                    Gson gson = new Gson();
                    try {
                        // The error body is parsed as LoginError only to read its Message. A null
                        // Message falls back to generic text. A body that is absent, empty or not
                        // JSON gives the generic error event.
                        LoginError error = gson.fromJson(errorBody.string(), LoginError.class);
                        if (error.Message != null) {
                            GreenBusProvider.post(new ExpenseNetworkEvents.OnAddExpenseError(error.Message, statusCode));
                        } else {
                            GreenBusProvider.post(new ExpenseNetworkEvents.OnAddExpenseError("Something went wrong", statusCode));
                        }
                    } catch (Exception e) {
                        GreenBusProvider.post(ExpenseNetworkEvents.ON_ADD_EXPENSE_ERROR);
                        // The generic event is posted first, then the exception is reported.
                        ApplicationClass.handleException(e);

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // -1 again marks a transport failure with no HTTP status.
                if (t != null && t.getMessage() != null) {
                    GreenBusProvider.post(new ExpenseNetworkEvents.OnAddExpenseError(t.getMessage(), -1));
                } else {
                    GreenBusProvider.post(ExpenseNetworkEvents.ON_ADD_EXPENSE_ERROR);
                }
            }
        });
    }





}
