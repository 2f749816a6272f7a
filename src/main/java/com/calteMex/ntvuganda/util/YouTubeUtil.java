package com.calteMex.ntvuganda.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the channel's YouTube pages in the WebView of YouTubeActivity, so back steps through
 * them; a link off YouTube opens in the browser instead.
 */
public class YouTubeUtil extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals("youtube.com") || host.endsWith(".youtube.com"))) {
            return false;
        }
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
