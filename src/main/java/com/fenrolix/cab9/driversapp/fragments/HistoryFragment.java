/*
 * Loads data in two ways. The bookings of a day, a booking's fare breakdown and its expenses are
 * fetched directly through Retrofit callbacks with a Bearer token. Booking details, expense types
 * and adding an expense go through the event bus, handled by detailsHandler and expenseHandler,
 * which register beside the fragment. The view switches between a list layout and a details
 * layout. showDetails records bookingId, which later expense calls read. The date, booking and
 * fare lists are owned here and changed in place, with the adapters notified afterwards.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.HomeActivity;
import com.fenrolix.cab9.driversapp.adapters.DatesRecyclerAdapter;
import com.fenrolix.cab9.driversapp.adapters.ExpenseAdapter;
import com.fenrolix.cab9.driversapp.adapters.HistoryListRecyclerAdapter;
import com.fenrolix.cab9.driversapp.adapters.MileageBreakdownAdapter;
import com.fenrolix.cab9.driversapp.api.ExpenseApi;
import com.fenrolix.cab9.driversapp.api.HistoryApi;
import com.fenrolix.cab9.driversapp.events.ExpenseNetworkEvents;
import com.fenrolix.cab9.driversapp.events.HistoryNetworkEvents;
import com.fenrolix.cab9.driversapp.models.Booking;
import com.fenrolix.cab9.driversapp.models.DriverPaymentBreakdown;
import com.fenrolix.cab9.driversapp.models.Expense;
import com.fenrolix.cab9.driversapp.models.ExpenseType;
import com.fenrolix.cab9.driversapp.models.MileageBreakdown;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitAddExpenseHandler;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitBookingDetailsHandler;
import com.fenrolix.cab9.driversapp.utils.DateUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;

import org.greenrobot.eventbus.Subscribe;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * History tab: a strip of the month's days, the chosen day's bookings, and for a tapped booking
 * its details, fare breakdown and expenses, where an expense can be added. Opened with a booking
 * id and isExpense it goes straight to adding an expense to that booking.
 */
public class HistoryFragment extends Fragment {

    /**
     * Both handlers join the bus in onCreateView and leave it in onDestroyView, together with the
     * fragment itself.
     */
    private final RetrofitBookingDetailsHandler detailsHandler = new RetrofitBookingDetailsHandler();
    private final RetrofitAddExpenseHandler expenseHandler = new RetrofitAddExpenseHandler();
    /**
     * Both API instances are obtained from ApplicationClass.getApi when the fragment object is
     * constructed, before any view exists.
     */
    private final HistoryApi historyApi = ApplicationClass.getApi(HistoryApi.class);
    private final ExpenseApi expenseApi = ApplicationClass.getApi(ExpenseApi.class);
    /** The dates adapter's own list: swap() refills it. */
    private final ArrayList<LocalDate> dates = new ArrayList<>();
    /**
     * Row click listeners read this list by position, so selectDay refills it as well as swapping
     * the adapter's data.
     */
    private final ArrayList<Booking> bookings = new ArrayList<>();
    /**
     * The fare adapter was given this list; it is refilled in place and then notifyDataSetChanged
     * is called.
     */
    private final ArrayList<MileageBreakdown> fares = new ArrayList<>();
    /**
     * Months before the current one: 0 is this month, prev adds one, and next subtracts one but
     * never goes below 0.
     */
    private int monthsBack = 0;
    /**
     * The booking shown in details. loadExpenses and the add-expense request read it, so
     * showDetails must set it first.
     */
    private String bookingId;
    private DatesRecyclerAdapter datesAdapter;
    private HistoryListRecyclerAdapter bookingsAdapter;
    private MileageBreakdownAdapter fareAdapter;
    private ExpenseAdapter expenseAdapter;
    private RecyclerView datesList;
    private View listLayout, detailsLayout;
    private TextView monthText, emptyText, detailsText;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Stored as fragment arguments, which onCreateView reads back under the keys "BookingId" and
     * "isExpense".
     */
    public static HistoryFragment newInstance(String bookingId, boolean isExpense) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("BookingId", bookingId);
        args.putBoolean("isExpense", isExpense);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        try {
            HomeActivity.showHeader(getActivity(), R.string.screens_history_title, false);
            listLayout = view.findViewById(R.id.history_list_layout);
            detailsLayout = view.findViewById(R.id.history_details_layout);
            monthText = (TextView) view.findViewById(R.id.history_month);
            emptyText = (TextView) view.findViewById(R.id.history_empty);
            detailsText = (TextView) view.findViewById(R.id.history_details_text);

            // Subclassed inline to attach a click listener each time a row is bound; the position
            // is captured at bind time.
            datesAdapter = new DatesRecyclerAdapter(dates, getActivity(), false) {
                @Override
                public void onBindViewHolder(DatesViewHolder holder, final int position) {
                    super.onBindViewHolder(holder, position);
                    holder.dateBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectDay(position);
                        }
                    });
                }
            };
            datesList = (RecyclerView) view.findViewById(R.id.history_dates_recycler);
            datesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            datesList.setAdapter(datesAdapter);

            // Each bound row opens the details of the booking at its position.
            bookingsAdapter = new HistoryListRecyclerAdapter(bookings, getActivity()) {
                @Override
                public void onBindViewHolder(HistoryViewHolder holder, final int position) {
                    super.onBindViewHolder(holder, position);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the shared bookings list at the position captured when the row
                            // was bound.
                            showDetails(bookings.get(position).id);
                        }
                    });
                }
            };
            RecyclerView bookingsList = (RecyclerView) view.findViewById(R.id.history_bookings_recycler);
            bookingsList.setLayoutManager(new LinearLayoutManager(getActivity()));
            bookingsList.setAdapter(bookingsAdapter);

            fareAdapter = new MileageBreakdownAdapter(getActivity(), fares);
            RecyclerView fareList = (RecyclerView) view.findViewById(R.id.history_fare_recycler);
            fareList.setLayoutManager(new LinearLayoutManager(getActivity()));
            fareList.setAdapter(fareAdapter);

            expenseAdapter = new ExpenseAdapter(getActivity(), new ArrayList<Expense>());
            ((ListView) view.findViewById(R.id.history_expense_list)).setAdapter(expenseAdapter);

            view.findViewById(R.id.history_prev_month).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No upper limit: each tap goes back one more month.
                    monthsBack++;
                    loadMonth();
                }
            });
            view.findViewById(R.id.history_next_month).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Next stops at the current month; at 0 the tap does nothing.
                    if (monthsBack > 0) {
                        monthsBack--;
                        loadMonth();
                    }
                }
            });
            view.findViewById(R.id.history_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailsLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    // When the screen was opened directly on a booking, no month was loaded yet,
                    // so the first return to the list loads it.
                    if (dates.isEmpty()) {
                        loadMonth();
                    }
                }
            });
            view.findViewById(R.id.history_add_expense).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expense types come back as OnExpenseTypeLoaded, and that handler opens
                    // the add dialog.
                    GreenBusProvider.post(new ExpenseNetworkEvents.OnExpenseTypeLoadingStart(null));
                }
            });

            GreenBusProvider.register(this);
            detailsHandler.registerToBus();
            expenseHandler.registerToBus();
            // A BookingId argument skips the list and opens the details; isExpense also starts the
            // expense-type load. Without that argument the current month loads.
            Bundle args = getArguments();
            if (args != null && args.getString("BookingId") != null) {
                showDetails(args.getString("BookingId"));
                if (args.getBoolean("isExpense")) {
                    GreenBusProvider.post(new ExpenseNetworkEvents.OnExpenseTypeLoadingStart(null));
                }
            } else {
                loadMonth();
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // The components unregister in the reverse of their registration order.
            expenseHandler.unregisterFromBus();
            detailsHandler.unregisterFromBus();
            GreenBusProvider.unregister(this);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        super.onDestroyView();
    }

    /** Days of the month monthsBack months ago, up to today in the current month; the last one is chosen. */
    private void loadMonth() {
        try {
            // swap refills dates, the same list read on the next line. An empty source makes
            // get(0) throw, which the catch hands to handleException.
            datesAdapter.swap(DateUtils.historyDateSource(monthsBack));
            LocalDate first = dates.get(0);
            // Prints the Month enum name in capitals followed by the year of the first day.
            monthText.setText(first.getMonth() + " " + first.getYear());
            // Picks the last day, for example position 30 of 31 entries, and scrolls so that it is
            // visible.
            selectDay(dates.size() - 1);
            datesList.scrollToPosition(dates.size() - 1);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    private void selectDay(int position) {
        try {
            // The highlight index is set directly; notifyDataSetChanged then rebinds every row so
            // the highlight moves.
            datesAdapter.selectedItem = position;
            datesAdapter.notifyDataSetChanged();
            emptyText.setText(R.string.screens_loading);
            LocalDate day = dates.get(position);
            // The same day is used as both from and to, so the query covers one day.
            Map<String, String> query = DateUtils.buildQueryParameters(day, day, ApplicationClass.mobileState.driver.id);
            // The token is read at call time and sent with the "Bearer " prefix.
            historyApi.getBookingsHistory("Bearer " + ApplicationClass.Token, query).enqueue(new Callback<ArrayList<Booking>>() {
                @Override
                public void onResponse(Call<ArrayList<Booking>> call, Response<ArrayList<Booking>> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            // The shared list is refilled because click listeners read bookings
                            // from it; swap updates the adapter's own data.
                            bookings.clear();
                            bookings.addAll(response.body());
                            bookingsAdapter.swap(response.body());
                            // An empty result shows the no-bookings text; otherwise the
                            // placeholder is blanked.
                            emptyText.setText(bookings.isEmpty() ? getString(R.string.screens_no_bookings) : "");
                        } else {
                            // On a non-success code the loading text stays and the previous
                            // bookings remain listed.
                            SweetAlertUtils.showError(getActivity(), "Error " + response.code());
                        }
                    } catch (Exception e) {
                        ApplicationClass.handleException(e);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Booking>> call, Throwable t) {
                    SweetAlertUtils.showError(getActivity(), t.getMessage());
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /** Shows the booking's details, fare breakdown and expenses. */
    private void showDetails(String id) {
        try {
            // Set before any request so that loadExpenses, called below, reads this id.
            bookingId = id;
            listLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.VISIBLE);
            detailsText.setText(R.string.screens_loading);
            // The old fares are cleared at once so the previous booking's breakdown is not shown
            // while the new one loads.
            fares.clear();
            fareAdapter.notifyDataSetChanged();
            // Passes an empty list for the new booking before its expenses are fetched.
            expenseAdapter.addData(new ArrayList<Expense>());
            // Details go through the bus; the result returns as OnBookingDetailLoaded or
            // OnBookingDetailError.
            GreenBusProvider.post(new HistoryNetworkEvents.OnBookingDetailLoadingStart(id));
            historyApi.getFareBreakDown("Bearer " + ApplicationClass.Token, id).enqueue(new Callback<DriverPaymentBreakdown>() {
                @Override
                public void onResponse(Call<DriverPaymentBreakdown> call, Response<DriverPaymentBreakdown> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            fares.clear();
                            fares.addAll(response.body().MileageBreakdown);
                            fareAdapter.notifyDataSetChanged();
                        } else {
                            SweetAlertUtils.showError(getActivity(), "Error " + response.code());
                        }
                    } catch (Exception e) {
                        ApplicationClass.handleException(e);
                    }
                }

                @Override
                public void onFailure(Call<DriverPaymentBreakdown> call, Throwable t) {
                    SweetAlertUtils.showError(getActivity(), t.getMessage());
                }
            });
            // The expenses load alongside the fare and details requests; the three replies can
            // arrive in any order.
            loadExpenses();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    private void loadExpenses() {
        try {
            // bookingId is read at call time, so the reload after adding an expense targets the
            // booking shown then.
            expenseApi.getExpenses("Bearer " + ApplicationClass.Token, bookingId).enqueue(new Callback<ArrayList<Expense>>() {
                @Override
                public void onResponse(Call<ArrayList<Expense>> call, Response<ArrayList<Expense>> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            expenseAdapter.addData(response.body());
                        } else {
                            SweetAlertUtils.showError(getActivity(), "Error " + response.code());
                        }
                    } catch (Exception e) {
                        ApplicationClass.handleException(e);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Expense>> call, Throwable t) {
                    SweetAlertUtils.showError(getActivity(), t.getMessage());
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onBookingDetailLoaded(HistoryNetworkEvents.OnBookingDetailLoaded event) {
        try {
            Booking b = event.getResponse();
            // Four lines: id and date, pickup, drop-off, then status and payment method.
            detailsText.setText(b.localId + "  " + b.getDateTime() + "\n" + b.getPickup() + "\n" + b.getDropOff()
                    + "\n" + b.bookingStatus + "  " + b.getPaymentMethod());
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onBookingDetailError(HistoryNetworkEvents.OnBookingDetailError event) {
        SweetAlertUtils.showError(getActivity(), event.getErrorMessage());
    }

    /** Asks for the expense type and amount, then adds the expense to the shown booking. */
    @Subscribe
    public void onExpenseTypeLoaded(ExpenseNetworkEvents.OnExpenseTypeLoaded event) {
        try {
            final ArrayList<ExpenseType> types = event.getResponse();
            LinearLayout form = new LinearLayout(getActivity());
            form.setOrientation(LinearLayout.VERTICAL);
            final Spinner typeSpinner = new Spinner(getActivity());
            // ArrayAdapter labels each type with its toString.
            typeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, types));
            final EditText amount = new EditText(getActivity());
            amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            amount.setHint(R.string.screens_amount);
            form.addView(typeSpinner);
            form.addView(amount);
            new AlertDialog.Builder(getActivity()).setTitle(R.string.screens_add_expense).setView(form)
                    .setPositiveButton(R.string.screens_add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The spinner position indexes back into the same list that fed
                                // the adapter.
                                ExpenseType type = types.get(typeSpinner.getSelectedItemPosition());
                                Expense expense = new Expense();
                                expense.ExpenseTypeId = type.Id;
                                expense.ExpenseName = type.Name;
                                // Empty or non-numeric text makes Double.valueOf throw; the catch
                                // passes it to handleException and no request is posted.
                                expense.DriverAmount = Double.valueOf(amount.getText().toString());
                                Map<String, Object> request = new HashMap<>();
                                // bookingId is read when Add is tapped, so it is the booking shown
                                // at that moment.
                                request.put("bookingId", bookingId);
                                request.put("expenseObject", expense);
                                GreenBusProvider.post(new ExpenseNetworkEvents.OnAddExpenseStart(request));
                            } catch (Exception e) {
                                ApplicationClass.handleException(e);
                            }
                        }
                    })
                    .setNegativeButton(R.string.screens_cancel, null).show();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onExpenseTypeLoadingError(ExpenseNetworkEvents.OnExpenseTypeLoadingError event) {
        SweetAlertUtils.showError(getActivity(), event.getErrorMessage());
    }

    @Subscribe
    public void onAddExpenseDone(ExpenseNetworkEvents.OnAddExpenseDone event) {
        try {
            // The response body is closed unread; only success matters here, and the list is then
            // reloaded from the server.
            event.getResponse().close();
            SweetAlertUtils.showAlert(getActivity(), "Done", getString(R.string.screens_expense_added), "OK", SweetAlertUtils.LightSwitch.SUCCESS, null);
            loadExpenses();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onAddExpenseError(ExpenseNetworkEvents.OnAddExpenseError event) {
        SweetAlertUtils.showError(getActivity(), event.getErrorMessage());
    }
}
