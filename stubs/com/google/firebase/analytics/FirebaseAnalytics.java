/*
 * Stand-in for Firebase Analytics: every served version needs AndroidX, which this
 * support-library app can't load. Only the members this app calls.
 */
package com.google.firebase.analytics;

import android.content.Context;

/**
 * The app's one analytics instance. The app only obtains it; it logs no events.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final Context mContext;

    private FirebaseAnalytics(Context context) {
        mContext = context;
    }

    /**
     * Returns the instance for the application that context belongs to, made on the first call.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }
}
