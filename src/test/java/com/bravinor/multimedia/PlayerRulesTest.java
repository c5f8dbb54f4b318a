/*
 * Checks how the player resolves and steps through a queue. A video whose watch page gives no
 * stream it can play is reported with a toast and passed over for the next one, and a failed image
 * load on that page does not count as a failed page. The media controls then move through the
 * queue by repeat and shuffle mode. Each step first calls queue(), which puts the given list and
 * current video into the shared AppHelper.playingInfo, then plays or presses a control and reads
 * the new current video back. answerWatchPage() follows each play() and completes the resolver's
 * pending page and script answer.
 */
package com.bravinor.multimedia;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.bravinor.multimedia.controller.PlayerYoutubeView;
import com.google.gson.JsonPrimitive;
import com.musicvideotube.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConstants.RepeatMode;
import unnamed.AppConstants.ShuffleMode;
import unnamed.AppHelper;
import unnamed.PlayingQueue;
import unnamed.SongListAdapter;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerRulesTest extends PlayerTestBase {

    @Test
    public void removedVideosAreSkippedAndMediaControlStepsByMode() throws Exception {
        // homeList() waits for the server's top list, so the adapter read here is filled.
        Vector<YoutubeVideo> home = ((SongListAdapter) homeList().getAdapter())._songList;
        YoutubeVideo removed = video("zzzzzzzzzzz");
        YoutubeVideo removedLast = video("yyyyyyyyyyy");
        // Four entries with two unknown ids at the ends and two home videos between them, so a
        // skip from index 0 lands on index 1 and index 3 has nothing after it.
        Vector<YoutubeVideo> queue = new Vector<>(Arrays.asList(removed, home.get(0), home.get(1), removedLast));
        queue(queue, removed);
        activity.play(removed, true);
        answerWatchPage();
        assertEquals(activity.getString(R.string.error_video_remove), ShadowToast.getTextOfLatestToast());
        assertSame(home.get(0), AppHelper.playingInfo.currentSongInfo);
        // a script that answers null, or streams of no quality the player takes: told the same way
        String low = new JsonPrimitive("[{\"quality\":\"144\",\"url\":\"https://example.com/v\"}]").toString();
        for (String answer : new String[] {"null", low}) {
            ShadowToast.reset();
            queue(queue, removed);
            activity.play(removed, true);
            answerWatchPage(answer);
            // The answer is the assertion message, so a failure names which of the two cases
            // broke.
            assertEquals(answer, activity.getString(R.string.error_video_remove), ShadowToast.getTextOfLatestToast());
            assertSame(home.get(0), AppHelper.playingInfo.currentSongInfo);
        }
        // a picture or script of the page that fails to load is not the page failing
        queue(queue, home.get(1));
        activity.play(home.get(1), true);
        // The resolver's own WebView, reached by reflection, so that its client can be handed the
        // error directly.
        WebView web = ReflectionHelpers.getField(ReflectionHelpers.getField(player(), "mp4urlDetector"), "_webView");
        // isForMainFrame() is false in subresource(), so the error belongs to an image on the
        // page.
        shadowOf(web).getWebViewClient().onReceivedError(web, subresource(), null);
        answerWatchPage();
        waitUntil("the video plays", () -> player().isPlaying() && player().playingVideo == home.get(1));
        // no wrap from the last one
        queue(queue, removedLast);
        activity.play(removedLast, false);
        answerWatchPage();
        assertSame(removedLast, AppHelper.playingInfo.currentSongInfo);
        // the last video's watch page is let go with it
        assertTrue(shadowOf(web).wasDestroyCalled());

        // the current video is found by its id; one not in the queue counts as before the first
        PlayerYoutubeView view = player();
        view.mShuffleType = ShuffleMode.Off;
        // A new object that only shares home.get(1)'s id, so index 2 shows the match is made by id
        // and not by identity.
        queue(queue, video(home.get(1).getId()));
        assertEquals(2, AppHelper.playingInfo.getCurrentIndex());
        queue(queue, video("xxxxxxxxxxx"));
        assertEquals(-1, AppHelper.playingInfo.getCurrentIndex());
        // From index -1 the next step is index 0, the first entry.
        assertTrue(view.doNextMediaControl(true));
        assertSame(removed, AppHelper.playingInfo.currentSongInfo);

        // previous and next wrap round; in repeat one the end of a video (false) keeps it
        assertTrue(view.doPreviousMediaControl());
        assertSame(removedLast, AppHelper.playingInfo.currentSongInfo);
        // For each mode, starting on the last entry: a press (true) wraps to index 0, and a
        // video's end (false) then moves to index 1 in every mode except RepeatOne.
        for (RepeatMode mode : RepeatMode.values()) {
            view.mRepeatType = mode;
            queue(queue, removedLast);
            assertTrue(view.doNextMediaControl(true));
            assertSame(mode.name(), removed, AppHelper.playingInfo.currentSongInfo);
            assertTrue(view.doNextMediaControl(false));
            assertSame(mode.name(), mode == RepeatMode.RepeatOne ? removed : home.get(0),
                    AppHelper.playingInfo.currentSongInfo);
        }

        view.mShuffleType = ShuffleMode.On;
        boolean inOrder = true;
        // inOrder stays true only if each of the 12 presses landed on (before + 1) % 4, for
        // example 3 to 0; the assertion needs at least one press that did not.
        for (int i = 0; i < 12; i++) {
            int before = queue.indexOf(AppHelper.playingInfo.currentSongInfo);
            assertTrue(view.doNextMediaControl(true));
            inOrder &= queue.indexOf(AppHelper.playingInfo.currentSongInfo) == (before + 1) % queue.size();
        }
        assertFalse(inOrder);
    }

    @Test
    public void videoWithout720PlaysAndSavesTheOther() throws Exception {
        // Preferred quality is 720 for a video without that stream. The player plays the itag 18
        // stream, keeps it as the download URL and leaves mIsHDExisted false.
        AppHelper.setQuality("720");
        homeList();
        YoutubeVideo sd = video("KJSZUqQZNRf"); // no 720 stream at the stand-in
        queue(new Vector<>(Arrays.asList(sd)), sd);
        activity.play(sd, true);
        answerWatchPage();
        waitUntil("the player plays", () -> player().isPlaying());
        String stream = "https://redirector.googlevideo.com/videoplayback?id=KJSZUqQZNRf&itag=18";
        assertEquals(stream, player().mMediaUrl);
        assertEquals(stream, sd.getUrlDownload());
        assertFalse(player().mIsHDExisted);
    }

    /** A request of the page for an image, not for the page itself. */
    private static WebResourceRequest subresource() {
        // A GET of an image URL outside the main frame, with no headers, redirect or gesture.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://i.ytimg.com/missing.jpg");
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /**
     * Two calls with the same id give separate objects with equal ids.
     */
    private static YoutubeVideo video(String id) {
        YoutubeVideo video = new YoutubeVideo();
        video.setDecrypt(false);
        video.setId(id);
        video.setTitle("Video " + id);
        return video;
    }

    /**
     * Replaces the shared queue instead of editing it, so no index from an earlier step carries
     * over. The Vector itself is stored, so the test's list and the player's list are the same
     * object.
     */
    private static void queue(Vector<YoutubeVideo> list, YoutubeVideo current) {
        AppHelper.playingInfo = new PlayingQueue();
        AppHelper.playingInfo.playingSongList = list;
        AppHelper.playingInfo.currentSongInfo = current;
    }
}
