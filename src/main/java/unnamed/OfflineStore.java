/*
 * Tracks downloaded videos in download.xml as Video children of a Root element, kept newest first
 * and capped at 500. Adding follows the same cycle as the history store: read, de-duplicate, trim,
 * insert first, rewrite. It builds entries with the true flag of VideoListParser.createXmlElement.
 * Deleting first removes the downloaded .mp4 through DownloadHelper, and only if that succeeds
 * drops the XML entry. This means an entry is not removed while its file stays on disk. Errors are
 * caught and sent to ErrorReporter.
 */
package unnamed;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OfflineStore {

    public static void addSongToOffline(YoutubeVideo item) {
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("download.xml"), "download.xml")) {
                String xmlContent = FileUtils.readFileAsString(FileUtils.getFolderApp("download.xml"), "download.xml");
                Document document = XmlUtils.parseDocument(xmlContent);
                NodeList nodeList = document.getDocumentElement().getElementsByTagName("Video");
                int len = nodeList.getLength();
                boolean foundItem = false;
                // Iterates from the end so every entry with this id is removed even as the live
                // list shrinks. An existing entry is thus moved to the front.
                for (int i = len - 1; i >= 0; i--) {
                    Element element = (Element) nodeList.item(i);
                    if (element.getAttribute("VideoId").equals(item.getId())) {
                        document.getDocumentElement().removeChild(element);
                        foundItem = true;
                    }
                }
                if (!foundItem) {
                    // Runs only for a new id and keeps the first 499, so the insert brings the
                    // list to at most 500; for example, 500 entries lose the one at index 499.
                    for (int i = nodeList.getLength() - 1; i >= 499; i--) {
                        Node n = nodeList.item(i);
                        document.getDocumentElement().removeChild(n);
                    }
                }

                nodeList = document.getDocumentElement().getElementsByTagName("Video");
                if (nodeList.getLength() > 0) {
                    document.getDocumentElement().insertBefore(
                            VideoListParser.createXmlElement(item, document, true), nodeList.item(0));
                } else {
                    document.getDocumentElement().appendChild(VideoListParser.createXmlElement(item, document, true));
                }
                FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                        FileUtils.getFolderApp("download.xml"), "download.xml");
            } else {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element element = document.createElement("Root");
                Element videoElement = VideoListParser.createXmlElement(item, document, true);
                element.appendChild(videoElement);
                document.appendChild(element);
                FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                        FileUtils.getFolderApp("download.xml"), "download.xml");
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    /**
     * Returns true only if the .mp4 named from the id existed, was deleted, and download.xml was
     * then rewritten. If the file is not on disk or its deletion fails, the XML entry stays and
     * false is returned.
     */
    public static boolean deleteSongOffline(YoutubeVideo item) {
        try {
            String fileName = FileUtils.removePathFromFile(item.getId()) + ".mp4";
            boolean completed = false;
            if (DownloadHelper.isSongDownloaded(fileName)) {
                completed = DownloadHelper.deleteSongDownload(fileName);
            }
            if (completed) {
                if (FileUtils.isFileExist(FileUtils.getFolderApp("download.xml"), "download.xml")) {
                    String xmlContents = FileUtils.readFileAsString(FileUtils.getFolderApp("download.xml"), "download.xml");
                    Document document = XmlUtils.parseDocument(xmlContents);
                    NodeList nodeList = document.getDocumentElement().getElementsByTagName("Video");
                    int len = nodeList.getLength();
                    // Removes every matching entry, walking backwards to keep indexes valid.
                    for (int i = len - 1; i >= 0; i--) {
                        Element element = (Element) nodeList.item(i);
                        if (element.getAttribute("VideoId").equals(item.getId())) {
                            document.getDocumentElement().removeChild(element);
                        }
                    }
                    FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), 
                            FileUtils.getFolderApp("download.xml"), "download.xml");
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return false;
    }

    /**
     * Never returns null. Entries that cannot be read are skipped, and a failure returns what was
     * read so far.
     */
    public static Vector<YoutubeVideo> getListOffline() {
        Vector<YoutubeVideo> offlineList = new Vector<YoutubeVideo>();
        try {
            if (FileUtils.isFileExist(FileUtils.getFolderApp("download.xml"), "download.xml")) {
                String xmlContent = FileUtils.readFileAsString(FileUtils.getFolderApp("download.xml"), "download.xml");
                Document document = XmlUtils.parseDocument(xmlContent);
                NodeList nodeList = document.getElementsByTagName("Video");
                int len = nodeList.getLength();
                for (int i = 0; i < len; i++) {
                    Element element = (Element) nodeList.item(i);
                    YoutubeVideo video = VideoListParser.getVideoInfo(element);
                    if (video != null) {
                        offlineList.add(video);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
        return offlineList;
    }
}
