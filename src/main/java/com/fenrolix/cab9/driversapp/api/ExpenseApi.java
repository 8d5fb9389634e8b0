/*
 * Declares Retrofit calls to list expense types, add an expense to a booking and list a booking's
 * expenses, each with the Authorization header.
 */
package com.fenrolix.cab9.driversapp.api;

import com.fenrolix.cab9.driversapp.models.Expense;
import com.fenrolix.cab9.driversapp.models.ExpenseType;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ExpenseApi {

    @GET("/api/Expense/types")
    Call<ArrayList<ExpenseType>> getExpenseTypes(@Header("Authorization") String auth);

    /**
     * Returns the raw ResponseBody, so the caller reads and closes the reply itself; the booking
     * goes in the query, the expense in the body.
     */
    @POST("/api/Expense/addExpense")
    Call<ResponseBody> addExpense(@Header("Authorization")  String auth, @Query("bookingId") String bookingId,
                                  @Body Expense expense);

    @GET("/api/Expense/bookingExpense")
    Call<ArrayList<Expense>> getExpenses(@Header("Authorization") String auth,
                                         @Query("bookingId") String bookingId);
}
