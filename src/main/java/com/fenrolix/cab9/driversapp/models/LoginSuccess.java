package com.fenrolix.cab9.driversapp.models;

/**
 * Token reply of POST /token (OAuth password grant); the fields carry the reply's own key names.
 */
public class LoginSuccess {
    public String access_token;
}
