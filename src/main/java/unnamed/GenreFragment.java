/*
 * Shows a list of videos for one genre: either the default all-genres popular list or the list for
 * one channel. onCreateView first builds the list and adapter, then reads the arguments set by
 * newInstance to choose between selectGenre and bindTopView. Each list comes from a cached JSON
 * file under the app folder and is shown at once. When the cache is missing, or its version
 * differs from the current music data version, a download starts and a busy animation shows until
 * a download listener parses the bytes, rebinds the adapter, saves the file and hides the
 * animation. Clicking a row builds a PlayingQueue from the current list and asks the main activity
 * to play it.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

public class GenreFragment extends BaseTitleFragment implements
        OnItemClickListener {
	private static final String TAG = LogUtils.makeLogTag(GenreFragment.class);

	private RelativeLayout relativeLayoutContainer;
	private SongListAdapter _adapter;
	/**
	 * Starts as an empty vector so createView can give the adapter a list before anything loads;
	 * each load replaces the field with a new vector, so the adapter only sees it through
	 * setDataSource.
	 */
	private Vector<YoutubeVideo> _songList = new Vector<YoutubeVideo>();
	private MediaCategory _genreInfo;
	private BusyView _busyView;
	/**
	 * Handles the popular-list download; the callback's work is posted to the UI thread because it
	 * touches the adapter and the views.
	 */
	private DownloadListener downloadPopularCompleted = new DownloadListener() {

		@Override
		public void onEvent(Object source, final int evt, final int size,
				final Object data) {
			final HttpDownloader downloader = (HttpDownloader) source;

			MainActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With evt 3 the first size bytes of data are decoded as text and parsed; only
					// a non-empty result is pushed to the adapter and written to the downloader's
					// folder and file path, so an empty parse is neither shown nor saved.
					if (evt == 3) {
						try {
							String folderPath = downloader.folderPath;
							String filePath = downloader.filePath;
							String jsonData = new String((byte[]) data, 0, size);

							_songList = VideoListParser
									.getSongListByContent(jsonData);

							if (_songList.size() > 0) {
								_adapter.setDataSource(_songList);

								FileUtils.saveFile((byte[]) data, 0, size,
										folderPath, filePath);
							}
						} catch (Throwable throwable) {
							// A parse or save failure is only reported, and the busy animation
							// below is still hidden.
							ErrorReporter.showDebugTrace(throwable);
						}

						hideBusyAnimation();
					}

					// Events accepted by checkEventNetwork also clear the busy animation, so it
					// does not stay on screen for them.
					if (NetworkUtils.checkEventNetwork(evt)) {
						hideBusyAnimation();
					}
				}
			});
		}
	};

	/**
	 * Same handling as downloadPopularCompleted, used for the per-channel download in
	 * getVideobyChannel.
	 */
	private DownloadListener downloadCompleted = new DownloadListener() {

		@Override
		public void onEvent(Object source, final int evt, final int size,
				final Object data) {
			final HttpDownloader downloader = (HttpDownloader) source;

			MainActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (evt == 3) {
						try {
							String folderPath = downloader.folderPath;
							String filePath = downloader.filePath;
							String jsonData = new String((byte[]) data, 0, size);

							_songList = VideoListParser
									.getSongListByContent(jsonData);

							if (_songList.size() > 0) {
								_adapter.setDataSource(_songList);

								FileUtils.saveFile((byte[]) data, 0, size,
										folderPath, filePath);
							}
						} catch (Throwable throwable) {
							ErrorReporter.showDebugTrace(throwable);
						}

						hideBusyAnimation();
					}

					if (NetworkUtils.checkEventNetwork(evt)) {
						hideBusyAnimation();
					}
				}
			});
		}
	};

	/**
	 * Sets only FragmentId and no GenreCode, so onCreateView takes the bindTopView path.
	 */
	public static GenreFragment newInstance() {
		GenreFragment fragment = new GenreFragment();
		Bundle bundle = new Bundle();
		bundle.putString("FragmentId", Integer.toString(AppConstants.ALL_GENRE_ID));
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Stores each category field separately; onCreateView rebuilds a MediaCategory from these
	 * keys, and GenreCode being present is what selects the channel path.
	 */
	public static GenreFragment newInstance(MediaCategory mediaInfo) {
		GenreFragment fragment = new GenreFragment();
		Bundle bundle = new Bundle();
		bundle.putString("FragmentId", Integer.toString(mediaInfo.getId()));
		bundle.putInt("GenreCode", mediaInfo.getId());
		bundle.putString("GenreName", mediaInfo.getName());
		bundle.putString("GenreChannel", mediaInfo.getChannel());

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, TAG + " onCreateView");
		// Must run before loading: it assigns _adapter and relativeLayoutContainer, which
		// bindTopView, selectGenre and the busy animation use.
		View view = createView();

		try {
			if (getArguments() != null) {
				if (getArguments().containsKey("GenreCode")) {

					int genreId = getArguments().getInt("GenreCode");
					String genreName = getArguments().getString(
							"GenreName");
					String genreChannel = getArguments().getString(
							"GenreChannel");

					MediaCategory genreInfo = new MediaCategory();
					genreInfo.setId(genreId);
					genreInfo.setName(genreName);
					genreInfo.setChannel(genreChannel);
					selectGenre(genreInfo);
				} else {
					bindTopView();
				}
			} else {
				bindTopView();
			}
		} catch (Throwable throwable) {
			// A failure while loading is reported and the view is still returned, possibly with an
			// empty list.
			ErrorReporter.showDebugTrace(throwable);
		}

		return view;
	}

	/**
	 * Resets to the default category. With a network it loads the popular list under the default
	 * genre title; without one it shows the offline store, keeping the adapter's current data when
	 * that store is empty.
	 */
	private void bindTopView() {
		MediaCategory genreInfo = new MediaCategory();
		genreInfo.setId(AppConstants.ALL_GENRE_ID);
		genreInfo.setName(MiscUtils.getStringResource(R.string.default_genre));
		_genreInfo = genreInfo;

		if (NetworkUtils.isNetworkAvailable(MainActivity.getInstance())) {
			getPopularVideos();

			setTitle(MiscUtils.getStringResource(R.string.default_genre));
		} else {
			_songList = OfflineStore.getListOffline();

			if (_songList.size() > 0) {
				_adapter.setDataSource(_songList);
			}

			setTitle(MiscUtils.getStringResource(R.string.title_offline_videos));
		}
	}

	private View createView() {
		relativeLayoutContainer = (RelativeLayout) MainActivity.getInstance()
				.getLayoutInflater().inflate(R.layout.container_view, null);

		ListView listView = ((ListView) relativeLayoutContainer
				.findViewById(R.id.list_video_view));

		// The adapter receives the initial empty _songList; showNativeAds is what attaches it to
		// the list view.
		_adapter = new SongListAdapter(_songList, AppConstants.PlaylistSource.Normal,
				AppConstants.ToggleState.On);
		MainActivity.getInstance().showNativeAds(listView, _adapter);

		relativeLayoutContainer.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(this);

		return relativeLayoutContainer;
	}

	/**
	 * An id equal to ALL_GENRE_ID goes to the default list; any other id loads by channel, with
	 * the channel id URL-encoded because it becomes part of both the local file name and the
	 * download URL.
	 */
	public void selectGenre(MediaCategory genreInfo) {
		_genreInfo = genreInfo;

		if (genreInfo.getId() == AppConstants.ALL_GENRE_ID) {
			bindTopView();
		} else {

			String youtubeChannelId = genreInfo.getChannel();
			getVideobyChannel(MiscUtils.urlEncode(youtubeChannelId));

			setTitle(genreInfo.getName());
		}
	}

	/**
	 * With switchToTopTab true it resets to the default category; otherwise it reloads the current
	 * genre's channel list.
	 */
	public void updateNewData(boolean switchToTopTab) {
		if (switchToTopTab) {
			MediaCategory genreInfo = new MediaCategory();
			genreInfo.setId(AppConstants.ALL_GENRE_ID);
			genreInfo.setName(MiscUtils.getStringResource(R.string.default_genre));
			_genreInfo = genreInfo;

			bindTopView();
		} else {
			// With no current genre, or with the default id, the popular list is loaded instead.
			if (_genreInfo != null) {
				if (_genreInfo == null
						|| _genreInfo.getId() != AppConstants.ALL_GENRE_ID) {

					String youtubeChannelId = _genreInfo.getChannel();
					getVideobyChannel(MiscUtils.urlEncode(youtubeChannelId));

					setTitle(_genreInfo.getName());
				} else {
					getPopularVideos();
				}
			} else {
				getPopularVideos();
			}
		}
	}

	/**
	 * Posted to the UI thread so download callbacks can call it; it removes the _busyView saved by
	 * showBusyAnimation.
	 */
	private void hideBusyAnimation() {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BusyAnimator.getInstance().hideBusyAnimation(
						relativeLayoutContainer, _busyView);
			}
		});
	}

	private void showBusyAnimation() {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The returned view is kept so a later hideBusyAnimation removes that same view.
				_busyView = BusyAnimator.getInstance().showBusyAnimation(
						relativeLayoutContainer, _busyView);
			}
		});
	}

	private void getPopularVideos() {
		String localFilePath = MiscUtils.combinePaths("Popular",
				"popular.json");
		// The cached list is shown first, before any version check or download.
		_songList = VideoListParser.getSongList(localFilePath);

		_adapter.setDataSource(_songList);

		// Download a fresh list when the cached one is from another data version
		String version = VersionParser.getVersion(localFilePath);
		if (AppHelper.getVersionInfo().MusicDataVersion
				.equals(version) == false) {
			// The server folder carries the data version: with version 12 the URL ends in
			// Popular_12/popular.json, while the download is saved to the unversioned local path
			// Popular/popular.json that getVersion reads next time.
			String popularFolder = String.format("Popular_%s",
					AppHelper.getVersionInfo().MusicDataVersion);

			String urlPath = MiscUtils.combinePaths("http://data.example/xml/playlist",
					popularFolder, "popular.json");
			MiscUtils.download(downloadPopularCompleted, urlPath,
					AppConstants.FOLDER_APP, localFilePath);

			showBusyAnimation();
		}
	}

	/**
	 * Uses one cached file per channel under GenreData. A missing file always triggers a download;
	 * an existing one triggers it only when its version differs, and its list is shown only if it
	 * is non-empty.
	 */
	private void getVideobyChannel(String channelId) {
		boolean needUpdate = false;
		String localFilePath = MiscUtils.combinePaths("GenreData",
				String.format(AppConstants.JSON_FILE_FORMAT, channelId));

		if (FileUtils.isFileExist(AppConstants.FOLDER_APP, localFilePath)) {
			String version = VersionParser.getVersion(localFilePath);
			needUpdate = AppHelper.getVersionInfo().MusicDataVersion
					.equals(version) == false;

			_songList = VideoListParser.getSongListInStorage(localFilePath);

			if (_songList.size() > 0)
				_adapter.setDataSource(_songList);
		} else {
			needUpdate = true;
		}

		if (needUpdate) {
			String genreDataFolder = String.format(
					"GenreData_%s",
					AppHelper.getVersionInfo().MusicDataVersion);

			String urlPath = MiscUtils.combinePaths("http://data.example/xml/playlist",
					genreDataFolder,
					String.format(AppConstants.JSON_FILE_FORMAT, channelId));
			MiscUtils.download(downloadCompleted, urlPath,
					AppConstants.FOLDER_APP, localFilePath);

			showBusyAnimation();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long lId) {
		// The row id, not the position, is used as the index into _songList, so the adapter's ids
		// must match that list's order.
		int songIndex = (int) lId;

		try {
			PlayingQueue playingInfo = new PlayingQueue();
			playingInfo.currentSongInfo = _songList.elementAt(songIndex);
			playingInfo.playingSongList = _songList;

			// Stored globally as the current queue before playback starts; any failure here is
			// only reported.
			AppHelper.playingInfo = playingInfo;

			MainActivity.getInstance().play(playingInfo.currentSongInfo, true);

		} catch (Throwable throwable) {
			ErrorReporter.showDebugTrace(throwable);
		}
	}

}
