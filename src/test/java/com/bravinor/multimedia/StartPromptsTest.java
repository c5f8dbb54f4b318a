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
import org.robolectric.annotation.Config;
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
 * cancelled, so the Timers of earlier starts keep checking for a due house ad every second, each
 * reading the files of the running test. The class asks Robolectric to instrument a package of
 * its own (none of the app's) and so runs in a sandbox of its own, away from the Timers of the
 * other test classes; those of its own tests remain, so an ad may open more than once, and a
 * Timer that reads the run info while it is rewritten finds none and opens the first ad.
 */
@Config(instrumentedPackages = "com.bravinor.multimedia.prompts")
public class StartPromptsTest extends AppTest {

    private static final String ADS = "houseAdsSettings.xml";
    private static final String RUN = "runHouseAdsData.xml";

    @After
    public void stopHouseAds() {
        // leave the Timers no ads to show in the next test
        new File(AppConstants.FOLDER_APP, ADS).delete();
        AppHelper.resetData();
    }

    @Test
    public void startShowsRateHouseAdAndUpdatePrompts() throws Exception {
        String rate = activity.getString(R.string.rate_and_review_title);
        // The first use asks for nothing.
        assertEquals("first use", Collections.emptyList(), promptsFrom(0));

        // the app folder's app1x.xml asks for the update; an ad last rotated 6 minutes ago
        String config = read(activity.getAssets().open("app1x.xml"));
        // replace() changes nothing if the asset's text differs by a single character, and the
        // update prompt would then never appear.
        write("app1x.xml", config.replace("<ShowUpdateApp value=\"false\"/>", "<ShowUpdateApp value=\"true\"/>")
                .replace("<UpdateAppTitle value=\"\"/>", "<UpdateAppTitle value=\"Version 2 is out\"/>"));
        // The rotation time below is 5 minutes, so an ad rotated 6 minutes ago is due.
        write(RUN, runInfo("none", 6));
        write(ADS, houseAds(5, "A", "9"));
        // Counted before the restart, so only the dialogs of this start are read.
        final int second = ShadowDialog.getShownDialogs().size();
        restart();
        // A check or Timer opens the ad later, so wait for it.
        waitUntil("the ad opens", () -> titlesFrom(second).contains("Ad A"));
        assertEquals("second use", Arrays.asList("Version 2 is out"), promptsFrom(second));

        int shown = ShadowDialog.getShownDialogs().size();
        restart();
        assertEquals("third use", Arrays.asList("Version 2 is out"), promptsFrom(shown));
        shown = ShadowDialog.getShownDialogs().size();
        restart();
        // The rate prompt comes on the fourth use, ahead of the update.
        assertEquals("fourth use", Arrays.asList(rate, "Version 2 is out"), promptsFrom(shown));
    }

    @Test
    public void houseAdsRotateAfterTheirTimeUpToTheirDisplayNumbers() throws Exception {
        write(RUN, runInfo("A", 0, "A=1"));
        write(ADS, houseAds(5, "A", "1", "B", "2", "C", "1"));
        // the rotation time is in minutes
        assertEquals(Collections.emptyList(), adsAfter(runInfo("A", 4, "A=1")));
        // none left below its DisplayNumber
        assertEquals(Collections.emptyList(), adsAfter(runInfo("C", 6, "A=1", "B=2", "C=1")));
        // no run yet, or an id no longer listed: the first ad
        assertAd("Ad A", null);
        assertAd("Ad A", runInfo("gone", 6));
        // A is at its DisplayNumber of 1, so the next ad, B, opens.
        assertAd("Ad B", runInfo("A", 6, "A=1"));
        // after the last ad the first again, past those shown DisplayNumber times
        assertAd("Ad B", runInfo("C", 6, "A=1", "B=1", "C=1"));
        // At least 2, since the start's check and the Timers may both have counted it.
        assertTrue(shownTimes(AdsInfoStore.getRunHouseAdsInfo(), "B") >= 2);
    }

    @Test
    public void rateIsAskedOnTheFourthAndSeventhUseWhenEnabled() throws Exception {
        // the start was the first use
        List<Boolean> asked = new ArrayList<>();
        // Eight calls for uses 2 to 9. Only the fourth and seventh ask.
        for (int use = 2; use <= 9; use++) {
            asked.add(AppHelper.showRateAndReview());
        }
        assertEquals(Arrays.asList(false, false, true, false, false, true, false, false), asked);
        assertEquals(7, AppHelper.getNumOfUses());
        String rate = activity.getString(R.string.rate_and_review_title);
        assertEquals(Arrays.asList(rate, rate), promptsFrom(0));

        String config = read(activity.getAssets().open("app1x.xml"));
        write("app1x.xml", config.replace("<EnableAutoRate value=\"true\"/>", "<EnableAutoRate value=\"false\"/>"));
        // Cleared so that the app1x.xml just written is read.
        AppHelper.mVersionInfo = null;
        // The next call makes the fourth use, which would ask if auto rate were on.
        AppHelper.saveNumOfUses(3);
        assertEquals(false, AppHelper.showRateAndReview());
        assertEquals(4, AppHelper.getNumOfUses());
        assertEquals(Arrays.asList(rate, rate), promptsFrom(0));
    }

    /** The app closed and started again. */
    private void restart() {
        // The old activity is fully torn down before the new one starts.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Writes the run info (null: none) while the ad of the step before, if any, holds off the
     * Timers, closes that ad, lets the start's house-ad check run and gives the ads opened.
     */
    private List<String> adsAfter(String runInfo) throws Exception {
        int shown = ShadowDialog.getShownDialogs().size();
        if (runInfo == null) {
            // null means there is no run info file at all.
            new File(AppConstants.FOLDER_APP, RUN).delete();
        } else {
            write(RUN, runInfo);
        }
        // Cancels every dialog shown so far, including the ad that held the Timers off.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.cancel();
        }
        idle();
        // The start's house-ad check is run directly.
        AppHelper.doShowHouseAds();
        idle();
        return titlesFrom(shown);
    }

    /**
     * After this run info the ad opens (by the start's check or a Timer's), and no other but the
     * first ad, which a Timer opens when it reads the run info while another rewrites it.
     */
    private void assertAd(final String title, String runInfo) throws Exception {
        final int shown = ShadowDialog.getShownDialogs().size();
        adsAfter(runInfo);
        waitUntil(title + " opens", () -> titlesFrom(shown).contains(title));
        for (String ad : titlesFrom(shown)) {
            // Any other title fails, except Ad A, which a Timer reading a half-rewritten run info
            // opens.
            assertTrue(titlesFrom(shown).toString(), ad.equals(title) || ad.equals("Ad A"));
        }
    }

    /** The titles of the dialogs shown since the index other than house ads. */
    private static List<String> promptsFrom(int index) {
        List<String> titles = titlesFrom(index);
        // Every house ad's title starts with "Ad ", as houseAds() writes it.
        titles.removeIf(title -> title.startsWith("Ad "));
        return titles;
    }

    private static int shownTimes(AppSettings run, String appId) {
        for (NameValuePair app : run.appSettingList) {
            if (app.getName().equals(appId)) {
                return Integer.parseInt(app.getValue());
            }
        }
        // An id not listed counts as shown 0 times.
        return 0;
    }

    private static List<String> titlesFrom(int index) {
        List<String> titles = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Only the dialogs shown at or after the index.
        for (Dialog dialog : dialogs.subList(index, dialogs.size())) {
            // Every dialog shown here is taken to be an AlertDialog; any other kind fails the
            // cast.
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
        // apps are pairs of id then DisplayNumber; an odd count throws here.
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
        // A reader sees either the whole old file or the whole new one. The move throws where the
        // file system cannot do it atomically.
        Files.move(part, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even if reading fails.
            in.close();
        }
    }
}
