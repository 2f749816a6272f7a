/*
 * Stand-in for the YouTube Android Player API, which no registry serves: only the members this
 * app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Why the YouTube player could not start. The app only meets SERVICE_MISSING: nothing on the
 * device takes the player's intent.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING("The YouTube service is missing on this device.");

    private final String message;

    YouTubeInitializationResult(String message) {
        this.message = message;
    }

    /** A dialog that says what is wrong. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
