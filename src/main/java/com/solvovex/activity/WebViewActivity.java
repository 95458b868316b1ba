/*
 * Sets the orientation from the intent, then loads the URL from the intent into the WebView; Back
 * walks the page history before it leaves the screen.
 */
package com.solvovex.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solvovex.R;

/**
 * Shows the page given in "web_view_url" (links stay inside), in the screen orientation given in
 * "web_view_orientation".
 */
public class WebViewActivity extends AppCompatActivity {

    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the orientation stays unspecified, so the system chooses it as usual.
        setRequestedOrientation(getIntent().getIntExtra("web_view_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        setContentView(R.layout.activity_web_view);
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("web_view_url"));
    }

    @Override
    public void onBackPressed() {
        // Back first returns to the previous page in the WebView's history; the activity closes
        // only once there is none left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
