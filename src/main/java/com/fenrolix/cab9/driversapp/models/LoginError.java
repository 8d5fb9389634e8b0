package com.fenrolix.cab9.driversapp.models;

import com.google.gson.Gson;

/**
 * Error body the backend sends with a refused request: {"Message": "..."}.
 */
public class LoginError {
    public String Message;

    /** The Message of an error body, or fallback when the body holds none (or is not such JSON). */
    public static String messageOf(String body, String fallback) {
        try {
            LoginError error = new Gson().fromJson(body, LoginError.class);
            if (error != null && error.Message != null) {
                return error.Message;
            }
        } catch (Exception e) {
            // Not an error body: a transport failure's text, or plain text.
        }
        return fallback;
    }
}
