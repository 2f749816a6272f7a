/*
 * Shows the channel page in a WebView with JavaScript on and page handling given to YouTubeUtil.
 * Back steps through the WebView's history first and closes the activity only when there is no
 * earlier page.
 */
package com.calteMex.ntvuganda;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.calteMex.ntvuganda.util.YouTubeUtil;

public class YouTubeActivity extends AppCompatActivity {

    String url = "https://www.youtube.com/c/ntvuganda";
    private WebView mwebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube);
        mwebView = (WebView) findViewById(R.id.activity_main_webview);
        mwebView.getSettings().setJavaScriptEnabled(true);
        mwebView.setWebViewClient(new YouTubeUtil());
        mwebView.loadUrl(url);
    }
    @Override
    public void onBackPressed() {
        if(mwebView.canGoBack()) {
            mwebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
