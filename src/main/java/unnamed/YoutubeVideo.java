/*
 * Holds one video: id, title, thumbnail, artist and genre, duration, view, like and dislike
 * counts, author, description, state flags and a download URL. It implements Serializable, so its
 * field types must stay serializable. Reading the id depends on the IsDecrypt flag, so callers
 * that store a plain id must clear that flag before calling getId.
 */
package unnamed;

import java.io.Serializable;

public class YoutubeVideo implements Serializable {
    private String Title;
    private String Thumbnail;
    private String Id;
    private String Artist;
    private String Genre;
    private int Duration;
    private long TotalView;
    private int NumDislikes;
    private int NumLikes;
    private String AuthorName;
    private String AuthorId;
    private String Description;
    private boolean IsDeleted;
    /**
     * Starts true, so a video built outside the deserializers has its stored id sent through
     * Decryptor on every getId call.
     */
    private boolean IsDecrypt = true;
    /**
     * Starts true, and IsOffline starts false. Neither flag is set anywhere in the deserializers.
     */
    private boolean IsItunes = true;
    private boolean IsOffline = false;

    private String UrlDownload;

    /**
     * When IsDecrypt is true, each call creates a new Decryptor, decrypts the stored Id and builds
     * a fresh String from the result. When it is false, the stored Id is returned as is.
     */
    public String getId() {
        if (IsDecrypt) {
            Decryptor decryptor = new Decryptor();
            return new String(decryptor.decrypt(Id));
        } else
            return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.Thumbnail = thumbnail;
    }

    public String getGenre() {
        return Genre;
    }

    public void setGenre(String genre) {
        this.Genre = genre;
    }

    public String getArtist() {
        return Artist;
    }

    public void setArtist(String artist) {
        this.Artist = artist;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        this.Duration = duration;
    }

    public long getTotalView() {
        return TotalView;
    }

    public void setTotalView(long totalView) {
        this.TotalView = totalView;
    }

    public int getNumDislikes() {
        return NumDislikes;
    }

    public void setNumDislikes(int numDislikes) {
        this.NumDislikes = numDislikes;
    }

    public int getNumLikes() {
        return NumLikes;
    }

    public void setNumLikes(int numLikes) {
        this.NumLikes = numLikes;
    }

    public String getAuthorName() {
        return AuthorName;
    }

    public void setAuthorName(String authorName) {
        this.AuthorName = authorName;
    }

    public String getAuthorId() {
        return AuthorId;
    }

    public void setAuthorId(String authorId) {
        this.AuthorId = authorId;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public boolean isDecrypt() {
        return IsDecrypt;
    }

    public void setDecrypt(boolean decrypt) {
        IsDecrypt = decrypt;
    }

    public boolean isItunes() {
        return IsItunes;
    }

    public void setItunes(boolean itunes) {
        IsItunes = itunes;
    }

    public boolean isOffline() {
        return IsOffline;
    }

    public void setOffline(boolean offline) {
        IsOffline = offline;
    }

    public String getUrlDownload() {
        return UrlDownload;
    }

    public void setUrlDownload(String urlDownload) {
        UrlDownload = urlDownload;
    }
}
