/*
 * Shows the saved favorites from FavoriteStore in a list inside a white container, or an
 * empty-state view when there are none. Tapping a row plays that video with the whole favorites
 * list as the queue. A row whose id is -1 offers to clear every favorite, after which the
 * container is rebuilt. REMOVE events delete one favorite and push the fresh list to the adapter.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.util.Vector;

public class FavoritesFragment extends BaseTitleFragment implements OnItemClickListener, MediaEventListener{

	private FavoritesListAdapter _adapter;
	private Vector<YoutubeVideo> _songList;

	private RelativeLayout containerView;

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {

		containerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.container_view, null);
		containerView.addView(createView());
		containerView.setBackgroundColor(Color.WHITE);
		containerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		super.setTitle(MiscUtils.getStringResource(R.string.title_favorites));

		return containerView;
	}
	private View createView() {
		// Reloaded from the store each time, so a rebuild after clearing shows the empty-state
		// view.
		_songList = FavoriteStore.getFavorite();
		View view = null;

		if (_songList.size() == 0) {
			view = MiscUtils.createNoItem(containerView, MiscUtils.getStringResource(R.string.msg_no_track));
		} else {

			ListView listView = new ListView(getActivity());
			view = listView;
			_adapter = new FavoritesListAdapter(_songList, this);
			// The adapter reaches the list only through MainActivity.showNativeAds; this method
			// never sets it on the ListView itself.
			MainActivity.getInstance().showNativeAds(listView, this._adapter);
			listView.setOnItemClickListener(this);
		}
		return view;
	}

	public void refreshData() {
		_songList =  FavoriteStore.getFavorite();
		// With no adapter, because the list was empty when the view was built, the screen keeps
		// its empty-state view.
		if(_adapter!=null) {
			if (_songList.size() >= 0)
				_adapter.setDataSource(_songList);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
							final int position, final long id) {

		// Uses the row id, not the position, so the adapter's ids must be indexes into _songList,
		// with -1 kept for the clear-all action.
		int selectedIndex = (int) id;
		if(selectedIndex==-1){
			showRemoveConfirmation();
		}
		else {
			final PlayingQueue playingInfo = new PlayingQueue();
			playingInfo.currentSongInfo = _songList
					.elementAt(selectedIndex);
			playingInfo.playingSongList = _songList;

			// Stored in shared app state before play starts.
			AppHelper.playingInfo = playingInfo;
			MainActivity.getInstance().play(playingInfo.currentSongInfo, true, true);
		}
	}

	private void showRemoveConfirmation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
		builder.setTitle(MiscUtils.getStringResource(R.string.title_confirm));

		String msg = MiscUtils.getStringResource(R.string.msg_confirm_clear_favorites);
		builder.setMessage(msg);

		builder.setPositiveButton(MiscUtils.getStringResource(R.string.button_remove), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					FavoriteStore.clearFavorite();
					// The old list or empty view is dropped and replaced from the now-empty store.
					containerView.removeAllViews();
					containerView.addView(createView());
				} catch (Exception e) {
					ErrorReporter.showDebugTrace(e);
				}
			}
		});
		builder.setNegativeButton(MiscUtils.getStringResource(R.string.button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	@Override
	public void onEvent(YoutubeVideo video, EventType type) {
		// Other event types are ignored.
		if(type== EventType.REMOVE){
			FavoriteStore.deleteSongFavorite(video);
			refreshData();
		}
	}
}
