/*
 * Declares the HTTP API as a Retrofit interface whose methods each return an RxJava 1 Observable,
 * so a request is sent only when a subscriber attaches. Every method takes the API key as a query
 * parameter, and most take a page token and a page size for paging. Fixed query parts are written
 * into the @GET path, and Retrofit appends the annotated parameters to them. The return types
 * (YoutubeIdPage, YoutubeVideo, YoutubeCommentPage and vectors of videos, playlists and channels)
 * match the target types of the deserializers in YoutubeJsonAdapters.
 */
package unnamed;

import java.util.Vector;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public class YoutubeApi {

    public interface YoutubeService {

        /**
         * The keyword is sent with encoded = true, so Retrofit adds it to the URL as given;
         * callers must escape it themselves. The result type, part and page are all left to the
         * caller here, unlike the related-videos search below.
         */
        @GET("search")
        Observable<YoutubeIdPage> getYoutubeSearch(
                @Query(value = "q", encoded = true) String keyword,
                @Query("pageToken") String page,
                @Query("maxResults") int maxResult,
                @Query("type") String type,
                @Query("part") String part,
                @Query("key") String key);

        /**
         * Hits the same endpoint as getYoutubeSearchInfoVideos but is declared to yield a single
         * YoutubeVideo rather than a vector.
         */
        @GET("videos?part=snippet,contentDetails,statistics")
        Observable<YoutubeVideo> getYoutubeVideoInfo(
                @Query("id") String id,
                @Query("key") String key);

        @GET("videos?part=contentDetails,snippet,statistics")
        Observable<Vector<YoutubeVideo>> getYoutubeSearchInfoVideos(
                @Query("id") String id,
                @Query("key") String key);

        /**
         * Fixes type=video and videoEmbeddable=true in the path, so the page holds only embeddable
         * video ids found through relatedToVideoId.
         */
        @GET("search?part=id&type=video&videoEmbeddable=true")
        Observable<YoutubeIdPage> getYoutubeRelatedVideos(
                @Query("relatedToVideoId") String relatedId,
                @Query("pageToken") String page,
                @Query("maxResults") int maxResult,
                @Query("key") String key);

        @GET("commentThreads?part=snippet&textFormat=plainText")
        Observable<YoutubeCommentPage> getYoutubeVideoComments(
                @Query("videoId") String videoId,
                @Query("pageToken") String page,
                @Query("maxResults") int maxResult,
                @Query("key") String key);

        /**
         * Asks only for contentDetails, which is where each playlist item's videoId is found.
         */
        @GET("playlistItems?part=contentDetails")
        Observable<YoutubeIdPage> getYoutubeVideosInPlaylists(
                @Query("playlistId") String playlistId,
                @Query("pageToken") String page,
                @Query("maxResults") int maxResult,
                @Query("key") String key);

        @GET("playlists?part=snippet,contentDetails")
        Observable<Vector<YoutubePlaylist>> getYoutubeSearchInfoPlaylists(
                @Query("id") String id,
                @Query("key") String key);

        /**
         * Requests contentDetails as well as snippet and statistics because the uploads playlist
         * id sits under contentDetails.relatedPlaylists.
         */
        @GET("channels?part=snippet,contentDetails,statistics")
        Observable<Vector<YoutubeChannel>> getYoutubeSearchInfoChannels(
                @Query("id") String id,
                @Query("key") String key);
    }

    public static final String TAG = LogUtils.makeLogTag(YoutubeApi.class);
}
