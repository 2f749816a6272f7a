package com.calteMex.ntvuganda.nreport.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcast receiver to retrieve the events of the upload service,
 * all the methods ({@link #onProgress(String, int)}, {@link #onError(String, Exception)}
 * and {@link #onCompleted(String, int, String)}) are run on the main thread.
 * You can directly make UI operations inside them.
 */
public abstract class AbstractUploadServiceReceiver extends BroadcastReceiver {

    /**
     * Default constructor
     */
    public AbstractUploadServiceReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !UploadService.getActionBroadcast().equals(intent.getAction()))
            return;

        final int status = intent.getIntExtra("status", 0);
        final String uploadId = intent.getStringExtra("id");
        // status codes: 1 = in progress, 2 = completed, 3 = error
        switch (status) {
            case 1:
                onProgress(uploadId, intent.getIntExtra("progress", 0));
                break;

            case 3:
                onError(uploadId, (Exception) intent.getSerializableExtra("errorException"));
                break;

            case 2:
                onCompleted(uploadId, intent.getIntExtra("serverResponseCode", 0),
                        intent.getStringExtra("serverResponseMessage"));
                break;
        }
    }

    /**
     * Register the receiver to the given context, only registered receivers will receive upload service events
     * @param context context used to register this receiver
     */
    public void register(Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(UploadService.getActionBroadcast());
        context.registerReceiver(this, filter);
    }

    /**
     * Unregister the receiver from the given context, only registered receivers will receive upload service events
     * @param context context used to unregister this receiver
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * Method called when an upload is in progress
     * @param uploadId upload ID of the current upload
     * @param progress current upload progress
     */
    public abstract void onProgress(String uploadId, int progress);

    /**
     * Method called when an error occurs during the upload
     * @param uploadId upload ID of the current upload
     * @param exception exception that occurred during the upload
     */
    public abstract void onError(String uploadId, Exception exception);

    /**
     * Method called if the upload is completed
     * @param uploadId upload ID of the current upload
     * @param serverResponseCode response code of the server
     * @param serverResponseMessage response message of the server
     */
    public abstract void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage);

}
