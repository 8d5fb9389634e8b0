/*
 * Opens CustomMediaMessagesActivity for the signed-in driver and checks the chat against the local
 * backend. The three earlier messages load into the list, and the conversation id is kept on
 * ApplicationClass. The backend's unread count falls to zero once the office's message is shown. A
 * sent message is trimmed, clears the input, appears as a new row and is stored with the sender's
 * name.
 */
package com.fenrolix.cab9.driversapp;

import android.widget.EditText;
import android.widget.ListView;

import com.fenrolix.cab9.driversapp.activities.CustomMediaMessagesActivity;
import com.fenrolix.cab9.driversapp.api.ChatApi;
import com.fenrolix.cab9.driversapp.models.Message;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.fenrolix.cab9.driversapp.ViewFinder.row;
import static com.fenrolix.cab9.driversapp.ViewFinder.text;
import static org.junit.Assert.assertEquals;

/**
 * Chat with the office: the driver's conversation and its earlier messages load, the office's messages shown
 * are marked read, and a sent message reaches the server.
 */
public class ChatTest extends TestSupport {

    /** The backend's count of the office's messages the driver has not read. */
    private static int unread() throws Exception {
        // Asks the backend directly with the app's token and reads the Unread number from the JSON
        // answer.
        String body = new OkHttpClient().newCall(new Request.Builder().url("http://localhost:" + port() + "/api/chat/forDriver?driverId=d-1")
                .header("Authorization", "Bearer " + ApplicationClass.Token).build()).execute().body().string();
        return new JsonParser().parse(body).getAsJsonObject().get("Unread").getAsInt();
    }

    @Test
    public void conversationLoadsAndASentMessageReachesTheServer() throws Exception {
        signIn();
        // The seed starts with one unread office message.
        assertEquals(1, unread());
        CustomMediaMessagesActivity chat = Robolectric.buildActivity(CustomMediaMessagesActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.chat_messages);
        // The list fills asynchronously, so the texts are checked only after three rows are
        // present.
        waitUntil("the earlier messages", () -> list.getAdapter().getCount() == 3);
        assertEquals("Good morning Dan, Heathrow is busy today.", text(row(list, 0), R.id.chat_text));
        assertEquals("Please acknowledge booking 1001.", text(row(list, 2), R.id.chat_text));
        assertEquals("conv-d-1", ApplicationClass.getInstance().getConversationID());
        waitUntil("the office's message marked read", () -> unread() == 0);

        EditText input = chat.findViewById(R.id.chat_input);
        // The surrounding spaces are trimmed before sending. The input clears at once, and the
        // message later shows as the fourth row.
        input.setText("  On my way  ");
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals("", input.getText().toString());
        waitUntil("the sent message", () -> list.getAdapter().getCount() == 4);
        assertEquals("On my way", text(row(list, 3), R.id.chat_text));
        // Reads the server's copy back through ChatApi: four messages, the last with the trimmed
        // text and the driver's name as sender.
        List<Message> stored = ApplicationClass.getApi(ChatApi.class).getMessagesByParams("Bearer " + ApplicationClass.Token,
                Collections.singletonMap("conversationId", "conv-d-1")).execute().body();
        assertEquals(4, stored.size());
        assertEquals("On my way", stored.get(3).Text);
        assertEquals("Dan Driver", stored.get(3).SenderName);
    }
}
