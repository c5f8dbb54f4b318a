package unnamed;

/**
 * Reports caught errors and formats a few display values.
 */
public class ErrorReporter {
    private static final String TAG = LogUtils.makeLogTag(ErrorReporter.class);

    /**
     * Logs the stack trace of a caught error; the caller carries on.
     */
    public static void showDebugTrace(Throwable e) {
        // Logged as a warning only; nothing is rethrown.
        LogUtils.w(TAG, e, "Caught error");
    }

    public static String formatNumber(double value) {
        return MiscUtils.formatNumber(value);
    }

    /**
     * Like MiscUtils.secondToString, without the leading zero: 125 gives "2:05", 5 gives "0:05".
     */
    public static String secondToStringWithTrim(int seconds) {
        String text = MiscUtils.secondToString(seconds);
        // Only the first character is dropped, so a second leading zero would stay.
        if (text.startsWith("0"))
            text = text.substring(1);
        return text;
    }
}
