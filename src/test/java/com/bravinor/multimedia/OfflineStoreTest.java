/*
 * Records three videos in the offline store, each with an empty file in the download folder, then
 * deletes them one at a time. deleteSongOffline returns true and drops both file and entry while
 * the file exists. It returns false and keeps the entry once the file is already gone. ids() shows
 * the store's order, newest first, by the first three characters of each id.
 */
package com.bravinor.multimedia;

import java.io.File;

import org.junit.Test;

import unnamed.DownloadHelper;
import unnamed.OfflineStore;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OfflineStoreTest extends AppTest {

    @Test
    public void deleteTakesTheFileAndItsEntryOnlyWhenTheFileIsThere() throws Exception {
        YoutubeVideo a = saved("aaaaaaaaaaa");
        YoutubeVideo b = saved("bbbbbbbbbbb");
        YoutubeVideo c = saved("ccccccccccc");
        // Newest first: c was added last, so it lists first.
        assertEquals("ccc bbb aaa", ids());

        assertTrue(OfflineStore.deleteSongOffline(c));
        assertFalse(file(c).exists());
        assertEquals("bbb aaa", ids());
        assertTrue(OfflineStore.deleteSongOffline(a));
        assertEquals("bbb", ids());
        // its file gone already: no change
        assertTrue(file(b).delete());
        assertFalse(OfflineStore.deleteSongOffline(b));
        assertEquals("bbb", ids());
    }

    private File file(YoutubeVideo video) {
        return new File(DownloadHelper.getDirDownload(activity, true), video.getId() + ".mp4");
    }

    /** A video whose file is in the download folder, recorded as the download task does. */
    private YoutubeVideo saved(String id) throws Exception {
        YoutubeVideo video = new YoutubeVideo();
        video.setDecrypt(false);
        video.setId(id);
        video.setTitle("Video " + id);
        // createNewFile returns false when the file already exists, so each id must be new to the
        // folder.
        assertTrue(file(video).createNewFile());
        OfflineStore.addSongToOffline(video);
        return video;
    }

    private static String ids() {
        StringBuilder ids = new StringBuilder();
        for (YoutubeVideo video : OfflineStore.getListOffline()) {
            // A space goes before every id but the first, giving e.g. "ccc bbb aaa".
            ids.append(ids.length() > 0 ? " " : "").append(video.getId().substring(0, 3));
        }
        return ids.toString();
    }
}
