/*
 * Plays a home video at 720 quality and follows it through the player. The test checks the surface
 * callback, the watch page's user agent, the stream address, history, the details header, and the
 * related tab with its paging and previous/next. It then taps a third video while holding back
 * that video's details and related requests, and taps a fourth. The fourth's data must win once
 * the held replies are let go. data() reads a video's expected numbers from a pipe-separated
 * record file by id.
 */
package com.bravinor.multimedia;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.musicvideotube.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppHelper;
import unnamed.HistoryStore;
import unnamed.MiscUtils;
import unnamed.RelatedSongsFragment;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends PlayerTestBase {

    @Test
    public void tapPlaysChosenQualityWithDetailsRelatedAndHistory() throws Exception {
        AppHelper.setQuality("720");
        ListView home = homeList();
        YoutubeVideo video = tap(home, 1);
        // the picture: a surface made after the video is ready gets it, through the one callback
        SurfaceHolder holder = player().getVideoSurface().getHolder();
        Set<SurfaceHolder.Callback> callbacks = ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks();
        // Exactly one callback is registered on the holder; after the related tap below, the count
        // is checked again so no second one is added.
        assertEquals(1, callbacks.size());
        // surfaceCreated is called by hand, as the framework would call it, and must hand the
        // holder to the media player.
        callbacks.iterator().next().surfaceCreated(holder);
        assertSame(holder, ReflectionHelpers.getField(player().getMediaPlayer(), "mSurfaceHolder"));
        // the watch page is read as an older Chrome's
        WebView page = ReflectionHelpers.getField(ReflectionHelpers.getField(player(), "mp4urlDetector"), "_webView");
        // The resolver's WebView must report this exact Chrome version in its user agent.
        assertTrue(page.getSettings().getUserAgentString().contains(" Chrome/54.0.2840.85 "));

        // The expected address is built from the video's id and must appear both in the player's
        // field and as the media player's source.
        String stream = "https://redirector.googlevideo.com/videoplayback?id=" + video.getId() + "&itag=22";
        assertEquals(stream, player().mMediaUrl);
        assertEquals(stream, shadowOf(player().getMediaPlayer()).getSourceUri().toString());
        assertEquals(video.getId(), HistoryStore.getHistory().get(0).getId());

        // Indices follow the record layout: 2 channel, 5 views, 6 likes, 7 dislikes; index 0 is
        // the V marker.
        String[] data = data(video);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // The header is looked up anew on each check, so the wait reads whatever row the details
        // list currently shows.
        waitUntil("the details", () -> header(tabs).findViewById(R.id.layout_details).getVisibility() == View.VISIBLE);
        View header = header(tabs);
        assertEquals(MiscUtils.formatNumber(Long.parseLong(data[6])), text(header, R.id.text_view_num_likes));
        assertEquals(MiscUtils.formatNumber(Long.parseLong(data[7])), text(header, R.id.text_view_num_dislikes));
        assertEquals(MiscUtils.getDisplayViews(Long.parseLong(data[5])), text(header, R.id.text_view_num_plays));

        pager.setCurrentItem(1);
        waitUntil("related videos", () -> listIn(tabs.getItem(1).getView()).getCount() > 1);
        ListView related = listIn(tabs.getItem(1).getView());
        // The first related video comes from the playing video's channel and is not the playing
        // video itself.
        assertTrue(((YoutubeVideo) related.getAdapter().getItem(0)).getAuthorId().equals(data[2]));
        assertNotEquals(video.getTitle(), rowTitle(related, 0));
        // its last page: the list ends there, with no offer to reload over it
        ((RelatedSongsFragment) tabs.getItem(1)).onScrollStateChanged(related, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitUntil("the last page", () -> listIn(tabs.getItem(1).getView()).getCount() == 29);
        ArrayList<View> reload = new ArrayList<>();
        tabs.getItem(1).getView().findViewsWithText(reload, activity.getString(R.string.label_tap_to_reload), View.FIND_VIEWS_WITH_TEXT);
        // No view carries the tap-to-reload label once the list has ended.
        assertTrue(reload.isEmpty());

        // a related video plays; previous and next step through the list it was chosen from
        int last = related.getCount() - (related.getAdapter().getItem(related.getCount() - 1) == null ? 2 : 1);
        YoutubeVideo lastOne = (YoutubeVideo) related.getAdapter().getItem(last);
        YoutubeVideo first = tap(related, 0);
        assertEquals(1, callbacks.size());
        // Previous from the first related video wraps to the last one, and next wraps back.
        click(R.id.button_previous);
        assertSame(lastOne, AppHelper.playingInfo.currentSongInfo);
        click(R.id.button_next);
        assertSame(first, AppHelper.playingInfo.currentSongInfo);

        // another video chosen while the last one's details and related videos are on their way
        // shows its own
        waitUntil("the related videos of the one playing", () -> listIn(tabs.getItem(1).getView()).getCount() > 1);
        YoutubeVideo third = (YoutubeVideo) home.getAdapter().getItem(2);
        // Replies to requests matching these query fragments are held until release(), so the
        // third video's data can arrive after the fourth's.
        Hold details = hold("snippet,contentDetails,statistics&id=" + third.getId());
        Hold relatedToThird = hold("relatedToVideoId=" + third.getId());
        tap(home, 2);
        // Both held requests must have been made once before the fourth tap, so the late replies
        // really overlap the fourth's.
        waitUntil("the third's asked for", () -> details.seen.get() == 1 && relatedToThird.seen.get() == 1);
        String[] fourth = data(tap(home, 3));
        waitUntil("the fourth video's details and related videos", () ->
                text(header(tabs), R.id.text_view_num_likes).equals(MiscUtils.formatNumber(Long.parseLong(fourth[6])))
                && listIn(tabs.getItem(1).getView()).getCount() > 1);
        details.release();
        relatedToThird.release();
        // After the held replies arrive, the related list still belongs to the fourth video's
        // channel.
        assertEquals(fourth[2], ((YoutubeVideo) listIn(tabs.getItem(1).getView()).getAdapter().getItem(0)).getAuthorId());
    }

    /** The stand-in's record of the video: V|id|channel|title|seconds|views|likes|dislikes|... */
    private static String[] data(YoutubeVideo video) throws Exception {
        // findFirst().get() throws when the id has no record; the bar is escaped because split
        // takes a regular expression.
        return Files.lines(Paths.get("stubs/data.txt")).filter(l -> l.startsWith("V|" + video.getId() + "|"))
                .findFirst().get().split("\\|");
    }

    private static View header(FragmentPagerAdapter tabs) {
        // Row 0 of the details tab's list is the header holding likes, dislikes and plays.
        ListView details = listIn(tabs.getItem(0).getView());
        return details.getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
