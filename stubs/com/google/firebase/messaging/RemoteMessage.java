/*
 * Stand-in for Firebase Cloud Messaging: every served version needs AndroidX, which this
 * support-library app can't load. Only the members this app calls.
 */
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message: who sent it and its data as key/value pairs.
 */
public class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;

    public RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = data;
    }

    /** The sender of the message. */
    public String getFrom() {
        return mFrom;
    }

    /** The message's data. */
    public Map<String, String> getData() {
        return mData;
    }
}
