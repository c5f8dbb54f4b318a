/*
 * Pairs a vector of videos with the chosen one and finds that video's position in the vector by
 * id.
 */
package unnamed;

import java.util.Vector;

public class PlayingQueue {
    public Vector<YoutubeVideo> playingSongList;
    public YoutubeVideo currentSongInfo = null;

    public int getCurrentIndex() {
        int currentIndex = AppConstants.DEFAULT_SONG_INDEX;
        try {
            YoutubeVideo track;
            for (int i = 0; i < playingSongList.size(); i++) {
                track = playingSongList.elementAt(i);
                // If no id matches, or the list, the current song or a track is null,
                // DEFAULT_SONG_INDEX is returned, because the thrown exception is caught and only
                // reported.
                if (currentSongInfo.getId().equals(track.getId())) {
                    currentIndex = i;
                    break;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return currentIndex;
    }
}
