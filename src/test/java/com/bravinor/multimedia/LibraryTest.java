/*
 * Drives the favorites, history and My Playlists screens, using the first three videos of the home
 * top list as data. Helpers build row views straight from adapters and call the click and menu
 * listeners directly. They idle the looper after each action so the screens' handlers run before
 * the assertions. The cached top videos are filled by the first top() call, which waits for the
 * home list. Tests that write to the stores call top() before navigating away.
 */
package com.bravinor.multimedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bravinor.multimedia.controller.PlaylistSelectionActivity;
import com.musicvideotube.R;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebSettings;

import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.FavoriteStore;
import unnamed.HistoryStore;
import unnamed.Playlist;
import unnamed.PlaylistManager;
import unnamed.SongListWithProgressAdapter;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The row menu, favorites, history and local playlists, with the top list's videos. */
public class LibraryTest extends AppTest {

    /**
     * Empty until the first top() call copies the home list's first three videos into it; JUnit
     * makes a new instance per test, so each test fills it once.
     */
    private final Vector<YoutubeVideo> top = new Vector<YoutubeVideo>();

    /** Robolectric's WebView has no "Chrome" in its user agent, which the player's resolver reads. */
    @Before
    public void chromeUserAgent() {
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15; Pixel 8) AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Chrome/124.0.6367.82 Mobile Safari/537.36");
    }

    /** A video of the top list, once it shows. */
    private YoutubeVideo top(int i) throws Exception {
        // Only the first call waits and copies, and later calls read the cache, so 0 to 2 are the
        // only valid indices.
        if (top.isEmpty()) {
            // More than two rows are required because three items are copied below.
            waitUntil("the top list shows", () -> shown(content()) != null && shown(content()).getCount() > 2);
            for (int j = 0; j < 3; j++) {
                top.add((YoutubeVideo) shown(content()).getAdapter().getItem(j));
            }
        }
        return top.get(i);
    }

    /** The last list with an adapter under the view (the screens keep their layout's empty list beneath). */
    private static ListView shown(View view) {
        // A ListView counts only once it has an adapter; without one, the search goes on into its
        // children like any other group.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            return listIn(view);
        }
        ListView found = null;
        // Every child is searched and a later hit overwrites an earlier one, so the last list in
        // child order wins over the layout's empty one beneath.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = shown(((ViewGroup) view).getChildAt(i));
            found = list != null ? list : found;
        }
        return found;
    }

    /** Picks the entry in the menu of the row's action button. */
    private static void rowMenu(ListView list, int position, int entry) {
        // The row view is built fresh from the adapter, so rows not laid out can be used too; its
        // action button opens the popup read next.
        list.getAdapter().getView(position, null, list).findViewById(R.id.image_view_action).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue("menu entry shown", popup.getMenu().findItem(entry) != null);
        // The entry's listener is called directly, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        idle();
    }

    private static void clickRow(ListView list, int position) {
        // Fires the list's item click listener with a freshly built row and the adapter's id for
        // that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    private static void confirm() {
        // Acts on the most recent dialog, so it must follow the action that opened it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String songsText(ListView playlists, int position) {
        View row = playlists.getAdapter().getView(position, null, playlists);
        return ((TextView) row.findViewById(R.id.text_view_num_songs)).getText().toString();
    }

    private static String playing() {
        return AppHelper.playingInfo.currentSongInfo.getId();
    }

    @Test
    public void rowMenuAddsToFavoritesAndToAPlaylist() throws Exception {
        // Saved before the screen opens, so Mix appears at row 1, after the New playlist row at
        // row 0.
        Playlist mix = new Playlist();
        mix.id = "1";
        mix.name = "Mix";
        mix.type = AppConstants.PlaylistType.Online;
        PlaylistManager.savePlaylistInfo(mix);
        top(0);
        // Playing the first top video opens the player, whose related tab supplies the rows used
        // below.
        clickRow(shown(content()), 0);
        // the playlists screen under the player, whose related tab gives the rows
        navigate("My Playlists");
        ListView playlists = shown(content());
        // Row 1 is Mix, which starts empty.
        assertEquals("0 song", songsText(playlists, 1));
        // Tapping the mini player's title brings up the player, whose pager holds the related tab.
        activity.findViewById(R.id.layout_mini_player).findViewById(R.id.text_view_title).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // The adapter type check keeps the wait from picking another list under the pager before
        // the related videos load.
        waitUntil("related videos show", () -> shown(pager) != null
                && shown(pager).getAdapter() instanceof SongListWithProgressAdapter && shown(pager).getCount() > 1);
        ListView related = shown(pager);
        YoutubeVideo video = (YoutubeVideo) related.getAdapter().getItem(0);

        rowMenu(related, 0, R.id.menu_item_add_to_favorite);
        assertEquals("\"" + video.getTitle() + "\" was added to your favorites.", ShadowToast.getTextOfLatestToast());
        // A second add of the same video is refused, so the store keeps a single entry.
        rowMenu(related, 0, R.id.menu_item_add_to_favorite);
        assertEquals("\"" + video.getTitle() + "\" is already in your favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, FavoriteStore.getFavorite().size());
        assertEquals(video.getId(), FavoriteStore.getFavorite().get(0).getId());

        rowMenu(related, 0, R.id.menu_item_add_to_playlist);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for a result with request code 1, and the same intent is passed
        // back in receiveResult below.
        assertEquals(1, started.requestCode);
        // The picker activity is built from the captured intent, as the system would start it.
        Activity selection = Robolectric.buildActivity(PlaylistSelectionActivity.class, started.intent).setup().get();
        ListView choices = shown(selection.findViewById(R.id.content_frame));
        assertEquals("Mix", rowTitle(choices, 1));
        clickRow(choices, 1);
        assertEquals("Added to playlist", ShadowToast.getTextOfLatestToast());
        // Choosing a playlist finishes the picker at once, so its result code and intent are
        // already set.
        assertTrue(selection.isFinishing());
        // The picker's result is handed back to MainActivity by hand; after that, Mix's row reads
        // 1 song.
        shadowOf(activity).receiveResult(started.intent, shadowOf(selection).getResultCode(),
                shadowOf(selection).getResultIntent());
        idle();
        assertEquals(video.getId(), PlaylistManager.getSongsInPlaylist("1").get(0).getId());
        assertEquals("1 song", songsText(playlists, 1));
    }

    @Test
    public void favoritesListPlayRemoveOneClearAll() throws Exception {
        // Saved in reverse, top(2) first and top(0) last, so the list reads top(0), top(1), top(2)
        // from the top.
        for (int i = 2; i >= 0; i--) {
            FavoriteStore.saveSongToFavorite(top(i));
        }
        navigate("Favorites");
        ListView list = shown(content());
        // Four rows: the three favorites plus a last row that, clicked, asks to clear them all.
        assertEquals(4, list.getCount());
        assertEquals(top(0).getTitle(), rowTitle(list, 0));
        assertEquals(top(2).getTitle(), rowTitle(list, 2));

        clickRow(list, 1);
        // Playing from favorites queues all three favorites and flags the playing list for
        // refresh.
        assertEquals(top(1).getId(), playing());
        assertEquals(3, AppHelper.playingInfo.playingSongList.size());
        assertTrue(AppHelper.mRefreshPlayingSongList);
        activity.onBackPressed();

        // Deleting row 0 removes top(0), so both the list and the store shrink by one.
        rowMenu(list, 0, R.id.menu_item_delete_favorite);
        assertEquals(3, list.getCount());
        assertEquals(top(1).getTitle(), rowTitle(list, 0));
        assertEquals(2, FavoriteStore.getFavorite().size());

        // Row 2 is now the last row, the clear-all entry, which opens the confirmation dialog.
        clickRow(list, 2);
        confirm();
        assertEquals(0, FavoriteStore.getFavorite().size());
        // With no favorites left, no list with an adapter remains under the content.
        assertNull(shown(content()));
    }

    @Test
    public void historyListPlayRemoveOneClearAll() throws Exception {
        for (int i = 2; i >= 0; i--) {
            HistoryStore.saveSongToHistory(top(i));
        }
        navigate("History");
        ListView list = shown(content());
        assertEquals(4, list.getCount());
        assertEquals(top(0).getTitle(), rowTitle(list, 0));

        // Row 2 is top(2), and playing it also records it in history.
        clickRow(list, 2);
        assertEquals(top(2).getId(), playing());
        assertEquals(3, AppHelper.playingInfo.playingSongList.size());
        assertTrue(AppHelper.mRefreshPlayingSongList);
        activity.onBackPressed();

        // the played video went first in history, which the list shows once it reloads
        rowMenu(list, 0, R.id.menu_item_delete_history);
        // The shown rows were still top(0), top(1), top(2), so row 0 deleted top(0). The reloaded
        // list puts top(2) first as last played, then top(1), then the clear-all row.
        assertEquals(3, list.getCount());
        assertEquals(top(2).getTitle(), rowTitle(list, 0));
        assertEquals(top(1).getTitle(), rowTitle(list, 1));

        // Row 2 is the clear-all row again.
        clickRow(list, 2);
        confirm();
        assertEquals(0, HistoryStore.getHistory().size());
        assertNull(shown(content()));
    }

    @Test
    public void playlistCreatedOpenedPlayedAndASongRemoved() throws Exception {
        top(0);
        navigate("My Playlists");
        ListView list = shown(content());
        // With no playlists saved, only the New playlist row shows.
        assertEquals(1, list.getCount());
        assertEquals("New playlist", rowTitle(list, 0));
        clickRow(list, 0);
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(editor).getView()).setText(" Road trip ");
        // Confirming saves the name that was typed with spaces around it, and row 1 shows it
        // trimmed.
        confirm();
        assertEquals(2, list.getCount());
        assertEquals("Road trip", rowTitle(list, 1));

        // The new playlist is the only one saved, so it comes first.
        String id = PlaylistManager.getAllPlaylists().get(0).id;
        PlaylistManager.addSongToPlaylist(top(0), id);
        PlaylistManager.addSongToPlaylist(top(1), id);
        // Navigating again rebuilds the screen so the song count added directly in the store
        // shows; the list must be looked up anew.
        navigate("My Playlists");
        list = shown(content());
        assertEquals("2 songs", songsText(list, 1));
        clickRow(list, 1);
        assertEquals("Road trip", activity.getTitle().toString());
        ListView songs = shown(content());
        assertEquals(2, songs.getCount());

        // Row 1 is top(1), and the queue holds the playlist's two songs.
        clickRow(songs, 1);
        assertEquals(top(1).getId(), playing());
        assertEquals(2, AppHelper.playingInfo.playingSongList.size());
        activity.onBackPressed();

        // Deleting row 0 takes top(0) out of both the playlist and the shown list.
        rowMenu(songs, 0, R.id.menu_item_delete_playlist);
        assertEquals(1, songs.getCount());
        assertEquals(top(1).getTitle(), rowTitle(songs, 0));
        assertEquals(1, PlaylistManager.getSongsInPlaylist(id).size());

        // the last playlist gone, the list read again shows none
        navigate("My Playlists");
        list = shown(content());
        // The playlist is removed straight from the store, and refreshPlaylist reloads the same
        // list, leaving only the New playlist row.
        PlaylistManager.removePlaylist(id);
        activity.refreshPlaylist();
        assertEquals(1, list.getCount());
    }
}
