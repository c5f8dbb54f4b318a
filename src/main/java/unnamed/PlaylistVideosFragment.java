/*
 * Lists the videos of a playlist, or of a channel's playlist, and loads them page by page.
 * onCreateView reads the id and title from the arguments, builds the list and calls loadData. Each
 * page takes two requests: a page of id strings with the next page token, then the details of
 * those ids, which are appended to _songList. A trailing null in _songList marks that another page
 * exists; scrolling to the end calls searchMore while it is there, and clicks build a PlayingQueue
 * without it. _isLoading keeps a second chain from starting while one runs.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.view.BusyView;

import java.util.Vector;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlaylistVideosFragment extends BaseTitleFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = LogUtils.makeLogTag(PlaylistVideosFragment.class);
    /**
     * Either the playlist's own id or the channel's playlist id, set in onCreateView from the
     * arguments.
     */
    String _playlistId;

    ListView _listView;

    String _title;

    /**
     * Next page token from the last reply; loadData resets it to empty for the first page, and in
     * searchMore an empty or null token means no page remains.
     */
    private String _pageToken = "";
    SongListWithProgressAdapter _adapterSong;
    /**
     * The vector handed to the adapter; it may end with a null element that marks more pages to
     * load.
     */
    private Vector<YoutubeVideo> _songList = new Vector<>();
    /**
     * Id strings of the last page reply, sent on to the details request.
     */
    private Vector<String> _songListSearch = new Vector<String>();
    private BusyView _busyView;
    private RelativeLayout _contentView;

    public boolean mIsTracksSearched = false;
    View _viewNoItem;
    /**
     * Set when a request chain starts and cleared by its error and result handlers, so scroll
     * events cannot start a second chain.
     */
    private boolean _isLoading = false;

    /**
     * Stores the playlist under "PlaylistInfo"; onCreateView checks that key first and otherwise
     * reads "ChannelInfo".
     */
    public static PlaylistVideosFragment newInstance(YoutubePlaylist playlist) {
        PlaylistVideosFragment fragment = new PlaylistVideosFragment();
        Bundle data = new Bundle();
        data.putSerializable("PlaylistInfo", playlist);
        fragment.setArguments(data);
        return fragment;
    }

    public static PlaylistVideosFragment newInstance(YoutubeChannel channel) {
        PlaylistVideosFragment fragment = new PlaylistVideosFragment();
        Bundle data = new Bundle();
        data.putSerializable("ChannelInfo", channel);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _contentView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.container_view, null);

        if (getArguments() != null) {
            if (getArguments().containsKey("PlaylistInfo")) {
                YoutubePlaylist playlist = (YoutubePlaylist) getArguments().getSerializable("PlaylistInfo");
                _playlistId = playlist.getId();
                _title = playlist.getTitle();
            } else {
                YoutubeChannel channel = (YoutubeChannel) getArguments().getSerializable("ChannelInfo");
                _playlistId = channel.getPlaylistId();
                _title = channel.getTitle();
            }
        }
        _contentView.setBackgroundColor(Color.WHITE);
        _contentView.setGravity(Gravity.TOP | Gravity.CENTER);
        // The list and adapter must exist before loadData, because the replies write into
        // _adapterSong and may re-add _listView.
        View view = createView();
        _contentView.addView(view);
        loadData();

        setTitle(_title);
        return _contentView;
    }

    /**
     * The adapter is given _songList itself, and both list and adapter go to showNativeAds; the
     * generated id lets setDataSource check whether the list is still attached.
     */
    public View createView() {
        _listView = new ListView(MainActivity.getInstance());
        _adapterSong = new SongListWithProgressAdapter(_songList);
        MainActivity.getInstance().showNativeAds(_listView, _adapterSong);
        _listView.setOnItemClickListener(this);
        _listView.setOnScrollListener(this);
        _listView.setId(MiscUtils.generateViewId());
        return _listView;
    }

    /**
     * Swaps between the list and the empty-state view: empty data removes the list and adds the
     * no-item view, which is created once and reused; otherwise the no-item view is removed and
     * the list is re-added only when findViewById no longer finds it, so it is not added twice.
     */
    public void setDataSource(Vector<YoutubeVideo> dataSource) {
        if (dataSource.size() == 0) {
            _contentView.removeView(_listView);
            if (_viewNoItem == null) {
                _viewNoItem = MiscUtils.createNoItem(_contentView, MiscUtils.getStringResource(R.string.msg_no_videos));
            }
            _contentView.addView(_viewNoItem);

        } else {
            View child = _contentView.findViewById(_listView.getId());
            if (_viewNoItem != null) {
                _contentView.removeView(_viewNoItem);
            }

            if (child == null) {
                _contentView.addView(_listView);
            }

        }
        _songList = dataSource;

        // The adapter is refreshed only for non-empty data, so after an empty result it keeps its
        // last contents while hidden.
        if (_songList.size() > 0) {
            _adapterSong.setDataSource(_songList);
            _adapterSong.notifyDataSetChanged();

        }
    }

    /**
     * Starts a fresh first-page load unless a chain is running; the clear empties the same vector
     * the adapter holds.
     */
    private void loadData() {
        if (!_isLoading) {
            _isLoading = true;
            // The first page again: a view made anew keeps no videos of the last one
            _pageToken = "";
            _songList.clear();
            showBusyAnimation();
            getListVideosPlaylists(_playlistId);
        }

    }

    /**
     * Fetches the next page only when idle and a token remains; unlike loadData it keeps _songList
     * and shows no busy view.
     */
    public void searchMore() {
        if (!_isLoading && !MiscUtils.isNullOrEmpty(_pageToken)) {
            _isLoading = true;
            getListVideosPlaylists(_playlistId);
        }
    }

    private void getListVideosPlaylists(String playlistId) {

        // First step: replies are parsed by PlaylistItemDeserializer into a YoutubeIdPage of id
        // strings plus a next page token.
        YoutubeApi.YoutubeService service = ApiServiceFactory.createService(YoutubeApi.YoutubeService.class, "https://www.googleapis.com/youtube/v3/", new GsonBuilder().registerTypeAdapter(YoutubeIdPage.class, new YoutubeJsonAdapters.PlaylistItemDeserializer()).create(), true);
        // The request runs on the io scheduler and its callbacks arrive on the main thread, so the
        // handlers below touch views and fields directly.
        service.getYoutubeVideosInPlaylists(playlistId, _pageToken, 20, AppHelper.getSignal().youtubeDeveloperKeySearch).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<YoutubeIdPage>() {
            @Override
            public void onCompleted() {
                // onNext ends the load, or hands it to the details request
                LogUtils.d(TAG, "getYoutubeVideosInPlaylists onCompleted cache = true");
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.d(TAG, "getYoutubeVideosInPlaylists onError cache = true");
                // A failed page request ends the chain here; the list keeps what it already had.
                hideBusyAnimation();
                _isLoading = false;
            }

            @Override
            public void onNext(final YoutubeIdPage page) {

                LogUtils.d(TAG, "getYoutubeVideosInPlaylists onNext cache = true, size = ", page.getData().size());
                _songListSearch = page.getData();
                // Stored before the details request, so that request's onNext decides the trailing
                // marker from this page's token.
                _pageToken = page.getPageToken();
                // An empty page ends the chain: a leftover marker is dropped so the list ends on a
                // real video, and setDataSource shows the empty view if nothing was ever loaded.
                if (_songListSearch.size() == 0) {
                    if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null) {
                        _songList.remove(_songList.size() - 1);
                    }
                    setDataSource(_songList);
                    hideBusyAnimation();
                    _isLoading = false;
                } else {

                    // Second step: the details reply is decoded into a Vector of YoutubeVideo by
                    // VideoListDeserializer.
                    YoutubeApi.YoutubeService service = ApiServiceFactory.createService(YoutubeApi.YoutubeService.class, "https://www.googleapis.com/youtube/v3/", new GsonBuilder().registerTypeAdapter(new TypeToken<Vector<YoutubeVideo>>() {
                    }.getType(), new YoutubeJsonAdapters.VideoListDeserializer()).create(), true);
                    // buildListIdQuery joins this page's id strings into one query argument; this
                    // request takes the youtubeDeveloperKeyVideo key field instead of the search
                    // key.
                    service.getYoutubeSearchInfoVideos(GsonUtils.buildListIdQuery(_songListSearch), AppHelper.getSignal().youtubeDeveloperKeyVideo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<Vector<YoutubeVideo>>() {

                        @Override
                        public void onCompleted() {
                            LogUtils.d(TAG, "getYoutubeSearchInfoVideos onCompleted cache = true");
                            hideBusyAnimation();

                            _isLoading = false;

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.d(TAG, "getYoutubeSearchInfoVideos onError cache = true");
                            hideBusyAnimation();

                            _isLoading = false;
                        }

                        @Override
                        public void onNext(Vector<YoutubeVideo> videos) {

                            LogUtils.d(TAG, "getYoutubeSearchInfoVideos onNext cache = true");
                            // The old marker is removed before appending so it never sits
                            // mid-list; e.g. [a, b, null] plus [c, d] with a token left becomes
                            // [a, b, c, d, null], and with no token [a, b, c, d].
                            if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null) {
                                _songList.remove(_songList.size() - 1);
                            }
                            _songList.addAll(videos);
                            if (!MiscUtils.isNullOrEmpty(_pageToken)) {
                                _songList.add(null);
                            }
                            setDataSource(_songList);
                            hideBusyAnimation();

                            _isLoading = false;

                        }
                    });
                }

            }
        });

    }

    /**
     * Posted to the UI thread; hides the view that showBusyAnimation stored in _busyView.
     */
    private void hideBusyAnimation() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusyAnimator.getInstance().hideBusyAnimation(_contentView, _busyView);

            }
        });

    }

    private void showBusyAnimation() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The returned view is kept so that hideBusyAnimation removes the same one.
                _busyView = BusyAnimator.getInstance().showBusyAnimation(_contentView, _busyView);

            }
        });
    }

    /**
     * Indexes _songList with the row id, not the position, so it relies on the ids the adapter
     * reports.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        PlayingQueue playingQueue = new PlayingQueue();
        playingQueue.currentSongInfo = _songList.elementAt((int) id);

        // The queue gets its own vector without the trailing marker, so later pages appended to
        // _songList do not change the queue being played.
        playingQueue.playingSongList = new Vector<YoutubeVideo>();
        playingQueue.playingSongList.addAll(_songList);
        if (playingQueue.playingSongList.size() > 0 && playingQueue.playingSongList.elementAt(playingQueue.playingSongList.size() - 1) == null) {
            playingQueue.playingSongList.remove(playingQueue.playingSongList.size() - 1);
        }
        AppHelper.playingInfo = playingQueue;

        MainActivity.getInstance().play(playingQueue.currentSongInfo, true);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView v, int scrollState) {
        // Loads more once scrolling stops with the adapter's last row visible, and only while
        // _songList ends in the marker, that is, while a token remains.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && _listView.getLastVisiblePosition() == _listView.getAdapter().getCount() - 1) {
            if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null) {
                searchMore();
            }

        }
    }
}
