package unnamed;

import java.util.Vector;

/**
 * Rows of the downloaded videos; their menu offers the offline delete.
 */
public class OfflineListAdapter extends SongListAdapter {

	public OfflineListAdapter(Vector<YoutubeVideo> songList) {
		// No listener is passed, unlike the favorites and history lists.
		super(songList, AppConstants.PlaylistSource.Offline, AppConstants.ToggleState.On);
	}
}
