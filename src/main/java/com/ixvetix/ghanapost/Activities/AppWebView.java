/*
 * Loads one page into a full-screen WebView built in code, titled from the intent when a title id
 * is given; the back key walks the page history before leaving.
 */
package com.ixvetix.ghanapost.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the "link" extra under the title of the "title" extra (a string id).
 */
public class AppWebView extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this view rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        int title = getIntent().getIntExtra("title", 0);
        // Zero is the default when no title extra was sent, so the activity's current title stays.
        if (title != 0) setTitle(title);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
