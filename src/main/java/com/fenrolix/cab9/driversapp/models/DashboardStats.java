package com.fenrolix.cab9.driversapp.models;

import java.util.ArrayList;

/**
 * Stats of a period (GET /api/driver/stats with from and to): totals and one Breakdown a day.
 */
public class DashboardStats {
    public Integer TotalBookings;
    public Double TotalCommission;
    public ArrayList<Breakdown> Breakdown;
}
