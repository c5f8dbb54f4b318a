/*
 * Binds a vector of playlists to list rows showing title, thumbnail, channel title and track
 * count. The cache toggle picks between the image loader's default options and a no-cache set
 * built once in the constructor. setDataSource swaps the vector and refreshes the list, and
 * subclasses read the public vector directly.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.util.Vector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class YoutubePlaylistAdapter extends BaseAdapter {

	/**
	 * Public so subclasses can inspect the last element for their progress row.
	 */
	public Vector<YoutubePlaylist> _playlists;
	private AppConstants.ToggleState _cacheType;
	private DisplayImageOptions optionsNoCache;

	public YoutubePlaylistAdapter(Vector<YoutubePlaylist> playlists, AppConstants.ToggleState cacheType) {
		_playlists = playlists;
		_cacheType = cacheType;

		// For On the no-cache options stay null and are never passed to the loader.
		if (cacheType.equals(AppConstants.ToggleState.Off))
			optionsNoCache = ImageLoaderHelper.getDisplayImageOptions();
	}

	public void setDataSource(Vector<YoutubePlaylist> playlists) {
		_playlists = playlists;

		// notify that data has been changed
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView;
		// Positions past the end yield a null row instead of an exception.
		if (position < _playlists.size()) {
			YoutubePlaylist playlist = _playlists.elementAt(position);

			LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
			// Each call inflates a new row; the recycled view is ignored.
			rowView = inflater.inflate(R.layout.row_youtube_playlist, null);

			// set text
			TextView textViewTitle = (TextView) rowView.findViewById(R.id.text_view_title);
			textViewTitle.setText(playlist.getTitle());

			// set thumbnail
			ImageView imageViewThumb = (ImageView) rowView.findViewById(R.id.image_view_thumb);
			// With no thumbnail URL the layout's default image stays; if starting the load throws,
			// a cloud background is set instead.
			if (!MiscUtils.isNullOrEmpty(playlist.getThumbUrl())) {
				try {
					if (_cacheType.equals(AppConstants.ToggleState.On))
						ImageLoader.getInstance().displayImage(playlist.getThumbUrl(), imageViewThumb);
					else
						ImageLoader.getInstance().displayImage(playlist.getThumbUrl(), imageViewThumb, optionsNoCache);
				} catch (Throwable ex) {
					imageViewThumb.setBackgroundResource(R.drawable.cloud);
				}
			}

			// set info
			TextView textViewAuthor = (TextView) rowView.findViewById(R.id.text_view_author);
			textViewAuthor.setText(playlist.getChannelTitle());

			TextView textViewNumSongs = (TextView) rowView.findViewById(R.id.text_view_num_songs);
			// The track count text comes preformatted from the playlist.
			textViewNumSongs.setText(playlist.getDisplayNumTracks());
		} else {
			rowView = null;
		}

		return rowView;
	}

	@Override
	public int getCount() {
		return _playlists.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getView, an out-of-range position here makes the vector throw.
		return _playlists.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and shift when the data source changes.
		return position;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
