package unnamed;

import com.bravinor.multimedia.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The conversions the lists, the player and the requests show or send (MiscUtils.convertToSeconds
 * is checked on the stand-in's durations in YoutubeJsonAdaptersTest).
 */
public class MiscUtilsTest extends AppTest {

    @Test
    public void timesAndCountsForDisplay() {
        assertEquals("00:59", MiscUtils.secondToString(59));
        assertEquals("02:05", MiscUtils.secondToString(125));
        // Hours appear only from 3600 s on, without a leading zero; minutes and seconds always
        // take two digits.
        assertEquals("1:02:05", MiscUtils.secondToString(3725));
        assertEquals("10:00:00", MiscUtils.secondToString(36000));
        // the rows' time: one leading zero dropped, no more
        assertEquals("0:05", ErrorReporter.secondToStringWithTrim(5));
        assertEquals("2:05", ErrorReporter.secondToStringWithTrim(125));
        assertEquals("10:05", ErrorReporter.secondToStringWithTrim(605));
        assertEquals("1:02:05", ErrorReporter.secondToStringWithTrim(3725));

        // Zero gives an empty string, not "0".
        assertEquals("", MiscUtils.getDisplayNum(0));
        assertEquals("999", MiscUtils.getDisplayNum(999));
        // From 1000 on, counts are cut, not rounded: 999999 is "999k+" and 2500000 is "2m+".
        assertEquals("1k+", MiscUtils.getDisplayNum(1000));
        assertEquals("999k+", MiscUtils.getDisplayNum(999999));
        assertEquals("2m+", MiscUtils.getDisplayNum(2500000));
        // The singular form is used only at exactly one view; larger counts get thousands commas.
        assertEquals("1 view", MiscUtils.getDisplayViews(1));
        assertEquals("5,120,044 views", MiscUtils.getDisplayViews(5120044));
    }

    @Test
    public void aLoneNullIsLoggedAsNull() {
        LogUtils.e("Rules", (Object) null);
        assertEquals("null", ShadowLog.getLogsForTag("Rules").get(0).msg);
    }

    @Test
    public void urlsForRequests() {
        // a channel or genre name as a file and path part: slashes made dashes, &, ' and space escaped
        assertEquals("AC-DC%20%26%20Guns%20%27n%27%20Roses", MiscUtils.urlEncode("AC/DC & Guns 'n' Roses"));
        // The t=<digits> parameter is joined with ? when the URL has no query and with & when it
        // has one.
        assertTrue(MiscUtils.buildUrlNoCache("https://data.example/list.json").matches("https://data\\.example/list\\.json\\?t=\\d+"));
        assertTrue(MiscUtils.buildUrlNoCache("https://suggestqueries.google.com/complete/search?q=a")
                .matches("https://suggestqueries\\.google\\.com/complete/search\\?q=a&t=\\d+"));
    }
}
