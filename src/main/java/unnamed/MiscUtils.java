/*
 * Static helpers used across the app: lenient number and text parsing that falls back to a
 * default, path joining and folder creation, filling objects from XML by reflection, JSON path
 * lookup, starting HTTP downloads, screen and bar measurements, and formatting of counts, dates
 * and durations. Most UI and resource helpers go through MainActivity.getInstance(), so that
 * activity must exist when they are called. The only mutable state is the thumbnail cache list and
 * the view-id counter, and the cache list is written to an index file after every addition. Most
 * parse failures are passed to ErrorReporter.showDebugTrace and replaced by a fallback value.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MiscUtils {

    /**
     * Prefix that turns a getPropValue path segment into an array index, as in "array:2".
     */
    private static final String ARRAYLABEL = "array:";
    /**
     * Next id handed out by generateViewId; it starts at 1 and only changes through
     * compare-and-set, so concurrent callers get distinct ids.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Cached thumbnail entries in insertion order, oldest first; addThumbCacheFile keeps it at 512
     * or fewer and saves it. The 100 only sets the starting capacity.
     */
    static Vector<String> mThumbCaches = new Vector<String>(100);

    /**
     * Convert dp to pixels
     */
    public static int dpToPixels(int dp) {
        // Scales by the activity's display density, so at density 2.0, 16 dp gives 32; the cast
        // drops any fraction.
        Resources r = MainActivity.getInstance().getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Any input Integer.parseInt rejects, including null, empty or a value outside int range,
     * gives false after the trace is logged.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (Exception e) {
            ErrorReporter.showDebugTrace(e);
            return false;
        }
    }

    /**
     * Float.parseFloat accepts forms such as "1e3" or "NaN", so these count as floats too; null
     * gives false.
     */
    public static boolean isFloat(String input) {
        try {
            Float.parseFloat(input);
            return true;
        } catch (Exception e) {
            ErrorReporter.showDebugTrace(e);
            return false;
        }
    }

    /**
     * Splitting on '/' leaves empty segments for leading, doubled or trailing slashes, and these
     * are skipped, so "/a//b/" creates "/a" and then "/a/b". Each segment gets a leading '/', so
     * the built path is always absolute.
     */
    public static void createAllDirs(String path) {
        String[] dirs = path.split("[/]");
        String fullDir = "";
        for (int i = 0; i < dirs.length; i++) {
            if (!dirs[i].equals("")) {
                fullDir += "/" + dirs[i];
                if (!FileUtils.isFolderExist(fullDir)) {
                    FileUtils.createFolder(fullDir);
                }
            }
        }
    }

    /**
     * Like createAllDirs but stops before the last segment, which is taken as the file name:
     * "/a/b/c.txt" creates "/a" and "/a/b". A path with no '/' creates nothing.
     */
    public static void createAllDirsByFilePath(String path) {
        String[] dirs = path.split("[/]");
        if (dirs.length > 1) {
            String fullDir = "";
            for (int i = 0; i < dirs.length - 1; i++) {
                if (!dirs[i].equals("")) {
                    fullDir += "/" + dirs[i];
                    if (!FileUtils.isFolderExist(fullDir)) {
                        FileUtils.createFolder(fullDir);
                    }
                }
            }
        }

    }

    public static void addThumbCacheFile(String thumbUrl) {
        // Holding the list's lock over the add, the evictions and the write keeps the saved index
        // in step with the list when threads add at once.
        synchronized (mThumbCaches) {
            mThumbCaches.add(thumbUrl);
            // Drops the oldest entries first and deletes their files from the cache folder until
            // 512 remain.
            while (mThumbCaches.size() > 512) {
                String url = mThumbCaches.firstElement();
                mThumbCaches.removeElementAt(0);
                FileUtils.removeFile(AppConstants.FOLDER_CACHE, url);
            }
            int size = mThumbCaches.size();
            // Index layout: the entry count as an int, then each entry with writeUTF in list
            // order; 20 KB is only the starting buffer size.
            DataOutputBuffer outbuffer = new DataOutputBuffer(20 * 1024);
            outbuffer.writeInt(size);
            for (int i = 0; i < size; i++)
                outbuffer.writeUTF(mThumbCaches.elementAt(i));
            FileUtils.saveFile(outbuffer, AppConstants.FOLDER_CACHE, "thumb.index");
        }
    }

    /**
     * Puts one '/' between parts without trimming, so ("a/", "b") gives "a//b" and no arguments
     * give "".
     */
    public static String combinePaths(String... strings) {
        String newPath = "";
        for (int i = 0; i < strings.length; i++) {
            newPath += strings[i];
            if (i < strings.length - 1)
                newPath += "/";
        }
        return newPath;
    }

    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.equals(""));
    }

    /**
     * Null or unparseable input gives 0, the same as "0", so callers can't tell them apart.
     */
    public static int parseInt(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Throwable ex) {
            ErrorReporter.showDebugTrace(ex);
            result = 0;
        }
        return result;
    }

    public static long parseLong(String value) {
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (Throwable ex) {
            ErrorReporter.showDebugTrace(ex);
            result = 0;
        }
        return result;
    }

    public static float parseFloat(String value) {
        float result = 0;
        try {
            result = Float.parseFloat(value);
        } catch (Throwable ex) {
            ErrorReporter.showDebugTrace(ex);
            result = 0;
        }
        return result;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case and false for anything
     * else, null included.
     */
    public static boolean parseBoolean(String value) {
        boolean result = false;
        try {
            result = Boolean.parseBoolean(value);
        } catch (Throwable ex) {
            ErrorReporter.showDebugTrace(ex);
            result = false;
        }
        return result;
    }

    /**
     * Parses obj.toString(); null or unparseable input returns errVal, so getInt("12x", -1)
     * returns -1.
     */
    public static int getInt(Object obj, int errVal) {
        int res = errVal;
        if (obj != null) {
            try {
                res = Integer.parseInt(obj.toString());
            } catch (Throwable e) {
                ErrorReporter.showDebugTrace(e);
            }
        }
        return res;
    }

    /**
     * Format a floating-point value to a number ###,###,###,###
     */
    public static String formatNumber(double value) {
        // Groups thousands and shows no decimals: 1234567.8 becomes "1,234,568" under
        // DecimalFormat's default half-even rounding, with the separator taken from the default
        // locale.
        DecimalFormat formatter = new DecimalFormat("###,###,###,###");
        return formatter.format(value);
    }

    public static void showMessageToast(final String message) {
        // Posting to the UI thread lets background threads call this; the toast uses the activity
        // as its context.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only the seven primitive types are parsed into boxed values; any other type, wrapper classes
     * such as Integer.class included, gets the raw string. Parse errors are not caught here and
     * reach the caller as exceptions.
     */
    public static Object toObject(Class clazz, String value) {
        if (boolean.class == clazz)
            return Boolean.parseBoolean(value);
        if (byte.class == clazz)
            return Byte.parseByte(value);
        if (short.class == clazz)
            return Short.parseShort(value);
        if (int.class == clazz)
            return Integer.parseInt(value);
        if (long.class == clazz)
            return Long.parseLong(value);
        if (float.class == clazz)
            return Float.parseFloat(value);
        if (double.class == clazz)
            return Double.parseDouble(value);
        return value;
    }

    /**
     * For each field declared by the object's runtime class, reads the "value" attribute of the
     * first descendant element named after the field and sets it through toObject. Superclass
     * fields are not visited. Any failure, such as a missing element, a field that can't be set or
     * a bad number, stops the loop and returns null, and fields set before it keep their new
     * values.
     */
    public static Object populate(Object object, Element xml) {
        try {
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                NodeList nodeList = xml.getElementsByTagName(field.getName());
                String value = XmlUtils.getValueOfAttribute(nodeList, "value");
                field.set(object, toObject(field.getType(), value));
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
            return null;
        }
        return object;
    }

    /**
     * Null or unparseable input gives 0.
     */
    public static long getLong(Object obj) {
        long res = 0;
        if (obj != null) {
            try {
                res = Long.parseLong(obj.toString());
            } catch (Throwable e) {
                ErrorReporter.showDebugTrace(e);
            }
        }
        return res;
    }

    public static String getString(Object obj) {
        String res = "";
        // The equals(null) test also turns objects that report themselves equal to null, such as
        // org.json's JSONObject.NULL, into "".
        if (obj != null && !obj.equals(null)) {
            res = obj.toString();
        }
        return res;
    }

    public static int getInt(Object obj) {
        int res = 0;
        // Unlike getInt(obj, errVal), an empty string returns 0 at once without logging a trace.
        if (obj != null && !obj.toString().equals("")) {
            try {
                res = Integer.parseInt(obj.toString());
            } catch (Throwable e) {
                ErrorReporter.showDebugTrace(e);
            }
        }
        return res;
    }

    /**
     * The path is a comma-separated list with spaces removed. Keys step into JSONObjects and
     * "array:N" segments index into JSONArrays: "items, array:0, title" returns
     * value.get("items").get(0).get("title"). An array segment on a non-array leaves the current
     * value as it is, and a non-numeric index becomes 0 through getInt. A missing key or wrong
     * type throws, and the result is then null.
     */
    public static Object getPropValue(JSONObject value, String jsonPath) {
        String paths[] = jsonPath.replace(" ", "").split("[,]");
        Object result = value;
        try {
            for (String path : paths) {
                if (path.contains(ARRAYLABEL)) {
                    if (result instanceof JSONArray)
                        result = ((JSONArray) result).get(getInt(path.replace(ARRAYLABEL, "")));
                } else {
                    // Gives "" when the current value is null just before a key lookup.
                    if (result == null)
                        return "";
                    result = ((JSONObject) result).get(path);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
            return null;
        }
        return result;
    }

    public static HttpDownloader download(DownloadListener callback, String url) {
        // The request starts before this returns; the downloader is returned so the caller can
        // keep a reference to it.
        HttpDownloader downloader = new HttpDownloader(callback, url);
        downloader.startRequest();
        return downloader;
    }

    public static HttpDownloader download(DownloadListener callback, String url, String folder, String file) {
        HttpDownloader downloader = new HttpDownloader(callback, url);
        // Folder and file are set before startRequest so they are in place when the request
        // begins.
        downloader.folderPath = folder;
        downloader.filePath = file;
        downloader.startRequest();
        return downloader;
    }

    public static HttpDownloader downloadJSON(DownloadListener callback, String url, String name) {
        // The Accept header asks for JSON; it is added to the list as a NameValuePair through
        // AppSetting.
        List<NameValuePair> additionalHeaders = new Vector<NameValuePair>();
        additionalHeaders.add(new AppSetting("Accept", "application/json"));
        HttpDownloader downloader = new HttpDownloader(callback, url, additionalHeaders);
        // The same header list is given to the constructor and also assigned to mHeaders.
        downloader.mHeaders = additionalHeaders;
        // The name is set before the request starts.
        downloader.setName(name);
        downloader.startRequest();
        return downloader;
    }

    public static HttpDownloader downloadJSON(DownloadListener callback, String url) {
        List<NameValuePair> additionalHeaders = new Vector<NameValuePair>();
        // Same Accept header as the named overload, built here as an anonymous NameValuePair.
        additionalHeaders.add(new NameValuePair() {
            @Override
            public String getName() {
                return "Accept";
            }

            @Override
            public String getValue() {
                return "application/json";
            }
        });
        HttpDownloader downloader = new HttpDownloader(callback, url, additionalHeaders);
        downloader.mHeaders = additionalHeaders;
        downloader.startRequest();
        return downloader;
    }

    /**
     * Serialize a xml document to a string
     */
    public static String serializeDocument(Document dom)
            throws TransformerFactoryConfigurationError, TransformerException {
        // A transformer made with no stylesheet copies the DOM to text with default output
        // settings; failures reach the caller as exceptions.
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        StringWriter sw = new StringWriter();
        transformer.transform(new DOMSource(dom), new StreamResult(sw));
        return sw.toString();
    }

    public static void showErrorMessage(Exception e) {
        // A null exception shows nothing; otherwise its message follows a fixed prefix in a toast.
        if (e != null)
            MiscUtils.showMessageToast("An error occurred! " + e.getMessage());
    }

    public static String urlEncode(String path) {
        try {
            // Not full percent-encoding: slashes become '-' and only '&', the apostrophe and the
            // space are escaped, so "a/b c&d" becomes "a-b%20c%26d". A null path is caught and
            // null comes back.
            path = path.replaceAll("[\\/]", "-").replace("&", "%26").replace("\'", "%27").replace(" ", "%20");
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return path;
    }

    public static View createNoItem(ViewGroup parent, String text) {
        // The parent only supplies the context; the returned view is not added to it.
        RelativeLayout noItem = new RelativeLayout(parent.getContext());
        // FrameLayout params that fill the parent, with the text centred by the RelativeLayout's
        // gravity.
        noItem.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        noItem.setGravity(Gravity.CENTER);
        TextView content = new TextView(parent.getContext());
        content.setText(text);
        noItem.addView(content);
        return noItem;
    }

    public static int generateViewId() {
        // Compare-and-set loop: reads the counter, works out the next value and retries if another
        // thread changed it meanwhile. The value read is returned, so the first call gives 1.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the
            // range under that.

            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static void setFullScreen(View view) {
        // Replaces any layout params the view had with plain fill-parent ones, so margins or other
        // layout-specific settings are lost.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
    }

    public static String buildUrlNoCache(String url) {
        try {
            String timestamp = Long.toString(System.currentTimeMillis());
            if (url.indexOf('?') != -1) {
                url += "&t=" + timestamp;
            } else {
                url += "?t=" + timestamp;
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return url;
    }

    @SuppressWarnings("deprecation")
    public static Point getScreenSize() {
        Display display = ((WindowManager) MainActivity.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Finds the platform dimen by name; getIdentifier gives 0 when it is not defined, and the
        // height then stays 0.
        int resourceId = MainActivity.getInstance()
                .getWindow()
                .getContext()
                .getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = MainActivity.getInstance()
                    .getWindow()
                    .getContext()
                    .getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight() {
        int result = 0;
        // Same lookup as getStatusBarHeight, for the navigation bar's dimen.
        int resourceId = MainActivity.getInstance()
                .getWindow()
                .getContext()
                .getResources()
                .getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = MainActivity.getInstance()
                    .getWindow()
                    .getContext()
                    .getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getDisplayNum(int views) {
        // Truncates rather than rounds: 1500 gives "1k+", 2345678 gives "2m+", and 0 gives an
        // empty string.
        if (views == 0)
            return "";
        else if (views < 1000)
            return Integer.toString(views);
        else if (views < 1000000) {
            return views / 1000 + "k+";
        } else {
            return views / 1000000 + "m+";
        }
    }

    public static String convertToUtf8(String text) {
        try {
            // Undoes text whose UTF-8 bytes were read as ISO-8859-1: each char becomes one byte
            // again and the bytes are decoded as UTF-8, so "Ã©" becomes "é". Both charsets are
            // required on every Java platform, so the checked exception isn't expected here.
            byte[] bytes = text.getBytes("ISO-8859-1");
            text = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return text;
    }

    public static String getDisplayDate(String date) {
        // "2016-03-05T14:07:09" becomes "Mar-05-2016 14:07:09", with the month name from the
        // default locale. parse reads from the start and ignores trailing text such as "Z";
        // unparseable input comes back unchanged.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat targetFormat = new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss");
        try {
            date = targetFormat.format(originalFormat.parse(date));
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return date;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        Display display = ((WindowManager) MainActivity.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The smaller side is returned, so the result is the portrait width in either orientation;
        // getScreenHeight returns the larger side.
        return display.getWidth() > display.getHeight() ? display.getHeight() : display.getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight() {
        Display display = ((WindowManager) MainActivity.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth() < display.getHeight() ? display.getHeight() : display.getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getPlayerHeightPortrait() {
        // A 16:9 player height; multiplying first keeps precision, so a 1080 width gives 607.
        return getScreenWidth() * 360 / 640;
    }

    public static int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize; 0 if the theme doesn't define it.
        if (MainActivity.getInstance().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, MainActivity.getInstance().getResources().getDisplayMetrics());
            return actionBarHeight;
        }
        return 0;
    }

    public static void setActionBarTranslation(float y) {
        // Figure out the actionbar height
        int actionBarHeight = MiscUtils.getActionBarHeight();

        // A hack to add the translation to the action bar
        ViewGroup content = ((ViewGroup) MainActivity.getInstance().findViewById(android.R.id.content).getParent());
        // Every sibling of the content view except the content view itself is treated as the
        // action bar.
        int children = content.getChildCount();
        for (int j = 0; j < children; j++) {
            View child = content.getChildAt(j);
            if (child.getId() != android.R.id.content) {
                // Moving up by at least the bar height hides it: with a 56 px bar, y = -60 sets
                // GONE while y = -20 shows it shifted up by 20.
                if (y <= -actionBarHeight) {
                    child.setVisibility(View.GONE);

                } else {
                    child.setVisibility(View.VISIBLE);
                    child.setTranslationY(y);
                }
            }
        }
    }

    /**
     * convert second to hh:mm:ss
     */
    public static String secondToString(int seconds) {
        // 3725 gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05"; 65 gives "01:05" because
        // the hour part is dropped when it is zero.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        return hours == 0 ? String.format("%02d:%02d", minutes, seconds) : String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    public static String getDisplayViews(double views) {
        // The singular is used unless the value is above 1, so both 1 and 0 read "view".
        return formatNumber(views) + (views > 1 ? " views" : " view");
    }

    public static String getDisplayLikes(double likes) {
        return formatNumber(likes) + (likes > 1 ? " likes" : " like");
    }

    public static void sendFeedback() {
        try {
            // Opens an email chooser; the subject is the resource string formatted with the
            // version name, and the recipient comes from AppHelper's version info. Any failure,
            // such as no app handling the intent, is only logged.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            String versionName = "1.9.8";
            i.putExtra(Intent.EXTRA_SUBJECT, String.format(MiscUtils.getStringResource(R.string.subject_email_feed_back), versionName));
            i.putExtra(Intent.EXTRA_TEXT, "\n write feedback here");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{AppHelper.getVersionInfo().SupportEmail});
            MainActivity.getInstance().startActivity(Intent.createChooser(i, "Music Video"));
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    /**
     * Like populate, but takes each field's value from the text content of the first matching
     * element. A field with no matching element makes item(0) null, and the whole call then
     * returns null.
     */
    public static Object populateHouseAds(Object object, Element xml) {
        try {
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                NodeList nodeList = xml.getElementsByTagName(field.getName());
                Element element = (Element) nodeList.item(0);
                String value = element.getTextContent();
                field.set(object, toObject(field.getType(), value));
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
            return null;
        }

        return object;
    }

    public static boolean isValidContext() {
        // Only before Lollipop is the top activity of the running task checked against
        // MainActivity; later versions always give true. Any error in the check gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            try {
                ActivityManager activityManager = (ActivityManager) MainActivity.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                String topActivity = taskInfo.get(0).topActivity.getClassName();
                return topActivity.equals(MainActivity.class.getName());
            } catch (Throwable e) {
                ErrorReporter.showDebugTrace(e);
                return false;
            }
        return true;
    }

    /**
     * Reads an ISO 8601 duration such as "PT1H2M3S" from index 2, past the two-letter prefix,
     * gathering digits until a unit letter: that example gives 3600 + 120 + 3 = 3723. Digits
     * before any other letter, such as 'D', are dropped, and input of length 2 or less gives 0.
     */
    public static int convertToSeconds(String value) {
        String valueTime = "";
        int hour = 0;
        int min = 0;
        int sec = 0;
        for (int i = 2; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                valueTime += c;
            } else {
                switch (c) {
                    case 'H':
                        hour = parseInt(valueTime);
                        break;
                    case 'M':
                        min = parseInt(valueTime);
                        break;
                    case 'S':
                        sec = parseInt(valueTime);
                        break;
                }
                valueTime = "";
            }
        }
        if (hour != 0 || min != 0) {
            if (hour == 0)
                sec += min * 60;
            else
                sec += min * 60 + hour * 3600;
        }
        return sec;
    }

    /**
     * Shows a dialog with the message
     *
     * @param message - the text of the message to show
     */
    public static void showMessageDialog(String title, final String message, int milisec, boolean cancel) {
        // A cancel button is added only when cancel is true; the dialog can also be dismissed by
        // back. A Timer closes it after milisec milliseconds and then cancels itself, so its
        // thread ends after that one run.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setCancelable(true);

        if (cancel) {
            builder.setNegativeButton(MiscUtils.getStringResource(R.string.button_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss(); // when the task active then close the dialog
                t.cancel(); // also stop the timer thread
            }
        }, milisec); // after milisec milliseconds the task will be active.
    }

    public static void enableStrictMode(Context context) {
        // Detected thread-policy events are logged as the penalty.
        StrictMode.ThreadPolicy.Builder threadPolicyBuilder =
                new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()   // or .detectAll() for all detectable problems
                        .penaltyLog()
                        .permitAll();
        StrictMode.setThreadPolicy(threadPolicyBuilder.build());
        // Leaked SQLite objects are only logged, not fatal.
        StrictMode.VmPolicy.Builder vmPolicyBuilder =
                new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .penaltyLog();
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
    }

    public static String getVersionConfig() {
        // The config file name depends only on AppConfig.devMode.
        return (AppConfig.devMode ? "dev_app.xml" : "app1x.xml");
    }

    public static String getSignalConfig() {
        return (AppConfig.devMode ? "dev_config.xml" : "config.xml");
    }

    public static boolean isModeOffline(YoutubeVideo mVideo) {
        // Offline if the video is flagged so, or if DownloadHelper reports a downloaded file named
        // from the id passed through FileUtils.removePathFromFile plus ".mp4".
        String file = FileUtils.removePathFromFile(mVideo.getId());
        file = file + ".mp4";
        return mVideo.isOffline() || DownloadHelper.isSongDownloaded(file);
    }

    /**
     * getColor
     */
    public static final int getColor(Context ctx, int id) {
        // From API 23 ContextCompat is used; older versions go through Resources.getColor, which
        // takes no theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(ctx, id);
        } else {
            return ctx.getResources().getColor(id);
        }
    }

    /**
     * get string value form the resource identifier
     *
     * @param resId the resource identifier
     * @return the string value
     */
    public static String getStringResource(int resId) {
        // Needs the MainActivity instance; the resource id must refer to a string.
        return MainActivity.getInstance().getString(resId);
    }

}
