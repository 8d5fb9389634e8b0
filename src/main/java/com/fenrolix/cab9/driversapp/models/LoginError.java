package com.fenrolix.cab9.driversapp.models;

/**
 * Error body the backend sends with a refused request: {"Message": "..."}.
 */
public class LoginError {
    public String Message;
}
