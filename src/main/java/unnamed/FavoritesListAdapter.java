package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.musicvideotube.R;

import java.util.Vector;

/**
 * Favorite rows whose menu reports removals to the listener, followed by one "clear all" row; that
 * row's item id is -1, which the owning fragment answers with its clear-all confirmation.
 */
public class FavoritesListAdapter extends SongListAdapter {

	public FavoritesListAdapter(Vector<YoutubeVideo> songList, MediaEventListener listener) {
		this(songList, AppConstants.PlaylistSource.Favorite, listener);
	}

	protected FavoritesListAdapter(Vector<YoutubeVideo> songList, AppConstants.PlaylistSource source, MediaEventListener listener) {
		super(songList, source, listener, AppConstants.ToggleState.On);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Every position past the last song is the clear-all row.
		if (position < _songList.size()) {
			return super.getView(position, view, parent);
		}

		// The passed view is never reused here, so a new TextView is made on each call.
		TextView clearAll = new TextView(parent.getContext());
		clearAll.setText(R.string.label_clear_all);
		clearAll.setGravity(Gravity.CENTER);
		clearAll.setPadding(0, 30, 0, 30);
		return clearAll;
	}

	@Override
	public int getCount() {
		// One extra for the clear-all row, so an empty list still shows that row.
		return _songList.size() + 1;
	}

	@Override
	public long getItemId(int position) {
		return position < _songList.size() ? position : -1;
	}
}
