// Stand-in for Google Cloud Messaging: registers the app for push messages (the registration id is
// computed from the app's package and the sender ids) and tells the type of a received message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {
    // A message sent by the server.
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    // The server deleted pending messages.
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    // A message could not be sent.
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    // The intent extra naming the message type.
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging s_Instance = null;

    private final Context m_Context;

    private GoogleCloudMessaging(Context context) {
        m_Context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (s_Instance == null) {
            s_Instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return s_Instance;
    }

    // Registers the app with the given senders and returns its registration id; a missing sender
    // id fails as the service does.
    public String register(String... senderIds) throws IOException {
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senderId == null || senderId.length() == 0) {
                throw new IOException("INVALID_SENDER");
            }
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        String name = m_Context.getPackageName() + "\n" + senders;
        // The id is computed locally here; the real one comes from the GCM server.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    // Ends the app's registration; a later register gives the same id again, as it is computed
    // from the package and the senders.
    public void unregister() throws IOException {
    }

    // The type of a received message: one of the MESSAGE_TYPE values.
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
    }

    // Releases this instance; the next getInstance makes a new one.
    public void close() {
        synchronized (GoogleCloudMessaging.class) {
            if (s_Instance == this) {
                s_Instance = null;
            }
        }
    }
}
