/*
 * Hosts a PlaylistView built for the playlist type given in the arguments and sets the
 * local-playlists title. Each onCreateView builds a new view and keeps it in mPlaylistView.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.controller.PlaylistView;

public class PlaylistsFragment extends BaseTitleFragment {

	public PlaylistView mPlaylistView;
	public PlaylistsFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppConstants.PlaylistType playlistType = null;
    	if(getArguments() != null && (getArguments().containsKey("PlaylistTypeParam"))) {
    		// The int argument is an ordinal into PlaylistType.values(), so a value outside that
    		// range throws. Without the argument, null is passed to PlaylistView.
    		playlistType = AppConstants.PlaylistType.values()[getArguments().getInt("PlaylistTypeParam")];
    	}
    	mPlaylistView = (new PlaylistView(MainActivity.getInstance(), playlistType));
        
        setTitle(MiscUtils.getStringResource(R.string.title_local_playlists));
		return mPlaylistView;
	}
	

}
