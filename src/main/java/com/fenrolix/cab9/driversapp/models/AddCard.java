package com.fenrolix.cab9.driversapp.models;

/**
 * Error body of the payment-card endpoints: {"Message": "..."}.
 */
public class AddCard {
    public String Message;
}
