package com.fenrolix.cab9.driversapp.models;

import java.util.ArrayList;

/**
 * Fare breakdown of one booking (GET /api/driverpayments/breakdown): its lines and their total.
 */
public class DriverPaymentBreakdown {
    public String BookingId;
    public ArrayList<MileageBreakdown> MileageBreakdown;
    public Double Total;
}
