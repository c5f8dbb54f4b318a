/*
 * Stores settings in settings.xml in the app folder as child elements of Root, one per key, each
 * carrying name and value attributes. saveSettingInfo creates the file on first use, or updates
 * the first element with the key and appends one when none exists. getSettingInfo reads that first
 * element back. Both read the whole file on every call.
 */
package unnamed;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SettingsManager {

	/**
	 * Any failure, in parsing or writing, is only reported. A file that fails to parse is left in
	 * place here, unlike in getSettingInfo.
	 */
	public static void saveSettingInfo(NamedValue info) {
		Document document = null;

		try {
			if (!FileUtils.isFileExist(AppConstants.FOLDER_APP, "settings.xml")) {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				document = docBuilder.newDocument();
				Element rootEle = document.createElement("Root");
				// info.key becomes the element's tag name, so a key that is not a valid XML name
				// makes createElement throw and nothing is saved.
				Element ele = document.createElement(info.key);
				ele.setAttribute("name", info.name);
				ele.setAttribute("value", info.value);
				rootEle.appendChild(ele);
				document.appendChild(rootEle);
			} else {
				String data = FileUtils.readFileAsString(AppConstants.FOLDER_APP, "settings.xml");
				document = XmlUtils.parseDocument(data);
				NodeList list = document.getDocumentElement().getElementsByTagName(info.key);
				// Only the first element with this key is updated; any later duplicates stay
				// untouched.
				if (list.getLength() > 0) {
					Element ele = (Element) list.item(0);
					ele.setAttribute("value", info.value);
					ele.setAttribute("name", info.name);
				} else {
					Element ele = document.createElement(info.key);
					ele.setAttribute("name", info.name);
					ele.setAttribute("value", info.value);
					document.getDocumentElement().appendChild(ele);
				}
			}

			if (document != null) {
				FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), AppConstants.FOLDER_APP, "settings.xml");
			}
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}

	}

	/**
	 * Returns null when the file is absent, when no element is named id, or when reading fails. A
	 * failure also deletes settings.xml, which loses every stored setting. A missing attribute
	 * reads as an empty string.
	 */
	public static NamedValue getSettingInfo(String id) {
		MiscUtils.combinePaths(AppConstants.FOLDER_APP, "settings.xml");
		if (!FileUtils.isFileExist(AppConstants.FOLDER_APP, "settings.xml")) {
			return null;
		} else {
			NamedValue info = null;
			try {
				String data = FileUtils.readFileAsString(AppConstants.FOLDER_APP, "settings.xml");
				Document document = XmlUtils.parseDocument(data);
				NodeList list = document.getDocumentElement().getElementsByTagName(id);
				if (list.getLength() > 0) {
					Element ele = (Element) list.item(0);
					info = new NamedValue();
					info.key = id;
					info.name = ele.getAttribute("name");
					info.value = ele.getAttribute("value");
				}
			} catch (Throwable e) {
				FileUtils.removeFile(AppConstants.FOLDER_APP, "settings.xml");
				ErrorReporter.showDebugTrace(e);
				info = null;
			}
			return info;
		}
	}
}
