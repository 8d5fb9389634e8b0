/*
 * Lists mileage breakdown entries in a RecyclerView, each row showing a distance label and a cost
 * in pounds rounded to two places. onBindViewHolder hands each entry and its position to the
 * holder's setData, which fills the two text views. The list passed to the constructor is kept by
 * reference, not copied.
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
import com.fenrolix.cab9.driversapp.models.MileageBreakdown;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class MileageBreakdownAdapter extends RecyclerView.Adapter<MileageBreakdownAdapter.MyViewHolder> {
    /**
     * The caller's own list, read directly by getItemCount and binding, so after changing it the
     * caller has to notify the adapter before rows update.
     */
    private List<MileageBreakdown> mData;
    private LayoutInflater mInflater;
    private Context context;

    public MileageBreakdownAdapter(Context context, List<MileageBreakdown> data) {
        try {
            this.mData = data;
            this.context = context;
            // Built once from the constructor's context and reused for every row.
            mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        try {
            View v = mInflater.inflate(R.layout.list_mileage_breakdown, parent, false);
            holder = new MyViewHolder(v);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        try {
            // A null list is caught here and reported as zero rows.
            return mData.size();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Bind errors, such as a null Cost, are caught, so a bad entry leaves its row with
            // recycled text instead of stopping the list.
            holder.setData(mData.get(position), position);
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView Distance, Cost;
        int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            try {
                Distance = (TextView) itemView.findViewById(R.id.distance);
                Cost = (TextView) itemView.findViewById(R.id.cost);
            } catch (Exception e) {
                ApplicationClass.handleException(e);
            }
        }

        public void setData(MileageBreakdown mileageBreakdown, int position) {
            try {
                // The distance text is shown as given, with no formatting here.
                this.Distance.setText(mileageBreakdown.Text);
                // BigDecimal.valueOf takes the double's shortest decimal form, so 2.675 rounds
                // half up at two places to "£2.68", and a cost of 0.1 shows as
                // "£0.10".
                this.Cost.setText("£" + BigDecimal.valueOf(mileageBreakdown.Cost.doubleValue()).setScale(2, RoundingMode.HALF_UP));
            } catch (Exception e) {
                ApplicationClass.handleException(e);
            }
        }

        @Override
        public void onClick(View v) {
        }
    }
}
