/*
 * Defines events for two separate request flows, each with a start, a done and an error class. The
 * first loads the expense types and ends with a list of ExpenseType. The second adds an expense to
 * a booking and ends with the raw response. Each flow has its own shared generic error instance,
 * so a screen can subscribe to failures of one flow without hearing the other.
 */
package com.fenrolix.cab9.driversapp.events;

import com.fenrolix.cab9.driversapp.models.ExpenseType;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Expense events handled by RetrofitAddExpenseHandler: loading the expense types and adding an
 * expense to a booking.
 */
public class ExpenseNetworkEvents extends BaseNetworkEvent {

    /**
     * This is the generic failure of the type-list load. Code -1 is outside the range of HTTP
     * statuses.
     */
    public static final OnExpenseTypeLoadingError EXPENSE_TYPE_LOADING_ERROR = new OnExpenseTypeLoadingError(GENERIC_ERROR, -1);
    /**
     * This is the generic failure of adding an expense. Being a different class from the type-list
     * error, it reaches only subscribers of OnAddExpenseError.
     */
    public static final OnAddExpenseError ON_ADD_EXPENSE_ERROR = new OnAddExpenseError(GENERIC_ERROR, -1);

    /**
     * The request is typed Object because this load needs no parameters.
     */
    public static class OnExpenseTypeLoadingStart extends OnStart<Object> {
        public OnExpenseTypeLoadingStart(Object request) { super(request); }
    }

    public static class OnExpenseTypeLoaded extends OnDone<ArrayList<ExpenseType>> {
        public OnExpenseTypeLoaded(ArrayList<ExpenseType> types) { super(types); }
    }

    public static class OnExpenseTypeLoadingError extends OnFailed {
        public OnExpenseTypeLoadingError(String errorMessage, int code) { super(errorMessage, code); }
    }

    /** Request keys: "bookingId" (String), "expenseObject" (Expense). */
    public static class OnAddExpenseStart extends OnStart<Map<String, Object>> {
        public OnAddExpenseStart(Map<String, Object> request) { super(request); }
    }

    /**
     * The result is the OkHttp ResponseBody left unparsed. A subscriber that reads it consumes the
     * stream.
     */
    public static class OnAddExpenseDone extends OnDone<ResponseBody> {
        public OnAddExpenseDone(ResponseBody response) { super(response); }
    }

    public static class OnAddExpenseError extends OnFailed {
        public OnAddExpenseError(String errorMessage, int code) { super(errorMessage, code); }
    }
}
