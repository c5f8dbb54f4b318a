/*
 * Shows the Twitter sign-in page given in EXTRA_URL and watches its navigation for the callback
 * address. When it appears, the verifier query parameter is returned as the activity result, under
 * the same resource-named key, and the screen closes.
 */
package com.bravinor.multimedia.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.musicvideotube.R;

import unnamed.LogUtils;
import unnamed.MiscUtils;

public class WebViewActivity extends Activity {
    private static final String TAG = LogUtils.makeLogTag(WebViewActivity.class);
    /**
     * Extra key TwitterShareActivity uses to pass the sign-in URL.
     */
    public static String EXTRA_URL = "extra_url";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "Login Twitter");
        setContentView(R.layout.activity_webview);
        setTitle(MiscUtils.getStringResource(R.string.title_login_twitter));

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) {
            LogUtils.i(TAG, "Twitter URL cannot be null");
            // Closes without setting a result, so the caller receives RESULT_CANCELED.
            finish();
            return;
        }
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.loadUrl(url);
    }

    class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean authComplete = false;
            LogUtils.i(TAG, "WebViewClient1");
            // A substring match: any URL containing the callback string counts, not only one that
            // starts with it.
            if (url.contains(getResources().getString(R.string.twitter_callback))) {
                LogUtils.i(TAG, "WebViewClient");
                Uri uri = Uri.parse(url);
                String oauthVerifier = uri.getQueryParameter(WebViewActivity.this.getString(R.string.twitter_oauth_verifier));
                Intent resultIntent = new Intent();
                resultIntent.putExtra(WebViewActivity.this.getString(R.string.twitter_oauth_verifier), oauthVerifier);
                // A declined sign-in comes back without a verifier
                setResult(oauthVerifier != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
                finish();
                authComplete = true;
            }
            return authComplete;
        }
    }
}
