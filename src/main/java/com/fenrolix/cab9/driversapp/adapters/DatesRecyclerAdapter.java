/*
 * Shows a list of LocalDate values in a RecyclerView as buttons labelled with the two-digit day of
 * the month. The caller drives highlighting through the public selectedItem and clickedItem
 * fields, which onBindViewHolder reads on each bind to pick a filled or outlined style. swap
 * replaces the list's contents in place and marks the first entry as selected.
 */
package com.fenrolix.cab9.driversapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;

import java.util.ArrayList;

import org.threeten.bp.LocalDate;

public class DatesRecyclerAdapter extends RecyclerView.Adapter<DatesRecyclerAdapter.DatesViewHolder> {

    /**
     * The same list object the caller passed in; swap clears and refills it, so the caller's list
     * changes too.
     */
    ArrayList<LocalDate> datesList;
    Context instance;
    /**
     * -1 matches no position, so no date is highlighted until the caller or swap sets it.
     */
    public int selectedItem = -1;
    private Button btn;
    private LocalDate currentDate;
    public int clickedItem = -1;
    private boolean sameDateFlag = false;

    public static class DatesViewHolder extends RecyclerView.ViewHolder {
        public Button dateBtn;

        public DatesViewHolder(View v) {
            super(v);
            try {
                dateBtn = (Button) v.findViewById(R.id.recycler_date_btn);
            } catch (Exception e) {
                ApplicationClass.handleException(e);
            }

        }
    }

    public DatesRecyclerAdapter(ArrayList<LocalDate> datesList, Context instance, boolean flag) {
        try {
            this.instance = instance;
            this.datesList = datesList;
            currentDate = LocalDate.now();
            this.sameDateFlag = flag;

        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }

    }

    public void swap(ArrayList<LocalDate> updateData) {
        try {
            // Clears before adding. If updateData is this same list, clear empties it first and
            // the adapter ends with no dates.
            datesList.clear();
            datesList.addAll(updateData);
            notifyDataSetChanged();
            // Set after notifyDataSetChanged, but RecyclerView rebinds on a later layout pass, so
            // the first row still draws as selected.
            selectedItem = 0;

        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public DatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_date_layout, parent, false);
            return new DatesViewHolder(v);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final DatesViewHolder holder, final int position) {
        try {
            // LocalDate.toString gives yyyy-MM-dd, so characters 8 to 10 are the day; a date on
            // the 7th shows "07".
            holder.dateBtn.setText(datesList.get(position).toString().substring(8, 10));
            btn = holder.dateBtn;

            Log.d("DatesAdapter", "-----  selectedItem  " + selectedItem + " --clickedItem--  " + clickedItem);
            // The else branch resets the style because a recycled button keeps the last look it
            // was given.
            if (selectedItem == position) {
                holder.dateBtn.setBackgroundResource(R.drawable.shape_dates_background);
                holder.dateBtn.setTextColor(Color.WHITE);
                holder.dateBtn.setAlpha(1f);
                holder.dateBtn.setEnabled(true);

            } else {
                holder.dateBtn.setBackgroundResource(R.drawable.dates_border_stroke);
                holder.dateBtn.setTextColor(Color.parseColor("#fafcfd"));
            }

            // When the clicked position equals the selected one, every row gets the outline style,
            // including the selected row.
            if (clickedItem == selectedItem) {
                holder.dateBtn.setBackgroundResource(R.drawable.dates_border_stroke);
                holder.dateBtn.setTextColor(Color.parseColor("#fafcfd"));
            } else {
                Log.d("---", "-----difff");
            }


        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        try {
            count = datesList.size();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return count;
    }
}
