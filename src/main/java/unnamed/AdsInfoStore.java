/*
 * Persists and reads two XML files in the app folder: a run log keyed by ad id and a house-ad
 * settings file. saveRunAdsInfo creates or updates the run log, raising a per-id counter and
 * stamping the last id and time, and getRunHouseAdsInfo reads that same file back into an
 * AppSettings. getHouseAdsSettingInfo only reads its settings file and builds an AdsConfig. Every
 * method catches Throwable and reports it through ErrorReporter, and the readers then return null,
 * so callers must handle null both for a missing file and for a malformed one.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdsInfoStore {

    /**
     * Records one run of adsId. The first call creates the file with a count of 1. Later calls add
     * 1 to that id's count, or add a new entry at 1, and overwrite the last id and timestamp. The
     * whole document is rewritten on each successful call.
     */
    public static void saveRunAdsInfo(String adsId) {
        try {
            Document document = null;
            // New-file layout: Root holds an Apps list of App name/value pairs, plus single
            // ads_app_id and last_run_setting elements. Both the update branch and
            // getRunHouseAdsInfo rely on their value attributes.
            if (!FileUtils.isFileExist(AppConstants.FOLDER_APP, "runHouseAdsData.xml")) {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element root = document.createElement("Root");
                Element appElement = document.createElement("App");
                appElement.setAttribute("name", adsId);
                appElement.setAttribute("value", "1");

                Element appsContainer = document.createElement("Apps");
                appsContainer.appendChild(appElement);
                root.appendChild(appsContainer);

                Element adsAppElement = document.createElement("ads_app_id");
                adsAppElement.setAttribute("value", adsId);
                root.appendChild(adsAppElement);

                Element lastRunElement = document.createElement("last_run_setting");
                // Stored as epoch milliseconds in text form, which getRunHouseAdsInfo parses back
                // with Long.parseLong.
                lastRunElement.setAttribute("value", Long.toString(new Date().getTime()));
                root.appendChild(lastRunElement);

                document.appendChild(root);
            } else {
                document = XmlUtils.parseDocument(
                        FileUtils.readFileAsString(AppConstants.FOLDER_APP, "runHouseAdsData.xml"));
                NodeList nodeList = document.getDocumentElement().getElementsByTagName("App");
                boolean foundItem = false;
                // The loop does not stop at the first match, so every App with this name is
                // incremented; for example, a value of "2" becomes "3".
                for (int i = 0, len = nodeList.getLength(); i < len; i++) {
                    Element element = (Element) nodeList.item(i);
                    if (element.getAttribute("name").equals(adsId)) {
                        element.setAttribute("value",
                                Integer.toString(MiscUtils.getInt(element.getAttribute("value")) + 1));
                        foundItem = true;
                    }
                }

                if (!foundItem) {
                    Element newNode = document.createElement("App");
                    newNode.setAttribute("name", adsId);
                    newNode.setAttribute("value", "1");
                    // New entries go into the first Apps element. If the file has none, item(0) is
                    // null and the resulting exception skips the save.
                    document.getElementsByTagName("Apps").item(0).appendChild(newNode);
                }

                // Assumes the file already has ads_app_id and last_run_setting, as the creation
                // branch writes them. A file without them throws here and is not saved.
                Element node = (Element) document.getDocumentElement()
                        .getElementsByTagName("ads_app_id").item(0);
                node.setAttribute("value", adsId);

                node = (Element) document.getDocumentElement()
                        .getElementsByTagName("last_run_setting").item(0);
                node.setAttribute("value", Long.toString(new Date().getTime()));
            }

            if (document != null) {
                FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                        AppConstants.FOLDER_APP, "runHouseAdsData.xml");
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    /**
     * Returns null when the file is absent or any part fails to parse, such as a non-numeric
     * last_run_setting, rather than a partly filled object.
     */
    public static AppSettings getRunHouseAdsInfo() {
        try {
            if (!FileUtils.isFileExist(AppConstants.FOLDER_APP, "runHouseAdsData.xml")) {
                return null;
            }
            AppSettings appSettings = new AppSettings();
            appSettings.appSettingList = new Vector<>();
            Document document = XmlUtils.parseDocument(
                    FileUtils.readFileAsString(AppConstants.FOLDER_APP, "runHouseAdsData.xml"));
            appSettings.lastRunAppId = XmlUtils.getValueOfAttribute(
                    document.getDocumentElement().getElementsByTagName("ads_app_id"), "value");
            appSettings.lastRunDate = Long.parseLong(
                    XmlUtils.getValueOfAttribute(document.getDocumentElement().getElementsByTagName("last_run_setting"), "value"));
            NodeList nodeList = document.getDocumentElement().getElementsByTagName("App");
            for (int i = 0, len = nodeList.getLength(); i < len; i++) {
                Element element = (Element) nodeList.item(i);
                String id = element.getAttribute("name");
                String counter = element.getAttribute("value");
                // Counts are kept as the raw attribute strings, in document order.
                appSettings.appSettingList.add(new AppSetting(id, counter));
            }

            return appSettings;
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return null;
    }

    /**
     * Reads houseAdsSettings.xml. Version and RotateTime must both be present: item(0) on a
     * missing tag is null, and the resulting exception makes the method return null.
     */
    public static AdsConfig getHouseAdsSettingInfo() {
        try {
            if (!FileUtils.isFileExist(AppConstants.FOLDER_APP, "houseAdsSettings.xml")) {
                return null;
            }
            AdsConfig config = new AdsConfig();
            config.adsAppList = new Vector<AdApp>();

            Document document = XmlUtils.parseDocument(
                    FileUtils.readFileAsString(AppConstants.FOLDER_APP, "houseAdsSettings.xml"));
            config.version = document.getDocumentElement().
                    getElementsByTagName("Version").item(0).getTextContent();
            config.rotateTime = Integer.parseInt(
                    document.getDocumentElement().
                    getElementsByTagName("RotateTime").item(0).getTextContent());

            NodeList nodeList = document.getDocumentElement().getElementsByTagName("AppDescriptor");
            for (int i = 0, len = nodeList.getLength(); i < len; i++) {
                Element element = (Element) nodeList.item(i);
                // Each AppDescriptor element is mapped onto a fresh AdApp by
                // MiscUtils.populateHouseAds. If that call returns anything else, the cast fails
                // and the whole config is discarded.
                AdApp adApp = (AdApp) MiscUtils.populateHouseAds(new AdApp(), element);
                config.adsAppList.add(adApp);
            }
            return config;
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return null;
    }
}
