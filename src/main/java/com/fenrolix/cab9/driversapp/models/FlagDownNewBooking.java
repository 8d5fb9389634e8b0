package com.fenrolix.cab9.driversapp.models;

/**
 * Request of POST /api/flagdown/new-booking: pickup and drop-off of a passenger picked up in the
 * street. AsDirected is true when no drop-off was chosen.
 */
public class FlagDownNewBooking {
    public Double PickupLatitude;
    public Double PickupLongitude;
    public String PickupSummary;
    public boolean AsDirected;
    public Double DropLatitude;
    public Double DropLongitude;
    public String DropSummary;

    public FlagDownNewBooking(Double pickupLatitude, Double pickupLongitude, String pickupSummary, boolean asDirected,
                              Double dropLatitude, Double dropLongitude, String dropSummary) {
        PickupLatitude = pickupLatitude;
        PickupLongitude = pickupLongitude;
        PickupSummary = pickupSummary;
        AsDirected = asDirected;
        DropLatitude = dropLatitude;
        DropLongitude = dropLongitude;
        DropSummary = dropSummary;
    }
}
