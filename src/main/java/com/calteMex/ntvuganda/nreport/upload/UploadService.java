package com.calteMex.ntvuganda.nreport.upload;

/**
 * Names the broadcast that carries upload events to {@link AbstractUploadServiceReceiver}, with
 * the extras "status" (1 in progress, 2 completed, 3 error), "id", "progress",
 * "serverResponseCode", "serverResponseMessage" and "errorException". Nothing in the app uploads
 * reports yet, so the action name is all this holds.
 */
public class UploadService {
    private static final String ACTION_BROADCAST = "com.calteMex.ntvuganda.nreport.upload.broadcast.status";

    public static String getActionBroadcast() {
        return ACTION_BROADCAST;
    }
}
