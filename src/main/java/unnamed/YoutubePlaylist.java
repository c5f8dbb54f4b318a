/*
 * Holds one playlist: id, title, owning channel id and title, video count and thumbnail URL,
 * filled by PlaylistListDeserializer. It implements Serializable, so its field types must stay
 * serializable.
 */
package unnamed;

import java.io.Serializable;

public class YoutubePlaylist implements Serializable {
    private String Id;
    private String Title;
    private String ChannelId;
    private String ChannelTitle;
    private int NumVideos;
    private String ThumbUrl;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        this.ChannelId = channelId;
    }

    public String getChannelTitle() {
        return ChannelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.ChannelTitle = channelTitle;
    }

    public int getNumVideos() {
        return NumVideos;
    }

    public void setNumVideos(int numVideos) {
        this.NumVideos = numVideos;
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

    /**
     * Shares YoutubeChannel's rule: the plural " videos" only above 1. For example, 3 gives the
     * formatted number plus " videos", and 1 or 0 gives " video".
     */
    public String getDisplayNumTracks() {
        return ErrorReporter.formatNumber(getNumVideos()) + (getNumVideos() > 1 ? " videos" : " video");
    }
}
