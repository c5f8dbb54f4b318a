/*
 * Posts a user's text to Twitter, signing in through OAuth first when no login is saved. onCreate
 * reads the consumer settings and the saved login flag; if signed in it shows the share layout,
 * otherwise it gets a request token and opens WebViewActivity on the authentication URL.
 * onActivityResult exchanges the returned verifier for an access token on a worker thread, stores
 * the token and the flag in shared preferences and shows the share layout. The share button runs
 * SharePostTask, which builds a client from the stored token and posts the text followed by the
 * app's store link. The static client and request token carry the sign-in from onCreate into
 * onActivityResult.
 */
package com.bravinor.multimedia.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import unnamed.LogUtils;
import unnamed.MiscUtils;

public class TwitterShareActivity extends Activity implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(TwitterShareActivity.class);

    /**
     * Request code for the sign-in screen; onActivityResult decides only by the result code.
     */
    public static final int WEBVIEW_REQUEST_CODE = 1001;

    /**
     * Created in onCreate when not signed in and used in onActivityResult; the verifier must be
     * exchanged against this same request token.
     */
    private static Twitter twitter;
    private static RequestToken requestToken;

    /**
     * Holds the saved token, token secret and login flag, written by saveTwitterInfo and read by
     * onCreate and SharePostTask.
     */
    private static SharedPreferences mSharedPreferences;

    private EditText mShareEditText;

    private View shareLayout;

    private ProgressDialog pDialog;

    /*
     * Preference Constants
     */
    private static final String PREF_NAME = "sample_twitter_pref";
    private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
    private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
    private static final String PREF_KEY_TWITTER_LOGIN = "is_twitter_loggedin";

    // Twitter oauth settings
    private String consumerKey = null;
    private String consumerSecret = null;
    private String callbackUrl = null;
    /**
     * Key under which WebViewActivity returns the verifier; both activities read it from the same
     * string resource.
     */
    private String oAuthVerifierKey = null;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the client builders below, which read these fields.
        initTwitterConfigs();
        // permitAll lets the OAuth network call in onCreate run on the main thread without a
        // StrictMode exception.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.twitter_share_activity);
        shareLayout = findViewById(R.id.share_layout);
        mShareEditText = (EditText) findViewById(R.id.share_text);
        View btnShare = findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
        mSharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Defaults to false, so a first launch goes to the sign-in screen.
        boolean isLoggedIn = mSharedPreferences.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
        if (isLoggedIn) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);
            Configuration configuration = builder.build();
            twitter = new TwitterFactory(configuration).getInstance();
            try {
                // Synchronous network call on the main thread, allowed by the policy set above;
                // the callback URL is the address WebViewActivity watches for.
                requestToken = twitter.getOAuthRequestToken(callbackUrl);
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTRA_URL, requestToken.getAuthenticationURL());
                // The verifier comes back through onActivityResult.
                startActivityForResult(intent, WEBVIEW_REQUEST_CODE);
            } catch (TwitterException e) {
                LogUtils.i(TAG, "isLoggedIn = false TwitterException e =", e.getMessage());
                onLoginFailed();
            }
        }
    }

    /** A sign-in that could not finish is told, and the screen closes. */
    private void onLoginFailed() {
        MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.error_occurred));
        // finish is posted to the UI thread because this method is also called from the worker
        // thread in onActivityResult.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Called on the worker thread, so the synchronous commit does not block the UI; true means the
     * token, secret and flag were written.
     */
    private boolean saveTwitterInfo(AccessToken accessToken) {
        long userId = accessToken.getUserId();
        try {
            // Credentials are stored only if this lookup succeeds. On failure the login flag stays
            // false, false is returned and the next launch asks to log in again.
            twitter.showUser(userId);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
            editor.putString(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
            editor.putBoolean(PREF_KEY_TWITTER_LOGIN, true);
            editor.commit();
            return true;
        } catch (TwitterException e) {
            LogUtils.i(TAG, "saveTwitterInfoTwitterException e =", e.getMessage());
        }
        return false;
    }

    private void initTwitterConfigs() {
        consumerKey = getString(R.string.twitter_consumer_key);
        consumerSecret = getString(R.string.twitter_consumer_secret);
        callbackUrl = getString(R.string.twitter_callback);
        oAuthVerifierKey = getString(R.string.twitter_oauth_verifier);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled sign-in, leaves the screen as it
        // is.
        if (resultCode == RESULT_OK) {
            // Read under the same key WebViewActivity used for its result extra.
            final String verifier = data.getExtras().getString(oAuthVerifierKey);
            // The token exchange and the user lookups go over the network, off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the static request token from onCreate; any exception in the
                        // exchange or the lookups ends in onLoginFailed.
                        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                        twitter.showUser(accessToken.getUserId());
                        if (!saveTwitterInfo(accessToken)) {
                            onLoginFailed();
                            return;
                        }
                        // The view change is posted back to the UI thread since this runs on the
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.i(TAG, "Twitter Login Failed", e.getMessage());
                        onLoginFailed();
                    }
                }
            }).start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                String status = mShareEditText.getText().toString();
                // Text made only of whitespace is refused with a message instead of being posted.
                if (status.trim().length() > 0) {
                    new SharePostTask().execute(status);
                } else {
                    MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.msg_post_twitter_empty));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, posts in the background and reports the outcome on the UI
     * thread.
     */
    class SharePostTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TwitterShareActivity.this);
            pDialog.setMessage(MiscUtils.getStringResource(R.string.msg_post_twitter));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // The store link is built from the app's package name.
            String storeLink = "https://play.google.com/store/apps/details?id=" + MainActivity.getInstance().getApplicationContext().getPackageName();
            // The store link follows the text after a space.
            String status = args[0] + " " + storeLink;
            try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(consumerKey);
                builder.setOAuthConsumerSecret(consumerSecret);
                // Access Token
                String token = mSharedPreferences.getString(PREF_KEY_OAUTH_TOKEN, "");
                // Access Token Secret
                String accessTokenSecret = mSharedPreferences.getString(PREF_KEY_OAUTH_SECRET, "");
                AccessToken accessToken = new AccessToken(token, accessTokenSecret);
                // Built from the stored token. If nothing was saved, the empty-string defaults
                // make the post fail, and false is returned.
                Twitter authorizedTwitter = new TwitterFactory(builder.build()).getInstance(accessToken);
                twitter4j.Status response = authorizedTwitter.updateStatus(new StatusUpdate(status));
                Log.d("Status", response.getText());
                return true;
            } catch (TwitterException e) {
                LogUtils.i(TAG, "Failed to post!", e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean posted) {
            // The dialog is dismissed before either outcome is reported.
            pDialog.dismiss();
            // A failed post is told, and the screen stays for another try.
            if (!posted) {
                MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.error_occurred));
                return;
            }
            MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.post_twitter_sucess));
            TwitterShareActivity.this.finish();
        }
    }
}
