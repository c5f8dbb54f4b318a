/*
 * Song list adapter fixed to the normal source type, no-cache thumbnails and no event listener. It
 * logs each getView call, draws a null last entry as a busy-progress row and leaves every other
 * position to the base adapter.
 */
package unnamed;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.util.Vector;

public class SongListWithProgressAdapter extends SongListAdapter {

	private static final String TAG = SongListWithProgressAdapter.class.getSimpleName();

	public SongListWithProgressAdapter(Vector<YoutubeVideo> songList) {
		super(songList, AppConstants.PlaylistSource.Normal, AppConstants.ToggleState.Off);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Log.i(TAG, TAG + " getView");
		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();

		if (position == _songList.size() - 1 && _songList.lastElement() == null) {
			// a null last element marks the row that shows the progress bar
			return inflater.inflate(R.layout.busy_progress, null);
		} else {
			return super.getView(position, view, parent);
		}
	}
}
