/*
 * Shows booking history in a RecyclerView, one row per Booking with its local id, the time of day
 * cut from the booked date-time, the pickup, and three optional markers. The adapter copies
 * bookings into its own list at construction and again in swap, which also triggers a full redraw.
 * Each bind sets visibility in both branches for every optional marker, so recycled rows never
 * keep markers from an earlier booking.
 */
package com.fenrolix.cab9.driversapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.models.Booking;

import java.util.ArrayList;

public class HistoryListRecyclerAdapter extends RecyclerView.Adapter<HistoryListRecyclerAdapter.HistoryViewHolder> {

    Context instance;
    /**
     * Created with the adapter and only cleared and refilled after that; the caller's list is
     * copied, never kept.
     */
    ArrayList<Booking> mCustomHistoryLists = new ArrayList<>();

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView mLocalID, mBookingTime, mPickUpStop, mDriverNotes, mFlightId, mCOA;

        private HistoryViewHolder(View v) {
            super(v);
            try {
                mLocalID = (TextView) v.findViewById(R.id.booking_localid);
                mBookingTime = (TextView) v.findViewById(R.id.booking_time);
                mPickUpStop = (TextView) v.findViewById(R.id.booking_pickup);
                mDriverNotes = (TextView) v.findViewById(R.id.notes);
                mFlightId = (TextView) v.findViewById(R.id.flight_id);
                mCOA=(TextView)v.findViewById(R.id.coa);

            } catch (Exception e) {
                ApplicationClass.handleException(e);
            }
        }
    }

    public HistoryListRecyclerAdapter(ArrayList<Booking> data, Context instance) {
        try {
            if (mCustomHistoryLists != null) {
                mCustomHistoryLists.clear();
                // A null data makes addAll throw, which is caught and leaves an empty list.
                mCustomHistoryLists.addAll(data);
            } else {
                mCustomHistoryLists.addAll(data);
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    public void swap(ArrayList<Booking> data) {
        try {
            if (mCustomHistoryLists != null) {
                mCustomHistoryLists.clear();
                mCustomHistoryLists.addAll(data);
            } else {
                mCustomHistoryLists.addAll(data);
            }
            // Called after the copy, so the RecyclerView rebinds from the new contents.
            notifyDataSetChanged();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }


    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list_view, parent, false);
            return new HistoryViewHolder(v);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int position) {

        try {

            holder.mLocalID.setText(mCustomHistoryLists.get(position).localId);
            String bookedDateTime = mCustomHistoryLists.get(position).bookedDateTime;
            // Characters 11 to 16 of a yyyy-MM-ddTHH:mm:ss value are HH:mm, so a booking at 14:05
            // shows "14:05". A shorter string throws and is caught, leaving the rest of the row
            // unbound with recycled values.
            holder.mBookingTime.setText(bookedDateTime.substring(11, 16));

            holder.mPickUpStop.setText(mCustomHistoryLists.get(position).getPickup());

            // Only the presence of notes matters here: the notes text is not set, and the view is
            // just shown or hidden.
            if (mCustomHistoryLists.get(position).getDriverNotes() != null) {
                holder.mDriverNotes.setVisibility(View.VISIBLE);
            } else {
                holder.mDriverNotes.setVisibility(View.GONE);
            }

            // A null or empty flight number hides the view; any other is shown upper-cased, so
            // "ab123" shows as "AB123".
            if (mCustomHistoryLists.get(position).getFlightNumber() != null && !mCustomHistoryLists.get(position).getFlightNumber().isEmpty()) {
                holder.mFlightId.setText(mCustomHistoryLists.get(position).getFlightNumber().toUpperCase());
                holder.mFlightId.setVisibility(View.VISIBLE);

            } else {
                holder.mFlightId.setVisibility(View.GONE);
            }

          // The null check comes first so equals is never called on null, and equals is
          // case-sensitive, so only the exact status "COA" shows the marker.
          if(mCustomHistoryLists.get(position).bookingStatus!=null && mCustomHistoryLists.get(position).bookingStatus.equals("COA") ) {
              holder.mCOA.setVisibility(View.VISIBLE);

          }  else {
              holder.mCOA.setVisibility(View.GONE);
          }

        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }

    }

    @Override
    public int getItemCount() {
        int count = 0;
        try {
            count = mCustomHistoryLists.size();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return count;
    }
}
