package com.fenrolix.cab9.driversapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.activities.AddAddressFlagDownActivity;
import com.fenrolix.cab9.driversapp.models.locationparsing.AddressPredictions;

import java.util.ArrayList;
import java.util.List;

/**
 * Address predictions of the flag-down screen. The list given at construction holds all the
 * predictions received (the screen filters it); the rows show either that list or a filtered copy.
 * A tap hands the prediction to the screen.
 */
public class PredictionsAdapter extends RecyclerView.Adapter<PredictionsAdapter.ViewHolder> {

    private final ArrayList<AddressPredictions> allPredictions;
    private final AddAddressFlagDownActivity activity;
    private List<AddressPredictions> shown;

    public PredictionsAdapter(ArrayList<AddressPredictions> allPredictions, AddAddressFlagDownActivity activity) {
        this.allPredictions = allPredictions;
        this.activity = activity;
        this.shown = allPredictions;
    }

    /** New results replace all the predictions and are shown. The mode names the calling screen. */
    public void addPredictions(List<AddressPredictions> predictions, String mode) {
        allPredictions.clear();
        allPredictions.addAll(predictions);
        shown = allPredictions;
        notifyDataSetChanged();
    }

    /** Shows a copy of the list, as the screen reuses the list it passes. */
    public void addFilteredPredictions(ArrayList<AddressPredictions> predictions) {
        shown = new ArrayList<>(predictions);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.prediction_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AddressPredictions prediction = shown.get(position);
        holder.summary.setText(prediction.getStopSummary());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onAddressItemClicked(prediction);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView summary;

        ViewHolder(View itemView) {
            super(itemView);
            summary = itemView.findViewById(R.id.prediction_summary);
        }
    }
}
