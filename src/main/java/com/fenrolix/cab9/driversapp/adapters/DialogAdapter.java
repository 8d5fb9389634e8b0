/*
 * Backs a ListView of driver statuses, each row showing a status name, caption and icon taken from
 * resource ids that DriverStatusModel returns. getView maps a visible position to a list index by
 * stepping past entries in hiddenPositions, then fills the row. getItem returns the position
 * itself rather than the model.
 */
package com.fenrolix.cab9.driversapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.models.DriverStatusModel;

import java.util.ArrayList;

public class DialogAdapter extends BaseAdapter {
    ArrayList<DriverStatusModel> driverStatusList = new ArrayList<>();
    Context instance;
    private LayoutInflater layoutInflater;
    /**
     * Indexes into driverStatusList to step over. getView adds one for each entry at or below the
     * position as it goes, so the shift only lands correctly when these are in ascending order.
     */
    ArrayList<Integer> hiddenPositions = new ArrayList<>();

    public DialogAdapter(Context instance, ArrayList<DriverStatusModel> list) {
        try {
            this.instance = instance;
            // Created once from the constructor's context and reused for each new row.
            this.layoutInflater = LayoutInflater.from(instance);
            driverStatusList = list;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    public int getCount() {
        try {
            return driverStatusList.size();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            // Returns the boxed position, not a DriverStatusModel.
            return position;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView status_name;
        TextView status_caption;
        ImageView imageView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        try {
            View vi = convertView;
            if (convertView == null) {
                vi = layoutInflater.inflate(R.layout.driver_status_dialog, parent, false);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // Shift the position past hidden entries
            for (Integer hiddenPosition : hiddenPositions) {
                // Example: with hidden entries [1, 2] and position 1, the first step gives 2, and
                // the second step gives 3 because 2 <= 2.
                if (hiddenPosition <= position) {
                    position++;
                }
            }
            // A new ViewHolder is built and tagged on every call, recycled or not, so the holder
            // read from the tag above is replaced.
            holder = new ViewHolder();
            holder.status_name = (TextView) vi.findViewById(R.id.status_name);
            holder.status_caption = (TextView) vi.findViewById(R.id.status_caption);
            holder.imageView = (ImageView) vi.findViewById(R.id.status_image);
            vi.setTag(holder);
            DriverStatusModel status = driverStatusList.get(position);

            Context context = parent.getContext();
            // The model returns string resource ids, which are resolved with the parent's context.
            holder.status_name.setText(context.getString(status.getStatusName()));
            holder.imageView.setImageResource(status.getOnlineDrawable());
            holder.status_caption.setText(context.getString(status.getStatusOnlineDescription()));
            return vi;
        } catch (Exception e) {
            ApplicationClass.handleException(e);
            // On failure the recycled view is returned as is, or null when none was passed in.
            return convertView;
        }
    }
}
