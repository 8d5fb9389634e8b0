/*
 * Lists expenses in a ListView, each row showing the expense name, a status label and the driver
 * amount in pounds. The status text and its background both come from the three-way Approved
 * value: null means pending, true approved, false declined. The adapter keeps its own ArrayList
 * and copies entries into it, so later changes to the caller's list do not reach the rows until
 * addData is called again.
 */
package com.fenrolix.cab9.driversapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.models.Expense;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class ExpenseAdapter extends BaseAdapter {

    /**
     * The constructor and addData copy entries into this list and never keep the caller's list.
     */
    private ArrayList<Expense> listdata = new ArrayList<>();
    private Context instance;

    static class ViewHolder {
        TextView mExpenseStatus, name, amount;
        Button notes;
    }

    public ExpenseAdapter(Context context, ArrayList<Expense> listItems) {
        try {
            instance = context;
            // A null listItems makes addAll throw, which is caught and leaves the list empty.
            listdata.clear();
            listdata.addAll(listItems);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /**
     * Clears first, so afterwards the rows are exactly the given entries, not the old ones plus
     * these. The parameter shares the field's name, so this. is needed to reach the field.
     */
    public void addData(ArrayList<Expense> listdata) {
        try {
            this.listdata.clear();
            this.listdata.addAll(listdata);
            notifyDataSetChanged();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    /**
     * Takes Boolean, not boolean, so null can mean no decision yet. The null check must come first
     * because unboxing null would throw.
     */
    public String getExpenseStatus(Boolean approved) {
        String status;
        if (approved == null) {
            status = "Pending";
        } else if (approved) {
            status = "Approved";
        } else {
            status = "Declined";
        }
        return status;
    }

    /**
     * Uses the same three cases in the same order as getExpenseStatus, so each label text keeps
     * its matching background.
     */
    public int getStatusBackground(Boolean approved) {
        int background;
        if (approved == null) {
            background = R.drawable.orange_background;
        } else if (approved) {
            background = R.drawable.rounded_btn_green;
        } else {
            background = R.drawable.notes_booking_background;
        }
        return background;
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            count = listdata.size();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object listItem = null;
        try {
            listItem = listdata.get(position);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return listItem;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listViewHolder = null;
        try {
            if (convertView != null) {
                // A recycled row already carries its ViewHolder in its tag, set when it was first
                // inflated.
                listViewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(instance).inflate(R.layout.expense_listview, parent, false);
                listViewHolder = new ViewHolder();
                listViewHolder.name = (TextView) convertView
                        .findViewById(R.id.listview_date);
                listViewHolder.notes = (Button) convertView.findViewById(R.id.info_button);
                listViewHolder.amount = (TextView) convertView
                        .findViewById(R.id.listview_earning);
                listViewHolder.mExpenseStatus = (TextView)convertView.findViewById(R.id.expense_status_label);


                convertView.setTag(listViewHolder);
            }
            Expense expense = listdata.get(position);

            listViewHolder.name.setText(expense.ExpenseName);
            // Status text and background are set on every bind, so a recycled row never keeps an
            // earlier expense's status.
            listViewHolder.mExpenseStatus.setText(getExpenseStatus(listdata.get(position).Approved));
            listViewHolder.mExpenseStatus.setBackground(ContextCompat.getDrawable(convertView.getContext(),getStatusBackground(listdata.get(position).Approved)));

            // Checked before the BigDecimal is built, because building it from null would fail.
            if (expense.DriverAmount == null) {
                listViewHolder.amount.setText("...");
            } else {
                // Rounds half up at two decimal places. For example,
                // 7.1 shows as "£7.10" and 3 shows as "£3.00".
                listViewHolder.amount.setText("£" + new BigDecimal(expense.DriverAmount).setScale(2, RoundingMode.HALF_UP));
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        // If inflation fails this returns null; other failures return the view showing whatever it
        // held before.
        return convertView;
    }
}
