package com.fenrolix.cab9.driversapp.models;

/**
 * A chat message of a conversation. CreationTime is an ISO date-time. A message being sent
 * carries an id made by the app, by which the reply of POST /api/chat/addMessage is matched to it.
 */
public class Message {
    public String Id;
    public String ConversationId;
    public String Text;
    public String SenderName;
    public String CreationTime;

    public String getId() {
        return Id;
    }
}
