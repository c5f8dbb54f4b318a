package unnamed;

/**
 * Build flags; a release run has both off.
 */
public class AppConfig {
    /**
     * Enables verbose and debug logging and the image loader's debug logs.
     */
    public static boolean DEBUG = false;
    /**
     * Reads the dev_ variants of the version and signal config files.
     */
    public static boolean devMode = false;
}
