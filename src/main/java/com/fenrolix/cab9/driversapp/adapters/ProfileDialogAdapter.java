/*
 * Supplies a fixed two-row list to a dialog's list view: the count, item, id and view methods all
 * index the same ROWS array, so a position maps straight to its label and its id.
 */
package com.fenrolix.cab9.driversapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the contact-passenger dialog: row 0 calls, row 1 sends an SMS.
 */
public class ProfileDialogAdapter extends BaseAdapter {

    private static final String[] ROWS = {"Call Passenger", "SMS Passenger"};
    private final LayoutInflater inflater;

    public ProfileDialogAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ROWS.length;
    }

    @Override
    public Object getItem(int position) {
        return ROWS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a fresh one is inflated from the platform's
        // single-line layout, whose root is a TextView, which the cast relies on.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(ROWS[position]);
        return row;
    }
}
