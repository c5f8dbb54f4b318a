package unnamed;

import android.util.Log;

/**
 * Wrapper API for sending log output.
 */
public class LogUtils {

    private static final String LOG_PREFIX = "";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Older Android releases reject log tags longer than 23 characters.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            // Cuts to one character below the limit, so a 30-character name becomes 22 characters.
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void v(String tag, Object... msg) {
        if (AppConfig.DEBUG)
            log(tag, Log.VERBOSE, null, msg);
    }

    /**
     * Verbose and debug output is dropped entirely unless AppConfig.DEBUG is set; the other levels
     * always go through isLoggable.
     */
    public static void d(String tag, Object... msg) {
        if (AppConfig.DEBUG)
            log(tag, Log.DEBUG, null, msg);
    }

    public static void i(String tag, Object... msg) {
        log(tag, Log.INFO, null, msg);
    }

    public static void w(String tag, Object... msg) {
        log(tag, Log.WARN, null, msg);
    }

    public static void w(String tag, Throwable t, Object... msg) {
        log(tag, Log.WARN, t, msg);
    }

    public static void e(String tag, Object... msg) {
        log(tag, Log.ERROR, null, msg);
    }

    public static void e(String tag, Throwable t, Object... msg) {
        log(tag, Log.ERROR, t, msg);
    }

    public static void log(String tag, int level, Throwable t, Object... msg) {
        if (Log.isLoggable(tag, level)) {
            String desc;
            // A single message is logged as itself; a lone null argument logs "null".
            if (t == null && msg != null && msg.length == 1) {
                desc = String.valueOf(msg[0]);
            } else {
                StringBuilder sb = new StringBuilder();
                if (msg != null)
                    for (Object m : msg) sb.append(m);
                if (t != null) sb.append("\n").append(Log.getStackTraceString(t));
                desc = sb.toString();
            }
            Log.println(level, tag, desc);
        }
    }
}
