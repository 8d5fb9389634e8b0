package com.fenrolix.cab9.driversapp.models;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * One day of the dashboard stats: the ISO date, the number of bookings and the commission earned.
 */
public class Breakdown {
    public String Date;
    public Integer Count;
    public Double Commission;

    public String getDate() {
        return Date;
    }

    public Integer getCount() {
        return Count;
    }

    /**
     * The commission to two places, half up, e.g. 12.5 gives "12.50"; no commission gives "0.00".
     */
    public String getCommissionString() {
        return new BigDecimal(Commission == null ? 0.0 : Commission).setScale(2, RoundingMode.HALF_UP).toString();
    }
}
