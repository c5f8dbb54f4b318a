/*
 * Drives search through the activity's menu SearchView and reads the results from the three tab
 * views of the search screen. search() submits a query, showTab() switches tabs through the
 * indicator's strip and waits for an exact row count, and open() taps a row and waits for the list
 * that videosList() finds in PlaylistVideosFragment. Hold objects from hold() count the requests
 * whose URL contains the given text (seen) and keep them back until release(). This lets
 * sentOnce() resubmit while a tab loads and then check how many searches went out.
 */
package com.bravinor.multimedia;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.musicvideotube.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PlaylistVideosFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Search from the options menu: suggestions while typing, the videos tab with its next page, the
 * playlists and channels tabs, and a playlist or channel opening its videos.
 */
public class SearchTest extends AppTest {

    /** Opens search from the options menu and submits the query. */
    private SearchView search(String query) {
        // Opening the menu item expands its action view; idle() lets that finish before the
        // SearchView is read.
        activity.mMenu.performIdentifierAction(R.id.menu_search, 0);
        idle();
        SearchView searchView = (SearchView) activity.mMenu.findItem(R.id.menu_search).getActionView();
        // true submits the query as the search key would; the results arrive later, so callers
        // wait for them.
        searchView.setQuery(query, true);
        return searchView;
    }

    private void clickTab(int tab) {
        // The indicator's first child holds one view per tab, so child tab is the tab at that
        // index: 0 videos, 1 playlists, 2 channels.
        TabPageIndicator indicator = (TabPageIndicator) content().findViewById(R.id.indicator);
        ((ViewGroup) indicator.getChildAt(0)).getChildAt(tab).performClick();
    }

    /** Clicks the tab of the search screen and waits until its list has the rows. */
    private ListView showTab(int tab, final View tabView, final int rows) throws Exception {
        clickTab(tab);
        // Waits for the exact count because the list may be missing (null) or still short while it
        // loads.
        waitUntil("tab " + tab + " shows " + rows + " rows",
                () -> listIn(tabView) != null && listIn(tabView).getCount() == rows);
        return listIn(tabView);
    }

    /** Taps the row and waits until the opened playlist lists its videos. */
    private ListView open(ListView list, int position, final int videos) throws Exception {
        // The click passes no row view, only the position and the adapter's item id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        waitUntil("the playlist shows " + videos + " videos",
                () -> videosList() != null && videosList().getCount() == videos);
        return videosList();
    }

    /** PlaylistVideosFragment's own list, beside the unused one of its container layout. */
    private ListView videosList() {
        // Gives null while another fragment holds content_frame, so the waits keep polling until
        // the playlist screen is in.
        if (!(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PlaylistVideosFragment)) {
            return null;
        }
        ViewGroup root = (ViewGroup) content().getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            // Skips list_video_view by its id and takes the first other ListView child; null if
            // the root has none.
            if (root.getChildAt(i) instanceof ListView && root.getChildAt(i).getId() != R.id.list_video_view) {
                return listIn(root.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void queryFillsTabsSuggestsAndPages() throws Exception {
        final SearchView searchView = search("e");
        // 21 rows are the 20 videos of the first page plus the progress row.
        waitUntil("the videos tab shows the first page and its progress row",
                () -> listIn(activity.mSearchVideosTabView) != null && listIn(activity.mSearchVideosTabView).getCount() == 21);
        ListView videos = listIn(activity.mSearchVideosTabView);
        assertEquals("e", activity.getTitle().toString());
        assertEquals("Kilowatt Kids - Neon Heart (Official Video)", rowTitle(videos, 0));
        // All 21 rows are visible and position 20 is the progress row, so going idle now counts as
        // stopping on the last row.
        assertEquals(20, videos.getLastVisiblePosition());
        // the list stops scrolling on its last row
        activity.mSearchVideosTabView.onScrollStateChanged(videos, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 30 rows are the first 20 videos plus 10 from the second page; row 29 is a video, so the
        // progress row is gone.
        waitUntil("the second page is added", () -> listIn(activity.mSearchVideosTabView).getCount() == 30);
        assertEquals("DJ Patchwork - Block Party Cypher (Freestyle)", rowTitle(videos, 20));
        assertEquals("Otis Reyes Quartet - Love for Sale (Cover)", rowTitle(videos, 29));

        ListView playlists = showTab(1, activity.mSearchYoutubePlaylistsTabView, 4);
        assertEquals("Summer Hits Mix", rowTitle(playlists, 0));
        // one page held them all: stopping on its last row asks for no other
        activity.mSearchYoutubePlaylistsTabView.onScrollStateChanged(playlists, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Without a further page the busy view is not attached, so its parent is null.
        assertNull(((View) ReflectionHelpers.getField(activity.mSearchYoutubePlaylistsTabView, "_busyView")).getParent());
        assertEquals("Neon Pulse", rowTitle(showTab(2, activity.mSearchChannelTabView, 4), 0));

        // false only changes the text, which asks for suggestions without a new search.
        searchView.setQuery("marla", false);
        // (the earlier texts' replies had none)
        waitUntil("the two suggestions show",
                () -> searchView.getSuggestionsAdapter() != null && searchView.getSuggestionsAdapter().getCount() == 2);
        Cursor first = (Cursor) searchView.getSuggestionsAdapter().getItem(0);
        // Column 1 of the suggestion cursor holds the suggested text.
        assertEquals("marla keene - summer lights (official video)", first.getString(1));
    }

    @Test
    public void queryOfTwoWordsFindsItsVideo() throws Exception {
        search("summer lights");
        waitUntil("the video of both words shows",
                () -> listIn(activity.mSearchVideosTabView) != null && listIn(activity.mSearchVideosTabView).getCount() == 1);
        assertEquals("Marla Keene - Summer Lights (Official Video)", rowTitle(listIn(activity.mSearchVideosTabView), 0));
    }

    /**
     * The query sent again while a tab's ids, and then their details, are on their way is dropped:
     * one search at a time.
     */
    @Test
    public void aSearchSentAgainWhileItLoadsIsDropped() throws Exception {
        // Holds the ids search and the video details request that follows it; the details request
        // differs for each tab.
        Hold ids = hold(IDS), details = hold("/videos?part=contentDetails");
        final SearchView searchView = search("e");
        // Resubmits the same query; each tab's loading must drop it.
        Runnable again = () -> searchView.setQuery("e", true);
        sentOnce(ids, details, again, () -> listIn(activity.mSearchVideosTabView), 21);
        // New holds for the next tab, since the earlier ones were released.
        ids = hold(IDS);
        details = hold("/playlists?");
        // Switching tab starts that tab's search, which the new holds stop first at the ids and
        // then at the details.
        clickTab(1);
        sentOnce(ids, details, again, () -> listIn(activity.mSearchYoutubePlaylistsTabView), 4);
        ids = hold(IDS);
        details = hold("/channels?");
        clickTab(2);
        sentOnce(ids, details, again, () -> listIn(activity.mSearchChannelTabView), 4);
    }

    private static final String IDS = "youtube/v3/search?";

    /**
     * Resends the query twice: while the ids request is held, and again while the details request
     * is held. Each release lets the first search go on. ids.seen stays 1 only if neither resend
     * started a search.
     */
    private void sentOnce(Hold ids, Hold details, Runnable again, Callable<ListView> list, int rows) throws Exception {
        waitUntil("the ids asked for", () -> ids.seen.get() == 1);
        again.run();
        ids.release();
        waitUntil("the details asked for", () -> details.seen.get() == 1);
        // Runs the main-thread work queued after the ids reply, so the second resend comes while
        // the details are on their way.
        idle();
        again.run();
        details.release();
        waitUntil(rows + " rows", () -> list.call() != null && list.call().getCount() == rows);
        assertEquals("searches sent", 1, ids.seen.get());
    }

    @Test
    public void playlistAndChannelOpenTheirVideos() throws Exception {
        search("e");
        // Row 0 of the playlists tab holds 6 videos, and opening it sets the title to the
        // playlist's name.
        ListView playlist = open(showTab(1, activity.mSearchYoutubePlaylistsTabView, 4), 0, 6);
        assertEquals("Summer Hits Mix", activity.getTitle().toString());
        assertEquals("Marla Keene - Summer Lights (Official Video)", rowTitle(playlist, 0));
        assertEquals("Cole Brannigan - Tailgate Summer (Official Video)", rowTitle(playlist, 5));
        // back on it from another screen: its videos once, not twice
        Fragment videos = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A new search covers the playlist screen, and back returns to it.
        search("e");
        idle();
        activity.onBackPressed();
        // Waits for loading to end, so that a second load added to the first would show 12 rows
        // instead of 6.
        waitUntil("the playlist loaded again", () -> videosList() != null
                && !(Boolean) ReflectionHelpers.getField(videos, "_isLoading") && videosList().getCount() > 0);
        assertEquals(6, videosList().getCount());

        // Back again to the search screen, where the channels tab is opened next.
        activity.onBackPressed();
        idle();
        // Row 0 of the channels tab opens that channel's 5 videos.
        ListView channel = open(showTab(2, activity.mSearchChannelTabView, 4), 0, 5);
        assertEquals("Neon Pulse", activity.getTitle().toString());
        // the channel's uploads, newest first
        assertEquals("Kilowatt Kids - Summer Circuit (Official Video)", rowTitle(channel, 0));
        assertEquals("Pixel Tide - Night Bloom (Lyric Video)", rowTitle(channel, 4));
    }
}
