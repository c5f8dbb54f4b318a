package com.bravinor.multimedia;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

import unnamed.DownloadHelper;
import unnamed.FileUtils;
import unnamed.FileUtils2;
import unnamed.OfflineStore;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OfflineStoreTest extends AppTest {

    @Test
    public void downloadsNewestFirstOnceEachUpTo500() throws Exception {
        YoutubeVideo a = saved("aaaaaaaaaaa");
        YoutubeVideo b = saved("bbbbbbbbbbb");
        YoutubeVideo c = saved("ccccccccccc");
        assertEquals("ccc bbb aaa", ids());

        OfflineStore.addSongToOffline(b);
        assertEquals("bbb ccc aaa", ids());

        assertTrue(OfflineStore.deleteSongOffline(c));
        assertFalse(new File(DownloadHelper.getDirDownload(activity, true), c.getId() + ".mp4").exists());
        assertEquals("bbb aaa", ids());
        assertTrue(OfflineStore.deleteSongOffline(b));
        assertEquals("aaa", ids());
        // no file, no change
        assertFalse(OfflineStore.deleteSongOffline(b));
        assertEquals("aaa", ids());

        // 500 entries: a new one goes first and the oldest drops out
        String folder = FileUtils.getFolderApp("download.xml");
        String xml = FileUtils2.readFileAsString(folder, "download.xml");
        int start = xml.indexOf("<Video ");
        int end = xml.indexOf("</Video>") + "</Video>".length();
        StringBuilder many = new StringBuilder(xml.substring(0, start));
        for (int i = 0; i < 500; i++) {
            many.append(xml.substring(start, end).replace("aaaaaaaaaaa", String.format("v%010d", i)));
        }
        FileUtils2.saveFile(many.append(xml.substring(end)).toString().getBytes(), folder, "download.xml");
        OfflineStore.addSongToOffline(c);
        Vector<YoutubeVideo> list = OfflineStore.getListOffline();
        assertEquals(500, list.size());
        assertEquals(c.getId(), list.get(0).getId());
        assertEquals(String.format("v%010d", 498), list.get(499).getId());
    }

    /** A video whose file is in the download folder, recorded as the download task does. */
    private YoutubeVideo saved(String id) throws Exception {
        YoutubeVideo video = new YoutubeVideo();
        video.setDecrypt(false);
        video.setId(id);
        video.setTitle("Video " + id);
        assertTrue(new File(DownloadHelper.getDirDownload(activity, true), id + ".mp4").createNewFile());
        OfflineStore.addSongToOffline(video);
        return video;
    }

    private static String ids() {
        StringBuilder ids = new StringBuilder();
        for (YoutubeVideo video : OfflineStore.getListOffline()) {
            ids.append(ids.length() > 0 ? " " : "").append(video.getId().substring(0, 3));
        }
        return ids.toString();
    }
}
