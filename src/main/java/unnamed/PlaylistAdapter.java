/*
 * Lists the local playlists behind a leading editor row that opens a naming dialog. getView,
 * getCount and getItem all shift by one, so the editor row sits at position 0 and mPlaylists fills
 * positions 1 and up. showEditPlaylist saves through PlaylistManager and then hands a freshly read
 * list to setDataSource, which notifies the ListView so it asks for its rows again.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.musicvideotube.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

/**
 * Local playlists: row 0 is the editor row that creates a playlist, then one row per playlist.
 * Item ids are positions, so a playlist row's id minus one indexes mPlaylists.
 */
public class PlaylistAdapter extends BaseAdapter {

	/**
	 * Public so owners can read it; this class swaps it only as a whole, through setDataSource.
	 */
	public Vector<Playlist> mPlaylists;
	private Activity _context;
	/**
	 * May be null: new playlists are then typed Online, and the reload reads playlists of all
	 * types.
	 */
	private AppConstants.PlaylistType _playlistType;

	public PlaylistAdapter(Activity context, Vector<Playlist> playlists, AppConstants.PlaylistType playlistType) {
		_context = context;
		mPlaylists = playlists;
		_playlistType = playlistType;
	}

	/**
	 * notifyDataSetChanged makes the ListView call getCount and getView again against the new
	 * list.
	 */
	public void setDataSource(Vector<Playlist> playlists) {
		mPlaylists = playlists;
		notifyDataSetChanged();
	}

	/**
	 * Asks for a name and saves the playlist: a new one for null, under this view's type (Online
	 * when the view has none); the list is then read again.
	 */
	public void showEditPlaylist(final Playlist playlist) {
		// Filled with the current name when renaming; read only when Save is pressed.
		final EditText input = new EditText(_context);
		if (playlist != null) {
			input.setText(playlist.name);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(R.string.label_new_playlist);
		builder.setView(input);
		builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Trimmed, so a name of only spaces becomes "" and the dialog closes with nothing
				// saved.
				String name = input.getText().toString().trim();
				if (MiscUtils.isNullOrEmpty(name)) {
					return;
				}
				// Renaming keeps the existing object's id and type; only a new playlist gets them
				// set.
				Playlist plst = playlist;
				if (plst == null) {
					plst = new Playlist();
					// The id is the current time in milliseconds, as decimal text.
					plst.id = Long.toString(System.currentTimeMillis());
					plst.type = _playlistType == null ? AppConstants.PlaylistType.Online : _playlistType;
				}
				plst.name = name;
				PlaylistManager.savePlaylistInfo(plst);

				// The reload uses the same type filter as the view, so the new playlist shows only
				// where it belongs.
				setDataSource(_playlistType == null ? PlaylistManager.getAllPlaylists()
						: PlaylistManager.getAllPlaylists(_playlistType));
			}
		});
		// With no listener, Cancel only dismisses the dialog.
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A row is built from the layout on every call, whatever view is passed in.
		View rowView = _context.getLayoutInflater().inflate(R.layout.row_youtube_playlist, null);
		TextView textViewTitle = (TextView) rowView.findViewById(R.id.text_view_title);
		// The editor row sets only its title; the count and thumbnail views keep the layout's
		// defaults.
		if (position == 0) {
			textViewTitle.setText(R.string.label_new_playlist);
			return rowView;
		}

		// Shifted by one for the editor row: position 3 shows mPlaylists element 2.
		Playlist playlist = mPlaylists.elementAt(position - 1);
		textViewTitle.setText(playlist.name);
		((TextView) rowView.findViewById(R.id.text_view_num_songs)).setText(playlist.getDisplayCount());
		// The thumbnail is requested only when the playlist has an image address; ImageLoader
		// fills the view when the image arrives.
		if (!MiscUtils.isNullOrEmpty(playlist.imageUrl)) {
			ImageLoader.getInstance().displayImage(playlist.imageUrl, (ImageView) rowView.findViewById(R.id.image_view_thumb));
		}
		return rowView;
	}

	@Override
	public int getCount() {
		// One more than the playlists for the editor row, so an empty list still gives 1.
		return mPlaylists.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Null for the editor row, so callers must tell it apart before casting.
		return position == 0 ? null : mPlaylists.elementAt(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The position itself, so id 0 is always the editor row.
		return position;
	}
}
