/*
 * Lists the videos in the offline store under the offline-videos title, using the same layout as
 * the history screen: createView picks a no-track placeholder when the store is empty and
 * otherwise a ListView whose adapter is attached through showNativeAds. refreshData re-reads the
 * store into the adapter when one exists, and clicking a row makes the list the global playing
 * queue and starts playback.
 */
package unnamed;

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
import com.bravinor.multimedia.view.BusyView;

import java.util.Vector;

public class OfflineFragment extends BaseTitleFragment implements OnItemClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = LogUtils.makeLogTag(OfflineFragment.class);

    private Vector<YoutubeVideo> _songList;
    private OfflineListAdapter _adapter;
    private BusyView _busyView;
    private RelativeLayout containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        containerView = (RelativeLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.container_view, null);

        containerView.addView(createView());

        containerView.setBackgroundColor(Color.WHITE);
        containerView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        setTitle(MiscUtils.getStringResource(R.string.title_offline_videos));
        return containerView;
    }

    private View createView() {
        View mainView;

        // Read once per build; the same vector backs the adapter and the click lookups.
        _songList = OfflineStore.getListOffline();

        if (_songList.size() == 0) {
            mainView = MiscUtils.createNoItem(containerView,
                    MiscUtils.getStringResource(R.string.msg_no_track));
        } else {
            ListView listView = new ListView(getActivity());
            mainView = listView;

            // Created only for a non-empty store, so _adapter stays null when the placeholder is
            // shown and refreshData then changes nothing.
            _adapter = new OfflineListAdapter(_songList);
            MainActivity.getInstance().showNativeAds(listView, _adapter);

            listView.setOnItemClickListener(this);
        }

        return mainView;
    }

    public void refreshData() {
        _songList = OfflineStore.getListOffline();

        if (_songList.size() >= 0 && _adapter != null) {
            _adapter.setDataSource(_songList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long lId) {
        // The row id must be an index into _songList; unlike GenreFragment there is no try block,
        // so a failure here is not caught by this method.
        int songIndex = (int) lId;

        PlayingQueue playingInfo = new PlayingQueue();
        playingInfo.currentSongInfo = _songList.elementAt(songIndex);
        playingInfo.playingSongList = _songList;

        AppHelper.playingInfo = playingInfo;

        MainActivity.getInstance().play(playingInfo.currentSongInfo, true, true);
    }

}
