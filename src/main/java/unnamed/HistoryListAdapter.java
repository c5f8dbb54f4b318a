package unnamed;

import java.util.Vector;

/**
 * History rows with the same trailing "clear all" row (item id -1) as the favorites list.
 */
public class HistoryListAdapter extends FavoritesListAdapter {

	public HistoryListAdapter(Vector<YoutubeVideo> songList, MediaEventListener listener) {
		// Goes through the protected constructor to tag rows as History.
		super(songList, AppConstants.PlaylistSource.History, listener);
	}
}
