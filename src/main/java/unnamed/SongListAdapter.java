/*
 * Binds a vector of videos to list rows showing title, thumbnail, view count, author and trimmed
 * duration; each row's action button opens a menu for its video. The source type and optional
 * event listener given at construction are passed through to that menu. The cache toggle picks
 * whether thumbnails load with the image loader's default options or with a no-cache set built
 * once in the constructor. setDataSource swaps the backing vector and refreshes the list.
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

public class SongListAdapter extends BaseAdapter {

	public Vector<YoutubeVideo> _songList;
	/**
	 * Passed to the action menu to say where this list came from.
	 */
	private AppConstants.PlaylistSource _songListType;
	/**
	 * Stays null when the three-argument constructor is used, and is handed to the action menu as
	 * is.
	 */
	private MediaEventListener _eventListener;
	private static final String TAG = SongListAdapter.class.getSimpleName();
	private AppConstants.ToggleState _cacheType;
	private DisplayImageOptions optionsNoCache;

	public SongListAdapter(Vector<YoutubeVideo> songList, AppConstants.PlaylistSource songListType, AppConstants.ToggleState cacheType) {
		_songList = songList;
		_songListType = songListType;
		_cacheType = cacheType;

		// The no-cache options are built only for Off; with On they stay null and getView takes
		// the default-options path instead.
		if (cacheType.equals(AppConstants.ToggleState.Off))
			optionsNoCache = ImageLoaderHelper.getDisplayImageOptions();
	}

	public SongListAdapter(Vector<YoutubeVideo> songList, AppConstants.PlaylistSource songListType, MediaEventListener listener, AppConstants.ToggleState cacheType) {
		_songList = songList;
		_songListType = songListType;
		_eventListener = listener;
		_cacheType = cacheType;

		if (cacheType.equals(AppConstants.ToggleState.Off))
			optionsNoCache = ImageLoaderHelper.getDisplayImageOptions();
	}

	public void setDataSource(Vector<YoutubeVideo> songList) {
		_songList = songList;

		// notify that data has been changed
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// return null in case of position is out of range
		if (position >= _songList.size()) {
			return null;
		}

		YoutubeVideo video = _songList.elementAt(position);

		LayoutInflater inflater = MainActivity.getInstance().getLayoutInflater();
		// A fresh row is inflated on every call; the recycled view argument is not reused.
		View rowView = inflater.inflate(R.layout.row_song_youtube, null);

		// set text
		TextView textViewTitle = (TextView) rowView.findViewById(R.id.text_view_title);
		textViewTitle.setText(video.getTitle());

		// set thumbnail
		ImageView imageViewThumb = (ImageView) rowView.findViewById(R.id.image_view_thumb);
		if (_cacheType.equals(AppConstants.ToggleState.On))
			ImageLoader.getInstance().displayImage(video.getThumbnail(), imageViewThumb);
		else
			ImageLoader.getInstance().displayImage(video.getThumbnail(), imageViewThumb, optionsNoCache);

		// set info
		TextView textViewNumPlays = (TextView) rowView.findViewById(R.id.text_view_num_plays);
		textViewNumPlays.setText(MiscUtils.getDisplayViews(video.getTotalView()));

		TextView textViewAuthor = (TextView) rowView.findViewById(R.id.text_view_author);
		textViewAuthor.setText(video.getAuthorName());

		TextView textViewTime = (TextView) rowView.findViewById(R.id.text_view_time);
		textViewTime.setText(ErrorReporter.secondToStringWithTrim(video.getDuration()));

		// process more button
		View imageViewAction = rowView.findViewById(R.id.image_view_action);
		// The button carries its video as a tag, while the click handler passes only the button,
		// the source type and the listener to the menu.
		imageViewAction.setTag(video);
		imageViewAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View src) {
				AppHelper.showActionMenu(src, _songListType, _eventListener);
			}
		});

		return rowView;
	}

	@Override
	public int getCount() {
		return _songList.size();
	}

	@Override
	public Object getItem(int position) {
		return _songList.elementAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
