/*
 * Shows the playback history as a list, or a no-track placeholder when the history is empty.
 * onCreateView inflates a container and adds whatever createView builds. The fragment is its own
 * row-click listener and also gets REMOVE events from the adapter, which receives it as its
 * listener. Clearing through the confirmation dialog rebuilds the container's content, while
 * removing one entry deletes it from the store and re-reads the list into the existing adapter.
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

public class HistoryFragment extends BaseTitleFragment implements OnItemClickListener,
        MediaEventListener {

    /**
     * Re-read from HistoryStore on each build and refresh; clicks index into whichever list was
     * read last.
     */
    private Vector<YoutubeVideo> _songList;
    /**
     * Assigned only when the history was non-empty at build time, so it stays null while the
     * placeholder is the only content.
     */
    private HistoryListAdapter _adapter;
    private RelativeLayout containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        containerView = (RelativeLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.container_view, null);

        containerView.addView(createView());

        containerView.setBackgroundColor(Color.WHITE);
        containerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        setTitle(MiscUtils.getStringResource(R.string.title_history));
        return containerView;
    }

    private View createView() {
        View mainView;

        // The store is read here, so each rebuild chooses again between the placeholder and the
        // list.
        _songList = HistoryStore.getHistory();

        if (_songList.size() == 0) {
            mainView = MiscUtils.createNoItem(containerView,
                    MiscUtils.getStringResource(R.string.msg_no_track));
        } else {
            ListView listView = new ListView(getActivity());
            mainView = listView;

            _adapter = new HistoryListAdapter(_songList, this);
            MainActivity.getInstance().showNativeAds(listView, _adapter);

            listView.setOnItemClickListener(this);
        }

        return mainView;
    }

    /**
     * Does nothing when no adapter exists, so a placeholder is not swapped for a list here.
     */
    public void refreshData() {
        _songList = HistoryStore.getHistory();

        if (_adapter != null && _songList.size() >= 0) {
            _adapter.setDataSource(_songList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long lId) {
        // Any id other than -1 is treated as an index into _songList.
        int songIndex = (int) lId;

        // An id of -1 asks to clear the whole history
        if (songIndex == -1) {
            showRemoveConfirmation();
        } else {
            PlayingQueue playingInfo = new PlayingQueue();
            playingInfo.currentSongInfo = _songList.elementAt(songIndex);
            playingInfo.playingSongList = _songList;

            AppHelper.playingInfo = playingInfo;

            // Passes a third flag set to true, unlike the two-argument call in GenreFragment.
            MainActivity.getInstance().play(playingInfo.currentSongInfo, true, true);

        }
    }

    /**
     * Only the positive button clears the store; it then replaces the container's content with a
     * fresh createView so the screen matches the store.
     */
    private void showRemoveConfirmation() {
        final AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.getInstance());
        adb.setTitle(MiscUtils.getStringResource(R.string.title_confirm));
        adb.setMessage(MiscUtils.getStringResource(R.string.msg_confirm_clear_history));
        adb.setPositiveButton(MiscUtils.getStringResource(R.string.button_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            HistoryStore.clearHistory();

                            containerView.removeAllViews();
                            containerView.addView(createView());
                        } catch (Exception e) {
                            ErrorReporter.showDebugTrace(e);
                        }
                    }
                });

        adb.setNegativeButton(MiscUtils.getStringResource(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        adb.show();
    }

    @Override
    public void onEvent(YoutubeVideo songInfo, EventType eventType) {
        if (eventType == EventType.REMOVE) {
            HistoryStore.deleteSongHistory(songInfo);

            refreshData();
        }
    }
}
