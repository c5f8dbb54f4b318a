package com.bravinor.multimedia;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void homeListsTopVideos() throws Exception {
        waitUntil("the top list shows", () -> listIn(content()) != null && listIn(content()).getCount() > 0);
        ListView list = listIn(content());
        assertEquals("All Genres", activity.getTitle().toString());
        assertTrue(rowTitle(list, 0).length() > 0);
    }
}
