package com.fenrolix.cab9.driversapp.models;

import java.util.ArrayList;

/**
 * Fare breakdown of one booking (GET /api/driverpayments/breakdown): its lines.
 */
public class DriverPaymentBreakdown {
    public ArrayList<MileageBreakdown> MileageBreakdown;
}
