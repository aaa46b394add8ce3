// Stand-in for Google Cloud Messaging from Google Play services: registration hands out an id made
// for this install (no server is contacted), and getMessageType reads a delivered intent's extras.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    /** Extra naming the kind of a delivered intent; absent on ordinary messages. */
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    /** One registration id per install (process); every register call returns it. */
    private static final String REGISTRATION_ID = "gcm-" + UUID.randomUUID();

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids given");
        }
        // Returns at once and never throws IOException, unlike GCM, which blocks on a network
        // request and throws it when the service is unavailable.
        return REGISTRATION_ID;
    }

    /**
     * The intent's "message_type" extra when it has one; otherwise MESSAGE_TYPE_MESSAGE if it
     * carries any extras (an ordinary push message), or null when it carries nothing.
     */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        if (type != null) {
            return type;
        }
        Bundle extras = intent.getExtras();
        return extras != null && !extras.isEmpty() ? MESSAGE_TYPE_MESSAGE : null;
    }
}
