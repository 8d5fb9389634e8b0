/*
 * Runs the driver's support chat over the event bus. onStart registers this screen and a
 * RetrofitChatHandler, then posts a request for the driver's conversation. When the conversation
 * loads, its id is stored and its messages are requested; when the messages load, they replace the
 * shown list and the other side's messages are marked read through ChatApi directly. Sending posts
 * a new message that needs the stored id, and the sent-message event appends the message that
 * comes back. onStop unregisters both, so events posted after that don't reach this screen.
 */
package com.fenrolix.cab9.driversapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrolix.cab9.driversapp.ApplicationClass;
import com.fenrolix.cab9.driversapp.EventBus.GreenBusProvider;
import com.fenrolix.cab9.driversapp.R;
import com.fenrolix.cab9.driversapp.api.ChatApi;
import com.fenrolix.cab9.driversapp.events.ChatNetworkEvents;
import com.fenrolix.cab9.driversapp.models.Driver;
import com.fenrolix.cab9.driversapp.models.Message;
import com.fenrolix.cab9.driversapp.network.networkhandlers.RetrofitChatHandler;
import com.fenrolix.cab9.driversapp.utils.SweetAlertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.threeten.bp.Instant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's chat with the office: loads the driver's conversation and its messages, and sends
 * new ones, through RetrofitChatHandler.
 */
public class CustomMediaMessagesActivity extends BaseActivity {

    ListView messagesList;
    EditText messageInput;
    RetrofitChatHandler chatHandler;
    String conversationId;
    /**
     * Built from the driver's first name and surname. A message whose SenderName equals it counts
     * as the driver's own, both for its row colour and for read receipts.
     */
    String driverName = "";
    /**
     * Backing list of the adapter. It is changed in place, so every change is followed by
     * notifyDataSetChanged.
     */
    final ArrayList<Message> messages = new ArrayList<>();
    ArrayAdapter<Message> adapter;

    public static void open(Context context) {
        try {
            context.startActivity(new Intent(context, CustomMediaMessagesActivity.class));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_custom_media_messages);
            setTitle("Support Chat");
            chatHandler = new RetrofitChatHandler();
            Driver driver = ApplicationClass.mobileState.driver;
            // The trim drops the joining space when the surname is empty, so "Ann" plus "" gives
            // "Ann", not "Ann ".
            driverName = (driver.firstname + " " + driver.surname).trim();
            messagesList = (ListView) findViewById(R.id.chat_messages);
            messageInput = (EditText) findViewById(R.id.chat_input);
            adapter = new ArrayAdapter<Message>(this, R.layout.chat_message_item, R.id.chat_text, messages) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    Message message = getItem(position);
                    // Keeps the first 16 characters of the timestamp and turns 'T' into a space,
                    // so "YYYY-MM-DDThh:mm:ss.sssZ" shows as "YYYY-MM-DD hh:mm". A shorter stamp
                    // is kept whole, and a null one shows nothing.
                    String time = message.CreationTime == null ? "" : message.CreationTime.substring(0, Math.min(16, message.CreationTime.length())).replace('T', ' ');
                    ((TextView) row.findViewById(R.id.chat_sender_time)).setText(message.SenderName + "  " + time);
                    ((TextView) row.findViewById(R.id.chat_text)).setText(message.Text);
                    // Row colour comes from comparing the sender with driverName: one colour for
                    // the driver's own messages, another for everyone else's.
                    row.setBackgroundColor(ContextCompat.getColor(getContext(), driverName.equals(message.SenderName) ? R.color.home_chat_mine : R.color.home_chat_other));
                    return row;
                }
            };
            messagesList.setAdapter(adapter);
            findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The handler registers before the request is posted, so it is already subscribed when
            // the Start event arrives. A second register call does nothing.
            chatHandler.registerToBus();
            GreenBusProvider.register(this);
            Map<String, String> query = new HashMap<>();
            query.put("driverId", ApplicationClass.mobileState.driver.getId());
            // First step of a chain: this loads the driver's conversation, and
            // onConversationLoaded then asks for its messages.
            GreenBusProvider.post(new ChatNetworkEvents.OnForDriverLoadingStart(query));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Override
    protected void onStop() {
        try {
            GreenBusProvider.unregister(this);
            chatHandler.unregisterFromBus();
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
        super.onStop();
    }

    private void sendMessage() {
        try {
            String text = messageInput.getText().toString().trim();
            // Nothing is sent before the conversation has loaded, because each message needs its
            // ConversationId. In that case the typed text stays in the box.
            if (text.isEmpty() || conversationId == null) {
                return;
            }
            Message message = new Message();
            // The message gets a random id and a timestamp taken on the device. Instant.toString
            // gives ISO-8601 UTC, which the row view above cuts to 16 characters.
            message.Id = UUID.randomUUID().toString();
            message.ConversationId = conversationId;
            message.Text = text;
            message.SenderName = driverName;
            message.CreationTime = Instant.now().toString();
            Map<String, Object> request = new HashMap<>();
            request.put("newMsg", message);
            request.put("ConnectionId", ApplicationClass.getInstance().getConnectionId());
            GreenBusProvider.post(new ChatNetworkEvents.OnAddMessageLoadingStart(request));
            // The box is cleared as soon as the request is posted. The message appears in the list
            // only when OnAddMessageLoaded arrives.
            messageInput.setText("");
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onConversationLoaded(ChatNetworkEvents.OnForDriverLoaded event) {
        try {
            // The id is kept both here and on the application object. Here it unblocks
            // sendMessage.
            conversationId = event.getResponse().Id;
            ApplicationClass.getInstance().setConversationID(conversationId);
            Map<String, String> query = new HashMap<>();
            query.put("conversationId", conversationId);
            GreenBusProvider.post(new ChatNetworkEvents.OnGetMessageByParamsLoadingStart(query));
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onMessagesLoaded(ChatNetworkEvents.OnGetMessageByParamsLoaded event) {
        // The loaded list replaces what was shown rather than being merged into it. A null
        // response leaves the list empty.
        messages.clear();
        if (event.getResponse() != null) {
            messages.addAll(event.getResponse());
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, which is the last entry.
        messagesList.setSelection(messages.size() - 1);
        markOfficeMessagesRead();
    }

    /** Tells the backend that the office's messages shown are read. */
    private void markOfficeMessagesRead() {
        try {
            ChatApi chatApi = ApplicationClass.getApi(ChatApi.class);
            for (Message message : messages) {
                // Every message not sent by the driver gets its own read-status call, each time
                // the list loads. Both the response and any failure are ignored.
                if (!driverName.equals(message.SenderName)) {
                    chatApi.sendMsgReadStatus("Bearer " + ApplicationClass.Token, message.Id).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            ApplicationClass.handleException(e);
        }
    }

    @Subscribe
    public void onMessageSent(ChatNetworkEvents.OnAddMessageLoaded event) {
        // Appends the first element of the response, cast to Message.
        messages.add((Message) event.getResponse().get(0));
        adapter.notifyDataSetChanged();
        messagesList.setSelection(messages.size() - 1);
    }

    @Subscribe
    public void onChatError(ChatNetworkEvents.OnChatError event) {
        SweetAlertUtils.showAlert(this, "Chat", event.getErrorMessage(), "OK", SweetAlertUtils.LightSwitch.FAIL, null);
    }
}
