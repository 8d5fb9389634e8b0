/*
 * Plain holder that pairs a user name with message text.
 */
package com.fenrolix.cab9.driversapp.services;

public class CustomMessage {
    public String UserName;
    public String Message;

    public CustomMessage(){

    }
}
