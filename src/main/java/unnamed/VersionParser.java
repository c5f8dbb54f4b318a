package unnamed;

import org.w3c.dom.Document;

/**
 * Reads the app's version settings, and the data version of a stored video list.
 */
public class VersionParser {

    /**
     * Reads the file named by MiscUtils.getVersionConfig, from the app folder when stored there,
     * else from the bundled resource. Each field comes from the "value" attribute of its element;
     * null when the text does not parse or an element is missing. Not cached here: AppHelper keeps
     * the instance.
     */
    public static VersionInfo getVersionInfo() {
        VersionInfo info = null;
        String versionFile = MiscUtils.getVersionConfig();
        String data = FileUtils.readFileAsString(AppConstants.FOLDER_APP, versionFile);
        // A missing or empty copy in the app folder falls back to the bundled resource.
        if (MiscUtils.isNullOrEmpty(data)) {
            data = FileUtils.readResourceAsString(versionFile);
        }
        if (!MiscUtils.isNullOrEmpty(data)) {
            try {
                Document doc = XmlUtils.parseDocument(data);
                // populate returns the object it filled, cast back here.
                info = (VersionInfo) MiscUtils.populate(new VersionInfo(), doc.getDocumentElement());
            } catch (Throwable e) {
                ErrorReporter.showDebugTrace(e);
            }
        }
        return info;
    }

    /**
     * The "Version" of the JSON list stored under the app folder at path; "" when none is stored
     * or it does not parse.
     */
    public static String getVersion(String path) {
        String data = FileUtils.readFileAsString(AppConstants.FOLDER_APP, path);
        if (!MiscUtils.isNullOrEmpty(data)) {
            try {
                return JsonUtils.getValueJsonObject(JsonUtils.parseJSONObject(data), "Version");
            } catch (Throwable e) {
                ErrorReporter.showDebugTrace(e);
            }
        }
        // Returned after a logged parse failure too, so callers get "" rather than null.
        return "";
    }
}
