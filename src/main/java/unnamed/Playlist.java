/*
 * Serializable playlist record with its videos and metadata; getDisplayCount turns songCount into
 * a label.
 */
package unnamed;

import java.io.Serializable;
import java.util.Vector;

public class Playlist implements Serializable {
    public Vector<YoutubeVideo> songList = new Vector<>();

    public String id;
    public String name;
    public int songCount;
    public String firstSongId;
    public AppConstants.PlaylistType type;
    public String imageUrl;

    public String getDisplayCount() {
        // 0 and 1 take the singular word and go through formatNumber; 5 gives "5 songs" by plain
        // concatenation.
        return songCount < 2 ? ErrorReporter.formatNumber(songCount) + " song" : songCount + " songs";
    }
}
