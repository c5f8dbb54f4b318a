/*
 * Holds one page of ids, typically video ids, with the token for the next page and, for mixed
 * searches, the kind of id held.
 */
package unnamed;

import java.util.Vector;

public class YoutubeIdPage {
    /**
     * Both strings start empty rather than null, but the setters store whatever they are given,
     * including null.
     */
    private String PageToken = "";
    private String Type = "";
    private Vector<String> Data = new Vector<>();

    public String getPageToken() {
        return PageToken;
    }

    public void setPageToken(String pageToken) {
        this.PageToken = pageToken;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public Vector<String> getData() {
        return Data;
    }

    public void setData(Vector<String> data) {
        this.Data = data;
    }
}
