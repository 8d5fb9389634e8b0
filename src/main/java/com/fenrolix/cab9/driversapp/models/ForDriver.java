package com.fenrolix.cab9.driversapp.models;

/**
 * The driver's chat conversation with the office (GET /api/chat/forDriver). Id is the
 * conversation id that messages carry as ConversationId.
 */
public class ForDriver {
    public String Id;
}
