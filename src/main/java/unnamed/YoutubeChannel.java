/*
 * Holds one channel: id, title, uploads playlist id, video and subscriber counts, thumbnail URL
 * and feed link. It adds two display strings that join a number formatted by
 * ErrorReporter.formatNumber to a unit word. It implements Serializable, so its field types must
 * stay serializable.
 */
package unnamed;

import java.io.Serializable;

public class YoutubeChannel implements Serializable {
    private String Id;
    private String Title;
    private String PlaylistId;
    private int NumVideos;
    private int NumSubscribers;
    private String ThumbUrl;
    private String FeedLink;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getPlaylistId() {
        return PlaylistId;
    }

    public void setPlaylistId(String playlistId) {
        this.PlaylistId = playlistId;
    }

    public int getNumVideos() {
        return NumVideos;
    }

    public void setNumVideos(int numVideos) {
        this.NumVideos = numVideos;
    }

    public int getNumSubscribers() {
        return NumSubscribers;
    }

    public void setNumSubscribers(int numSubscribers) {
        this.NumSubscribers = numSubscribers;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getThumbUrl() {
        return ThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.ThumbUrl = thumbUrl;
    }

    public String getFeedLink() {
        return FeedLink;
    }

    public void setFeedLink(String feedLink) {
        this.FeedLink = feedLink;
    }

    /**
     * The plural is chosen only when the count is above 1. For example, 5 gives the formatted
     * number plus " videos", while 1, 0 and negative counts all take the singular " video".
     */
    public String getDisplayNumTracks() {
        return ErrorReporter.formatNumber(getNumVideos()) + (getNumVideos() > 1 ? " videos" : " video");
    }

    /**
     * Follows the same rule: a count of 2 takes " subscribers", and a count of 1 or less takes "
     * subscriber".
     */
    public String getDisplayNumSubscribers() {
        return ErrorReporter.formatNumber(getNumSubscribers()) + (getNumSubscribers() > 1 ? " subscribers" : " subscriber");
    }
}
