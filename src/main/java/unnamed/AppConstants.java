package unnamed;

/**
 * App-wide constants. The folder paths are set once at start by AppInitializer, from the app's own
 * storage, and carry no trailing slash. Enum ordinals are stored in files and intents, so the
 * order of their values must not change.
 */
public class AppConstants {
    public static String FOLDER_APP;
    public static String FOLDER_DATA_APP;
    public static String FOLDER_DOWNLOAD;
    public static String FOLDER_DATA_DOWNLOAD;
    public static String FOLDER_CACHE;

    /**
     * Index that PlayingQueue gives when the current song is not in the queue, so "next" starts at
     * the first song.
     */
    public static final int DEFAULT_SONG_INDEX = -1;

    /**
     * Id and thumbnail of the synthetic top entry that lists the popular videos.
     */
    public static final int ALL_GENRE_ID = -1;
    public static final String ALL_GENRE_THUMBNAIL = "";

    /**
     * File name of a channel's video list, from the channel id.
     */
    public static final String JSON_FILE_FORMAT = "%s.json";

    public enum PlaylistType {
        Online, Offline
    }

    public enum PlaylistSource {
        Normal, Playlist, Offline, Playlist_Offline, History, Favorite
    }

    /**
     * The order the repeat button cycles through.
     */
    public enum RepeatMode {
        RepeatAll, RepeatOne, Off
    }

    public enum ShuffleMode {
        Off, On
    }

    public enum ToggleState {
        On, Off
    }
}
