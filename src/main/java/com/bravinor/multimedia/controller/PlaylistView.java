/*
 * Lists playlists in a white full-screen ListView, either every playlist or only those of one
 * type. Tapping the first row opens the playlist editor. When a type was given, tapping another
 * row adds AppHelper.selectedSongInfo to that playlist and finishes the host activity; otherwise
 * it opens that playlist's songs as a fragment in MainActivity. rebindData repeats the same query
 * and feeds the result to the adapter that createView built.
 */
package com.bravinor.multimedia.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.util.Vector;

import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.MiscUtils;
import unnamed.ErrorReporter;
import unnamed.Playlist;
import unnamed.PlaylistAdapter;
import unnamed.PlaylistManager;
import unnamed.PlaylistSongsFragment;

public class PlaylistView extends RelativeLayout {
    /**
     * Null means browse mode over every playlist; a type means pick mode, where a tapped playlist
     * receives the selected song.
     */
    AppConstants.PlaylistType _playlistType;
    PlaylistAdapter _adapter;
    private Activity _context;
    public PlaylistView(Activity context, AppConstants.PlaylistType playlistType) {
        super(context);
        this._playlistType = playlistType;
        _context = context;

        // createView reads _playlistType and _context, so both must be set before this call.
        View view = createView();
        MiscUtils.setFullScreen(view);
        this.addView(view);
    }
    /**
     * Reads the playlists again; an empty result empties the list.
     */
    public void rebindData() {
        Vector<Playlist> playlists;
        // This is the same query as createView, so a rebind keeps showing the same kind of
        // playlists.
        if (_playlistType == null) {
            playlists = PlaylistManager.getAllPlaylists();
        } else {
            playlists = PlaylistManager.getAllPlaylists(_playlistType);
        }
        if (_adapter != null) {
            _adapter.setDataSource(playlists);
        }
    }
    private View createView() {
        Vector<Playlist> playlists;
        if ( _playlistType == null) {
            playlists = PlaylistManager.getAllPlaylists();
        } else {
            playlists = PlaylistManager.getAllPlaylists(_playlistType);
        }

        final ListView listView = new ListView(_context);
        _adapter = new PlaylistAdapter(_context, playlists, _playlistType);
        MainActivity.getInstance().showNativeAds(listView, _adapter);
        listView.setBackgroundColor(Color.WHITE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The row id picks the row, not the position. Id 0 is the editor row and id n maps
                // to mPlaylists element n - 1, so id 3 uses element 2.
                int index = (int) id;

                if (index == 0) {
                    // The first row opens the playlist editor
                    _adapter.showEditPlaylist(null);
                } else {
                    if (_playlistType != null) {
                        // With no song selected nothing is added, but the activity still finishes
                        // below.
                        if (AppHelper.selectedSongInfo != null) {
                            try {
                                if (PlaylistManager.addSongToPlaylist(AppHelper.selectedSongInfo, _adapter.mPlaylists.elementAt(index - 1).id)) {
                                    MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.label_added));
                                } else {
                                    MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.error_occurred));
                                }
                            } catch (Exception ex) {
                                // A failed add is traced and told; the screen still closes with
                                // RESULT_OK below.
                                ErrorReporter.showDebugTrace(ex);
                                MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.error_occurred));
                            }
                        }
                        if (_playlistType != null) {
                            Intent resultIntent = new Intent();
                            // The host activity returns RESULT_OK with an empty intent and closes.
                            _context.setResult(Activity.RESULT_OK, resultIntent);
                            _context.finish();
                        }
                    } else {
                        PlaylistSongsFragment playlistSongsFragment = new PlaylistSongsFragment();
                        // Pass the selected playlist as an argument.
                        Bundle args = new Bundle();
                        // The tapped playlist goes to the fragment as a Serializable under
                        // "PlaylistInfo".
                        args.putSerializable("PlaylistInfo", _adapter.mPlaylists.elementAt(index - 1));
                        playlistSongsFragment.setArguments(args);
                        MainActivity.getInstance().launchFragment(playlistSongsFragment);
                    }
                }
            }
        });

        return listView;
    }
}
