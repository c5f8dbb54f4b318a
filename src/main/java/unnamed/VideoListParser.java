/*
 * Turns song data into YoutubeVideo objects from two sources: a JSON song list and the Video
 * elements in the playlist XML. For the XML, createXmlElement and getVideoInfo mirror each other
 * by reflection. Each declared field outside a shared skip list is written as a child element
 * named after the field, with a value attribute, and is read back the same way. The two skip lists
 * must therefore stay identical.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VideoListParser {

	/**
	 * Prefers the copy in the app folder and falls back to the bundled resource when that reads as
	 * null or empty. The result can be null when the content fails to parse.
	 */
	public static Vector<YoutubeVideo> getSongList(String name) {
		Vector<YoutubeVideo> allSong = new Vector<YoutubeVideo>();
		String data = FileUtils.readFileAsString(AppConstants.FOLDER_APP, name);
		if (MiscUtils.isNullOrEmpty(data)) {
			data = FileUtils.readResourceAsString(name);
		}
		if (!MiscUtils.isNullOrEmpty(data)) {
			allSong = getSongListByContent(data);
		}
		return allSong;
	}

	/**
	 * Reads the app folder only, with no resource fallback.
	 */
	public static Vector<YoutubeVideo> getSongListInStorage(String name) {
		Vector<YoutubeVideo> allSong = new Vector<YoutubeVideo>();

		String data = FileUtils.readFileAsString(AppConstants.FOLDER_APP, name);
		if (!MiscUtils.isNullOrEmpty(data)) {
			allSong = getSongListByContent(data);
		}
		return allSong;
	}

	/**
	 * Reads the Data array of the JSON object. Each entry's Id is passed through Decryptor, and
	 * the thumbnail address is built from the result. Any failure in any entry discards the whole
	 * list and returns null rather than an empty vector, so callers must handle null.
	 */
	public static Vector<YoutubeVideo> getSongListByContent(String content) {
		Vector<YoutubeVideo> allSong;
		allSong = new Vector<YoutubeVideo>();
		try {
			Decryptor decryptor = new Decryptor();
			JSONObject doc = JsonUtils.parseJSONObject(content);
			if (doc != null) {
				
				JsonUtils.getValueJsonObject(doc, "Version");
				JSONArray list = JsonUtils.getJsonArray(doc, "Data");
				for (int index = 0; index < list.length(); ++index) {
					YoutubeVideo video = new YoutubeVideo();
					JSONObject ele = list.getJSONObject(index);
					String id = new String(decryptor.decrypt(JsonUtils.getValueJsonObject(ele, "Id")));
					video.setId(id);
					video.setDecrypt(false);
					video.setTitle(JsonUtils.getValueJsonObject(ele, "Title"));
					video.setAuthorId(JsonUtils.getValueJsonObject(ele, "AuthorId"));
					video.setAuthorName(JsonUtils.getValueJsonObject(ele, "AuthorName"));
					video.setThumbnail(String.format("http://i.ytimg.com/vi/%s/default.jpg", id));
					video.setDuration(MiscUtils.parseInt(JsonUtils.getValueJsonObject(ele, "Duration")));
					video.setTotalView(MiscUtils.parseInt(JsonUtils.getValueJsonObject(ele, "TotalView")));
					allSong.add(video);
				}
			}
		} catch (Throwable e) {
			allSong = null;
			ErrorReporter.showDebugTrace(e);
		}
		return allSong;
	}

	/**
	 * Reads back a Video element written by createXmlElement. For each field that is not skipped,
	 * a descendant element with the field's name supplies its value attribute, converted to the
	 * field's type. Fields without an element keep their defaults, and any exception returns null.
	 */
	public static YoutubeVideo getVideoInfo(Element node) {
		YoutubeVideo vInfo = new YoutubeVideo();
		Class<?> c = vInfo.getClass();
		try {
			Field[] fields = c.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				// Fields that are not stored in the playlist file
				if (name.equals("UrlDownload") || name.equals("$change") || name.equals("Artist")
						|| name.equals("Description") || name.equals("Genre") || name.equals("NumDislikes")
						|| name.equals("NumLikes") || name.equals("IsItunes") || name.equals("IsDeleted")) {
					continue;
				}

				NodeList list = node.getElementsByTagName(name);
				if (list.getLength() > 0) {
					field.set(
							vInfo,
							MiscUtils.toObject(field.getType(),
									XmlUtils.getValueOfAttribute(list, "value")));
				}
			}
		} catch (Exception e) {
			vInfo = null;
			ErrorReporter.showDebugTrace(e);
		}

		return vInfo;
	}

	/**
	 * IsOffline is written from the isOffline argument rather than from the field. Null fields are
	 * written as empty strings and others through toString; for example, a Duration field holding
	 * 240 becomes a Duration child whose value is "240". Returns null on failure.
	 */
	public static Element createXmlElement(YoutubeVideo vInfo, Document doc, boolean isOffline) {
		Class<?> c = vInfo.getClass();
		Element node = null;
		try {
			node = doc.createElement("Video");
			node.setAttribute("VideoId", vInfo.getId());
			Field[] fields = c.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				String name = field.getName();
				// Fields that are not stored in the playlist file
				if (name.equals("UrlDownload") || name.equals("$change") || name.equals("Artist")
						|| name.equals("Description") || name.equals("Genre") || name.equals("NumDislikes")
						|| name.equals("NumLikes") || name.equals("IsItunes") || name.equals("IsDeleted")) {
					continue;
				}
				String val="";
				if (name.equals("IsOffline")) {
					Element ele = doc.createElement(name);
					ele.setAttribute("value", String.valueOf(isOffline));
					node.appendChild(ele);
					continue;
				} else {
					if (field.get(vInfo) == null) {
						val = "";
					} else {
						val = field.get(vInfo).toString();
					}
					Element ele = doc.createElement(name);
					ele.setAttribute("value", val);
					node.appendChild(ele);
				}
			}
		} catch (Exception e) {

			node = null;
			ErrorReporter.showDebugTrace(e);
		}

		return node;
	}
}
