/*
 * Playlist adapter with thumbnail caching off that draws a null last entry as a busy-progress row
 * and hands every other position to the base playlist adapter.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.util.Vector;

public class PlaylistWithProgressAdapter extends YoutubePlaylistAdapter {

	public PlaylistWithProgressAdapter(Vector<YoutubePlaylist> playlists) {
		// Off makes thumbnails load with the no-cache display options.
		super(playlists, AppConstants.ToggleState.Off);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();

		// The spinner needs both the last position and a null there.
		if (position == _playlists.size() - 1 && _playlists.lastElement() == null) {
			// a null last element marks the row that shows the progress bar
			return inflater.inflate(R.layout.busy_progress, null);
		} else {
			return super.getView(position, view, parent);
		}
	}
}
