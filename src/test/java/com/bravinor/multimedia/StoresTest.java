/*
 * Checks the app's file-backed stores through their static save and read calls, writing or
 * corrupting the stored XML files directly to set up each case. Favorites, history and downloads
 * share one ordering check, driven by method references so that one helper covers all three with
 * their own file, cap and offline flag. Playlists and settings each get a test for keyed update,
 * per-key removal and recovery from a truncated file, which the stores are expected to delete
 * before starting over.
 */
package com.bravinor.multimedia;

import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;

import unnamed.AppConstants;
import unnamed.FavoriteStore;
import unnamed.FileUtils;
import unnamed.HistoryStore;
import unnamed.NamedValue;
import unnamed.OfflineStore;
import unnamed.Playlist;
import unnamed.PlaylistManager;
import unnamed.SettingsManager;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the stores behind favorites, history, downloads, local playlists and settings. */
public class StoresTest extends AppTest {

    /**
     * Builds a bare video the stores can save; only the id varies, so ids alone tell the saved
     * videos apart in the assertions.
     */
    private static YoutubeVideo video(String id) {
        YoutubeVideo video = new YoutubeVideo();
        video.setId(id);
        video.setDecrypt(false);
        video.setTitle("Title " + id);
        return video;
    }

    private static void write(String file, String text) {
        FileUtils.saveFile(text.getBytes(), FileUtils.getFolderApp(file), file);
    }

    /** A stored list of videos v0 .. v(count - 1), newest first. */
    private static void writeVideos(String file, int count) {
        // Builds the XML by hand so that a list already at its cap exists before the next save,
        // without one save call per video; each entry carries the VideoId attribute and the Id and
        // IsDecrypt elements in the layout the test expects the stores to read.
        StringBuilder xml = new StringBuilder("<Root>");
        for (int i = 0; i < count; i++) {
            xml.append("<Video VideoId=\"v").append(i).append("\"><Id value=\"v").append(i)
                    .append("\"/><IsDecrypt value=\"false\"/></Video>");
        }
        write(file, xml.append("</Root>").toString());
    }

    /**
     * Gives the list size followed by the ids at the given positions, so one string assertion
     * checks both; a negative position counts from the end, e.g. -1 on a list of 200 picks index
     * 199.
     */
    private static String ids(Vector<YoutubeVideo> videos, int... positions) {
        StringBuilder text = new StringBuilder().append(videos.size());
        for (int position : positions) {
            text.append(' ').append(videos.get(position < 0 ? videos.size() + position : position).getId());
        }
        return text.toString();
    }

    /** New first, a saved video again moves to the front without a copy, and the list keeps its cap. */
    private static void checkOrderAndCap(String file, int cap, boolean offline,
                                         Consumer<YoutubeVideo> save, Supplier<Vector<YoutubeVideo>> list) {
        save.accept(video("a"));
        save.accept(video("b"));
        save.accept(video("c"));
        // Each save goes to the front, so three saves read back newest first.
        assertEquals(file, "3 c b a", ids(list.get(), 0, 1, 2));
        // Saving b again moves it to the front instead of adding a copy, so the size stays 3.
        save.accept(video("b"));
        assertEquals(file, "3 b c a", ids(list.get(), 0, 1, 2));
        // Only the downloads store is expected to flag saved videos as offline; the video helper
        // never sets that flag itself.
        assertEquals(file, offline, list.get().get(0).isOffline());

        // Replaces the file with a list already at the cap, so the next save must push the oldest
        // entry out.
        writeVideos(file, cap);
        save.accept(video("new"));
        // The new video comes first and v0 second, and v(cap-1) is dropped, so the last is
        // v(cap-2); for favorites this reads 200 new v0 v198.
        assertEquals(file, cap + " new v0 v" + (cap - 2), ids(list.get(), 0, 1, -1));
        // v5 is already stored, so it moves to the front and nothing is dropped: the size and the
        // last entry stay the same.
        save.accept(video("v5"));
        assertEquals(file, cap + " v5 new v" + (cap - 2), ids(list.get(), 0, 1, -1));
    }

    @Test
    public void favoritesHistoryAndDownloadsKeepNewestFirstUnderTheirCaps() {
        // Each store has its own file, so running the three checks in sequence does not carry one
        // store's entries into another's.
        checkOrderAndCap("favorite.xml", 200, false, FavoriteStore::saveSongToFavorite, FavoriteStore::getFavorite);
        checkOrderAndCap("history.xml", 200, false, HistoryStore::saveSongToHistory, HistoryStore::getHistory);
        checkOrderAndCap("download.xml", 500, true, OfflineStore::addSongToOffline, OfflineStore::getListOffline);
    }

    /**
     * Saves the playlist's info under its id as soon as it is built; saving again with an id
     * already in use is how the test renames a playlist.
     */
    private static Playlist playlist(String id, String name, AppConstants.PlaylistType type) {
        Playlist playlist = new Playlist();
        playlist.id = id;
        playlist.name = name;
        playlist.type = type;
        PlaylistManager.savePlaylistInfo(playlist);
        return playlist;
    }

    @Test
    public void playlistsRenamedAndSongsAddedAndRemovedPerPlaylist() throws Exception {
        playlist("1", "Rock", AppConstants.PlaylistType.Online);
        playlist("2", "Calm", AppConstants.PlaylistType.Offline);
        PlaylistManager.addSongToPlaylist(video("a"), "1");
        PlaylistManager.addSongToPlaylist(video("b"), "1");
        // Adding a song the playlist already holds still reports success and leaves one copy, as
        // the two-song assertion below shows.
        assertTrue(PlaylistManager.addSongToPlaylist(video("a"), "1"));
        PlaylistManager.addSongToPlaylist(video("a"), "2");
        // Playlist songs read back in the order they were added, unlike favorites and history, and
        // playlist 2's copy of a does not show up in playlist 1.
        assertEquals("2 a b", ids(PlaylistManager.getSongsInPlaylist("1"), 0, 1));

        // a rename keeps the songs
        playlist("1", "Rock hits", AppConstants.PlaylistType.Online);
        Vector<Playlist> all = PlaylistManager.getAllPlaylists();
        assertEquals(2, all.size());
        assertEquals("Rock hits", all.get(0).name);
        // The rename kept both songs, so the count and the first song id are still those from
        // before it.
        assertEquals("2 songs", all.get(0).getDisplayCount());
        assertEquals("a", all.get(0).firstSongId);
        assertEquals("Calm", PlaylistManager.getAllPlaylists(AppConstants.PlaylistType.Offline).get(0).name);
        // The typed overload returns only playlists of that type: one online and one offline here.
        assertEquals(1, PlaylistManager.getAllPlaylists(AppConstants.PlaylistType.Online).size());

        // Removal is per playlist: a leaves playlist 1 but stays in playlist 2.
        PlaylistManager.removeSongInPlaylist("a", "1");
        assertEquals("1 b", ids(PlaylistManager.getSongsInPlaylist("1"), 0));
        assertEquals("1 a", ids(PlaylistManager.getSongsInPlaylist("2"), 0));
        PlaylistManager.removePlaylist("2");
        assertEquals(1, PlaylistManager.getAllPlaylists().size());
        assertEquals("1", PlaylistManager.getAllPlaylists().get(0).id);
    }

    @Test
    public void brokenPlaylistFileIsDroppedAndAnUnknownPlaylistSkipped() {
        String folder = FileUtils.getFolderApp("play_lists.xml");
        // An opening tag that is never closed makes the file unreadable as XML.
        write("play_lists.xml", "<Root><Playlist Id=\"1\" Name=\"Rock\" Type=\"0\">");
        // The store cannot add to a broken file, so it reports false and deletes the file; the
        // save below then starts a fresh one.
        assertFalse(PlaylistManager.addSongToPlaylist(video("a"), "1"));
        assertFalse(FileUtils.isFileExist(folder, "play_lists.xml"));
        playlist("3", "New", AppConstants.PlaylistType.Online);
        assertEquals("New", PlaylistManager.getAllPlaylists().get(0).name);

        // a playlist of a type the app does not know is skipped; the others and the file stay
        write("play_lists.xml", "<Root><Playlist Id=\"1\" Name=\"Rock\" Type=\"7\"/><Playlist Id=\"2\" Name=\"Calm\" Type=\"1\"/></Root>");
        assertEquals(1, PlaylistManager.getAllPlaylists().size());
        assertEquals("Calm", PlaylistManager.getAllPlaylists().get(0).name);
        assertTrue(FileUtils.isFileExist(folder, "play_lists.xml"));
    }

    private static void setting(String key, String name, String value) {
        NamedValue setting = new NamedValue();
        setting.key = key;
        setting.name = name;
        setting.value = value;
        SettingsManager.saveSettingInfo(setting);
    }

    @Test
    public void settingsSavedUpdatedAndDroppedWhenBroken() {
        // The first save of audio_repeat_type is overwritten by the third, which uses the same
        // key.
        setting("audio_repeat_type", "RepeatAll", "0");
        setting("quality_setting", "720", "720");
        setting("audio_repeat_type", "Off", "2");
        NamedValue repeat = SettingsManager.getSettingInfo("audio_repeat_type");
        assertEquals("Off", repeat.name);
        assertEquals("2", repeat.value);
        assertEquals("720", SettingsManager.getSettingInfo("quality_setting").value);
        // A key that was never saved reads as null, not as a default.
        assertNull(SettingsManager.getSettingInfo("audio_shuffle_type"));
        String xml = FileUtils.readFileAsString(AppConstants.FOLDER_APP, "settings.xml");
        // The key's tag appears only once in the file, so an update replaces the stored entry
        // instead of appending a second one.
        assertEquals(xml.indexOf("<audio_repeat_type"), xml.lastIndexOf("<audio_repeat_type"));

        // Truncates the settings file; the read then gives null and deletes the file, and a later
        // save writes a new one.
        FileUtils.saveFile("<Root><quality_setting".getBytes(), AppConstants.FOLDER_APP, "settings.xml");
        assertNull(SettingsManager.getSettingInfo("quality_setting"));
        assertFalse(FileUtils.isFileExist(AppConstants.FOLDER_APP, "settings.xml"));
        setting("quality_setting", "480", "480");
        assertEquals("480", SettingsManager.getSettingInfo("quality_setting").value);
    }
}
