/*
 * Stand-in for the YouTube Android Player API, which no registry serves: only the members this
 * app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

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

    /**
     * A dialog that says what is wrong. When a store app is there it also offers to install the
     * YouTube app; the store's result comes back to the activity under requestCode.
     */
    public Dialog getErrorDialog(final Activity activity, final int requestCode) {
        final Intent install = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.youtube"));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage(message)
                .setNegativeButton(android.R.string.cancel, null);
        if (install.resolveActivity(activity.getPackageManager()) != null) {
            builder.setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivityForResult(install, requestCode);
                }
            });
        }
        return builder.create();
    }
}
