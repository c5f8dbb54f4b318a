/*
 * Opens the Pop genre and waits until its five channel videos show with no busy view. It then
 * checks that the channel's list was saved under the app folder with version 1. Next it edits that
 * saved copy, leaves for Rock and comes back to Pop, and checks that the edited copy shows
 * unchanged. The busy check walks the whole content tree, because a BusyView may sit at any depth.
 */
package com.bravinor.multimedia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravinor.multimedia.view.BusyView;

import org.json.JSONObject;
import org.junit.Test;

import unnamed.AppConstants;
import unnamed.FileUtils;
import unnamed.VersionParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GenreTest extends AppTest {

    /**
     * Returns true when a BusyView sits anywhere under the group, searching nested groups depth
     * first; the ViewGroup instanceof test guards the recursive cast.
     */
    private static boolean busy(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof BusyView || child instanceof ViewGroup && busy((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void genreShowsChannelVideosThenItsStoredCopy() throws Exception {
        String stored = "GenreData/UC2rrr9EBC7xcTfp0MOpIVcV.json";
        navigate("Pop");
        assertEquals("Pop", activity.getTitle().toString());
        // Waits for both five rows and no busy view, not rows alone, so the title assertions below
        // read the finished list.
        waitUntil("the channel's videos show", () -> listIn(content()).getCount() == 5 && !busy(content()));
        assertEquals("Marla Keene - Summer Lights (Official Video)", rowTitle(listIn(content()), 0));
        assertEquals("Juno Vale - Golden Summer (Live)", rowTitle(listIn(content()), 4));
        assertTrue(FileUtils.isFileExist(AppConstants.FOLDER_APP, stored));
        assertEquals("1", VersionParser.getVersion(stored));

        // the next time the stored copy (marked here by dropping its last video) shows at once
        // and nothing is fetched: a fetch would show the busy view or bring back the fifth video
        JSONObject copy = new JSONObject(FileUtils.readFileAsString(AppConstants.FOLDER_APP, stored));
        // Index 4 is the fifth and last of the five videos, so the saved copy holds four and a
        // count of 4 below can only come from it.
        copy.getJSONArray("Data").remove(4);
        FileUtils.saveFile(copy.toString().getBytes(), AppConstants.FOLDER_APP, stored);
        // Rock is visited in between so that Pop is opened anew and reads its stored copy again.
        navigate("Rock");
        navigate("Pop");
        assertEquals(4, listIn(content()).getCount());
        assertEquals("Marla Keene - Summer Lights (Official Video)", rowTitle(listIn(content()), 0));
        assertFalse(busy(content()));
    }
}
