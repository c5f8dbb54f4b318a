package unnamed;

import com.bravinor.multimedia.AppTest;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * HttpDownloader's events on the stand-in. Its redirects: the age check's confirmation (one hop to
 * the sign-in page), and the Twitter stand-in's sign-in page, which sends the browser on to the
 * callback given with the request token; chained, they give two and three hops.
 */
public class HttpDownloaderTest extends AppTest {

    /** The events of one GET, as {event, step, result}. */
    private static List<Object[]> get(String url) throws Exception {
        final List<Object[]> events = new Vector<Object[]>();
        // A synchronized Vector, as the listener may run on another thread; join waits at most 30
        // s.
        MiscUtils.download((source, event, step, result) -> events.add(new Object[] {event, step, result}), url).join(30000);
        return events;
    }

    /** The Twitter stand-in's sign-in address that redirects to the callback. */
    private static String signIn(String callback) throws Exception {
        try (InputStream in = new URL("https://api.twitter.com/oauth/request_token?oauth_consumer_key=test&oauth_callback="
                + java.net.URLEncoder.encode(callback, "UTF-8")).openStream()) {
            String reply = new String(in.readAllBytes(), "UTF-8");
            // The request-token reply starts "oauth_token=...&"; its first pair is what the
            // sign-in address takes.
            return "https://api.twitter.com/oauth/authenticate?" + reply.substring(0, reply.indexOf('&'));
        }
    }

    @Test
    public void redirectsMissingPagesAndUnknownHosts() throws Exception {
        String twoHops = signIn("https://www.youtube.com/verify_age?confirm=1");
        List<Object[]> events = get(twoHops);
        Object[] last = events.get(events.size() - 1);
        assertEquals(5, events.get(0)[0]);
        assertEquals(3, last[0]);
        // The last event's result is a byte buffer, and its step is the count of valid bytes.
        assertTrue(new String((byte[]) last[2], 0, (Integer) last[1], "UTF-8").contains("Signed in."));

        // One more sign-in hop makes three. The downloader reports the third Location as a single
        // event instead of following it.
        events = get(signIn(twoHops));
        assertEquals(1, events.size());
        assertEquals(11, events.get(0)[0]);
        assertEquals("https://accounts.google.com/ServiceLogin", events.get(0)[2]);

        events = get("https://www.youtube.com/no_such_page");
        assertEquals(1, events.size());
        assertEquals(9, events.get(0)[0]);
        assertEquals(404, events.get(0)[1]);

        // The .invalid top-level domain never resolves, so the host lookup always fails.
        events = get("http://unknown-host.invalid/list.json");
        assertEquals(1, events.size());
        assertEquals(10, events.get(0)[0]);
    }
}
