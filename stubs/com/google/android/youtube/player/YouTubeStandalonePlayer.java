/*
 * Stand-in for the YouTube Android Player API, which no registry serves: only the members this
 * app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that plays a YouTube video outside the app.
 */
public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    /**
     * Returns an ACTION_VIEW intent on the video's YouTube page, starting at timeMillis (whole
     * seconds). The YouTube app or a browser takes it. A plain link carries no developer key,
     * autoplay or lightbox setting, so those arguments are not used.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        Uri.Builder uri = Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId);
        if (timeMillis > 0) {
            uri.appendQueryParameter("t", (timeMillis / 1000) + "s");
        }
        return new Intent(Intent.ACTION_VIEW, uri.build());
    }
}
