/*
 * Holds one page of comments: the token for the next page and the comments themselves.
 */
package unnamed;

import java.util.Vector;

public class YoutubeCommentPage {
    private String PageToken;
    /**
     * Starts as an empty vector, so reading a page that was never filled gives an empty list
     * rather than null.
     */
    private Vector<YoutubeComment> Data = new Vector<>();

    public String getPageToken() {
        return PageToken;
    }

    public void setPageToken(String pageToken) {
        this.PageToken = pageToken;
    }

    public Vector<YoutubeComment> getData() {
        return Data;
    }

    public void setData(Vector<YoutubeComment> data) {
        this.Data = data;
    }
}
