/*
 * Holds one comment as four strings: author display name, title, content and modified date.
 * CommentThreadDeserializer fills title and content with the same text and stores the date already
 * formatted for display.
 */
package unnamed;

public class YoutubeComment {
    private String UserName;
    private String Title;
    private String Content;
    private String ModifiedDate;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public String getModifiedDate() {
        return ModifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.ModifiedDate = modifiedDate;
    }
}
