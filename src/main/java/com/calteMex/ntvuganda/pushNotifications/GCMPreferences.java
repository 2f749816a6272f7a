package com.calteMex.ntvuganda.pushNotifications;

/**
 * Shared preferences used by the app. Utility class containing keys to shared preference values.
 */
public class GCMPreferences {
    /**
     * Whether or not the system has successfully registered to GCM
     * and the registration ID has been
     * sent to the server. (A boolean value)
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /**
     * Action to dispatch to a BroadcastReceiver when the app has successfully registered and the
     * registration token has been sent to the server.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
