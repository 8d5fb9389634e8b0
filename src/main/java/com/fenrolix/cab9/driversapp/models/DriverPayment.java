package com.fenrolix.cab9.driversapp.models;

/**
 * A payment to the driver (GET api/driverpayments): when it was made, the amount and its status.
 */
public class DriverPayment {
    public String Id;
    public String PaymentDate;
    public Double Amount;
    public String Status;
}
