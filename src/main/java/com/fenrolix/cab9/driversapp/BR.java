/*
 * Holds the data-binding ids for layout variables; generated binding code passes these ints to say
 * which bound property changed.
 */
package com.fenrolix.cab9.driversapp;

public class BR {
    public static final int BookingDetails = 3;
    public static final int DashboardStats = 10;
    /**
     * _all (0) means every bound property should be refreshed.
     */
    public static final int _all = 0;
    public static final int addressModel = 9;
    public static final int booking = 2;
    public static final int bookingDetails = 6;
    public static final int currentVehicleName = 14;
    public static final int dashboardStats = 5;
    public static final int driverProfile = 13;
    public static final int earningDetail = 7;
    public static final int item = 1;
    public static final int pax = 4;
    public static final int stop = 8;
    public static final int user = 12;
    public static final int viewModel = 11;
}
