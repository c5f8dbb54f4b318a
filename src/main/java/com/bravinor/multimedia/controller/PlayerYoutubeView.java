/*
 * Plays a video either from a local file or from an online MP4 address that a resolver or offline
 * loader supplies into mMediaUrl, and steps through the shared AppHelper.playingInfo queue. A load
 * starts in the constructor, updateNewVideo or updateCurrentVideo, and ends in
 * onVideoOfflineSuccess or onVideoMp4URLSuccess, which calls setDataSource. setDataSource replaces
 * the MediaPlayer and prepares it; onPrepared then attaches the SurfaceView, seeks to mPosition,
 * starts or stays paused, and hooks completion into doNext(false). If the activity is not in
 * front, loading is deferred through _isNeedReinit until the next start(). The doNext and
 * doPrevious methods move currentSongInfo according to mShuffleType and mRepeatType and ask
 * MainActivity to play the new item.
 */
package com.bravinor.multimedia.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.view.BusyView;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Random;

import unnamed.BusyAnimator;
import unnamed.AppHelper;
import unnamed.PlayingQueue;
import unnamed.YoutubeVideo;
import unnamed.PlayerSettings;
import unnamed.AppConstants.PlaylistType;
import unnamed.AppConstants.RepeatMode;
import unnamed.AppConstants.ShuffleMode;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.MiscUtils;
import unnamed.FileUtils;
import unnamed.ErrorReporter;
import unnamed.YoutubeVideoResolver;
import unnamed.OfflineVideoLoader;

/**
 * Video player view: it resolves a media URL for a YoutubeVideo (a local file or a resolved online
 * MP4), drives a MediaPlayer onto the layout's SurfaceView, and steps through the shared
 * AppHelper.playingInfo queue according to the repeat and shuffle modes.
 */
public class PlayerYoutubeView extends FrameLayout implements OnPreparedListener {

	final private static String TAG = LogUtils.makeLogTag(PlayerYoutubeView.class);
	/**
	 * True only between onPrepared and the next reset or clean; seekBackward, seekForward and
	 * getCurrentPosition check it so they never touch a player that is still preparing.
	 */
	private boolean _isReady = false;
	/**
	 * Resume offset in milliseconds, applied after the next prepare. changeQuality sets it to the
	 * current position; it is reset to 0 when a track completes and in cleanMediaPlayer.
	 */
	public int mPosition = 0;
	public RepeatMode mRepeatType = RepeatMode.RepeatAll;
	public boolean mIsRotationLocked = false;
	/**
	 * Set when a URL arrived while the activity was not in front; start() then performs the
	 * deferred setDataSource and clears it.
	 */
	private boolean _isNeedReinit = false;
	private long _currentDuration = 0;
	public YoutubeVideo playingVideo;
	private ViewGroup containerView;
	public PlayerYoutubeController controller;

	/**
	 * changeQuality looks up the keys "360" and "720" here.
	 */
	public Dictionary<String, String> mQualityUrlMapping; // 720p, 360p
	public boolean mIsHDExisted;
	public String mQuality;
	public String mMediaUrl;
	public boolean mIsQualityHD;
	public boolean mIsNetworkError;
	/**
	 * Loaded from saved settings at construction, like mRepeatType in the constructor.
	 */
	public ShuffleMode mShuffleType = PlayerSettings.getShuffleType();

	MediaPlayer player;
	private YoutubeVideoResolver mp4urlDetector;
	private OfflineVideoLoader videoOfflineDetector;
	private BusyView _busyView;
	SurfaceView videoSurface;

	public PlayerYoutubeView(final Context context, final View supportSize, final YoutubeVideo video) {
		super(context);

		this.mRepeatType = PlayerSettings.getRepeatType();
		this.playingVideo = video;
		// The layout is inflated with no parent and then added to this FrameLayout below, so
		// findViewById on containerView finds the surface and its container.
		containerView =
				(ViewGroup) MainActivity.getInstance().getLayoutInflater().inflate(R.layout.youtube_player,
						null);
		controller = new PlayerYoutubeController(containerView.getContext(), supportSize);
		player = new MediaPlayer();
		this.mIsNetworkError = false;
		videoOfflineDetector = new OfflineVideoLoader(this);
		mp4urlDetector = new YoutubeVideoResolver(this);
		// An offline video goes to the offline loader and any other video to the MP4 resolver;
		// both loaders were given this view when they were created.
		if (MiscUtils.isModeOffline(playingVideo))
			videoOfflineDetector.loadVideoOffline(playingVideo);
		else
			mp4urlDetector.loadVideoMp4URL(playingVideo);

		addView(containerView);
		setPlayerController();

		controller.hide();
		// The controller is anchored and shown in setPlayerController and then hidden right away,
		// so the player opens without the overlay.
		controller.setSongTitle(playingVideo.getTitle());
	}

	public SurfaceView getVideoSurface() {
		return this.videoSurface;
	}

	/**
	 * Clears the network-error state and the deferred flag left by the previous video, starts a
	 * fresh lookup and shows the spinner until prepare or failure hides it.
	 */
	public void updateNewVideo(YoutubeVideo video) {
		this.playingVideo = video;
		this.mIsNetworkError = false;
		this._isNeedReinit = false;
		controller.hideNetworkError();
		controller.setSongTitle(video.getTitle());
		if (MiscUtils.isModeOffline(video))
			videoOfflineDetector.loadVideoOffline(video);
		else
			mp4urlDetector.loadVideoMp4URL(video);
		showBusyAnimation();
	}

	/**
	 * When the video already carries a download URL, the lookup is skipped and the matching
	 * success callback is called directly. Otherwise this behaves like updateNewVideo. Throwables
	 * are caught because the success callbacks declare checked exceptions.
	 */
	public void updateCurrentVideo(YoutubeVideo video) {
		try {
			this.playingVideo = video;
			this.mIsNetworkError = false;
			this._isNeedReinit = false;
			controller.hideNetworkError();
			controller.setSongTitle(video.getTitle());
			String videoUrl = video.getUrlDownload();
			String filename = FileUtils.removePathFromFile(video.getId()) + ".mp4";
			boolean haveUrl = false;
			if (!MiscUtils.isNullOrEmpty(videoUrl)) {
				mMediaUrl = videoUrl;
				haveUrl = true;
			}
			// The callback is chosen by video.isOffline(), not by MiscUtils.isModeOffline, but
			// both callbacks behave the same way.
			if (haveUrl) {
				if (video.isOffline())
					onVideoOfflineSuccess();
				else
					onVideoMp4URLSuccess();
			} else {
				if (MiscUtils.isModeOffline(video))
					videoOfflineDetector.loadVideoOffline(video);
				else
					mp4urlDetector.loadVideoMp4URL(video);
				showBusyAnimation();
			}
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
	}

	/**
	 * Asks the relevant loader to set the URL for the given quality, then returns mMediaUrl as it
	 * stands after that call.
	 */
	public String getUrlVideo(YoutubeVideo video, int quality) {
		this.playingVideo = video;
		if (MiscUtils.isModeOffline(video))
			videoOfflineDetector.setUrlVideoOffline(video, quality);
		else
			mp4urlDetector.setUrlVideoOnline(video, quality);
		return mMediaUrl;
	}

	public MediaPlayer getMediaPlayer() {
		return this.player;
	}

	public SurfaceView getSurfaceView() {
		return this.videoSurface;
	}

	/**
	 * If the activity is in the background, the video is only marked as playing and setDataSource
	 * waits for start(). Once _isNeedReinit is set, later successes are also deferred until
	 * start() clears it.
	 */
	public void onVideoOfflineSuccess() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		if (!MainActivity.getInstance().IsInFront) {
			MainActivity.getInstance().IsVideoPlaying = true;
			_isNeedReinit = true;
		}
		if (!_isNeedReinit)
			setDataSource();
	}

	public void onVideoMp4URLSuccess() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		if (!MainActivity.getInstance().IsInFront) {
			MainActivity.getInstance().IsVideoPlaying = true;
			_isNeedReinit = true;
		}
		if (!_isNeedReinit)
			setDataSource();
	}

	/**
	 * Always begins by discarding the current player, because a MediaPlayer cannot take a new data
	 * source without a reset. Listeners must therefore be attached again on each load.
	 */
	private void setDataSource() {
		try {
			resetMediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setWakeMode(containerView.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
			// A local file is prepared synchronously, so the resume seek can happen here. An
			// online URL is prepared asynchronously, so onPrepared does the seek instead.
			if (MiscUtils.isModeOffline(playingVideo)) {
				player.setDataSource(this.mMediaUrl);
				player.prepare();
				player.setOnPreparedListener(this);
				if (mPosition > 0) {
					player.seekTo(mPosition);
				}
			} else {
				player.setDataSource(containerView.getContext(), Uri.parse(this.mMediaUrl));
				player.setOnPreparedListener(this);
				player.prepareAsync();
			}
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
	}

	/**
	 * The body runs on the UI thread because it touches the controller, a toast and the busy
	 * overlay. Only error codes that NetworkUtils classifies as network events raise
	 * mIsNetworkError and the controller's error state.
	 */
	public void onVideoMp4URLFailed(YoutubeVideo video, final String message, final int errorCode) {
		MainActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtils.checkEventNetwork(errorCode)) {
					PlayerYoutubeView.this.mIsNetworkError = true;
					controller.updateNetworkError();
				}
				MiscUtils.showMessageToast(message);
				hideBusyAnimation();
			}
		});
	}

	/**
	 * Same handling as onVideoMp4URLFailed, for the offline loader's failures.
	 */
	public void onVideoOfflineFailed(YoutubeVideo video, final String message, final int errorCode) {
		MainActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtils.checkEventNetwork(errorCode)) {
					PlayerYoutubeView.this.mIsNetworkError = true;
					controller.updateNetworkError();
				}
				MiscUtils.showMessageToast(message);
				hideBusyAnimation();
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Marks the player usable for seeks and position queries, hides the spinner and binds the
		// surface before playback begins.
		_isReady = true;
		hideBusyAnimation();
		setDisplay();
		if (!MiscUtils.isModeOffline(playingVideo) && this.mPosition > 0) {
			player.seekTo(mPosition);
		}
		// If the user had paused, playback stays paused after a reload (for example after a
		// quality change) instead of starting on its own.
		boolean isPause = isActionUserPause();
		if (isPause) {
			if (player.isPlaying()) {
				player.pause();
			}
		} else {
			player.start();
		}

		_currentDuration = mp.getDuration();
		// The completion hook is attached only when playback started here, so a video prepared
		// while the user had paused does not advance the queue when it ends.
		if (!isPause) {
			player.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mPosition = 0;
					doNext(false);
				}
			});
		}
		// Buffering stalls during playback show and hide the same busy overlay that covers the
		// initial load.
		player.setOnInfoListener(new OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					showBusyAnimation();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					hideBusyAnimation();
				}
				return false;
			}
		});

		if (videoSurface != null)
			videoSurface.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					controller.show();
					return false;
				}
			});
		controller.updatePausePlay();
	}

	/**
	 * Binds the player now if the app is in the foreground and the surface already exists.
	 * Otherwise it registers surfaceCallback, so that surfaceCreated binds it later.
	 */
	public void setDisplay() {
		this.videoSurface = (SurfaceView) containerView.findViewById(R.id.videoSurface);
		SurfaceHolder videoHolder = videoSurface.getHolder();
		if (!MainActivity.getInstance().mIsInBackground && videoHolder.getSurface().isValid())
			setDisplay(videoHolder);
		else
			videoHolder.addCallback(surfaceCallback);
	}

	/**
	 * The callback keeps the player's display in step with the surface's lifetime. Errors from a
	 * released or unprepared player are swallowed. The holder keeps one callback, however often
	 * a video is prepared.
	 */
	public void setDisplay(SurfaceHolder holder) {
		if (player == null) {
			return;
		}
		if (holder == null) {
			player.setDisplay(null);
		} else {
			holder.addCallback(surfaceCallback);
			if (holder.getSurface() != null)
				try {
					LogUtils.v(TAG, "SET SURFACE ON", holder);
					player.setDisplay(holder);
				} catch (Throwable e) {
				}
		}
	}

	/**
	 * surfaceDestroyed detaches the player before the surface goes away, and surfaceCreated
	 * reattaches it to the new surface.
	 */
	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					try {
						player.setDisplay(null);
						LogUtils.v(TAG, "SET SURFACE OFF - surface DESTROYED", holder);
					} catch (Throwable e) {
					}
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						LogUtils.v(TAG, "------------SURFACE CREATED", holder);
						LogUtils.v(TAG, "SET SURFACE ON - surface created");
						player.setDisplay(holder);
					} catch (Throwable e) {
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					try {
						LogUtils.v(TAG, "------------SURFACE size changed, width =", width, " height = ", height);
					} catch (Throwable e) {
					}
				}
			};

	/**
	 * Unlike resetMediaPlayer, this leaves player null, so the null-guarded methods below become
	 * no-ops until setDataSource creates a new player. It also clears the quality choice, URL, HD
	 * mapping and resume position.
	 */
	public void cleanMediaPlayer() {
		try {
			if (player != null) {
				// stop() is called only while playing, and reset() before release(), so the player
				// goes through its allowed state transitions.
				if (player.isPlaying())
					player.stop();
				player.setOnCompletionListener(null);
				player.setOnErrorListener(null);
				player.setOnPreparedListener(null);
				player.reset();
				player.release();
				player = null;

				mIsQualityHD = false;
				this.mQuality = null;
				this.mMediaUrl = null;
				this.mIsHDExisted = false;
				this.mQualityUrlMapping = new Hashtable<String, String>();
				mPosition = 0;
				this._isReady = false;
			}
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
	}

	public void stopMedia() {
		if (player != null)
			player.stop();
	}

	/**
	 * Replaces any existing player with a fresh MediaPlayer, so setDataSource always starts from
	 * the idle state. Quality and position fields are kept, so a reload can resume.
	 */
	public void resetMediaPlayer() {
		try {
			_isReady = false;
			if (player != null) {
				if (player.isPlaying())
					player.stop();
				player.setOnCompletionListener(null);
				player.setOnErrorListener(null);
				player.setOnPreparedListener(null);
				player.reset();
				player.release();
				player = null;
			}
			player = new MediaPlayer();
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
	}

	/**
	 * Passes the previous _busyView to BusyAnimator and keeps the one it returns. The touch
	 * listener still shows the controller while the overlay covers the surface.
	 */
	public void showBusyAnimation() {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup bufferViewPlaceHolder =
						(ViewGroup) PlayerYoutubeView.this.containerView.findViewById(R.id.videoSurfaceContainer);
				PlayerYoutubeView.this._busyView =
						BusyAnimator.getInstance().showBusyAnimation(bufferViewPlaceHolder,
								PlayerYoutubeView.this._busyView);
				PlayerYoutubeView.this._busyView.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						controller.show();
						return false;
					}
				});
			}
		});
	}

	/**
	 * Runs on the UI thread, so the prepare, info and failure callbacks can call it from any
	 * thread.
	 */
	public void hideBusyAnimation() {
		MainActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup bufferViewPlaceHolder =
						(ViewGroup) PlayerYoutubeView.this.containerView.findViewById(R.id.videoSurfaceContainer);
				BusyAnimator.getInstance().hideBusyAnimation(bufferViewPlaceHolder, PlayerYoutubeView.this._busyView);
			}
		});
	}

	/**
	 * Jumps back 15 seconds, clamped at the start: at 10000 ms the target is 10000 - 15000 =
	 * -5000, which becomes 0.
	 */
	public void seekBackward() {
		if (this.player != null && _isReady) {
			int position = this.getCurrentPosition() - 15000;
			if (position < 0)
				position = 0; // Set it at zero if the position < 0
			this.player.seekTo(position);
		}
	}

	/**
	 * Jumps forward 15 seconds. If that would pass the end, it lands one second before the end
	 * instead: at 100000 ms with a 110000 ms duration, 115000 exceeds the duration, so it seeks to
	 * 109000.
	 */
	public void seekForward() {
		if (this.player != null && _isReady) {
			int position = this.getCurrentPosition() + 15000;
			int duration = this.player.getDuration();
			if (position > duration)
				position = duration - 1000; // Set it at the end if the position > duration
			this.player.seekTo(position);
		}
	}

	public int getBufferPercentage() {
		return 0;
	}

	/**
	 * Returns 0 while the player is missing or still preparing, which is the value changeQuality
	 * stores as the resume point in that case.
	 */
	public int getCurrentPosition() {
		return this.player != null && _isReady ? this.player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return this.player == null ? 0 : this.player.getDuration();
	}

	public boolean isPlaying() {
		return this.player == null ? false : this.player.isPlaying();
	}

	public void pause() {
		if (this.player != null)
			this.player.pause();
	}

	public void seekTo(int pos) {
		if (this.player != null)
			this.player.seekTo(pos);
	}

	/**
	 * When loading was deferred, the old player is started first and then replaced by
	 * setDataSource. Actual playback of the new source begins in onPrepared.
	 */
	public void start() {
		if (this.player != null)
			this.player.start();
		if (_isNeedReinit) {
			this.setDataSource();
			_isNeedReinit = false;
		}
	}

	private boolean isFullScreen;

	public boolean isFullScreen() {
		return this.isFullScreen;
	}

	/**
	 * Does nothing unless an HD variant exists. It flips between the "360" and "720" entries of
	 * mQualityUrlMapping, saves the choice, records the current position and reloads through
	 * onVideoMp4URLSuccess.
	 */
	public void changeQuality() {
		if (this.mIsHDExisted) {
			if (mIsQualityHD) {
				AppHelper.setQuality("360");
				this.mMediaUrl = this.mQualityUrlMapping.get("360");
			} else {
				AppHelper.setQuality("720");
				this.mMediaUrl = this.mQualityUrlMapping.get("720");
			}
			try {
				showBusyAnimation();
				mPosition = getCurrentPosition();
				onVideoMp4URLSuccess();
				// The flag flips only after the reload call returns without throwing, so a failed
				// reload keeps mIsQualityHD in step with the quality that is still playing.
				mIsQualityHD = !mIsQualityHD;
			} catch (Throwable e) {
				ErrorReporter.showDebugTrace(e);
			}
		}
	}

	public void setFullScreen(boolean _isFullScreen) {
		this.isFullScreen = _isFullScreen;
	}

	/**
	 * After a rotation, the controller is anchored again to the surface container and shown.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setPlayerController();
	}

	public void setPlayerController() {
		controller.setMediaPlayer(this);
		controller.setAnchorView((ViewGroup) containerView.findViewById(R.id.videoSurfaceContainer));
		controller.show();
		controller.setSongTitle(playingVideo.getTitle());
	}

	/**
	 * Returns true to consume Back while in full screen, forcing portrait orientation; otherwise
	 * it returns false so the caller handles Back.
	 */
	public boolean onBackPressed() {
		if (this.isFullScreen) {
			MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			this.controller.show();
			return true;
		}
		return false;
	}

	public void visibleController(boolean isVisible) {
		if (isVisible) {
			this.controller.show();
		} else
			this.controller.hide();
	}

	public void updatePlayIcon(boolean playing) {
		this.controller.updatePlayIcon(playing);
	}

	/**
	 * In shuffle mode it jumps to a random item, possibly the current one. Otherwise it steps back
	 * one item and wraps from the first to the last: with 5 items, index 0 becomes 4. Repeat mode
	 * is not consulted.
	 */
	public void doPrevious() {
		try {
			if (AppHelper.playingInfo.playingSongList.size() < 1)
				return;
			PlayingQueue playingInfo = AppHelper.playingInfo;
			int index = playingInfo.getCurrentIndex();
			if (this.mShuffleType == ShuffleMode.On) {
				Random randomGenerator = new Random();
				int next = randomGenerator.nextInt(playingInfo.playingSongList.size());
				playingInfo.currentSongInfo = playingInfo.playingSongList.elementAt(next);
				MainActivity.getInstance().play(playingInfo.currentSongInfo, false);
			} else {
				if (index > 0)
					index--;
				else
					index = AppHelper.playingInfo.playingSongList.size() - 1;
				playingInfo.currentSongInfo = playingInfo.playingSongList.elementAt(index);
				MainActivity.getInstance().play(playingInfo.currentSongInfo, false);
			}
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
	}

	/**
	 * Moves the queue pointer back with the same wraparound as doPrevious, but without shuffle and
	 * without starting playback. Returns false on an empty queue or an error.
	 */
	public boolean doPreviousMediaControl() {
		try {
			if (AppHelper.playingInfo.playingSongList.size() < 1)
				return false;
			int index = AppHelper.playingInfo.getCurrentIndex();
			if (index > 0)
				index--;
			else
				index = AppHelper.playingInfo.playingSongList.size() - 1;
			AppHelper.playingInfo.currentSongInfo = AppHelper.playingInfo.playingSongList.elementAt(index);
			return true;
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
		return false;
	}

	/**
	 * Looks up the previous item with the same wraparound, without moving the queue. Returns null
	 * on an empty queue or an error.
	 */
	public YoutubeVideo getVideoPrevious() {
		try {
			if (AppHelper.playingInfo.playingSongList.size() < 1)
				return null;
			int index = AppHelper.playingInfo.getCurrentIndex();
			if (index > 0)
				index--;
			else
				index = AppHelper.playingInfo.playingSongList.size() - 1;
			return AppHelper.playingInfo.playingSongList.elementAt(index);
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
		return null;
	}

	/**
	 * Does not wrap: returns null when the current item is last, for example index 4 of 5.
	 */
	public YoutubeVideo getVideoNext() {
		int index = AppHelper.playingInfo.getCurrentIndex();
		if (index < AppHelper.playingInfo.playingSongList.size() - 1) {
			index++;
			return AppHelper.playingInfo.playingSongList.elementAt(index);
		}
		return null;
	}

	/**
	 * Like getVideoNext, with no wrap and no shuffle, but it moves the pointer and returns whether
	 * it moved.
	 */
	public boolean doNextMediaControl() {
		int index = AppHelper.playingInfo.getCurrentIndex();
		if (index < AppHelper.playingInfo.playingSongList.size() - 1) {
			index++;
			AppHelper.playingInfo.currentSongInfo = AppHelper.playingInfo.playingSongList.elementAt(index);
			return true;
		}
		return false;
	}

	/**
	 * Mirrors doNext(boolean) but only moves the queue pointer. With RepeatOne and isUserAction
	 * false (the video ended), the current item is kept.
	 */
	public boolean doNextMediaControl(boolean isUserAction) {
		try {
			if (AppHelper.playingInfo.playingSongList.size() < 1)
				return false;
			int index = AppHelper.playingInfo.getCurrentIndex();
			// Shuffle is checked first, so it overrides any repeat mode.
			if (this.mShuffleType == ShuffleMode.On) {
				Random randomGenerator = new Random();
				int next = randomGenerator.nextInt(AppHelper.playingInfo.playingSongList.size());
				AppHelper.playingInfo.currentSongInfo = AppHelper.playingInfo.playingSongList.elementAt(next);
				return true;
			} else if (this.mRepeatType == RepeatMode.RepeatAll) {
				if (index < AppHelper.playingInfo.playingSongList.size() - 1)
					index++;
				else
					index = 0;
				AppHelper.playingInfo.currentSongInfo = AppHelper.playingInfo.playingSongList.elementAt(index);
				return true;
			} else if (this.mRepeatType == RepeatMode.RepeatOne) {
				if (!isUserAction) {
					return true;
				} else {
					if (index < AppHelper.playingInfo.playingSongList.size() - 1)
						index++;
					else
						index = 0;
					AppHelper.playingInfo.currentSongInfo = AppHelper.playingInfo.playingSongList.elementAt(index);
					return true;
				}
			} else {
				// Off behaves like RepeatAll here, whatever isUserAction is.
				if (index < AppHelper.playingInfo.playingSongList.size() - 1)
					index++;
				else
					index = 0;
				AppHelper.playingInfo.currentSongInfo = AppHelper.playingInfo.playingSongList.elementAt(index);
				return true;
			}
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
		return false;
	}

	/**
	 * Toggles between pause and play on the current player and refreshes the play or pause button.
	 * doNext uses it when a RepeatOne track ends.
	 */
	public void replay() {
		if (player != null) {
			if (player.isPlaying())
				player.pause();
			else
				player.start();
			controller.updatePausePlay();
		}
	}

	/**
	 * isUserAction is true when the user pressed next and false when the track ended on its own.
	 * Shuffle picks a random item, possibly the same one. RepeatAll wraps around. With RepeatOne,
	 * the end of a track only toggles pause/play on the current item. With Off, the end of a track
	 * only refreshes the button.
	 */
	public void doNext(boolean isUserAction) {
		try {
			if (AppHelper.playingInfo.playingSongList.size() < 1)
				return;
			PlayingQueue playingInfo = AppHelper.playingInfo;
			int index = playingInfo.getCurrentIndex();
			// Shuffle is checked before the repeat modes, and doRepeatAction and doShuffleAction
			// keep the two from being active at the same time.
			if (this.mShuffleType == ShuffleMode.On) {
				Random randomGenerator = new Random();
				int next = randomGenerator.nextInt(playingInfo.playingSongList.size());
				playingInfo.currentSongInfo = playingInfo.playingSongList.elementAt(next);
				MainActivity.getInstance().play(playingInfo.currentSongInfo, false);
			} else if (this.mRepeatType == RepeatMode.RepeatAll) {
				// Wraps at the end: with 3 items, index 2 goes back to 0.
				if (index < playingInfo.playingSongList.size() - 1)
					index++;
				else
					index = 0;
				playingInfo.currentSongInfo = playingInfo.playingSongList.elementAt(index);
				MainActivity.getInstance().play(playingInfo.currentSongInfo, false);
			} else if (this.mRepeatType == RepeatMode.RepeatOne) {
				if (!isUserAction) {
					replay();
				} else {
					if (index < playingInfo.playingSongList.size() - 1)
						index++;
					else
						index = 0;
					playingInfo.currentSongInfo = playingInfo.playingSongList.elementAt(index);
					MainActivity.getInstance().play(playingInfo.currentSongInfo, false);
				}
			} else {
				if (isUserAction) {
					if (index < playingInfo.playingSongList.size() - 1)
						index++;
					else
						index = 0;
					playingInfo.currentSongInfo = playingInfo.playingSongList.elementAt(index);
					MainActivity.getInstance().play(playingInfo.currentSongInfo, false);
				} else
					controller.updatePausePlay();
			}
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}
	}

	/**
	 * A plain step forward that ignores shuffle and repeat and does nothing on the last item.
	 */
	public void doNext() {
		int index = AppHelper.playingInfo.getCurrentIndex();
		if (index < AppHelper.playingInfo.playingSongList.size() - 1) {
			index++;
			AppHelper.playingInfo.currentSongInfo = AppHelper.playingInfo.playingSongList.elementAt(index);
			MainActivity.getInstance().play(AppHelper.playingInfo.currentSongInfo, false);
		}
	}

	public void collapse() {
		MainActivity.getInstance().collapsePlayer();
	}

	public void close() {
		MainActivity.getInstance().closePlayer();
	}

	/**
	 * Cycles RepeatAll, then RepeatOne, then Off, then RepeatAll again, and saves the result.
	 * Choosing either repeat mode switches shuffle off and saves that too.
	 */
	public void doRepeatAction() {
		mRepeatType =
				mRepeatType == RepeatMode.RepeatAll ? RepeatMode.RepeatOne : mRepeatType == RepeatMode.RepeatOne ? RepeatMode.Off
						: RepeatMode.RepeatAll;
		PlayerSettings.SavePlayerRepeatSetting(mRepeatType);
		if (mRepeatType != RepeatMode.Off) {
			mShuffleType = ShuffleMode.Off;
			PlayerSettings.SavePlayerShuffleSetting(mShuffleType);
		}
	}

	/**
	 * Turning shuffle on forces repeat to Off, and both settings are saved. Turning it off leaves
	 * repeat at Off, so the next doRepeatAction moves it to RepeatAll.
	 */
	public void doShuffleAction() {
		mShuffleType = mShuffleType == ShuffleMode.On ? ShuffleMode.Off : ShuffleMode.On;
		PlayerSettings.SavePlayerShuffleSetting(mShuffleType);
		if (mShuffleType == ShuffleMode.On) {
			mRepeatType = RepeatMode.Off;
			PlayerSettings.SavePlayerRepeatSetting(mRepeatType);
		}
	}

	public void addToPlaylist() {
		AppHelper.addToPlaylist(playingVideo, PlaylistType.Online);
	}

	/**
	 * Forces landscape orientation following the sensor; unlockRotation returns orientation
	 * control to the system.
	 */
	public void lockRotation() {
		MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		this.mIsRotationLocked = true;
	}

	public void unlockRotation() {
		MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		this.mIsRotationLocked = false;
	}

	/**
	 * The user's pause intent is kept by the controller; onPrepared reads it to decide whether to
	 * start playback.
	 */
	public boolean isActionUserPause() {
		return this.controller.isActionUserPause();
	}

	public void setActionUserPause(boolean flag) {
		this.controller.setActionUserPause(flag);
	}

}
