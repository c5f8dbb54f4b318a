/*
 * Keeps the user's favorite videos in favorite.xml as Video children of a Root element, newest
 * first. Saving reads the file, drops any entry with the same VideoId, trims the list, inserts the
 * new entry at the front and rewrites the whole file. Deleting rewrites the file without the
 * matching entries, and clearing deletes it so the next save starts a new one. Lookups and listing
 * parse the file on every call and treat a missing file as empty. Every method catches Throwable
 * and reports it through ErrorReporter instead of throwing.
 */
package unnamed;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FavoriteStore {

    /**
     * Adds item at the top. If it was already present, it is moved to the top rather than
     * duplicated.
     */
    public static void saveSongToFavorite(YoutubeVideo item) {
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("favorite.xml"), "favorite.xml")) {
                String xmlContent = FileUtils.readFileAsString(FileUtils.getFolderApp("favorite.xml"), "favorite.xml");
                Document document = XmlUtils.parseDocument(xmlContent);
                NodeList nodeList = document.getDocumentElement().getElementsByTagName("Video");
                boolean foundItem = false;
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    if (element.getAttribute("VideoId").equals(item.getId())) {
                        // removeChild on the root element requires each Video to be a direct child
                        // of Root, which is how this class writes them.
                        document.getDocumentElement().removeChild(element);
                        foundItem = true;
                    }
                }
                if (!foundItem) {
                    // Runs only for a new id. Counting down from the end removes every Video at
                    // index 199 and beyond, so 199 remain and the inserted one brings the total to
                    // 200; for example, 205 entries lose six. Counting down keeps indexes valid
                    // while the live NodeList shrinks.
                    for (int i = nodeList.getLength() - 1; i >= 199; i--) {
                        Node n = nodeList.item(i);
                        document.getDocumentElement().removeChild(n);
                    }
                }

                // Fetched again so the insertion point is the current first Video after the
                // removals above.
                nodeList = document.getDocumentElement().getElementsByTagName("Video");
                if (nodeList.getLength() > 0) {
                    // Inserting before the first Video puts the newest entry first, which is the
                    // order getFavorite returns.
                    document.getDocumentElement().insertBefore(VideoListParser.createXmlElement(item, document, false), nodeList.item(0));
                } else {
                    document.getDocumentElement().appendChild(VideoListParser.createXmlElement(item, document, false));
                }
                FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                        FileUtils.getFolderApp("favorite.xml"), "favorite.xml");
            } else {
                // No file yet, so this starts a document holding only this video under Root.
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element element = document.createElement("Root");
                Element videoElement = VideoListParser.createXmlElement(item, document, false);
                element.appendChild(videoElement);
                document.appendChild(element);
                FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                        FileUtils.getFolderApp("favorite.xml"), "favorite.xml");
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    /**
     * Returns true only when some Video's VideoId equals item.getId(). A missing file or any
     * failure yields false.
     */
    public static boolean checkFavorite(YoutubeVideo item) {
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("favorite.xml"), "favorite.xml")) {
                String xmlContent = FileUtils.readFileAsString(FileUtils.getFolderApp("favorite.xml"), "favorite.xml");
                Document document = XmlUtils.parseDocument(xmlContent);
                NodeList nodeList = document.getDocumentElement().getElementsByTagName("Video");
                int len = nodeList.getLength();
                for (int i = 0; i < len; i++) {
                    Element element = (Element) nodeList.item(i);
                    if (element.getAttribute("VideoId").equals(item.getId())) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
            return false;
        }
    }

    /**
     * Never returns null. A missing file gives an empty vector, and a failure part-way returns the
     * videos read so far. Entries for which getVideoInfo returns null are skipped.
     */
    public static Vector<YoutubeVideo> getFavorite() {
        Vector<YoutubeVideo> favoriteList = new Vector<YoutubeVideo>();
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("favorite.xml"), "favorite.xml")) {
                String xmlContent = FileUtils.readFileAsString(FileUtils.getFolderApp("favorite.xml"), "favorite.xml");
                Document document = XmlUtils.parseDocument(xmlContent);
                // Searches the whole document rather than only the root's direct children, unlike
                // the save and delete paths.
                NodeList nList = document.getElementsByTagName("Video");
                for (int i = 0; i < nList.getLength(); i++) {
                    Element element = (Element) nList.item(i);
                    YoutubeVideo video = VideoListParser.getVideoInfo(element);
                    if (video != null) {
                        favoriteList.add(video);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return favoriteList;
    }

    /**
     * Removes every entry with item's id, iterating from the end so removals do not shift the
     * entries still to visit. Returns true whenever the file existed and was rewritten without an
     * exception, even if nothing matched. Returns false if there is no file or anything fails.
     */
    public static boolean deleteSongFavorite(YoutubeVideo item) {
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("favorite.xml"), "favorite.xml")) {
                String xmlContents = FileUtils.readFileAsString(FileUtils.getFolderApp("favorite.xml"), "favorite.xml");
                Document document = XmlUtils.parseDocument(xmlContents);
                NodeList nodeList = document.getDocumentElement().getElementsByTagName("Video");
                int len = nodeList.getLength();
                for (int i = len - 1; i >= 0; i--) {
                    Element element = (Element) nodeList.item(i);
                    if (element.getAttribute("VideoId").equals(item.getId())) {
                        document.getDocumentElement().removeChild(element);
                    }
                }
                FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                        FileUtils.getFolderApp("favorite.xml"), "favorite.xml");
                return true;
            }
            return false;
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return false;
    }

    /**
     * Deleting the file empties the list; saveSongToFavorite recreates it on the next add.
     */
    public static void clearFavorite() {
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("favorite.xml"), "favorite.xml")) {
                FileUtils.removeFile(FileUtils.getFolderApp("favorite.xml"), "favorite.xml");
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }
}
