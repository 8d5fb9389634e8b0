/*
 * setVariable routes BR.stop to setStop, which marks the only flag. The next rebind copies the
 * stop's title and summary fields into the two views.
 */
package com.fenrolix.cab9.driversapp.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.BR;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.models.BookingStop;

/**
 * Binding of layout address_item, one row of the stop list: variable stop (BR.stop = 8) shows its
 * title and summary.
 */
public class AddressItemBinding extends HandWrittenBinding {
    private final TextView stopTitle;
    private final TextView stopSummary;
    private BookingStop mStop;

    public AddressItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        stopTitle = (TextView) root.findViewById(R.id.address_stop_title);
        stopSummary = (TextView) root.findViewById(R.id.address_stop_summary);
        setRootTag(root);
        invalidateAll();
    }

    public void setStop(BookingStop stop) {
        mStop = stop;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.stop) {
            setStop((BookingStop) variable);
            return true;
        }
        // Other ids return false, so the caller knows this row has no such variable.
        return false;
    }

    @Override
    protected void bind(long flags) {
        // A null stop clears both texts, so setting null blanks the row instead of leaving the
        // last stop shown.
        stopTitle.setText(mStop == null ? null : mStop.title);
        stopSummary.setText(mStop == null ? null : mStop.stopSummary);
    }
}
