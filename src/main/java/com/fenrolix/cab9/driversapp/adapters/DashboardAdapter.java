/*
 * Feeds a ListView with one row per Breakdown entry, showing its date as a short weekday plus
 * day/month, its booking count, and its commission behind a pound sign. Rows reuse views through a
 * ViewHolder stored in each row's tag. swapDataSource replaces the whole list and asks for a
 * redraw. Each method catches exceptions and passes them to ApplicationClass.handleException
 * instead of letting them reach the caller.
 */
package com.fenrolix.cab9.driversapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.models.Breakdown;

import java.util.ArrayList;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class DashboardAdapter extends BaseAdapter {

    /**
     * Held by reference; swapDataSource points it at a new list rather than copying entries.
     */
    private ArrayList<Breakdown> listdata;
    private Context instance;

    static class ViewHolder {
        TextView date;
        TextView booking;
        TextView earning;
    }

    public DashboardAdapter(Context context, ArrayList<Breakdown> listItems) {
        try {
            instance = context;
            listdata = listItems;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    public void swapDataSource(ArrayList<Breakdown> listItems) {
        try {
            listdata = listItems;
            // Makes the ListView query getCount and getView again, so the new list shows.
            notifyDataSetChanged();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public int getCount() {
        // Stays 0 if listdata is null, because size() throws and is caught, so a null list shows
        // no rows.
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
            // An out-of-range position is caught and gives null.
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
            // A recycled row already carries its ViewHolder in its tag, set below when the row was
            // first inflated.
            if (convertView != null) {
                listViewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(instance).inflate(R.layout.dashboard_listview, parent, false);

                listViewHolder = new ViewHolder();
                listViewHolder.date = (TextView) convertView
                        .findViewById(R.id.listview_date);
                listViewHolder.booking = (TextView) convertView
                        .findViewById(R.id.listview_booking);
                listViewHolder.earning = (TextView) convertView
                        .findViewById(R.id.listview_earning);
                convertView.setTag(listViewHolder);
            }
            Breakdown breaks = listdata.get(position);

            // Keeps the first ten characters as a yyyy-MM-dd date, dropping any time part, then
            // prints it as an abbreviated weekday and dd/MM. A shorter or differently shaped
            // string throws, which is caught and leaves the row's earlier text in place.
            String localDate= LocalDate.parse(breaks.getDate().substring(0,10)).format(DateTimeFormatter.ofPattern("EEE dd/MM"));
            listViewHolder.date.setText(localDate);
            listViewHolder.booking.setText(breaks.getCount().toString());
            listViewHolder.earning.setText("£" + breaks.getCommissionString());
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }

        // If inflation itself failed this can be null; other failures return the view as last
        // filled.
        return convertView;
    }
}
