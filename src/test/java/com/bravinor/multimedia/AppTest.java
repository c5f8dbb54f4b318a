package com.bravinor.multimedia;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.musicvideotube.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InterruptedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiServiceFactory;
import unnamed.AppHelper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does (MyApplication, then MainActivity from the manifest) with the
 * stand-ins of stubs/ reachable, and runs the main looper while the app's threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Runs before the activity is built, so the activity starts from the reset data.
        AppHelper.resetData();
        // setup() takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopImageLoader() {
        // the next test's application initialises it again
        ImageLoader.getInstance().destroy();
    }

    /** The app's API requests whose address has a text: counted, and kept waiting until released. */
    protected static final class Hold {
        public final AtomicInteger seen = new AtomicInteger();
        private final CountDownLatch released = new CountDownLatch(1);

        public void release() {
            released.countDown();
        }
    }

    private OkHttpClient apiClient;
    private final List<Hold> holds = new ArrayList<>();

    /** Holds the requests of the app's (caching) API client whose address contains the text. */
    protected Hold hold(String text) {
        // true selects the caching client.
        OkHttpClient client = ReflectionHelpers.callStaticMethod(ApiServiceFactory.class, "getClient",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Only the first client is kept, so releaseHolds restores the one in place before any
        // hold.
        apiClient = apiClient == null ? client : apiClient;
        Hold hold = new Hold();
        holds.add(hold);
        // The copy carrying the interceptor replaces the static cached client.
        ReflectionHelpers.setStaticField(ApiServiceFactory.class, "_cachedClient", client.newBuilder().addInterceptor(chain -> {
            // Matched against the full URL text, query included.
            if (chain.request().url().toString().contains(text)) {
                hold.seen.incrementAndGet();
                try {
                    // Blocks the OkHttp worker thread, not the main looper, for at most 30
                    // seconds; after that the request goes on even if never released.
                    hold.released.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Interceptors may only throw IOException, so an interruption becomes
                    // InterruptedIOException.
                    throw new InterruptedIOException();
                }
            }
            return chain.proceed(chain.request());
        }).build());
        return hold;
    }

    @After
    public void releaseHolds() {
        // Released first so that held requests can finish before the client is swapped back.
        holds.forEach(Hold::release);
        if (apiClient != null) {
            // Restores the client from before the first hold.
            ReflectionHelpers.setStaticField(ApiServiceFactory.class, "_cachedClient", apiClient);
        }
    }

    /** Runs the main looper until the condition holds, failing after 30 seconds. */
    protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // 300 rounds advance the looper clock by 30 seconds in all (300 × 100 ms) while sleeping
        // 15 seconds of real time for the app's threads.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting until " + what);
    }

    protected static void idle() {
        // Advances the paused main looper's clock by 100 ms, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The navigation entry with this title, clicked. */
    protected void navigate(String title) {
        ListView navigation = (ListView) activity.findViewById(R.id.list_navigation);
        for (int i = 0; i < navigation.getAdapter().getCount(); i++) {
            if (title.equals(navigation.getAdapter().getItem(i))) {
                // No view is passed; the item id is the position.
                navigation.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no navigation entry " + title);
    }

    protected ViewGroup content() {
        return (ViewGroup) activity.findViewById(R.id.content_frame);
    }

    /** The first ListView under the view, laid out so that its rows exist. */
    protected static ListView listIn(View view) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // A fixed 480 by 4000 pixel size, so that enough rows are created for the tests.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return list;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The title text of a row of the list. */
    protected static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView title = (TextView) row.findViewById(R.id.text_view_title);
        // A row with no title view, such as the clear-all row, is read as a TextView itself.
        return title == null ? ((TextView) row).getText().toString() : title.getText().toString();
    }
}
