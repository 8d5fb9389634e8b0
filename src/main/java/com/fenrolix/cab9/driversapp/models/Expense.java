package com.fenrolix.cab9.driversapp.models;

/**
 * An expense claimed on a booking. Approved is null while pending, then true or false.
 */
public class Expense {
    public String ExpenseTypeId;
    public String ExpenseName;
    public Double DriverAmount;
    public Boolean Approved;
}
