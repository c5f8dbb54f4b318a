package com.bravinor.multimedia;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.musicvideotube.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import unnamed.AppHelper;
import unnamed.HistoryStore;
import unnamed.MiscUtils;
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

        String stream = "https://redirector.googlevideo.com/videoplayback?id=" + video.getId() + "&itag=22";
        assertEquals(stream, player().mMediaUrl);
        assertEquals(stream, shadowOf(player().getMediaPlayer()).getSourceUri().toString());
        assertEquals(video.getId(), HistoryStore.getHistory().get(0).getId());

        // V|id|channel|title|seconds|views|likes|dislikes|...
        String[] data = Files.lines(Paths.get("stubs/data.txt")).filter(l -> l.startsWith("V|" + video.getId() + "|"))
                .findFirst().get().split("\\|");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        waitUntil("the details", () -> header(tabs).findViewById(R.id.layout_details).getVisibility() == View.VISIBLE);
        View header = header(tabs);
        assertEquals(MiscUtils.formatNumber(Long.parseLong(data[6])), text(header, R.id.text_view_num_likes));
        assertEquals(MiscUtils.formatNumber(Long.parseLong(data[7])), text(header, R.id.text_view_num_dislikes));
        assertEquals(MiscUtils.getDisplayViews(Long.parseLong(data[5])), text(header, R.id.text_view_num_plays));

        pager.setCurrentItem(1);
        waitUntil("related videos", () -> listIn(tabs.getItem(1).getView()).getCount() > 1);
        ListView related = listIn(tabs.getItem(1).getView());
        assertTrue(((YoutubeVideo) related.getAdapter().getItem(0)).getAuthorId().equals(data[2]));
        assertNotEquals(video.getTitle(), rowTitle(related, 0));

        // a related video plays; previous and next step through the list it was chosen from
        int last = related.getCount() - (related.getAdapter().getItem(related.getCount() - 1) == null ? 2 : 1);
        YoutubeVideo lastOne = (YoutubeVideo) related.getAdapter().getItem(last);
        YoutubeVideo first = tap(related, 0);
        click(R.id.button_previous);
        assertSame(lastOne, AppHelper.playingInfo.currentSongInfo);
        click(R.id.button_next);
        assertSame(first, AppHelper.playingInfo.currentSongInfo);
    }

    private static View header(FragmentPagerAdapter tabs) {
        ListView details = listIn(tabs.getItem(0).getView());
        return details.getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
