/*
 * Follows a video from the player's download button into the offline screen, and a saved video
 * into the player's related tab. The first test saves a stream, checks the file and the offline
 * store, plays it from the file, asks to add it to a playlist and deletes it. The second test
 * places an empty file and a store entry by hand, then plays the saved video first. savedList
 * finds the list that OfflineFragment adds under the content frame.
 */
package com.bravinor.multimedia;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.musicvideotube.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppConstants;
import unnamed.DownloadHelper;
import unnamed.OfflineStore;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends PlayerTestBase {

    @Test
    public void downloadButtonSavesTheStreamForTheOfflineScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 free blocks of 4096 bytes give about 400 MB, enough room for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
        // tap and homeList come from PlayerTestBase; the first home video is playing before the
        // download.
        YoutubeVideo video = tap(homeList(), 0);

        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        // listIn lays the list out, so that getChildAt(0) has a row to click.
        listIn(tabs.getItem(0).getView()).getChildAt(0).findViewById(R.id.image_download_action).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File file = new File(AppConstants.FOLDER_DOWNLOAD, video.getId() + ".mp4");
        // The store gains the entry once the download has finished.
        waitUntil("the download", () -> OfflineStore.getListOffline().size() == 1);
        // The saved file holds exactly the body served for this id.
        assertEquals("stand-in 720p stream of " + video.getId() + "\n", new String(Files.readAllBytes(file.toPath())));
        assertEquals(video.getId(), OfflineStore.getListOffline().get(0).getId());

        navigate(activity.getString(R.string.title_offline_videos));
        ListView saved = savedList();
        assertEquals(1, saved.getCount());
        assertEquals(video.getTitle(), rowTitle(saved, 0));
        // Clicking the saved row plays the video in the activity's player.
        saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
        waitUntil("the saved video plays", () -> player().isPlaying());
        // Played from the local file path, not from a stream address.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player().getMediaPlayer()).getDataSource());
        // a saved video is added to an offline playlist
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.image_view_action).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_add_to_playlist, 0);
        // The playlist picker is started for a result with PlaylistTypeParam set to the Offline
        // ordinal; -1 would mean the extra was missing.
        assertEquals(AppConstants.PlaylistType.Offline.ordinal(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("PlaylistTypeParam", -1));

        saved.getAdapter().getView(0, null, saved).findViewById(R.id.image_view_action).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_item_delete_offline, 0);
        // Deleting needs this confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertTrue(OfflineStore.getListOffline().isEmpty());
        // Looked up again, so the emptied list now has no rows.
        assertEquals(0, savedList().getCount());
    }

    @Test
    public void savedVideoPlayedFirstShowsItsRelatedVideos() throws Exception {
        YoutubeVideo video = (YoutubeVideo) homeList().getAdapter().getItem(0);
        // An empty .mp4 in the download folder is enough for the offline screen to play from.
        assertTrue(new File(DownloadHelper.getDirDownload(activity, true), video.getId() + ".mp4").createNewFile());
        // The store entry makes the video show in the offline list.
        OfflineStore.addSongToOffline(video);
        navigate(activity.getString(R.string.title_offline_videos));
        ListView saved = savedList();
        saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
        waitUntil("the saved video plays", () -> player().isPlaying());

        FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // More than one row means the related tab has filled.
        waitUntil("its related videos", () -> listIn(tabs.getItem(1).getView()).getCount() > 1);
    }

    /** OfflineFragment adds its list after container_view's own (empty) list_video_view. */
    private ListView savedList() {
        // The parent of list_video_view holds the offline list as its last child.
        ViewGroup container = (ViewGroup) content().findViewById(R.id.list_video_view).getParent();
        return listIn(container.getChildAt(container.getChildCount() - 1));
    }
}
