/*
 * Fills a list with pages of videos that ends in a null "load more" row. Type 0 lists videos
 * related to _videoId; any other type lists the videos of a playlist found from the channel
 * _authorId. Each page takes two requests: one returns a page of ids with a next-page token, and a
 * second fetches those videos' details, which are appended to _songList. loadData starts the first
 * page once per reset, and onScrollStateChanged calls loadDataMore when scrolling stops on the
 * null row. Results arrive on the main thread, and _isLoading allows only one page to be in
 * flight.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.view.BusyView;

import java.util.Vector;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RelatedSongsFragment extends BaseTitleFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private static final String TAG = LogUtils.makeLogTag(RelatedSongsFragment.class);
	private View _viewReload;
	private BusyView _busyView;
	/**
	 * Empty before the first page. Each id response overwrites it with the next-page token, and an
	 * empty token means no null row is appended.
	 */
	private String _pageToken = "";
	/**
	 * Set by loadDataMore and cleared by every path that ends a load. While it is true,
	 * loadDataMore returns at once.
	 */
	private boolean _isLoading = false;
	/**
	 * The same Vector the adapter shows. It may end with a null that stands for the load-more row.
	 */
	Vector<YoutubeVideo> _songList = new Vector<YoutubeVideo>();
	/**
	 * Ids of the latest page, sent to the details request.
	 */
	Vector<String> _songListSearching = new Vector<String>();
	SongListWithProgressAdapter _adapterSongLoadMore;
	ListView _listView;
	private FrameLayout frameLayoutContainer;
	private boolean _isTabSuggestions;
	private String _videoId;
	private String _authorId;
	private boolean _isOffline;
	/**
	 * Set before the first request so repeated loadData calls fetch only once; cleared again by
	 * resetData or by a finish with nothing loaded so reload can retry.
	 */
	public boolean mIsDataLoaded = false;
	/**
	 * Empty until the channel lookup fills it. Once set, author loads go straight to playlist
	 * pages. resetData does not clear it.
	 */
	private String _playlistId = "";
	/** The request in flight, dropped when the fragment turns to another video. */
	private Subscription _subscription;
	
	/**
	 * Type 0 selects suggestions. The user id is stored only when it is non-empty, so reading
	 * "UserId" otherwise gives null.
	 */
	public static RelatedSongsFragment newInstance(String videoId, int type, String userId, boolean isOffline) {
		RelatedSongsFragment fragment = new RelatedSongsFragment();
		Bundle args = new Bundle();
		args.putString("VideoId", videoId);
		args.putInt("TabId", type);
		if (!MiscUtils.isNullOrEmpty(userId))
			args.putString("UserId", userId);
        args.putBoolean("VideoOffline", isOffline);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_videoId = getArguments().getString("VideoId");
		_isTabSuggestions = getArguments().getInt("TabId") == 0;
        _isOffline = getArguments().getBoolean("VideoOffline");
		// Suggestion tabs never read an author id.
		if (!_isTabSuggestions)
			_authorId = getArguments().getString("UserId");
		_listView = new ListView(getActivity());
		_listView.setOnScrollListener(this);
		_listView.setOnItemClickListener(this);
		_adapterSongLoadMore = new SongListWithProgressAdapter(_songList);
		MainActivity.getInstance().showNativeAds(_listView, _adapterSongLoadMore);
		// Inflated with no parent. The busy animation and the reload view are added to this
		// container later, next to the list.
		frameLayoutContainer = (FrameLayout) inflater.inflate(R.layout.container_view_player, null);
		frameLayoutContainer.addView(_listView);
		
		return frameLayoutContainer;
	}
	
	/**
	 * For an author tab whose user id equals the current one, ignoring case, this returns with
	 * nothing cleared. Otherwise it cancels any request, empties the list, the token and both
	 * flags, and loads at once only if isLoadNow.
	 */
	public void resetData(String videoId, int type, String userId, boolean isLoadNow) {
		_videoId = videoId;
		_isTabSuggestions = type == 0;
		if (!_isTabSuggestions && !MiscUtils.isNullOrEmpty(_authorId) && _authorId.equalsIgnoreCase(userId) )
			return;
		
		if (!_isTabSuggestions)
			_authorId = userId;
		// A page still loading for the last video is dropped, so it neither lands in this list
		// nor holds up the new load.
		if (_subscription != null)
			_subscription.unsubscribe();
		_isLoading = false;
		if (_songList != null)
		_songList.clear();
		_pageToken = "";
		mIsDataLoaded = false;
		
		if (isLoadNow)
			loadData();
	}
	/**
	 * The reload view is removed first, so a retry starts without it. The offline check comes
	 * before mIsDataLoaded is set, so a call made once the network returns can still start the
	 * load.
	 */
	public void loadData() {
		if (_viewReload != null) {
			frameLayoutContainer.removeView(_viewReload);
			_viewReload = null;
		}
		// An offline video without a network has nothing to load.
		if (_isOffline && !NetworkUtils.isNetworkAvailable(MainActivity.getInstance()))
			return;
		
			if (!mIsDataLoaded) {
				mIsDataLoaded = true;
				loadDataMore();
			}
	}
	/**
	 * The busy animation is shown only while _pageToken is empty, that is, for the first page of a
	 * load.
	 */
	public void loadDataMore() {
		if (_isOffline && !NetworkUtils.isNetworkAvailable(MainActivity.getInstance()))
			return;
		if (_isLoading)
			return;
		if (MiscUtils.isNullOrEmpty(_pageToken))
			showBusyAnimation();
		_isLoading = true;
		
		if (_isTabSuggestions)
			loadTabSuggestion();
		else
			loadTabAuthor();
	}
	/**
	 * Works in two phases. While _playlistId is empty, it looks up the channels and takes the
	 * playlist id of the one whose id equals _authorId. After that, it requests that playlist's
	 * pages.
	 */
	private void loadTabAuthor() {
		if (MiscUtils.isNullOrEmpty(_playlistId)) {
			_subscription = ApiServiceFactory.createService(
					YoutubeApi.YoutubeService.class,
		            "https://www.googleapis.com/youtube/v3/",
		            new GsonBuilder().registerTypeAdapter(
		            		new TypeToken<Vector<YoutubeChannel>>() {}.getType(),
		                new YoutubeJsonAdapters.ChannelListDeserializer()).create(),
		 true)
			.getYoutubeSearchInfoChannels(_authorId, AppHelper.getSignal().youtubeDeveloperKeyVideo)
			
			
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<Vector<YoutubeChannel>>() {
				@Override
				public void onCompleted() {
					// onNext ends the load, or hands it to the playlist's pages
					LogUtils.d(TAG, "getYoutubeSearchInfoChannels onCompleted cache = true");
				}
				@Override
				public void onError(Throwable e) {
					LogUtils.d(TAG, "getYoutubeSearchInfoChannels onError cache = true ", e.getMessage());
					hideBusyAnimation();
					_isLoading = false;
				}
				@Override
				public void onNext(Vector<YoutubeChannel> response) {
					LogUtils.d(TAG, "getYoutubeSearchInfoChannels onNext cache = true data =", response.size());
						for (YoutubeChannel channel : response) {
							if (channel.getId().equals(_authorId)) {
								_playlistId = channel.getPlaylistId();
								break;
							}
						}
						
						// _isLoading must be cleared first, or the nested loadDataMore would
						// return at once. That call now goes to the playlist branch because
						// _playlistId is set.
						if (!MiscUtils.isNullOrEmpty(_playlistId)) {
							_isLoading = false;
							loadDataMore();
						} else {
							// No matching channel ends the load with nothing added. mIsDataLoaded
							// stays true, so loadData does nothing more until resetData clears it.
							hideBusyAnimation();
							_isLoading = false;
						}
				}
			});
			// The pages are asked for once the lookup has found the playlist id.
			return;
		}
		
		// Asks for 20 ids per page, starting from _pageToken.
		_subscription = ApiServiceFactory.createService(
				YoutubeApi.YoutubeService.class,
	            "https://www.googleapis.com/youtube/v3/",
	            new GsonBuilder().registerTypeAdapter(
	            		YoutubeIdPage.class,
	                new YoutubeJsonAdapters.PlaylistItemDeserializer()).create(),
	 true)
		.getYoutubeVideosInPlaylists(_playlistId, _pageToken, 20, AppHelper.getSignal().youtubeDeveloperKeyVideo)
		
		
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<YoutubeIdPage>() {
			@Override
			public void onCompleted() {
				// onNext ends the load, or hands it to the details request
				LogUtils.d(TAG, "getYoutubeVideosInPlaylists onCompleted cache = true");
			}
			@Override
			public void onError(Throwable e) {
				LogUtils.d(TAG, "getYoutubeVideosInPlaylists onError cache = true");
				hideBusyAnimation();
				_isLoading = false;
			}

			@Override
			public void onNext(YoutubeIdPage response) {
				LogUtils.d(TAG, "getYoutubeVideosInPlaylists onNext cache = true data =", response.getData().size());
				_songListSearching = response.getData();
				// The token is overwritten before the details arrive, so the details handler
				// decides on the trailing null using the token of the page it belongs to.
				_pageToken = response.getPageToken();
				if (_songListSearching.size() == 0) {
					// An empty page means the list has ended: the trailing null is dropped so the
					// load-more row goes away, and the list is published again.
					if (_songList.size() > 0 && _songList.elementAt(_songList.size() -1) == null)
						_songList.remove(_songList.size() -1);
					_adapterSongLoadMore.setDataSource(_songList);
					hideBusyAnimation();
					_isLoading = false;
				} else {
					// Reassigning _subscription means resetData's unsubscribe cancels this details
					// request, not the id request that has already finished.
					_subscription = ApiServiceFactory.createService(
							YoutubeApi.YoutubeService.class,
				            "https://www.googleapis.com/youtube/v3/",
				            new GsonBuilder().registerTypeAdapter(
				            		new TypeToken<Vector<YoutubeVideo>>() {}.getType(),
				                new YoutubeJsonAdapters.VideoListDeserializer()).create(),
				 true)
					.getYoutubeSearchInfoVideos(GsonUtils.buildListIdQuery(_songListSearching), AppHelper.getSignal().youtubeDeveloperKeyVideo)
					
					
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<Vector<YoutubeVideo>>() {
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
						public void onNext(Vector<YoutubeVideo> response) {
							LogUtils.d(TAG, "getYoutubeSearchInfoVideos onNext cache = true data =", response.size());
								// Example: with [a, b, null], details [c, d] and token "X", the
								// null is removed, giving [a, b], then [a, b, c, d], then [a, b,
								// c, d, null]. With an empty token, the list ends at d.
								if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null)
									_songList.remove(_songList.size() - 1);
				    			_songList.addAll(response);
				    			// a trailing null marks the "load more" row
				    			if (!MiscUtils.isNullOrEmpty(_pageToken))
				    				_songList.add(null);
				            	_adapterSongLoadMore.setDataSource(_songList);
				    			hideBusyAnimation();
								_isLoading = false;
						}
					});
				}			
			}
		});
		
	}
	/**
	 * Same two-step paging as the playlist branch of loadTabAuthor, keyed by _videoId. It differs
	 * in that a failed or empty first load offers the reload view.
	 */
	private void loadTabSuggestion() {
		
		_subscription = ApiServiceFactory.createService(
				YoutubeApi.YoutubeService.class,
	            "https://www.googleapis.com/youtube/v3/",
	            new GsonBuilder().registerTypeAdapter(
	            		YoutubeIdPage.class,
	                new YoutubeJsonAdapters.SearchResultDeserializer()).create(),
	 true)
		.getYoutubeRelatedVideos(_videoId, _pageToken, 20, AppHelper.getSignal().youtubeDeveloperKeyVideo)
		
		
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<YoutubeIdPage>() {
			@Override
			public void onCompleted() {
				// onNext ends the load, or hands it to the details request
				LogUtils.d(TAG, "getYoutubeRelatedVideos onError cache = true");
			}
			@Override
			public void onError(Throwable e) {
				LogUtils.d(TAG, "getYoutubeRelatedVideos onError cache = true");
				hideBusyAnimation();
				_isLoading = false;
			}

			@Override
			public void onNext(YoutubeIdPage response) {
				LogUtils.d(TAG, "getYoutubeRelatedVideos onNext cache = true size = ", response.getData().size());
				_songListSearching = response.getData();
				// As in the author branch, the new token governs whether the details handler
				// appends the null row.
				_pageToken = response.getPageToken();
				if (_songListSearching.size() == 0) {
					if (_songList.size() > 0 && _songList.elementAt(_songList.size() -1) == null)
						_songList.remove(_songList.size() -1);
					_adapterSongLoadMore.setDataSource(_songList);
					hideBusyAnimation();
					_isLoading = false;
				} else {
					_subscription = ApiServiceFactory.createService(
							YoutubeApi.YoutubeService.class,
				            "https://www.googleapis.com/youtube/v3/",
				            new GsonBuilder().registerTypeAdapter(
				            		new TypeToken<Vector<YoutubeVideo>>() {}.getType(),
				                new YoutubeJsonAdapters.VideoListDeserializer()).create(),
				 true)
					.getYoutubeSearchInfoVideos(GsonUtils.buildListIdQuery(_songListSearching), AppHelper.getSignal().youtubeDeveloperKeyVideo)
					
					
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<Vector<YoutubeVideo>>() {
						@Override
						public void onCompleted() {
							LogUtils.d(TAG, "getYoutubeSearchInfoVideos onCompleted cache = true");
							hideBusyAnimation();
							_isLoading = false;
							// Nothing came back: the reload view is shown and mIsDataLoaded is
							// cleared so a tap retries.
							if (_songList.isEmpty()) {
								mIsDataLoaded = false;
								initReloadEvent();
							}
						}
						@Override
						public void onError(Throwable e) {
							LogUtils.d(TAG, "getYoutubeSearchInfoVideos onError cache = true");
							hideBusyAnimation();
							_isLoading = false;
							// Clearing mIsDataLoaded alongside the reload view lets a tap run
							// loadData's first load again.
							if (MiscUtils.isNullOrEmpty(_pageToken)) {
								mIsDataLoaded = false;
								initReloadEvent();
							}
						}
						@Override
						public void onNext(Vector<YoutubeVideo> response) {
							LogUtils.d(TAG, "getYoutubeSearchInfoVideos onNext cache = true size = ", response.size());
								// Same merge as the author branch: the old null row is removed,
								// the details are appended, and a null is added back only when a
								// next-page token exists.
								if (_songList.size() > 0 && _songList.elementAt(_songList.size() - 1) == null)
									_songList.remove(_songList.size() - 1);
				    			_songList.addAll(response);
				    			// a trailing null marks the "load more" row
				    			if (!MiscUtils.isNullOrEmpty(_pageToken))
				    				_songList.add(null);
				            	_adapterSongLoadMore.setDataSource(_songList);
				    			hideBusyAnimation();
								_isLoading = false;
						}
					});
				}			
			}
		});
	}
	/**
	 * runOnUiThread runs at once when already on the main thread, which is where the subscribers
	 * observe.
	 */
	private void hideBusyAnimation() {
    	MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				BusyAnimator.getInstance().hideBusyAnimation(frameLayoutContainer, _busyView);
			}
		});
	}
    /**
     * The returned view is kept in _busyView so hideBusyAnimation removes that same view. The
     * previous one is passed in to showBusyAnimation.
     */
    private void showBusyAnimation() {
    	MainActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				_busyView = (BusyAnimator.getInstance().showBusyAnimation(frameLayoutContainer, _busyView));
			}
		});
    }
    
	/**
	 * Lays the reload view over the list. Its first touch calls loadData, which removes this view
	 * and starts the first page again because mIsDataLoaded was cleared. Returning false leaves
	 * the touch unconsumed.
	 */
	private void initReloadEvent() {
		_viewReload = MainActivity.getInstance().getLayoutInflater().inflate(R.layout.reload, null);
		frameLayoutContainer.addView(_viewReload);
		_viewReload.setOnTouchListener(new View.OnTouchListener() {
  			@Override
  			public boolean onTouch(View v, MotionEvent event) {
  				loadData();
  				return false;
  			}
  		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is used as the index into _songList. Any failure while building the queue or
		// starting playback goes to the debug trace instead of propagating.
		int pos = (int) id;
		try {
			PlayingQueue playQueue = new PlayingQueue();
			playQueue.currentSongInfo = _songList.elementAt(pos);
			// The queue gets its own copy, without the trailing "load more" placeholder.
			playQueue.playingSongList = new Vector<YoutubeVideo>(_songList);
			// Vector.remove(Object) removes the first null. Only a trailing null is ever added, so
			// this is the placeholder.
			playQueue.playingSongList.remove(null);
			AppHelper.playingInfo = playQueue;
    		MainActivity.getInstance().play(playQueue.currentSongInfo, true);
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Fetches the next page only when scrolling stops with the adapter's last row visible and
		 // that row is null. For example, with 21 rows, last visible position 20 and item 20 null,
		 // loadDataMore runs.
		 if (scrollState == SCROLL_STATE_IDLE) {
             if (_listView.getLastVisiblePosition() == _listView.getAdapter().getCount() -1 &&
            		 _listView.getAdapter().getCount() > 0) {
            	 if (_listView.getAdapter().getItem(_listView.getAdapter().getCount() -1) == null)
            		 loadDataMore();
             }
         }
	}
	
}
