package com.bravinor.multimedia;

import android.app.AlertDialog;
import android.app.Dialog;

import com.musicvideotube.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdsInfoStore;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prompts at start: rate and review, house ads, update. AppHelper's house-ad Timer is never
 * cancelled, so Timers of earlier starts (of this and other tests) also check for a due house ad
 * every second: the tests make an ad due only in one step, and accept it being opened by any of
 * them (at times twice).
 */
public class StartPromptsTest extends AppTest {

    private static final String ADS = "houseAdsSettings.xml";
    private static final String RUN = "runHouseAdsData.xml";

    @After
    public void stopHouseAds() {
        // the Timers keep running into the next test: leave them no ads to show
        new File(AppConstants.FOLDER_APP, ADS).delete();
        AppHelper.resetData();
    }

    @Test
    public void startShowsRateHouseAdAndUpdatePrompts() throws Exception {
        String rate = activity.getString(R.string.rate_and_review_title);
        assertEquals("first use: no prompt", Collections.emptyList(), titlesFrom(0));

        // the app folder's app1x.xml asks for the update; an ad last rotated 6 minutes ago
        String config = read(activity.getAssets().open("app1x.xml"));
        write("app1x.xml", config.replace("<ShowUpdateApp value=\"false\"/>", "<ShowUpdateApp value=\"true\"/>")
                .replace("<UpdateAppTitle value=\"\"/>", "<UpdateAppTitle value=\"Version 2 is out\"/>"));
        write(RUN, runInfo("none", 6));
        write(ADS, houseAds(5, "A", "9"));
        int shown = ShadowDialog.getShownDialogs().size();
        restart();
        List<String> second = titlesFrom(shown);
        assertTrue(second.toString(), second.contains("Ad A") && second.contains("Version 2 is out"));
        assertTrue(!second.contains(rate));

        shown = ShadowDialog.getShownDialogs().size();
        restart();
        assertEquals("third use: the ad waits for its rotation", Arrays.asList("Version 2 is out"), titlesFrom(shown));

        shown = ShadowDialog.getShownDialogs().size();
        restart();
        assertEquals("fourth use", Arrays.asList(rate, "Version 2 is out"), titlesFrom(shown));
    }

    @Test
    public void houseAdsRotateAfterTheirTimeUpToTheirDisplayNumbers() throws Exception {
        write(RUN, runInfo("A", 0, "A=1"));
        write(ADS, houseAds(5, "A", "1", "B", "2", "C", "1"));
        // the rotation time is in minutes
        assertEquals(null, nextAd(runInfo("A", 4, "A=1")));
        assertEquals("Ad B", nextAd(runInfo("A", 6, "A=1")));
        // after the last ad the first again, past those shown DisplayNumber times
        assertEquals("Ad B", nextAd(runInfo("C", 6, "A=1", "B=1", "C=1")));
        AppSettings run = AdsInfoStore.getRunHouseAdsInfo();
        assertEquals("B", run.lastRunAppId);
        assertTrue(System.currentTimeMillis() - run.lastRunDate < 60000);
        assertTrue(shownTimes(run, "B") >= 2);
        assertEquals(null, nextAd(runInfo("C", 6, "A=1", "B=2", "C=1")));
        // an id not in the list (or no run yet) starts at the first ad
        assertEquals("Ad A", nextAd(runInfo("gone", 6)));
        assertEquals("Ad A", nextAd(null));
        assertEquals("A", AdsInfoStore.getRunHouseAdsInfo().lastRunAppId);
    }

    @Test
    public void rateIsAskedOnTheFourthAndSeventhUseWhenEnabled() throws Exception {
        // the start was the first use
        List<Boolean> asked = new ArrayList<>();
        for (int use = 2; use <= 9; use++) {
            asked.add(AppHelper.showRateAndReview());
        }
        assertEquals(Arrays.asList(false, false, true, false, false, true, false, false), asked);
        assertEquals(7, AppHelper.getNumOfUses());
        String rate = activity.getString(R.string.rate_and_review_title);
        assertEquals(Arrays.asList(rate, rate), titlesFrom(0));

        String config = read(activity.getAssets().open("app1x.xml"));
        write("app1x.xml", config.replace("<EnableAutoRate value=\"true\"/>", "<EnableAutoRate value=\"false\"/>"));
        AppHelper.mVersionInfo = null;
        AppHelper.saveNumOfUses(3);
        assertEquals(false, AppHelper.showRateAndReview());
        assertEquals(4, AppHelper.getNumOfUses());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** The app closed and started again. */
    private void restart() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Closes the open dialogs, writes the run info (null: none), lets the start's house-ad check
     * run and gives the title of the ad it opened, or null.
     */
    private String nextAd(String runInfo) throws Exception {
        // an ad left open holds off every Timer while the next state is written
        if (runInfo == null) {
            new File(AppConstants.FOLDER_APP, RUN).delete();
        } else {
            write(RUN, runInfo);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.cancel();
        }
        idle();
        int shown = ShadowDialog.getShownDialogs().size();
        AppHelper.doShowHouseAds();
        idle();
        List<String> titles = titlesFrom(shown);
        assertTrue(titles.toString(), titles.size() < 2 || titles.get(0).equals(titles.get(1)));
        return titles.isEmpty() ? null : titles.get(0);
    }

    private static int shownTimes(AppSettings run, String appId) {
        for (NameValuePair app : run.appSettingList) {
            if (app.getName().equals(appId)) {
                return Integer.parseInt(app.getValue());
            }
        }
        return 0;
    }

    private static List<String> titlesFrom(int index) {
        List<String> titles = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs.subList(index, dialogs.size())) {
            titles.add(shadowOf((AlertDialog) dialog).getTitle().toString());
        }
        return titles;
    }

    /** runHouseAdsData.xml: the last ad shown minutes ago, and the ads' display counts (id=count). */
    private static String runInfo(String lastId, int minutesAgo, String... counts) {
        StringBuilder xml = new StringBuilder("<Root><Apps>");
        for (String count : counts) {
            String[] app = count.split("=");
            xml.append("<App name=\"").append(app[0]).append("\" value=\"").append(app[1]).append("\"/>");
        }
        return xml.append("</Apps><ads_app_id value=\"").append(lastId).append("\"/><last_run_setting value=\"")
                .append(System.currentTimeMillis() - minutesAgo * 60000L).append("\"/></Root>").toString();
    }

    /** houseAdsSettings.xml: the rotation time in minutes, then each ad's id and DisplayNumber. */
    private static String houseAds(int rotateMinutes, String... apps) {
        StringBuilder xml = new StringBuilder("<HouseAds><Version>1</Version><RotateTime>" + rotateMinutes + "</RotateTime>");
        for (int i = 0; i < apps.length; i += 2) {
            xml.append("<AppDescriptor><AppId>").append(apps[i])
                    .append("</AppId><AppURL>https://play.google.com/store/apps/details?id=app.").append(apps[i])
                    .append("</AppURL><Message>Try ").append(apps[i]).append("</Message><MessageTitle>Ad ").append(apps[i])
                    .append("</MessageTitle><ShowButtonTitle>Get it</ShowButtonTitle><DisplayNumber>").append(apps[i + 1])
                    .append("</DisplayNumber></AppDescriptor>");
        }
        return xml.append("</HouseAds>").toString();
    }

    /** Writes the file into the app folder at once, so that no Timer reads half of it. */
    private static void write(String name, String text) throws IOException {
        Path file = Paths.get(AppConstants.FOLDER_APP, name);
        Path part = Paths.get(AppConstants.FOLDER_APP, name + ".part");
        Files.createDirectories(file.getParent());
        Files.write(part, text.getBytes(StandardCharsets.UTF_8));
        Files.move(part, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
