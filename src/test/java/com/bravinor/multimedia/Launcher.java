/*
 * Builds MainActivity and pumps the main looper in 100 ms steps until the video list shows rows
 * with thumbnails and no busy view. It then draws the decor view into a PNG and prints the title
 * and each laid-out row's title and author. The wait gives up after 300 rounds, about 30 seconds
 * of looper time plus as much real sleep. The drawing and printing run whether or not loading
 * finished.
 */
package com.bravinor.multimedia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinor.multimedia.view.BusyView;
import com.musicvideotube.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start in this project's host: Robolectric creates MyApplication and MainActivity from the
 * manifest, the main looper runs until the home list has loaded, and the window is drawn into
 * target/screen.png. Not a test: the default test run leaves it out (run it with -Dtest=Launcher).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.content_frame);
        // Each round moves the looper clock 100 ms and also sleeps 100 ms of real time, so work
        // done on other threads can post back before the next check.
        for (int i = 0; i < 300 && !loaded(content); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height, so setup() must have laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("TITLE " + activity.getTitle());
        ListView list = (ListView) content.findViewById(R.id.list_video_view);
        // Only rows the ListView has laid out as children are printed, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.text_view_title);
            TextView author = (TextView) list.getChildAt(i).findViewById(R.id.text_view_author);
            System.out.println("ROW " + title.getText() + " | " + author.getText());
        }
        System.out.println("SCREEN " + png.getAbsolutePath());
    }

    /** The list shows rows, no busy view covers it, and the shown thumbnails have arrived. */
    private static boolean loaded(ViewGroup content) {
        // Fails until the list exists, has child rows and no busy view covers it; the thumbnail
        // check then covers the visible rows only.
        ListView list = (ListView) content.findViewById(R.id.list_video_view);
        if (list == null || list.getChildCount() == 0 || hasBusyView(content)) {
            return false;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.ImageView thumb = (android.widget.ImageView) list.getChildAt(i).findViewById(R.id.image_view_thumb);
            // A row whose image view has no drawable yet fails the whole check, and start() waits
            // another round.
            if (thumb.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Searches the tree depth first for a BusyView; any hit makes loaded() return false.
     */
    private static boolean hasBusyView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof BusyView || child instanceof ViewGroup && hasBusyView((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }
}
