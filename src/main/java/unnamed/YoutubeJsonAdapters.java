/*
 * Turns API JSON responses into the app's model objects through Gson deserializers, each reading
 * the top-level "items" array through GsonUtils helpers. The video deserializers fill YoutubeVideo
 * with raw ids. The channel and playlist deserializers fill their model types and read
 * thumbnails.default.url directly. Four deserializers build paged results: three return a
 * YoutubeIdPage with nextPageToken and a list of id strings, and the comment-thread deserializer
 * builds a YoutubeCommentPage the same way.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Vector;

public class YoutubeJsonAdapters {

    private YoutubeJsonAdapters() {
        // no instances
    }

    /**
     * Maps a video-details response to one video.
     */
    public static class SingleVideoDeserializer implements JsonDeserializer<YoutubeVideo> {
        @Override
        public YoutubeVideo deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {

            JsonArray items = GsonUtils.getJsonArray(json,"items");

            // only the first item is used
            for (JsonElement item : items) {
                // The return at the end of the loop body means only the first item is built; any
                // later items are never read.
                YoutubeVideo video = new YoutubeVideo();
                JsonObject snippet = GsonUtils.getJsonObject(item,"snippet");
                JsonObject contentDetails = GsonUtils.getJsonObject(item,"contentDetails");
                JsonObject statistics = GsonUtils.getJsonObject(item,"statistics");

                // Must come before setId and before the getId call in the thumbnail line. With the
                // default true, getId would pass the raw API id through Decryptor.
                video.setDecrypt(false);
                video.setTitle(GsonUtils.getJsonValueString(snippet,"title"));
                video.setAuthorId(GsonUtils.getJsonValueString(snippet,"channelId"));
                video.setAuthorName(GsonUtils.getJsonValueString(snippet,"channelTitle"));
                video.setId(GsonUtils.getJsonValueString(item,"id"));
                video.setThumbnail(String.format("http://i.ytimg.com/vi/%s/default.jpg", video.getId()));
                video.setDuration(MiscUtils.convertToSeconds(GsonUtils.getJsonValueString(contentDetails,"duration")));
                // The view count goes through MiscUtils.parseLong into a long field, while the
                // like and dislike counts below are read as ints.
                video.setTotalView(MiscUtils.parseLong(GsonUtils.getJsonValueString(statistics,"viewCount")));
                video.setNumLikes(GsonUtils.getJsonValueInt(statistics,"likeCount"));
                video.setNumDislikes(GsonUtils.getJsonValueInt(statistics,"dislikeCount"));

                return video;
            }
            // Reached only when "items" yields no elements, so callers can get null from this
            // deserializer.
            return null;
        }
    }

    /**
     * Applies the same per-item mapping as SingleVideoDeserializer, but keeps every item in
     * response order; an items array with no elements gives an empty vector.
     */
    public static class VideoListDeserializer implements JsonDeserializer<Vector<YoutubeVideo>> {
        @Override
        public Vector<YoutubeVideo> deserialize(JsonElement json, Type typeOfT,
                                                JsonDeserializationContext context) throws JsonParseException {

            JsonArray items = GsonUtils.getJsonArray(json,"items");
            Vector<YoutubeVideo> videos = new Vector<>();
            for (JsonElement item : items) {
                YoutubeVideo video = new YoutubeVideo();
                JsonObject snippet = GsonUtils.getJsonObject(item,"snippet");
                JsonObject contentDetails = GsonUtils.getJsonObject(item,"contentDetails");
                JsonObject statistics = GsonUtils.getJsonObject(item,"statistics");

                // Set before setId for the same reason as in SingleVideoDeserializer: the
                // thumbnail line calls getId.
                video.setDecrypt(false);
                video.setTitle(GsonUtils.getJsonValueString(snippet,"title"));
                video.setAuthorId(GsonUtils.getJsonValueString(snippet,"channelId"));
                video.setAuthorName(GsonUtils.getJsonValueString(snippet,"channelTitle"));
                video.setId(GsonUtils.getJsonValueString(item,"id"));
                video.setThumbnail(String.format("http://i.ytimg.com/vi/%s/default.jpg", video.getId()));
                video.setDuration(MiscUtils.convertToSeconds(GsonUtils.getJsonValueString(contentDetails,"duration")));
                video.setTotalView(MiscUtils.parseLong(GsonUtils.getJsonValueString(statistics,"viewCount")));
                video.setNumLikes(GsonUtils.getJsonValueInt(statistics,"likeCount"));
                video.setNumDislikes(GsonUtils.getJsonValueInt(statistics,"dislikeCount"));

                videos.add(video);
            }
            return videos;
        }
    }

    /**
     * Maps a channels response to channels. FeedLink is not set here, so it stays null.
     */
    public static class ChannelListDeserializer implements JsonDeserializer<Vector<YoutubeChannel>> {
        @Override
        public Vector<YoutubeChannel> deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) throws JsonParseException {

            JsonArray items = GsonUtils.getJsonArray(json,"items");
            Vector<YoutubeChannel> channels = new Vector<>();
            for (JsonElement item : items) {
                YoutubeChannel channel = new YoutubeChannel();
                JsonObject snippet = GsonUtils.getJsonObject(item,"snippet");
                JsonObject contentDetails = GsonUtils.getJsonObject(item,"contentDetails");
                JsonObject statistics = GsonUtils.getJsonObject(item,"statistics");

                channel.setId(GsonUtils.getJsonValueString(item,"id"));
                channel.setTitle(GsonUtils.getJsonValueString(snippet,"title"));
                // Unlike the GsonUtils lookups, this chain uses JsonObject.get directly, so a
                // missing "thumbnails" or "default" key makes get return null and the next call
                // throw a NullPointerException.
                channel.setThumbUrl(GsonUtils.getJsonValueString(
                        snippet.get("thumbnails").getAsJsonObject().get("default").getAsJsonObject(),"url"));
                channel.setNumVideos(GsonUtils.getJsonValueInt(statistics,"videoCount"));
                channel.setNumSubscribers(GsonUtils.getJsonValueInt(statistics,"subscriberCount"));
                // Stores the uploads playlist id from contentDetails.relatedPlaylists.uploads.
                // That id can then be passed to getYoutubeVideosInPlaylists to list the channel's
                // videos.
                channel.setPlaylistId(GsonUtils.getJsonValueString(contentDetails.get("relatedPlaylists").getAsJsonObject(),"uploads"));

                channels.add(channel);
            }
            return channels;
        }
    }

    /**
     * Maps a playlists response to playlists. The video count comes from contentDetails.itemCount,
     * and the other fields come from the snippet and the item id.
     */
    public static class PlaylistListDeserializer implements JsonDeserializer<Vector<YoutubePlaylist>> {
        @Override
        public Vector<YoutubePlaylist> deserialize(JsonElement json, Type typeOfT,
                                                   JsonDeserializationContext context) throws JsonParseException {

            JsonArray items = GsonUtils.getJsonArray(json,"items");
            Vector<YoutubePlaylist> playlists = new Vector<>();
            for (JsonElement item : items) {
                YoutubePlaylist playlist = new YoutubePlaylist();
                JsonObject snippet = GsonUtils.getJsonObject(item,"snippet");
                JsonObject contentDetails = GsonUtils.getJsonObject(item,"contentDetails");

                playlist.setId(GsonUtils.getJsonValueString(item,"id"));
                playlist.setNumVideos(GsonUtils.getJsonValueInt(contentDetails,"itemCount"));
                playlist.setChannelId(GsonUtils.getJsonValueString(snippet,"channelId"));
                playlist.setChannelTitle(GsonUtils.getJsonValueString(snippet,"channelTitle"));
                playlist.setTitle(GsonUtils.getJsonValueString(snippet,"title"));
                // Reads thumbnails.default.url through the same direct chain as the channel
                // thumbnail, with the same failure when a key is missing.
                playlist.setThumbUrl(GsonUtils.getJsonValueString(
                        snippet.get("thumbnails").getAsJsonObject().get("default").getAsJsonObject(),"url"));

                playlists.add(playlist);
            }
            return playlists;
        }
    }

    /**
     * Builds an id page from a playlistItems response, where each video id sits at
     * contentDetails.videoId. Type is left at its empty default.
     */
    public static class PlaylistItemDeserializer implements JsonDeserializer<YoutubeIdPage> {
        @Override
        public YoutubeIdPage deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {

            YoutubeIdPage idPage = new YoutubeIdPage();
            // Stored unchanged as the page token, so whatever GsonUtils returns for a missing
            // token on the last page is what callers see.
            String nextPageToken = GsonUtils.getJsonValueString(json,"nextPageToken");
            JsonArray items = GsonUtils.getJsonArray(json,"items");
            Vector<String> ids = new Vector<>();
            for (JsonElement item : items) {
                JsonObject contentDetails = GsonUtils.getJsonObject(item,"contentDetails");
                ids.add(GsonUtils.getJsonValueString(contentDetails,"videoId"));
            }
            idPage.setPageToken(nextPageToken);
            idPage.setData(ids);
            return idPage;
        }
    }

    /**
     * Builds an id page from a search response, reading id.videoId from each item. This fits
     * searches limited to videos; Type stays empty.
     */
    public static class SearchResultDeserializer implements JsonDeserializer<YoutubeIdPage> {
        @Override
        public YoutubeIdPage deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {

            YoutubeIdPage idPage = new YoutubeIdPage();
            String nextPageToken = GsonUtils.getJsonValueString(json,"nextPageToken");
            JsonArray items = GsonUtils.getJsonArray(json,"items");
            Vector<String> ids = new Vector<>();
            for (JsonElement item : items) {
                JsonObject id = GsonUtils.getJsonObject(item,"id");
                ids.add(GsonUtils.getJsonValueString(id,"videoId"));
            }
            idPage.setPageToken(nextPageToken);
            idPage.setData(ids);
            return idPage;
        }
    }

    /**
     * Builds an id page from a search that may return videos, channels or playlists. The item kind
     * picks both the id field read and the page's Type.
     */
    public static class SearchIdPageDeserializer implements JsonDeserializer<YoutubeIdPage> {
        @Override
        public YoutubeIdPage deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {

            YoutubeIdPage idPage = new YoutubeIdPage();
            String nextPageToken = GsonUtils.getJsonValueString(json,"nextPageToken");
            JsonArray items = GsonUtils.getJsonArray(json,"items");
            Vector<String> ids = new Vector<>();
            // The empty string marks that no kind has been read yet. After the first item sets it,
            // every later item is read with that same key.
            String kind = "";
            for (JsonElement item : items) {
                JsonObject id = GsonUtils.getJsonObject(item,"id");
                // the first item's kind ("youtube#<type>") decides which id field is read
                if (kind.equals(""))
                    kind = id.get("kind").getAsString().substring(8);
                // For a kind of "youtube#video", substring(8) leaves "video", so the key read is
                // "videoId". In the same way, "youtube#playlist" leads to "playlistId".
                ids.add(GsonUtils.getJsonValueString(id,kind + "Id"));
            }
            // Stays empty when the items array has no elements, because kind is set only inside
            // the loop.
            idPage.setType(kind);
            idPage.setPageToken(nextPageToken);
            idPage.setData(ids);
            return idPage;
        }
    }

    /**
     * Builds a comment page from a commentThreads response, skipping null elements of the items
     * array.
     */
    public static class CommentThreadDeserializer implements JsonDeserializer<YoutubeCommentPage> {
        @Override
        public YoutubeCommentPage deserialize(JsonElement json, Type typeOfT,
                                         JsonDeserializationContext context) throws JsonParseException {

            YoutubeCommentPage commentPage = new YoutubeCommentPage();
            String nextPageToken = GsonUtils.getJsonValueString(json,"nextPageToken");
            JsonArray items = GsonUtils.getJsonArray(json,"items");
            Vector<YoutubeComment> comments = new Vector<>();
            for (JsonElement item : items) {
                if (item != null) {
                    YoutubeComment comment = new YoutubeComment();
                    JsonObject snippet = GsonUtils.getJsonObject(item, "snippet");
                    // The comment fields sit two levels down, at snippet.topLevelComment.snippet.
                    JsonObject topLevelComment = GsonUtils.getJsonObject(snippet, "topLevelComment");
                    JsonObject commentSnippet = GsonUtils.getJsonObject(topLevelComment, "snippet");

                    comment.setUserName(GsonUtils.getJsonValueString(commentSnippet, "authorDisplayName"));
                    // Title and Content are both filled from textDisplay, so the two always hold
                    // the same text.
                    comment.setTitle(GsonUtils.getJsonValueString(commentSnippet, "textDisplay"));
                    comment.setContent(GsonUtils.getJsonValueString(commentSnippet, "textDisplay"));
                    // The publishedAt timestamp is passed through MiscUtils.getDisplayDate, so
                    // ModifiedDate holds the display form, not the raw API value.
                    comment.setModifiedDate(MiscUtils.getDisplayDate(GsonUtils.getJsonValueString(commentSnippet, "publishedAt")));

                    comments.add(comment);
                }
            }
            commentPage.setPageToken(nextPageToken);
            commentPage.setData(comments);
            return commentPage;
        }
    }

}
