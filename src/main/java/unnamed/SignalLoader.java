/*
 * Loads a YoutubeConfig from XML by reflection. The root holds one child element per config field,
 * and each child carries a value attribute. The app folder copy is used unless it reads as null or
 * empty, in which case the bundled resource of the same name is used. Null is returned when
 * neither yields content, parsing fails, or any field cannot be filled.
 */
package unnamed;

import java.lang.reflect.Field;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SignalLoader {

	public static YoutubeConfig getSignal() {
		YoutubeConfig info = null;
		String configFile = MiscUtils.getSignalConfig();
		String data = FileUtils.readFileAsString(AppConstants.FOLDER_APP, configFile);
		if (MiscUtils.isNullOrEmpty(data)) {
			data = FileUtils.readResourceAsString(configFile);
		}
		if (!MiscUtils.isNullOrEmpty(data)) {
			info = getSignal(data);
		}
		return info;
	}

	public static YoutubeConfig getSignal(String content) {
		YoutubeConfig info = null;
		
		try {
			Document doc = XmlUtils.parseDocument(content);
			if (doc != null) {
				info = new YoutubeConfig();
				info = populate(info, doc.getDocumentElement());
			}
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
		return info;
	}

	// Fills each declared field from the "value" attribute of the child element with the field's name
	private static YoutubeConfig populate(YoutubeConfig config, Element element) {
		try {
			Field[] fields = config.getClass().getDeclaredFields();
			for (Field field : fields) {
				String name = field.getName();
				if (name.equals("parseUserList") || name.equals("parseTrackList")
						|| name.equals("parseSetList") || name.equals("$change")
						|| name.equals("serialVersionUID") || name.equals("parseGroupList")) {
					continue;
				}
				
				// A field whose element is missing makes item(0) null, so this chain throws. The
				// whole config then becomes null rather than partly filled.
				field
						.set(
								config,
								MiscUtils.toObject(
										field.getType(),
										((Element) element.getElementsByTagName(field.getName()).item(0))
												.getAttribute("value")));
				
			}
		} catch (Throwable e) {
			config = null;
			ErrorReporter.showDebugTrace(e);
		}
		return config;
	}
}
