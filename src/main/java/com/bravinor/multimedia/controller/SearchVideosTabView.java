/*
 * Searches YouTube videos for a query and shows them in a paged list; tapping a row plays that
 * video with the listed videos as the play queue. A page is loaded by an id search of up to 20
 * videos, sent with the saved page token, then by one details request for those ids. search()
 * replaces the list with the result and searchMore() appends to it. A null left at the end of
 * _songList means another page exists, and scrolling to the last row while it is there calls
 * searchMore. _isLoading holds off a second load until the running one ends or fails.
 */
package com.bravinor.multimedia.controller;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.view.BusyView;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Vector;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.ApiServiceFactory;
import unnamed.AppHelper;
import unnamed.BusyAnimator;
import unnamed.GsonUtils;
import unnamed.LogUtils;
import unnamed.MiscUtils;
import unnamed.PlayingQueue;
import unnamed.SongListWithProgressAdapter;
import unnamed.YoutubeApi;
import unnamed.YoutubeIdPage;
import unnamed.YoutubeJsonAdapters;
import unnamed.YoutubeVideo;

public class SearchVideosTabView extends FrameLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = LogUtils.makeLogTag(SearchChannelTabView.class);
    private FrameLayout _contentView;
    /**
     * Holds the token for the next page. It is empty before the first request and overwritten by
     * each id-search response; an empty value after a response means there is no next page.
     */
    private String _pageToken = "";
    private BusyView _busyView;
    /**
     * These are the videos backing the adapter, possibly with a trailing null "more" marker. A
     * fresh Vector replaces it on reset, and the details result replaces it on a first page.
     */
    private Vector<YoutubeVideo> _songList = new Vector<YoutubeVideo>();
    /**
     * Holds the video ids of the latest id-search page, used to build the details query.
     */
    private Vector<String> _songListSearching = new Vector<String>();
    SongListWithProgressAdapter _adapterSong;
    ListView _listView;
    View _viewNoItem;
    String _query;
    public boolean mIsSearched = false;
    /**
     * True while a request chain runs; it blocks search() and searchMore().
     */
    private boolean _isLoading = false; 
    public SearchVideosTabView(Context context) {
        super(context);

        if (_contentView == null) {
            createMainView();
        }
        addView(_contentView);
    }

    private void createMainView() {
        FrameLayout frameContent = new FrameLayout(MainActivity.getInstance());
        frameContent.addView(createView());
        _contentView = frameContent;
    }

    public View createView() {
        // Each call builds a new ListView and adapter and overwrites both fields; the constructor
        // calls it once through createMainView.
        _listView = new ListView(MainActivity.getInstance());
        _adapterSong = new SongListWithProgressAdapter(_songList);
        MainActivity.getInstance().showNativeAds(_listView, _adapterSong);
        _listView.setOnItemClickListener(this);
        _listView.setOnScrollListener(this);
        // The generated id lets setDataSource check with findViewById whether the list is in
        // _contentView.
        _listView.setId(MiscUtils.generateViewId());

        return _listView;
    }

    public void setDataSource(Vector<YoutubeVideo> data) {
        // An empty result detaches the list and shows the "no videos" placeholder, which is
        // created once and reused.
        if (data.size() == 0) {
            _contentView.removeView(_listView);
            if (_viewNoItem == null) {
                _viewNoItem = MiscUtils.createNoItem(_contentView, MiscUtils.getStringResource(R.string.msg_no_videos));
            }
            _contentView.addView(_viewNoItem);
        } else {
            View currentListView = _contentView.findViewById(_listView.getId());
            if (_viewNoItem != null) {
                _contentView.removeView(_viewNoItem);
            }
            // Re-adding the list only when it is detached keeps repeated results from adding it
            // twice.
            if (currentListView == null) {
                _contentView.addView(_listView);
            }
        }

        _songList = data;
        // An empty Vector is not handed to the adapter; only the placeholder swap above takes
        // effect.
        if (_songList.size() > 0) {
            _adapterSong.setDataSource(_songList);
            _adapterSong.notifyDataSetChanged();
        }
    }

    /**
     * Also clears _isLoading; search() sets it after calling this.
     */
    private void resetDataSource() {
        if (_contentView == null) {
            createMainView();
        }
        // Jump to the first row for the new query.
        _listView.setSelectionFromTop(0, 0);
        if (_viewNoItem != null) {
            _contentView.removeView(_viewNoItem);
        }

        _songList = new Vector<YoutubeVideo>();
        _adapterSong.setDataSource(_songList);
        _adapterSong.notifyDataSetChanged();
        _isLoading = false;
    }

    public void search(String query) {
        // Empty or null queries, and any call made during a load, return at once.
        if (MiscUtils.isNullOrEmpty(query) || _isLoading) {
            return;
        }

        resetDataSource();
        _isLoading = true;
        _pageToken = "";
        // The encoded query is kept for searchMore; "lo fi", for instance, is stored as "lo+fi".
        _query = URLEncoder.encode(query);
        showBusyAnimation();
        searchVideos(_query, true);
    }

    public void searchMore() {
        // Appends the page for the saved token and query unless a load is running.
        if (!_isLoading) {
            _isLoading = true;
            showBusyAnimation();
            searchVideos(_query, false);
        }
    }

    private void searchVideos(String query, final boolean replaceList) {
        // Each call builds its own service, whose Gson reads the search response as a
        // YoutubeIdPage.
        YoutubeApi.YoutubeService youtubeService = ApiServiceFactory.createService(YoutubeApi.YoutubeService.class,
                "https://www.googleapis.com/youtube/v3/", new GsonBuilder()
                        .registerTypeAdapter(YoutubeIdPage.class, new YoutubeJsonAdapters.SearchIdPageDeserializer())
                        .create(), true);
        // Asks for up to 20 "video" results with part "id". The request runs on the io scheduler
        // and the callbacks come back on the main thread.
        youtubeService.getYoutubeSearch(query, _pageToken, 20, "video", "id",
                AppHelper.getSignal().youtubeDeveloperKeySearch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<YoutubeIdPage>() {
                    @Override
                    public void onCompleted() {
                        // onNext ends the load, or hands it to the details request
                        LogUtils.d(TAG, "getYoutubeSearch onCompleted cache = true");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "getYoutubeSearch onError cache = true");
                        hideBusyAnimation();
                        _isLoading = false;
                    }

                    @Override
                    public void onNext(YoutubeIdPage data) {
                        LogUtils.d(TAG, "getYoutubeSearch onNext cache = true, size =", data.getData().size());
                        // Saving the token first means an empty page still updates whether a next
                        // page exists.
                        _pageToken = data.getPageToken();
                        _songListSearching = data.getData();
                        // On an empty page, remove the trailing marker and show the current list,
                        // e.g. [A, B, null] becomes [A, B]. With nothing listed, the placeholder
                        // appears.
                        if (_songListSearching.size() == 0) {
                            if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null) {
                                _songList.remove(_songList.size() - 1);
                            }
                            setDataSource(_songList);

                            hideBusyAnimation();
                            _isLoading = false;
                        } else {
                            // The TypeToken holds the full Vector<YoutubeVideo> type so the
                            // video-list deserializer applies to it.
                            Type type = new TypeToken<Vector<YoutubeVideo>>() {
                            }.getType();
                            YoutubeApi.YoutubeService serviceInfo = ApiServiceFactory.createService(YoutubeApi.YoutubeService.class,
                                    "https://www.googleapis.com/youtube/v3/",
                                    new GsonBuilder()
                                            .registerTypeAdapter(type, new YoutubeJsonAdapters.VideoListDeserializer())
                                            .create(), true);
                            // One details request covers every id of the page. It uses the video
                            // developer key, while the id search uses the search key.
                            serviceInfo.getYoutubeSearchInfoVideos(GsonUtils
                                    .buildListIdQuery(_songListSearching),
                                    AppHelper.getSignal().youtubeDeveloperKeyVideo)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .unsubscribeOn(Schedulers.io())
                                    .subscribe(new Subscriber<Vector<YoutubeVideo>>() {
                                        @Override
                                        public void onCompleted() {
                                            LogUtils.d(TAG, "getYoutubeSearchInfoVideos onCompleted cache = true");
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LogUtils.d(TAG, "getYoutubeSearchInfoVideos onError cache = true");
                                            hideBusyAnimation();
                                            _isLoading = false;
                                        }

                                        @Override
                                        public void onNext(Vector<YoutubeVideo> list) {
                                            LogUtils.d(TAG, "getYoutubeSearchInfoVideos onNext cache = true, size = ", list.size());
                                            // Remove the old marker before merging. [A, B, null]
                                            // plus [C, D] gives [A, B, C, D, null] when a next
                                            // token exists, else [A, B, C, D].
                                            if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null) {
                                                _songList.remove(_songList.size() - 1);
                                            }
                                            if (replaceList) {
                                                // A first page replaces the list emptied by
                                                // resetDataSource; later pages append to it.
                                                _songList = list;
                                            } else {
                                                _songList.addAll(list);
                                            }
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

    private void hideBusyAnimation() {
        // runOnUiThread executes immediately on the UI thread and posts the action from other
        // threads.
        MainActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BusyAnimator.getInstance().hideBusyAnimation(_contentView,
                        _busyView);
            }
        });
    }

    private void showBusyAnimation() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Keeping the returned view lets hide remove the same overlay and the next show
                // reuse it.
                _busyView = BusyAnimator.getInstance().showBusyAnimation(
                        _contentView, _busyView);
            }
        });
    }
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The queue is a copy of the listed videos without the marker, with the tapped one as
        // current. For list [A, B, C, null], row id 1 gives current B and queue [A, B, C].
        PlayingQueue playingInfo = new PlayingQueue();
        playingInfo.currentSongInfo = _songList.elementAt((int) id);

        playingInfo.playingSongList = new Vector<YoutubeVideo>();
        playingInfo.playingSongList.addAll(_songList);
        // Drop the trailing "load more" placeholder
        if (playingInfo.playingSongList.size() > 0 && 
            playingInfo.playingSongList.elementAt(playingInfo.playingSongList.size() - 1) == null) {
            playingInfo.playingSongList.remove(playingInfo.playingSongList.size() - 1);
        }

        AppHelper.playingInfo = playingInfo;
        MainActivity.getInstance().play(playingInfo.currentSongInfo, true);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Loads more only when scrolling stops with the last adapter row visible and the list
            // still ends in the marker.
            if (_listView.getLastVisiblePosition() == _listView.getAdapter().getCount() - 1 && _songList.size() > 0) {
                if (_songList.elementAt(_songList.size() - 1) == null) {
                    searchMore();
                }
            }
        }
    }
}
