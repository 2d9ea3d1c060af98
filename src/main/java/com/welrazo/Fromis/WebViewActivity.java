/*
 * Shows a fixed Instagram profile page in a WebView with JavaScript on. The back key steps through
 * the page history before it leaves the activity.
 */
package com.welrazo.Fromis;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webView = findViewById(R.id.webView1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps tapped links inside this view instead of opening an external
        // browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl("https://www.instagram.com/officialfromis_9");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While history exists, back returns to the previous page; only then does the activity
        // handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
