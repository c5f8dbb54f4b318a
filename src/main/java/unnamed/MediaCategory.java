/*
 * Holds one media category record as four plain properties (numeric id, name, thumbnail and
 * channel strings) with getters and setters that store and return values unchanged.
 */
package unnamed;

public class MediaCategory {
    private int Id;
    private String Name;
    private String Thumbnail;
    private String Channel;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.Thumbnail = thumbnail;
    }

    public String getChannel() {
        return Channel;
    }

    public void setChannel(String channel) {
        this.Channel = channel;
    }
}
