package com.fenrolix.cab9.driversapp.models;

/**
 * The same driver payment record as DriverPayment (GET api/driverpayments), read with what it is
 * made of: the number of jobs, their commission and the expenses paid back.
 */
public class EarningDetail {
    public String PaymentDate;
    public Integer JobCount;
    public Double Commission;
    public Double Expenses;
    public Double Amount;
}
