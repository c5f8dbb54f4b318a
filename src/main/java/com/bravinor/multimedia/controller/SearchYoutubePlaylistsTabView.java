/*
 * Searches YouTube for playlists matching a query and shows the results page by page in a list,
 * switching to a "no playlist" view when there are none. search() clears the old results and
 * starts from the first page, and searchMore() continues from the saved page token. Each page
 * takes two chained requests: the first returns up to 20 playlist ids plus the next token, and the
 * second fetches details for those ids. A trailing null in _playlists marks that another page
 * exists; scrolling to the end while it is there loads more. _isLoading blocks overlapping loads
 * and is cleared on every path that ends a load.
 */
package com.bravinor.multimedia.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.view.BusyView;

import java.net.URLEncoder;
import java.util.Vector;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import unnamed.AppHelper;
import unnamed.BusyAnimator;
import unnamed.LogUtils;
import unnamed.MiscUtils;
import unnamed.PlaylistVideosFragment;
import unnamed.YoutubePlaylist;
import unnamed.YoutubeIdPage;
import unnamed.YoutubeJsonAdapters;
import unnamed.YoutubeApi;
import unnamed.ApiServiceFactory;
import unnamed.GsonUtils;
import unnamed.PlaylistWithProgressAdapter;

public class SearchYoutubePlaylistsTabView extends FrameLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = LogUtils.makeLogTag(SearchYoutubePlaylistsTabView.class);
    ListView _listView;
    String _query;
    public boolean mIsSearched;
    PlaylistWithProgressAdapter _adapterPlaylist;
    View _viewNoItem;
    private BusyView _busyView;
    private RelativeLayout _contentView;
    /**
     * Token for the next page from the last search response; empty requests the first page, and an
     * empty or null token after a page means there are no more.
     */
    private String _pageToken = "";
    /**
     * Backing list handed to the adapter, possibly ending with a null marker entry; it is replaced
     * on a new search and appended to on later pages.
     */
    private Vector<YoutubePlaylist> _playlists = new Vector<YoutubePlaylist>();
    /**
     * Playlist ids from the latest search page, used to build the details request.
     */
    private Vector<String> _playlistsSearch = new Vector<String>();
    /**
     * Set before any request and cleared when the load ends, on success, on an empty page or on
     * either request's error.
     */
    private boolean _isLoading = false;

    public SearchYoutubePlaylistsTabView(Context context) {
        super(context);
        if (_contentView == null) {
            createMainView();
        }
        // The RelativeLayout built by createMainView is this frame's only child and holds the list
        // or the no-item view.
        addView(_contentView);
    }

    /**
     * Builds the container from the MainActivity instance rather than the constructor's context
     * and places the list view in it, aligned to the top centre.
     */
    private void createMainView() {
        RelativeLayout contentView = new RelativeLayout(MainActivity.getInstance());
        contentView.addView(createView());
        _contentView = contentView;
        _contentView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Builds the list and its adapter only once and returns the same list on later calls; the
     * generated id lets setDataSource tell whether the list is still attached.
     */
    public View createView() {
        // listView
        if (_listView == null) {
            _listView = new ListView(MainActivity.getInstance());
            _adapterPlaylist = new PlaylistWithProgressAdapter(_playlists);
            MainActivity.getInstance().showNativeAds(_listView, _adapterPlaylist);
            _listView.setOnItemClickListener(this);
            _listView.setOnScrollListener(this);
            _listView.setId(MiscUtils.generateViewId());
        }
        return _listView;
    }

    /**
     * An empty vector swaps the list for the no-item view, which is created once and reused;
     * otherwise the no-item view is removed and the list is re-added only if it was detached.
     */
    public void setDataSource(Vector<YoutubePlaylist> playlists) {
        if (playlists.size() == 0) {
            _contentView.removeView(_listView);
            if (_viewNoItem == null) {
                _viewNoItem = MiscUtils.createNoItem(_contentView, MiscUtils.getStringResource(R.string.msg_no_playlist));
            }
            _contentView.addView(_viewNoItem);
        } else {
            View currentListView = _contentView.findViewById(_listView.getId());
            if (_viewNoItem != null) {
                _contentView.removeView(_viewNoItem);
            }
            if (currentListView == null) {
                _contentView.addView(_listView);
            }
        }
        // The adapter is pointed at the given vector itself, so later changes to _playlists
        // through that reference show up after the next notify.
        this._playlists = playlists;
        this._adapterPlaylist.setDataSource(_playlists);
        _adapterPlaylist.notifyDataSetChanged();
    }

    /**
     * Runs before a new search: scrolls to the top, drops the no-item view and shows an empty
     * list. The page token is cleared so the next request starts at page one.
     */
    private void resetDataSource() {
        if (_contentView == null) {
            createMainView();
        }
        this._listView.setSelectionFromTop(0, 0);
        if (_viewNoItem != null) {
            _contentView.removeView(_viewNoItem);
        }
        this._playlists = new Vector<YoutubePlaylist>();
        this._adapterPlaylist.setDataSource(_playlists);
        this._adapterPlaylist.notifyDataSetChanged();
        this._pageToken = "";
    }

    // starts a search
    public void search(String query) {
        // A null or empty query, or a call while a load is running, is dropped, not queued.
        if (!MiscUtils.isNullOrEmpty(query) && !_isLoading) {
            _isLoading = true;
            this.resetDataSource();
            this._pageToken = "";
            // Stored encoded so searchMore can reuse the same query string.
            this._query = URLEncoder.encode(query);
            showBusyAnimation();
            this.searchVideoPlaylists(this._query, true);
        }
    }

    /**
     * Continues the current query from _pageToken and appends the new page to the list.
     */
    public void searchMore() {
        if (!_isLoading) {
            _isLoading = true;
            showBusyAnimation();
            this.searchVideoPlaylists(this._query, false);
        }
    }

    // loads a page of results; replaceList = true replaces the list, false appends to it
    private void searchVideoPlaylists(String query, final boolean replaceList) {
        // First request of the chain: asks for playlist results with only the "id" part, 20 per
        // page, parsed into a YoutubeIdPage. The network work runs on an io thread and the
        // callbacks run on the main thread.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(YoutubeIdPage.class, new YoutubeJsonAdapters.SearchIdPageDeserializer())
                .create();
        YoutubeApi.YoutubeService service = ApiServiceFactory.createService(YoutubeApi.YoutubeService.class, "https://www.googleapis.com/youtube/v3/", gson, true);
        service.getYoutubeSearch(query, _pageToken, 20, "playlist", "id", AppHelper.getSignal().youtubeDeveloperKeySearch)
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
                        // On failure the list keeps its contents, trailing marker included, so
                        // scrolling to the end again retries the load.
                        hideBusyAnimation();
                        _isLoading = false;
                    }

                    @Override
                    public void onNext(YoutubeIdPage page) {
                        LogUtils.d(TAG, "getYoutubeSearch onNext cache = true, size =", page.getData().size());
                        // Saved before the details request so the next searchMore continues after
                        // this page.
                        _pageToken = page.getPageToken();
                        _playlistsSearch = page.getData();
                        // An empty page ends paging: the marker is dropped so no further loads
                        // start, and an empty list switches to the no-item view.
                        if (_playlistsSearch.size() == 0) {
                            if (_playlists.size() > 0 && _playlists.elementAt(_playlists.size() - 1) == null) {
                                _playlists.remove(_playlists.size() - 1);
                            }
                            setDataSource(_playlists);
                            hideBusyAnimation();
                            _isLoading = false;
                        } else {
                            // Second request: fetches details for all ids of this page in one call
                            // and parses them into a vector of playlists.
                            Gson gsonInfo = new GsonBuilder()
                                    .registerTypeAdapter(new TypeToken<Vector<YoutubePlaylist>>() {
                                    }.getType(), new YoutubeJsonAdapters.PlaylistListDeserializer())
                                    .create();
                            YoutubeApi.YoutubeService serviceInfo = ApiServiceFactory
                                    .createService(YoutubeApi.YoutubeService.class, "https://www.googleapis.com/youtube/v3/", gsonInfo, true);
                            serviceInfo.getYoutubeSearchInfoPlaylists(GsonUtils.buildListIdQuery(_playlistsSearch), AppHelper.getSignal().youtubeDeveloperKeySearch)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .unsubscribeOn(Schedulers.io())
                                    .subscribe(new Subscriber<Vector<YoutubePlaylist>>() {
                                        @Override
                                        public void onCompleted() {
                                            LogUtils.d(TAG, "getYoutubeSearchInfoPlaylists onCompleted cache = true");
                                            // Also runs after onNext has already hidden the busy
                                            // view and cleared the flag, so the steps repeat.
                                            hideBusyAnimation();
                                            _isLoading = false;
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LogUtils.d(TAG, "getYoutubeSearchInfoPlaylists onError cache = true");
                                            hideBusyAnimation();
                                            _isLoading = false;
                                        }

                                        @Override
                                        public void onNext(Vector<YoutubePlaylist> playlists) {
                                            LogUtils.d(TAG, "getYoutubeSearchInfoPlaylists onNext cache = true, size = ", playlists.size());
                                            // The old marker is removed before new items are
                                            // added, so a null can only appear as the last entry;
                                            // for example [A, B, null] plus [C, D] with a next
                                            // token gives [A, B, C, D, null].
                                            if (_playlists.size() > 0 && _playlists.elementAt(_playlists.size() - 1) == null) {
                                                _playlists.remove(_playlists.size() - 1);
                                            }
                                            if (replaceList) {
                                                // For a new search the returned vector itself
                                                // becomes the backing list.
                                                _playlists = playlists;
                                            } else {
                                                _playlists.addAll(playlists);
                                            }
                                            if (!MiscUtils.isNullOrEmpty(_pageToken)) {
                                                _playlists.add(null);
                                            }
                                            setDataSource(_playlists);
                                            hideBusyAnimation();
                                            _isLoading = false;
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Posted to the UI thread and handed the view that showBusyAnimation stored, so hide removes
     * the same busy view.
     */
    private void hideBusyAnimation() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BusyAnimator.getInstance().hideBusyAnimation(SearchYoutubePlaylistsTabView.this._contentView, _busyView);
            }
        });
    }

    private void showBusyAnimation() {
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The returned view is kept in _busyView for the matching hide call.
                _busyView = BusyAnimator.getInstance().showBusyAnimation(SearchYoutubePlaylistsTabView.this._contentView, _busyView);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the index into _playlists; a null at that index (the more-pages
        // marker) opens nothing.
        YoutubePlaylist playlist = _playlists.elementAt((int) id);
        if (playlist != null) {
            PlaylistVideosFragment frag = PlaylistVideosFragment.newInstance(playlist);
            MainActivity.getInstance().launchFragment(frag);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Only when scrolling stops with the adapter's last row visible; with an empty list
            // nothing loads.
            if (_listView.getLastVisiblePosition() == _listView.getAdapter().getCount() - 1 && _playlists.size() > 0) {
                // A trailing null entry marks that another page is available
                if (_playlists.elementAt(_playlists.size() - 1) == null) {
                    searchMore();
                }
            }
        }
    }
}
