/*
 * Searches YouTube channels for a typed query and lists them page by page, with a busy overlay
 * during loads and a "no channel" view for empty results. Each page takes two chained requests: an
 * id search of up to 20 channels using the saved page token, then one details request for those
 * ids. search() replaces the list with the result and searchMore() appends to it. A null at the
 * end of _channelList marks that the service returned a next-page token, and scrolling to the last
 * row while it is there loads more. _isLoading lets only one load run at a time and is cleared
 * when a load ends or fails.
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
import unnamed.ChannelListAdapter;
import unnamed.GsonUtils;
import unnamed.LogUtils;
import unnamed.MiscUtils;
import unnamed.PlaylistVideosFragment;
import unnamed.YoutubeApi;
import unnamed.YoutubeChannel;
import unnamed.YoutubeIdPage;
import unnamed.YoutubeJsonAdapters;

public class SearchChannelTabView extends FrameLayout implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private static final String TAG = LogUtils.makeLogTag(SearchChannelTabView.class);
    private RelativeLayout _contentView;
    ChannelListAdapter _adapterChannel;
    private BusyView _busyView;
    /**
     * This is empty before the first page and is overwritten by each id-search response. The next
     * request sends it, so an empty token after a response means there is no further page.
     */
    private String _pageToken = "";
    ListView _listView;
    View _viewNoItem;
    public boolean mIsSearched;
    String _query;
    /**
     * These are the channels shown by the adapter, possibly ending in a null "more" marker. A new
     * Vector replaces it on reset, and the details result replaces it on a first page.
     */
    private Vector<YoutubeChannel> _channelList = new Vector<YoutubeChannel>();
    /**
     * Holds the channel ids from the latest id-search page, which are turned into the details
     * query.
     */
    private Vector<String> _channelListSearch = new Vector<String>();
    /**
     * Set while a request chain is in flight; search() and searchMore() do nothing while it is
     * true.
     */
    private boolean _isLoading = false;

    public SearchChannelTabView(Context context) {
        super(context);

        if (_contentView == null) {
            createMainView();
        }
        addView(_contentView);
    }

    private void createMainView() {
        RelativeLayout frameContent = new RelativeLayout(MainActivity.getInstance());
        frameContent.addView(createView());

        _contentView = frameContent;
        _contentView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public View createView() {
        // The ListView and adapter are built once; later calls return the same list.
        if (_listView == null) {
            _listView = new ListView(MainActivity.getInstance());
            _adapterChannel = new ChannelListAdapter(_channelList);
            MainActivity.getInstance().showNativeAds(_listView, _adapterChannel);
            _listView.setOnItemClickListener(this);
            _listView.setOnScrollListener(this);
            // A generated id lets setDataSource tell through findViewById whether the list is
            // still attached.
            _listView.setId(MiscUtils.generateViewId());
        }

        return _listView;
    }

    public void setDataSource(Vector<YoutubeChannel> data) {
        // With no channels, the list is taken out and the placeholder is shown instead. The
        // placeholder is built the first time it is needed and reused after that.
        if (data.size() == 0) {
            _contentView.removeView(_listView);
            if (_viewNoItem == null) {
                _viewNoItem = MiscUtils.createNoItem(_contentView, MiscUtils.getStringResource(R.string.msg_no_channel));
            }
            _contentView.addView(_viewNoItem);
        } else {
            View currentListView = _contentView.findViewById(_listView.getId());
            if (_viewNoItem != null) {
                _contentView.removeView(_viewNoItem);
            }
            // The list is re-added only when it was detached, so showing results twice does not
            // add it twice.
            if (currentListView == null) {
                _contentView.addView(_listView);
            }
        }

        _channelList = data;
        _adapterChannel.setDataSource(_channelList);
        _adapterChannel.notifyDataSetChanged();
    }

    /**
     * Clears state before a new query; this also resets _isLoading, which search() sets again
     * after calling this.
     */
    private void resetDataSource() {
        if (_contentView == null) {
            createMainView();
        }
        // Scroll back to the top so a new query starts at its first row.
        _listView.setSelectionFromTop(0, 0);
        if (_viewNoItem != null) {
            _contentView.removeView(_viewNoItem);
        }

        _channelList = new Vector<YoutubeChannel>();
        _adapterChannel.setDataSource(_channelList);
        _adapterChannel.notifyDataSetChanged();
        _isLoading = false;
    }
    public void search(String query) {
        // Blank queries and calls made during a load are ignored, so a new search cannot interrupt
        // a running one.
        if (MiscUtils.isNullOrEmpty(query) || _isLoading) {
            return;
        }

        resetDataSource();
        _isLoading = true;
        // The empty token asks for the first page.
        _pageToken = "";
        // The query is stored encoded for searchMore to reuse; for example, "lo fi" becomes
        // "lo+fi".
        _query = URLEncoder.encode(query);
        showBusyAnimation();
        searchVideoChannels(_query, true);
    }

    /**
     * Loads the page for the saved token with the saved query and appends it; it does nothing
     * while a load runs.
     */
    public void searchMore() {
        if (!_isLoading) {
            _isLoading = true;
            showBusyAnimation();
            searchVideoChannels(_query, false);
        }
    }
    private void searchVideoChannels(String query, final boolean replaceList) {
        // A service is built for each request, with a Gson deserializer that reads the search
        // response into a YoutubeIdPage.
        YoutubeApi.YoutubeService youtubeService = ApiServiceFactory.createService(YoutubeApi.YoutubeService.class,
                "https://www.googleapis.com/youtube/v3/",
                new GsonBuilder()
                        .registerTypeAdapter(YoutubeIdPage.class, new YoutubeJsonAdapters.SearchIdPageDeserializer())
                        .create(), true);
        // Requests up to 20 results of type "channel" with part "id". The work runs on the io
        // scheduler and the callbacks on the main thread, so they can change the list and fields
        // directly.
        youtubeService.getYoutubeSearch(query, _pageToken, 20,"channel", "id",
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
                        LogUtils.d(TAG, "getYoutubeSearch onNext cache = true, size = ", data.getData().size());
                        // The token is saved before the size check, so even an empty page updates
                        // whether more pages exist.
                        _pageToken = data.getPageToken();
                        _channelListSearch = data.getData();
                        // When this page has no ids, drop the trailing marker and show what is
                        // already listed, e.g. [A, B, null] becomes [A, B]. An empty list shows
                        // the placeholder.
                        if (_channelListSearch.size() == 0) {
                            if (_channelList.size() > 0 && _channelList.elementAt(_channelList.size() - 1) == null) {
                                _channelList.remove(_channelList.size() - 1);
                            }
                            setDataSource(_channelList);

                            hideBusyAnimation();
                            _isLoading = false;
                        } else {
                            // The TypeToken captures Vector<YoutubeChannel>, so the channel-list
                            // deserializer is registered for exactly that generic type.
                            Type type = new TypeToken<Vector<YoutubeChannel>>() {
                            }.getType();
                            YoutubeApi.YoutubeService serviceInfo = ApiServiceFactory.createService(YoutubeApi.YoutubeService.class,
                                    "https://www.googleapis.com/youtube/v3/",
                                    new GsonBuilder()
                                            .registerTypeAdapter(type, new YoutubeJsonAdapters.ChannelListDeserializer())
                                            .create(), true);
                            // All ids from the page go into one details request built by
                            // GsonUtils.buildListIdQuery.
                            serviceInfo.getYoutubeSearchInfoChannels(GsonUtils
                                    .buildListIdQuery(_channelListSearch),
                                    AppHelper.getSignal().youtubeDeveloperKeySearch)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .unsubscribeOn(Schedulers.io())
                                    .subscribe(new Subscriber<Vector<YoutubeChannel>>() {
                                        @Override
                                        public void onCompleted() {
                                            LogUtils.d(TAG, "getYoutubeSearchInfoChannels onCompleted cache = true");
                                            // Both this callback and onNext end the load, so the
                                            // busy overlay and flag are cleared whichever one
                                            // runs.
                                            hideBusyAnimation();
                                            _isLoading = false;
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LogUtils.d(TAG, "getYoutubeSearchInfoChannels onCompleted cache = true");
                                            hideBusyAnimation();
                                            _isLoading = false;
                                        }

                                        @Override
                                        public void onNext(Vector<YoutubeChannel> list) {
                                            LogUtils.d(TAG, "getYoutubeSearchInfoChannels onCompleted cache = true, size = ", list.size());
                                            // The old marker is removed first so it never lands
                                            // mid-list. With a next token, [A, B, null] plus [C,
                                            // D] gives [A, B, C, D, null]; with an empty token it
                                            // gives [A, B, C, D].
                                            if (_channelList.size() > 0 && _channelList.elementAt(_channelList.size() - 1) == null) {
                                                _channelList.remove(_channelList.size() - 1);
                                            }
                                            if (replaceList) {
                                                // On a first page the details result replaces the
                                                // list that resetDataSource emptied.
                                                _channelList = list;
                                            } else {
                                                _channelList.addAll(list);
                                            }
                                            if (!MiscUtils.isNullOrEmpty(_pageToken)) {
                                                _channelList.add(null);
                                            }
                                            setDataSource(_channelList);

                                            hideBusyAnimation();
                                            _isLoading = false;
                                        }
                                    });
                        }
                    }


                });
    }
    private void hideBusyAnimation() {
        // runOnUiThread runs the action at once when called on the UI thread and posts it from any
        // other thread.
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
                // The returned view is kept so hideBusyAnimation removes the same overlay and the
                // next show can pass it back.
                _busyView = BusyAnimator.getInstance().showBusyAnimation(
                        _contentView, _busyView);
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id indexes _channelList directly; the null marker row opens nothing.
        YoutubeChannel channelInfo = _channelList.elementAt((int) id);
        if (channelInfo != null) {
            // Open the videos of the selected channel
            PlaylistVideosFragment playlistVideosFragment = PlaylistVideosFragment.newInstance(channelInfo);
            MainActivity.getInstance().launchFragment(playlistVideosFragment);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Fires only when scrolling stops with the last adapter row visible. The marker check
            // stops requests after the final page.
            if (_listView.getLastVisiblePosition() == _listView.getAdapter().getCount() - 1 && _channelList.size() > 0) {
                // A trailing null entry marks that another page is available
                if (_channelList.elementAt(_channelList.size() - 1) == null) {
                    searchMore();
                }
            }
        }
    }
}
