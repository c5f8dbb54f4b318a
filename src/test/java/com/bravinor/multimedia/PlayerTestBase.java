package com.bravinor.multimedia;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.ListView;

import com.bravinor.multimedia.controller.PlayerYoutubeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConstants;
import unnamed.YoutubeVideo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Playback from the home list. What Robolectric lacks is done here and no more: its WebView runs no
 * JavaScript, so the watch page is fetched from the stand-in and getJSIVideoUrl() of parse_code.txt
 * is answered from its player-response block; its MediaPlayer plays any source for 200 s; its
 * SurfaceView's holder has no Surface, where Android's always has one, valid once the window has
 * made it (never here).
 */
@Config(shadows = PlayerTestBase.SurfaceViewWithSurface.class)
public abstract class PlayerTestBase extends AppTest {

    /**
     * The holder gives back a Surface that is not null but already released, as Android's holder
     * does before the window has made it.
     */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface();

            {
                // Released at once, so isValid() is false from the start.
                surface.release();
            }

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Before
    public void playerParts() {
        RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36"
                + " (KHTML, like Gecko) Chrome/124.0.6367.82 Mobile Safari/537.36");
        // Every source lasts 200000 ms and is prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    /** The home list once the data server's copy is in. */
    protected ListView homeList() throws Exception {
        // Wait until popular.json exists in the app folder, so the home list has its rows.
        waitUntil("the server's top list", () -> new File(AppConstants.FOLDER_APP, "Popular/popular.json").isFile());
        return listIn(content());
    }

    /** Taps the row and lets the player load and start it. */
    protected YoutubeVideo tap(ListView list, int row) throws Exception {
        YoutubeVideo video = (YoutubeVideo) list.getAdapter().getItem(row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // Idle first so the watch page has been loaded. answerWatchPage() reads its url.
        idle();
        answerWatchPage();
        waitUntil("the player plays", () -> player().isPlaying() && video == player().playingVideo);
        return video;
    }

    /** Presses the player's button with this id. */
    protected void click(int button) {
        // Buttons are looked up in the player's controller view, not in the activity.
        player().controller.findViewById(button).performClick();
        idle();
    }

    protected PlayerYoutubeView player() {
        return ReflectionHelpers.getField(activity, "mPlayerView");
    }

    /** Finishes the resolver's watch page as the WebView would: page loaded, then the script's answer. */
    protected void answerWatchPage() throws Exception {
        answerWatchPage(null);
    }

    /** The same with this answer of the script, or the page's own for null. */
    protected void answerWatchPage(String answer) throws Exception {
        // The resolver's WebView is reached by reflection, so these field names must match the
        // player's.
        WebView web = ReflectionHelpers.getField(ReflectionHelpers.getField(player(), "mp4urlDetector"), "_webView");
        ShadowWebView shadow = shadowOf(web);
        String url = shadow.getLastLoadedUrl();
        // The page has to finish first, since that is what leads to the script evaluation whose
        // callback is answered next. In the other order, the callback found would be none or an
        // older one.
        shadow.getWebViewClient().onPageFinished(web, url);
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(answer != null ? answer : getJSIVideoUrl(url));
        idle();
    }

    /** parse_code.txt's getJSIVideoUrl() on the page at url, as the JSON value evaluateJavascript gives. */
    private static String getJSIVideoUrl(String url) throws Exception {
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Non-greedy, so the block ends at its own </script> and not at a later one.
        Matcher block = Pattern.compile("<script type=\"application/json\" id=\"player-response\">(.*?)</script>")
                .matcher(page);
        String result = "";
        if (block.find()) {
            JsonElement player = JsonParser.parseString(block.group(1));
            JsonElement streams = player.getAsJsonObject().get("streams");
            // Age restriction is checked before the streams, so such a page answers
            // "inappropriate" even when it has streams.
            if ("AGE_RESTRICTED".equals(player.getAsJsonObject().get("playability").getAsString())) {
                result = "inappropriate";
            } else if (streams != null && streams.getAsJsonArray().size() > 0) {
                result = streams.toString();
            }
        }
        // The result is quoted and escaped as a JSON string, as evaluateJavascript hands back a
        // string. For example, [{"a":1}] becomes "[{\"a\":1}]".
        return new JsonPrimitive(result).toString();
    }
}
