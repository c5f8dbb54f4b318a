package com.bravinor.multimedia;

import android.widget.ListView;

import org.junit.Test;

import unnamed.AppConstants;
import unnamed.FileUtils;
import unnamed.VersionParser;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    /**
     * Before the start: the app folder holds the top list of data version 1 (the bundled list cut
     * to its first video) and version settings that name data version 2.
     */
    @Override
    public void startApp() {
        String settings = FileUtils.readResourceAsString("app1x.xml");
        // The replace needs an exact match; without one the saved settings still name data version
        // 1.
        FileUtils.saveFile(settings.replace("<MusicDataVersion value=\"1\"/>", "<MusicDataVersion value=\"2\"/>")
                .getBytes(), AppConstants.FOLDER_APP, "app1x.xml");
        String list = FileUtils.readResourceAsString("Popular/popular.json");
        // Keeps everything up to the first "}," plus its brace, then closes the array and object,
        // e.g. ...[{A},{B}]} becomes ...[{A}]}. This holds only while no video entry nests an
        // object.
        FileUtils.saveFile((list.substring(0, list.indexOf("},") + 1) + "]}").getBytes(),
                AppConstants.FOLDER_APP, "Popular/popular.json");
        super.startApp();
    }

    @Test
    public void homeListsTopVideosReplacedByNewerData() throws Exception {
        // the stored list (one video) is replaced by the data server's list of version 2
        waitUntil("the data server's list shows", () -> listIn(content()).getCount() == 10);
        ListView list = listIn(content());
        assertEquals("All Genres", activity.getTitle().toString());
        assertEquals("Kilowatt Kids - Neon Heart (Official Video)", rowTitle(list, 0));
        assertEquals("Marla Keene - Summer Lights (Official Video)", rowTitle(list, 1));
        assertEquals("Glass Harbor - Night Drive (Official Video)", rowTitle(list, 9));
        assertEquals("2", VersionParser.getVersion("Popular/popular.json"));
    }
}
