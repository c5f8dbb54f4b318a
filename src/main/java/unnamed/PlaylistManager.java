/*
 * Keeps playlists in one XML file, play_lists.xml in the app folder. A Root element holds Playlist
 * elements with Id, Name and Type attributes, and each Playlist holds Video child elements for its
 * songs. Each public method reads and parses the whole file, edits the DOM and writes the whole
 * document back, so no state is kept between calls. The lookup methods keep the last Playlist
 * whose Id matches. Video elements are built and read back through VideoListParser. Each method
 * that parses the file deletes it when parsing fails, so the next save starts a fresh file.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PlaylistManager {

	/**
	 * Creates or updates the Playlist entry for plst.id. With no file, it builds a new Root
	 * holding only this playlist. Otherwise it rewrites Name and Type on the last matching
	 * Playlist, or appends a new one. Songs under a matching playlist are kept, since only its
	 * attributes change.
	 */
	public static boolean savePlaylistInfo(Playlist plst) {
		Document document = null;

		// A missing file means this is the first save, so the whole document is built in memory
		// here and written below.
		if (!FileUtils.isFileExist(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml")) {
			try {
				DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				document = docBuilder.newDocument();
				Element rootEle = document.createElement("Root");

				Element playlist = document.createElement("Playlist");
				playlist.setAttribute("Id", plst.id);
				playlist.setAttribute("Name", plst.name);
				// Type is stored as the enum ordinal; for example, the third PlaylistType constant
				// is written as "2". getAllPlaylists maps it back with values()[n], so reordering
				// the enum changes what saved numbers mean.
				playlist.setAttribute("Type", Integer.toString(plst.type.ordinal()));

				rootEle.appendChild(playlist);

				document.appendChild(rootEle);
			} catch (Throwable e) {
				ErrorReporter.showDebugTrace(e);
				return false;
			}
		} else {
			String data = FileUtils.readFileAsString(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");

			try {
				document = XmlUtils.parseDocument(data);
			} catch (Throwable e) {
				// An unparsable file is deleted so later calls can start a new one, but this
				// playlist is not saved on this call.
				FileUtils.removeFile(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
				ErrorReporter.showDebugTrace(e);
				return false;
			}

			// getElementsByTagName searches all descendants in document order, not only the direct
			// children of Root.
			NodeList list = document.getDocumentElement().getElementsByTagName("Playlist");
			Element playlistElement = null;

			// The last playlist with a matching id wins
			for (int i = 0; i < list.getLength(); i++) {
				Element ele = (Element) list.item(i);

				if (ele.getAttribute("Id").equals(plst.id)) {
					playlistElement = ele;
				}
			}

			if (playlistElement != null) {
				// Updating in place keeps this playlist's Video children and its position in the
				// file.
				playlistElement.setAttribute("Name", plst.name);
				playlistElement.setAttribute("Type", Integer.toString(plst.type.ordinal()));
			} else {
				playlistElement = document.createElement("Playlist");
				playlistElement.setAttribute("Id", plst.id);
				playlistElement.setAttribute("Name", plst.name);
				playlistElement.setAttribute("Type", Integer.toString(plst.type.ordinal()));

				document.getDocumentElement().appendChild(playlistElement);
			}
		}

		if (document != null) {
			try {
				// A failed write is only reported, and the edited document is discarded.
				FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
			} catch (Throwable e) {
				ErrorReporter.showDebugTrace(e);
			}
		}
		return false;
	}

	/**
	 * Builds one Playlist per Playlist element, in file order, and returns an empty vector when
	 * the file is absent. Each playlist gets its songs. Only playlists with at least one song also
	 * get a song count, the first song's id and a cover image taken from the first song's
	 * thumbnail.
	 */
	public static Vector<Playlist> getAllPlaylists() {
		Vector<Playlist> playlists = new Vector<Playlist>();

		if (FileUtils.isFileExist(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml")) {
			try {
				String data = FileUtils.readFileAsString(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");

				Document document = XmlUtils.parseDocument(data);

				NodeList list = document.getDocumentElement().getElementsByTagName("Playlist");
				for (int index = 0; index < list.getLength(); index++) {
					Element ele = (Element) list.item(index);
					Playlist plst = new Playlist();
					plst.id = ele.getAttribute("Id");
					plst.name = ele.getAttribute("Name");
					// A missing or out-of-range Type throws here; that playlist is skipped and the
					// file kept.
					try {
						plst.type = AppConstants.PlaylistType.values()[Integer.parseInt(ele.getAttribute("Type"))];
					} catch (RuntimeException e) {
						ErrorReporter.showDebugTrace(e);
						continue;
					}

					// Videos that getVideoInfo cannot read are dropped here, so songCount counts
					// only readable songs.
					Vector<YoutubeVideo> songs = getSongsByPlaylistElement(ele);
					if (songs.size() > 0) {
						plst.imageUrl = songs.elementAt(0).getThumbnail();
						plst.songCount = songs.size();
						plst.firstSongId = songs.elementAt(0).getId();
					}

					plst.songList = songs;
					playlists.add(plst);
				}
			} catch (Throwable e) {
				ErrorReporter.showDebugTrace(e);
				// A file that cannot be read is removed, and the playlists read so far are still
				// returned.
				FileUtils.removeFile(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
			}
		}

		return playlists;
	}
	
	/**
	 * Returns the songs of the last Playlist whose Id equals id. The result is an empty vector
	 * when the file or the playlist is missing, or when reading fails; a failure also deletes the
	 * file.
	 */
	public static Vector<YoutubeVideo> getSongsInPlaylist(String id) {
		Vector<YoutubeVideo> songs = new Vector<YoutubeVideo>();

		if (FileUtils.isFileExist(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml")) {
			try {
				String data = FileUtils.readFileAsString(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");

				Document document = XmlUtils.parseDocument(data);

				NodeList list = document.getDocumentElement().getElementsByTagName("Playlist");
				Element playlistElement = null;

				for (int i = 0; i < list.getLength(); i++) {
					Element ele = (Element) list.item(i);

					if (ele.getAttribute("Id").equals(id)) {
						playlistElement = ele;
					}
				}

				if (playlistElement != null) {
					songs = getSongsByPlaylistElement(playlistElement);
				}
			} catch (Throwable e) {
				ErrorReporter.showDebugTrace(e);
				FileUtils.removeFile(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
			}
		}

		return songs;
	}

	/**
	 * Collects every Video element under the playlist element, including nested ones, and converts
	 * each through VideoListParser.getVideoInfo. Elements it returns null for are skipped.
	 */
	private static Vector<YoutubeVideo> getSongsByPlaylistElement(Element plstElement) {
		Vector<YoutubeVideo> songs = new Vector<YoutubeVideo>();
		NodeList videoList = plstElement.getElementsByTagName("Video");
		for (int j = 0; j < videoList.getLength(); j++) {
			Element videoNode = (Element) videoList.item(j);
			YoutubeVideo video = VideoListParser.getVideoInfo(videoNode);
			if (video != null) {
				songs.add(video);
			}
		}

		return songs;
	}

	/**
	 * Filters the full list by type; == is exact for enum constants. The file is reread on each
	 * call.
	 */
	public static Vector<Playlist> getAllPlaylists(AppConstants.PlaylistType type) {
		Vector<Playlist> playlistsOfType = new Vector<Playlist>();

		Vector<Playlist> playlists = getAllPlaylists();
		for (int i = 0; i < playlists.size(); i++) {
			Playlist plst = playlists.elementAt(i);
			if (plst.type == type) {
				playlistsOfType.add(plst);
			}
		}

		return playlistsOfType;
	}

	/**
	 * A song already present, matched by VideoId, is not added twice, and the file is not
	 * rewritten. False comes back on a parse failure, a missing playlist or a failed save.
	 */
	public static boolean addSongToPlaylist(YoutubeVideo song, String id) {

		// The file is read and parsed again here, so a song added by another method since the last
		// read is seen.
		if (FileUtils.isFileExist(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml")) {
			String data = FileUtils.readFileAsString(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");

			Document document = null;
			try {
				document = XmlUtils.parseDocument(data);
			} catch (Throwable e) {
				FileUtils.removeFile(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
				ErrorReporter.showDebugTrace(e);
				return false;
			}

			NodeList list = document.getDocumentElement().getElementsByTagName("Playlist");
			Element playlistElement = null;

			for (int i = 0; i < list.getLength(); i++) {
				Element ele = (Element) list.item(i);

				if (ele.getAttribute("Id").equals(id)) {
					playlistElement = ele;
				}
			}

			if (playlistElement != null) {
				NodeList videoList = playlistElement.getElementsByTagName("Video");
				for (int j = 0; j < videoList.getLength(); j++) {
					Element videoNode = (Element) videoList.item(j);

					if (videoNode.getAttribute("VideoId").equals(song.getId())) {
						return true;
					}
				}

				// The new Video element carries IsOffline set to false. It is appended after
				// existing songs, so a playlist keeps songs in the order they were added.
				Element node = VideoListParser.createXmlElement(song, document, false);
				playlistElement.appendChild(node);

				try {
					FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
				} catch (Throwable e) {
					ErrorReporter.showDebugTrace(e);
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes the Video elements whose VideoId equals songId from the last Playlist with Id
	 * plstId, then rewrites the file even when nothing matched. True is returned when the file or
	 * playlist is absent.
	 */
	public static boolean removeSongInPlaylist(String songId, String plstId) {

		if (FileUtils.isFileExist(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml")) {
			String data = FileUtils.readFileAsString(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");

			Document document = null;
			try {
				document = XmlUtils.parseDocument(data);
			} catch (Throwable e) {
				FileUtils.removeFile(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
				ErrorReporter.showDebugTrace(e);
				return false;
			}

			NodeList list = document.getDocumentElement().getElementsByTagName("Playlist");
			Element playlistElement = null;

			for (int i = 0; i < list.getLength(); i++) {
				Element ele = (Element) list.item(i);

				if (ele.getAttribute("Id").equals(plstId)) {
					playlistElement = ele;
				}
			}

			if (playlistElement != null) {
				NodeList videoList = playlistElement.getElementsByTagName("Video");
				for (int j = 0; j < videoList.getLength(); j++) {
					Element videoNode = (Element) videoList.item(j);

					if (videoNode.getAttribute("VideoId").equals(songId)) {
						playlistElement.removeChild(videoNode);
					}
				}

				try {
					FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
				} catch (Throwable e) {
					ErrorReporter.showDebugTrace(e);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Removes the Playlist elements whose Id equals plstId and writes the file only when one was
	 * removed. Unlike the other methods, a failed write propagates as one of the declared
	 * exceptions instead of returning false. removeChild is called on Root, so a matching Playlist
	 * that is not a direct child of Root makes it throw a DOMException.
	 */
	public static boolean removePlaylist(String plstId) throws IOException, TransformerFactoryConfigurationError,
			TransformerException {

		if (FileUtils.isFileExist(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml")) {
			String data = FileUtils.readFileAsString(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");

			Document document = null;
			try {
				document = XmlUtils.parseDocument(data);
			} catch (Throwable e) {
				FileUtils.removeFile(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
				ErrorReporter.showDebugTrace(e);
				return false;
			}

			NodeList list = document.getDocumentElement().getElementsByTagName("Playlist");
			boolean edited = false;
			for (int i = 0; i < list.getLength(); i++) {
				Element ele = (Element) list.item(i);
				if (ele.getAttribute("Id").equals(plstId)) {
					document.getDocumentElement().removeChild(ele);
					edited = true;
				}
			}

			if (edited) {
				FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
			}

		}

		return true;
	}

	/**
	 * Scans only playlists whose stored Type maps to PlaylistType.Offline and removes their
	 * children whose SongId equals songId, then rewrites the file. A missing or out-of-range Type
	 * attribute throws out of this method, because only parsing and saving are wrapped in try
	 * blocks.
	 */
	public static boolean removeSongInOfflinePlaylist(String songId) {

		if (FileUtils.isFileExist(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml")) {
			String data = FileUtils.readFileAsString(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");

			Document document = null;
			try {
				document = XmlUtils.parseDocument(data);
			} catch (Throwable e) {
				FileUtils.removeFile(FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
				ErrorReporter.showDebugTrace(e);
				return false;
			}

			NodeList list = document.getDocumentElement().getElementsByTagName("Playlist");

			for (int i = 0; i < list.getLength(); i++) {
				Element ele = (Element) list.item(i);
				AppConstants.PlaylistType type = AppConstants.PlaylistType.values()[Integer.parseInt(ele.getAttribute("Type"))];

				if (type == AppConstants.PlaylistType.Offline) {
					NodeList videoList = ele.getElementsByTagName("Song");
					for (int j = 0; j < videoList.getLength(); j++) {
						Element videoNode = (Element) videoList.item(j);

						if (videoNode.getAttribute("SongId").equals(songId)) {
							ele.removeChild(videoNode);
						}
					}
				}
			}

			try {
				FileUtils.saveFile(MiscUtils.serializeDocument(document).getBytes(), FileUtils.getFolderApp("play_lists.xml"), "play_lists.xml");
			} catch (Throwable e) {
				ErrorReporter.showDebugTrace(e);
				return false;
			}
		}
		return true;
	}
}
