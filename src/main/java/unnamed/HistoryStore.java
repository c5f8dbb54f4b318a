/*
 * Keeps recently played videos in history.xml as Video children of a Root element, most recent
 * first. Saving moves an existing entry to the front or inserts a new one, caps the list at 200,
 * and rewrites the whole file. Deleting rewrites the file without matching entries, and clearing
 * removes it. Reads parse the file on each call and treat a missing file as an empty history.
 * Failures are caught and sent to ErrorReporter rather than thrown.
 */
package unnamed;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HistoryStore {

    /**
     * A replay of a known id removes its old entry, so the video moves to the front without the
     * trim below running.
     */
    public static void saveSongToHistory(YoutubeVideo item) {
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("history.xml"), "history.xml")) {
                String xmlContent = FileUtils.readFileAsString(FileUtils.getFolderApp("history.xml"), "history.xml");
                Document document = XmlUtils.parseDocument(xmlContent);
                NodeList nodeList = document.getDocumentElement().getElementsByTagName("Video");
                boolean foundItem = false;
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    if (element.getAttribute("VideoId").equals(item.getId())) {
                        document.getDocumentElement().removeChild(element);
                        foundItem = true;
                    }
                }
                if (!foundItem) {
                    // Trims a new id's list to 199 before the insert, giving at most 200.
                    // Descending order keeps indexes valid as the live NodeList loses nodes.
                    for (int i = nodeList.getLength() - 1; i >= 199; i--) {
                        Node n = nodeList.item(i);
                        document.getDocumentElement().removeChild(n);
                    }
                }

                // Re-read after the removals so the new element goes before the current first
                // Video, or is appended when none remain.
                nodeList = document.getDocumentElement().getElementsByTagName("Video");
                if (nodeList.getLength() > 0) {
                    document.getDocumentElement().insertBefore(
                            VideoListParser.createXmlElement(item, document, false), nodeList.item(0));
                } else {
                    document.getDocumentElement().appendChild(VideoListParser.createXmlElement(item, document, false));
                }
                FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                        FileUtils.getFolderApp("history.xml"), "history.xml");
            } else {
                // First save: builds Root with this single Video.
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element element = document.createElement("Root");
                Element videoElement = VideoListParser.createXmlElement(item, document, false);
                element.appendChild(videoElement);
                document.appendChild(element);
                FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                        FileUtils.getFolderApp("history.xml"), "history.xml");
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    /**
     * Never returns null. Entries that getVideoInfo cannot turn into a video are skipped, and on a
     * failure the videos read so far are returned.
     */
    public static Vector<YoutubeVideo> getHistory() {
        Vector<YoutubeVideo> history = new Vector<YoutubeVideo>();
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("history.xml"), "history.xml")) {
                String xmlContent = FileUtils.readFileAsString(FileUtils.getFolderApp("history.xml"), "history.xml");
                Document document = XmlUtils.parseDocument(xmlContent);

                NodeList nodeList = document.getElementsByTagName("Video");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element element = (Element) nodeList.item(i);
                    YoutubeVideo video = VideoListParser.getVideoInfo(element);
                    if (video != null) {
                        history.add(video);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return history;
    }

    /**
     * Returns true when the file existed and was rewritten, even if no entry matched. Returns
     * false for a missing file or any exception.
     */
    public static boolean deleteSongHistory(YoutubeVideo item) {
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("history.xml"), "history.xml")) {
                String xmlContent = FileUtils.readFileAsString(FileUtils.getFolderApp("history.xml"), "history.xml");
                Document document = XmlUtils.parseDocument(xmlContent);
                NodeList nodeList = document.getDocumentElement().getElementsByTagName("Video");
                int len = nodeList.getLength();
                // Walking backwards lets removeChild shrink the live list without skipping
                // entries.
                for (int i = len - 1; i >= 0; i--) {
                    Element element = (Element) nodeList.item(i);
                    if (element.getAttribute("VideoId").equals(item.getId())) {
                        document.getDocumentElement().removeChild(element);
                    }
                }
                FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                        FileUtils.getFolderApp("history.xml"), "history.xml");
                return true;
            }
            return false;
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return false;
    }

    /**
     * The next saveSongToHistory call recreates the file.
     */
    public static void clearHistory() {
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("history.xml"), "history.xml")) {
                FileUtils.removeFile(FileUtils.getFolderApp("history.xml"), "history.xml");
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }
}
