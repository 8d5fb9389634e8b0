package com.fenrolix.cab9.driversapp.models;

/**
 * A payment to the driver (GET api/driverpayments). Only the reply type of
 * EarningsApi.getDriverPayments, which nothing calls, so no field of it is read.
 */
public class DriverPayment {
}
