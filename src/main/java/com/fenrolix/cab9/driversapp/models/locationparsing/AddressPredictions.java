package com.fenrolix.cab9.driversapp.models.locationparsing;

import com.google.gson.annotations.SerializedName;

/**
 * One place of a Places autocomplete reply. PredictionName is an optional short name that the
 * search filter also matches.
 */
public class AddressPredictions {
    public String description;
    @SerializedName("place_id")
    public String placeId;
    public String PredictionName;

    /**
     * The address text; never null ("" when the reply has no description).
     */
    public String getStopSummary() {
        return description == null ? "" : description;
    }
}
