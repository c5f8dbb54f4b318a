/*
 * Runs each Gson deserializer of YoutubeJsonAdapters against real HTTP replies through the app's
 * Retrofit interface. Each case builds its own service whose Gson knows only the deserializer for
 * the target type. Calls block with toBlocking().single(), so each assertion sees one parsed
 * reply. The first test checks how fields map for videos, channels and playlists. The second
 * checks paging: each page's token is sent back to fetch the next page, and an exhausted list
 * gives an empty token.
 */
package unnamed;

import com.bravinor.multimedia.AppTest;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The deserializers on the stand-in's replies, through the app's own Retrofit services.
 */
public class YoutubeJsonAdaptersTest extends AppTest {

    /**
     * Registers just the one adapter for the given type, so the reply of the call under test can
     * only be parsed by it.
     */
    private static YoutubeApi.YoutubeService service(Type type, Object adapter) {
        return ApiServiceFactory.createService(YoutubeApi.YoutubeService.class, "https://www.googleapis.com/youtube/v3/",
                new GsonBuilder().registerTypeAdapter(type, adapter).create(), true);
    }

    private static String key() {
        // Every call here uses the video developer key from the app's config, read through
        // AppHelper.getSignal().
        return AppHelper.getSignal().youtubeDeveloperKeyVideo;
    }

    @Test
    public void videosChannelsAndPlaylistsMapTheirFields() {
        // Asks for three ids in one comma-separated request; index 0 is asserted to be the first
        // id requested.
        Vector<YoutubeVideo> videos = service(new TypeToken<Vector<YoutubeVideo>>() { }.getType(),
                new YoutubeJsonAdapters.VideoListDeserializer())
                .getYoutubeSearchInfoVideos("FjUyFtOZDux,rNaBZYZ0HFe,KJSZUqQZNRf", key()).toBlocking().single();
        assertEquals(3, videos.size());
        YoutubeVideo mix = videos.get(0);
        assertEquals("FjUyFtOZDux", mix.getId());
        assertEquals("Solara - Starfield Mix 2016", mix.getTitle());
        assertEquals("UCyYo8oSKT6iASkWupJKaYZK", mix.getAuthorId());
        assertEquals("Neon Pulse", mix.getAuthorName());
        assertEquals("http://i.ytimg.com/vi/FjUyFtOZDux/default.jpg", mix.getThumbnail());
        // The reply carries these counts as text, so these assertions also check that the
        // deserializer parses them into numbers.
        assertEquals(655230, mix.getTotalView());
        assertEquals(8200, mix.getNumLikes());
        assertEquals(190, mix.getNumDislikes());
        // durations PT1H2M5S, PT2H12S (no minutes) and PT3M4S
        assertEquals(3725, mix.getDuration());
        assertEquals(7212, videos.get(1).getDuration());
        assertEquals(184, videos.get(2).getDuration());

        YoutubeChannel channel = service(new TypeToken<Vector<YoutubeChannel>>() { }.getType(),
                new YoutubeJsonAdapters.ChannelListDeserializer())
                .getYoutubeSearchInfoChannels("UCymWu2yHCaz2HJ2QiToPIZV", key()).toBlocking().single().get(0);
        assertEquals("Velvet Lounge Jazz", channel.getTitle());
        // The channel's uploads playlist id is the channel id with its UC prefix turned into UU.
        assertEquals("UUymWu2yHCaz2HJ2QiToPIZV", channel.getPlaylistId());
        assertEquals("https://yt3.ggpht.com/UCymWu2yHCaz2HJ2QiToPIZV/default.jpg", channel.getThumbUrl());
        assertEquals(5, channel.getNumVideos());
        assertEquals(38400, channel.getNumSubscribers());

        YoutubePlaylist playlist = service(new TypeToken<Vector<YoutubePlaylist>>() { }.getType(),
                new YoutubeJsonAdapters.PlaylistListDeserializer())
                .getYoutubeSearchInfoPlaylists("PLveFaD1qfRLNroiiAIlpQyMBKHO1E7rqi", key()).toBlocking().single().get(0);
        assertEquals("Heartbreak Country", playlist.getTitle());
        assertEquals(3, playlist.getNumVideos());
        assertEquals("UCxrQljkSOiyedacEWdhPTIg", playlist.getChannelId());
        assertEquals("Dusty Roads Country", playlist.getChannelTitle());
        assertEquals("http://i.ytimg.com/vi/7fkNO6q615P/default.jpg", playlist.getThumbUrl());
    }

    @Test
    public void pagesCarryTheirIdsAndTheNextToken() {
        YoutubeApi.YoutubeService search = service(YoutubeIdPage.class, new YoutubeJsonAdapters.SearchIdPageDeserializer());
        // Three ids per page; the token read from this page is sent back to get the next three.
        YoutubeIdPage page = search.getYoutubeSearch("summer", "", 3, "video", "id", key()).toBlocking().single();
        assertEquals(Arrays.asList("YK0fFWqcajQ", "LZxmqGCv7Hq", "ujcOQgTgcPE"), page.getData());
        page = search.getYoutubeSearch("summer", page.getPageToken(), 3, "video", "id", key()).toBlocking().single();
        assertEquals(Arrays.asList("2BvfxZAZqCS", "HmhMQrtUmyE", "34CCY1yYeHB"), page.getData());
        // After the last page the token is the empty string, the same value used to request the
        // first page.
        assertEquals("", page.getPageToken());
        // A search with no hits gives an empty id list rather than null.
        assertEquals(0, search.getYoutubeSearch("nothing", "", 20, "channel", "id", key()).toBlocking().single().getData().size());

        YoutubeApi.YoutubeService items = service(YoutubeIdPage.class, new YoutubeJsonAdapters.PlaylistItemDeserializer());
        page = items.getYoutubeVideosInPlaylists("PLRxMcdIoYAoWKS78sfEeUK3dk5QCh9hSl", "", 4, key()).toBlocking().single();
        // Playlist items page the same way, here four ids and then the remaining two.
        assertEquals(Arrays.asList("YK0fFWqcajQ", "2BvfxZAZqCS", "HmhMQrtUmyE", "34CCY1yYeHB"), page.getData());
        page = items.getYoutubeVideosInPlaylists("PLRxMcdIoYAoWKS78sfEeUK3dk5QCh9hSl", page.getPageToken(), 4, key())
                .toBlocking().single();
        assertEquals(Arrays.asList("LZxmqGCv7Hq", "ujcOQgTgcPE"), page.getData());
        assertEquals("", page.getPageToken());

        // related videos: the same channel's first
        page = service(YoutubeIdPage.class, new YoutubeJsonAdapters.SearchResultDeserializer())
                .getYoutubeRelatedVideos("YK0fFWqcajQ", "", 4, key()).toBlocking().single();
        assertEquals(Arrays.asList("LE9WVxuXbrF", "ZmU3A6IIRgm", "KJSZUqQZNRf", "2BvfxZAZqCS"), page.getData());

        YoutubeCommentPage comments = service(YoutubeCommentPage.class, new YoutubeJsonAdapters.CommentThreadDeserializer())
                .getYoutubeVideoComments("YK0fFWqcajQ", "", 2, key()).toBlocking().single();
        assertEquals(2, comments.getData().size());
        YoutubeComment newest = comments.getData().get(0);
        assertEquals("June Park", newest.getUserName());
        assertEquals("Marla never misses.", newest.getContent());
        // A publishedAt of 2016-07-15T09:30:00Z comes out as month-day-year with a 24-hour time.
        assertEquals("Jul-15-2016 09:30:00", newest.getModifiedDate());
        assertEquals("Leon Hart", comments.getData().get(1).getUserName());
        // Two comments per page, so the next token points past them at offset 2.
        assertEquals("P2", comments.getPageToken());
    }
}
