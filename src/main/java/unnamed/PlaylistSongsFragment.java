/*
 * Shows the songs of a playlist passed in the arguments and plays a tapped song with the whole
 * list as the queue. When the adapter reports a REMOVE event, the song is deleted from the
 * playlist and the list is reloaded from PlaylistManager. The container holds either a ListView or
 * a "no track" message. Without a "PlaylistInfo" argument, the container is returned empty and
 * untitled.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.util.Vector;

public class PlaylistSongsFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener, MediaEventListener {

	private Playlist _playlistInfo;
	private SongListAdapter _adapterSong;
	private Vector<YoutubeVideo> _songList;
	private RelativeLayout containerView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		containerView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.container_view, null);
		// Without this argument, _playlistInfo stays null and nothing below runs.
		if (getArguments() != null && getArguments().containsKey("PlaylistInfo")) {
			_playlistInfo = (Playlist) getArguments().getSerializable("PlaylistInfo");
			setTitle(_playlistInfo.name);
			createView(createView());
			containerView.setBackgroundColor(Color.WHITE);
			containerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		}
		return containerView;
	}
	/**
	 * Replaces whatever the container holds with the given view.
	 */
	private void createView(View view) {
		containerView.removeAllViews();
		containerView.addView(view);
	}
	private View createView() {
		_songList = _playlistInfo.songList;
		// An empty playlist gets only a message view. _adapterSong then stays null, so rebindData
		// updates _songList and nothing else.
		if (_songList.size() == 0) {
			return MiscUtils.createNoItem(containerView, MiscUtils.getStringResource(R.string.msg_no_track));
		}
		ListView view = new ListView(getActivity());
		// Passing this fragment as the listener routes the adapter's events to onEvent.
		_adapterSong = new SongListAdapter(_songList, AppConstants.PlaylistSource.Playlist_Offline, this, AppConstants.ToggleState.On);
		MainActivity.getInstance().showNativeAds(view, _adapterSong);
		view.setOnItemClickListener(this);
		return view;
	}
	/**
	 * Reloads by playlist id through PlaylistManager instead of reading _playlistInfo.songList,
	 * and swaps _songList so later clicks index into the fresh list.
	 */
	public void rebindData() {
		_songList = PlaylistManager.getSongsInPlaylist(_playlistInfo.id);
		if (_adapterSong != null && _songList.size() >= 0)
			_adapterSong.setDataSource(_songList);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlayingQueue playQueue = new PlayingQueue();
		// The row id is used as the index into _songList.
		playQueue.currentSongInfo = _songList.elementAt((int) id);
		// The queue holds this same Vector reference, not a copy.
		playQueue.playingSongList = _songList;
		AppHelper.playingInfo = playQueue;
		MainActivity.getInstance().play(playQueue.currentSongInfo, true);
	}
	
	@Override
	public void onEvent(YoutubeVideo videoInfo, EventType eventType) {
		// Only REMOVE is handled. The removal is saved, then the activity's playlists are
		// refreshed, then this list is rebound.
		if (eventType == EventType.REMOVE) {
			PlaylistManager.removeSongInPlaylist(videoInfo.getId(), _playlistInfo.id);
			MainActivity.getInstance().refreshPlaylist();
			rebindData();
		}
	}
}
