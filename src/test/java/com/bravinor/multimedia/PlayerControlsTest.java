/*
 * Taps the first home video and drives the player's buttons. Pause toggles playback, and previous
 * and next move through AppHelper's shared playing queue by the repeat and shuffle modes stored in
 * PlayerSettings. Repeat taps go RepeatAll, RepeatOne, Off, and a repeat tap with shuffle on sets
 * RepeatAll and turns shuffle off. The fullscreen button requests an orientation that the test
 * applies itself through a configuration change. index() reads the current position from the
 * shared playing info.
 */
package com.bravinor.multimedia;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.musicvideotube.R;

import java.time.Duration;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConstants.RepeatMode;
import unnamed.AppConstants.ShuffleMode;
import unnamed.AppHelper;
import unnamed.MiscUtils;
import unnamed.PlayerSettings;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerControlsTest extends PlayerTestBase {

    @Test
    public void buttonsStepTheQueueByTheModesKeptInSettings() throws Exception {
        tap(homeList(), 0);
        Vector<YoutubeVideo> queue = AppHelper.playingInfo.playingSongList;
        // The last valid queue index, which previous from index 0 reaches under repeat all.
        int last = queue.size() - 1;

        click(R.id.button_pause);
        assertFalse(player().isPlaying());
        click(R.id.button_pause);
        assertTrue(player().isPlaying());

        // repeat all, the default: both ways round
        click(R.id.button_previous);
        // Previous from 0 wraps to the end, and next from the end wraps to 0.
        assertEquals(last, index());
        click(R.id.button_next);
        assertEquals(0, index());
        click(R.id.button_next);
        assertEquals(1, index());

        // repeat one: next moves on, the end of the video plays it again
        click(R.id.button_repeat);
        assertEquals(RepeatMode.RepeatOne, PlayerSettings.getRepeatType());
        click(R.id.button_next);
        assertEquals(2, index());
        // Moving the looper clock 201 seconds lets the playing video's end fire; with repeat one,
        // the same index plays again.
        playToTheEnd();
        assertEquals(2, index());
        assertTrue(player().isPlaying());

        // repeat off: next moves on, the end of the video stops
        click(R.id.button_repeat);
        assertEquals(RepeatMode.Off, PlayerSettings.getRepeatType());
        playToTheEnd();
        // With repeat off, the end keeps the same index and stops playback.
        assertEquals(2, index());
        assertFalse(player().isPlaying());
        click(R.id.button_next);
        assertEquals(3, index());
        click(R.id.button_previous);
        assertEquals(2, index());

        // shuffle: not the queue's order, and repeat comes back off shuffle
        click(R.id.button_shuffle);
        assertEquals(ShuffleMode.On, PlayerSettings.getShuffleType());
        boolean inOrder = true;
        // Eight next taps: inOrder stays true only if every tap went to the following index modulo
        // the queue size, e.g. 2 to 3 or last to 0.
        for (int i = 0; i < 8; i++) {
            int before = index();
            click(R.id.button_next);
            inOrder &= index() == (before + 1) % queue.size();
        }
        assertFalse(inOrder);
        click(R.id.button_repeat);
        assertEquals(RepeatMode.RepeatAll, PlayerSettings.getRepeatType());
        assertEquals(ShuffleMode.Off, PlayerSettings.getShuffleType());
    }

    @Test
    public void fullscreenButtonTurnsThePlayerToFillTheScreenAndBack() throws Exception {
        tap(homeList(), 0);
        // Private activity fields read by reflection: the panel and the player container whose
        // heights are compared.
        View panel = ReflectionHelpers.getField(activity, "mPlayerPanel");
        View video = ReflectionHelpers.getField(activity, "mPlayerContainer");

        click(R.id.button_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The requested orientation takes effect only through turn(), which applies the qualifier
        // and a configuration change.
        turn("+land");
        assertTrue(player().isFullScreen());
        // In fullscreen the video container fills the panel's height and the action bar is hidden.
        assertEquals(panel.getHeight(), video.getHeight());
        assertFalse(activity.getActionBar().isShowing());

        click(R.id.button_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        turn("+port");
        assertFalse(player().isFullScreen());
        // Back in portrait, the container returns to the fixed portrait player height.
        assertEquals(MiscUtils.getPlayerHeightPortrait(), video.getHeight());
        assertTrue(activity.getActionBar().isShowing());
    }

    /** The screen turned to the orientation that the activity asked for. */
    private void turn(String orientation) {
        // A leading + adds the qualifier to the current ones instead of replacing them all.
        RuntimeEnvironment.setQualifiers(orientation);
        // Delivers the new configuration to the activity through the base class's controller.
        controller.configurationChange();
        idle();
    }

    private static int index() {
        // indexOf compares by equals and gives -1 when the current video is not in the queue.
        return AppHelper.playingInfo.playingSongList.indexOf(AppHelper.playingInfo.currentSongInfo);
    }

    private static void playToTheEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
    }
}
