package com.bravinor.multimedia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravinor.multimedia.controller.AboutActivity;
import com.bravinor.multimedia.controller.TwitterShareActivity;
import com.bravinor.multimedia.controller.WebViewActivity;
import com.musicvideotube.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation entries that leave the app's screens: About, Share (Twitter) and Send Feedback. */
public class MenuScreensTest extends AppTest {

    /** The version the app states in About and in the feedback subject. */
    private static final String VERSION = "1.9.8";

    /** The navigation entry clicked, the activity it starts created from that intent. */
    private <T extends Activity> T open(String entry, Class<T> type) {
        // Each of these entries starts another activity. The test checks its class, then builds it
        // from that intent.
        navigate(entry);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void aboutShowsVersionAndDisclaimer() {
        AboutActivity about = open("About", AboutActivity.class);
        assertEquals(VERSION, ((TextView) about.findViewById(R.id.text_view_version)).getText().toString());
        assertEquals(activity.getString(R.string.app_disclaimer),
                ((TextView) about.findViewById(R.id.text_view_disclaimer)).getText().toString());
    }

    @Test
    public void shareSignsInThroughTheWebViewAndPosts() throws Exception {
        TwitterShareActivity share = open("Share", TwitterShareActivity.class);
        // The share screen starts the sign-in screen for a result as soon as it is created.
        ShadowActivity.IntentForResult signIn = shadowOf(share).getNextStartedActivityForResult();
        WebViewActivity login = Robolectric.buildActivity(WebViewActivity.class, signIn.intent).setup().get();
        WebView webView = (WebView) login.findViewById(R.id.webView);
        // Robolectric's WebView loads no page: the test fetches the sign-in page and hands the
        // address it redirects to to the page's client, as the WebView would
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header can be read as the callback address.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        page.disconnect();
        // True means the client took the callback, which finishes the sign-in screen with its
        // result.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback));
        assertTrue(login.isFinishing());
        shadowOf(share).receiveResult(signIn.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // the token is fetched off the screen's thread, which shows the form once it is in
        assertEquals(View.GONE, share.findViewById(R.id.share_layout).getVisibility());
        waitUntil("the share form", () -> share.findViewById(R.id.share_layout).getVisibility() == View.VISIBLE);

        EditText text = (EditText) share.findViewById(R.id.share_text);
        View post = share.findViewById(R.id.btn_share);
        // Text of spaces only counts as empty: a toast shows and the screen stays open.
        text.setText("   ");
        post.performClick();
        idle();
        assertEquals(activity.getString(R.string.msg_post_twitter_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        // an expired token: the failure is told and the text stays to be sent again
        SharedPreferences account = share.getSharedPreferences("sample_twitter_pref", 0);
        // The working token is kept so it can be put back for the final post.
        String token = account.getString("oauth_token", "");
        // commit writes at once, so the post that follows reads the changed token.
        account.edit().putString("oauth_token", "expired").commit();
        text.setText("Now playing:");
        post.performClick();
        waitUntil("the failure is told", () -> activity.getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isFinishing());

        account.edit().putString("oauth_token", token).commit();
        post.performClick();
        // The screen finishing marks a sent post.
        waitUntil("the post is sent", share::isFinishing);
        // the app logs the text of the status that Twitter answers with
        List<ShadowLog.LogItem> posted = ShadowLog.getLogsForTag("Status");
        // The last Status log line holds the typed text with what the app appends to it.
        assertEquals("Now playing: https://play.google.com/store/apps/details?id=com.musicvideotube",
                posted.get(posted.size() - 1).msg);
        assertEquals(activity.getString(R.string.post_twitter_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackMailCarriesSupportAddressAndVersion() {
        navigate("Send Feedback");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Exactly one recipient.
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the string resource formatted with VERSION.
        assertEquals(activity.getString(R.string.subject_email_feed_back, VERSION), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
