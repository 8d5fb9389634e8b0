package com.fenrolix.cab9.driversapp.models;

/**
 * A month of the accounts screen: its name ("JANUARY") and the ISO bounds of the month, used as
 * the from/to of the earnings query.
 */
public class EarningMonthModel {
    private final String monthName;
    private final String fromDate;
    private final String toDate;

    public EarningMonthModel(String monthName, String fromDate, String toDate) {
        this.monthName = monthName;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public String getMonthName() {
        return monthName;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
