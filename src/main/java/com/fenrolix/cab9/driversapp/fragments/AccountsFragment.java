/*
 * Lists the driver's payments for one month. The year spinner fills the month spinner through
 * showMonths, and choosing a month calls loadEarnings, which requests the earnings over Retrofit.
 * The Retrofit callback then either fills the list and total in showEarnings or reports an error
 * in showError. The months field is shared between showMonths and the month listener, so its order
 * must match the month spinner's positions.
 */
package com.fenrolix.cab9.driversapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.api.EarningsApi;
import com.fenrolix.cab9.driversapp.models.EarningDetail;
import com.fenrolix.cab9.driversapp.models.EarningMonthModel;
import com.fenrolix.cab9.driversapp.utils.DateUtils;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's earnings: pick a year (this or last) and one of its months, and the payments of
 * that month are listed with their total.
 */
public class AccountsFragment extends Fragment {

    Spinner yearSpinner, monthSpinner;
    ListView paymentsList;
    TextView totalText;
    /**
     * This holds the months of the currently selected year. Index i corresponds to position i of
     * monthSpinner, so it is replaced together with that spinner's adapter.
     */
    ArrayList<EarningMonthModel> months = new ArrayList<>();

    public static AccountsFragment newInstance() {
        return new AccountsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        try {
            ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText("Accounts");
            yearSpinner = (Spinner) view.findViewById(R.id.accounts_year);
            monthSpinner = (Spinner) view.findViewById(R.id.accounts_month);
            paymentsList = (ListView) view.findViewById(R.id.accounts_payments);
            totalText = (TextView) view.findViewById(R.id.accounts_total);
            // Spinner reports its initial selection as well. Setting this adapter therefore leads
            // to showMonths for the first year and then loadEarnings for its first month, without
            // any user action.
            yearSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, Arrays.asList(DateUtils.getYearForAccounts())));
            yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // String.valueOf turns the selected item, of whatever type DateUtils returns,
                    // into the year string expected by getMonthForEarnings.
                    showMonths(String.valueOf(parent.getItemAtPosition(position)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // The position indexes months directly. This is correct only because
                    // showMonths swaps months before setting the adapter built from the same list.
                    loadEarnings(months.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return view;
    }

    private void showMonths(String year) {
        try {
            // The list is replaced before the month adapter is set, so a selection event from the
            // new adapter already finds the matching month here.
            months = DateUtils.getMonthForEarnings(year);
            ArrayList<String> names = new ArrayList<>();
            for (EarningMonthModel month : months) {
                names.add(month.getMonthName());
            }
            monthSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    private void loadEarnings(EarningMonthModel month) {
        try {
            // This placeholder stays until showEarnings or showError replaces it.
            totalText.setText("Loading...");
            Map<String, String> query = new HashMap<>();
            query.put("from", month.getFromDate());
            query.put("to", month.getToDate());
            // The query is limited to the signed-in driver, so mobileState.driver must already be
            // set before this screen loads earnings.
            query.put("driverId", ApplicationClass.mobileState.driver.getId());
            // The request is asynchronous, and its result arrives in one of the two callbacks
            // below.
            ApplicationClass.getApi(EarningsApi.class).getDriverEarningDetails("Bearer " + ApplicationClass.Token, query)
                    .enqueue(new Callback<ArrayList<EarningDetail>>() {
                        @Override
                        public void onResponse(Call<ArrayList<EarningDetail>> call, Response<ArrayList<EarningDetail>> response) {
                            try {
                                // A successful status with an empty body is treated the same as an
                                // error status.
                                if (response.isSuccessful() && response.body() != null) {
                                    showEarnings(response.body());
                                } else {
                                    // The status code is included in the message. For example, a
                                    // 500 response shows "The earnings could not be loaded (500)."
                                    showError("The earnings could not be loaded (" + response.code() + ").");
                                }
                            } catch (Exception e) {
                                ApplicationClass.handleException(e);
                            }
                        }

                        @Override
                        public void onFailure(Call<ArrayList<EarningDetail>> call, Throwable t) {
                            // The throwable's message is shown as-is, whatever it is.
                            showError(t.getMessage());
                        }
                    });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    private void showEarnings(ArrayList<EarningDetail> earnings) {
        try {
            // The reply can arrive after the fragment has left its activity. In that case there is
            // nothing left to draw into, so the method returns.
            if (getActivity() == null) {
                return;
            }
            ArrayList<String> rows = new ArrayList<>();
            double total = 0;
            for (EarningDetail earning : earnings) {
                // A missing amount counts as 0. For example, amounts 12.5, null and 7.25 give a
                // total of 19.75.
                double amount = earning.Amount == null ? 0 : earning.Amount;
                total += amount;
                // A period with no payment date is not paid yet.
                boolean paid = earning.PaymentDate != null;
                // Locale.UK keeps the decimal point in the money values. The payment date is cut
                // to its first ten characters, or to its full length if it is shorter.
                rows.add(String.format(Locale.UK, "%s   %d jobs\ncommission £%.2f   expenses £%.2f   %s £%.2f",
                        paid ? earning.PaymentDate.substring(0, Math.min(10, earning.PaymentDate.length())) : "Not paid yet",
                        earning.JobCount == null ? 0 : earning.JobCount,
                        earning.Commission == null ? 0 : earning.Commission,
                        earning.Expenses == null ? 0 : earning.Expenses, paid ? "paid" : "to be paid", amount));
            }
            paymentsList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            // An empty result shows a message instead of "Total £0.00".
            totalText.setText(earnings.isEmpty() ? "No payments this month" : String.format(Locale.UK, "Total £%.2f", total));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    private void showError(String message) {
        if (getActivity() == null) {
            return;
        }
        // This clears the "Loading..." placeholder so that no stale text remains behind the alert.
        totalText.setText("");
        SweetAlertUtils.showAlert(getActivity(), "Accounts", message, "OK", SweetAlertUtils.LightSwitch.FAIL, null);
    }
}
