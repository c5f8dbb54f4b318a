/*
 * An Android overlay of playback controls for a PlayerYoutubeView, which it drives and reflects.
 * setAnchorView inflates the controller layout and wires the buttons and seek bar to the player.
 * setMediaPlayer must come before that call, because initControllerView reads mPlayer without a
 * null check. show() attaches the view at the bottom of the anchor and restarts an idle countdown.
 * A one-second Timer, started by the constructor, posts to the UI thread. Each tick hides the
 * controls once the countdown passes five seconds and refreshes the seek bar and time labels in
 * whole seconds.
 */
package com.bravinor.multimedia.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppHelper;
import unnamed.AppConstants;
import unnamed.MiscUtils;
import unnamed.ErrorReporter;

public class PlayerYoutubeController extends FrameLayout {
	private static final String TAG = PlayerYoutubeController.class.getSimpleName();

	/**
	 * Milliseconds of idle time after show() before a timer tick hides the controls. It is
	 * compared against _startedTime.
	 */
	private static final int sDefaultTimeout = 5000;
	/**
	 * True when the last play-button press paused playback. A finished seek resumes playback only
	 * while this is false.
	 */
	private boolean isActionUserPause = false;
	private PlayerYoutubeView mPlayer;
	private boolean mShowing;
	/**
	 * Set while the seek bar thumb is held. It blocks auto-hide and setProgress, so the periodic
	 * refresh does not move the thumb under the user's finger.
	 */
	private boolean mDragging;
	private Context mContext;
	private ViewGroup mAnchor;
	private View mRoot;
	/**
	 * A separate view whose close button is wired to the same close listener as the full
	 * controller.
	 */
	private View mMiniControllerView;
	private ProgressBar mProgress;
	private TextView mEndTime;
	private TextView mCurrentTime;
	private Button buttonPlay;
	private Button buttonNext;
	private Button buttonPrevious;
	private Button buttonCollapse;
	private Button buttonClose;
	private Button buttonAdd;
	private Button buttonRepeat;
	private Button buttonShuffle;
	private Button buttonCloseMini;
	private Button buttonFullScreen;
	private Button buttonLockRotation;
	private Button buttonForward;
	private Button buttonRewind;
	private RelativeLayout layoutNetworkError;
	private ViewGroup layoutBody;

	StringBuilder mFormatBuilder;
	Formatter mFormatter;

	public PlayerYoutubeController(Context context, View miniControllerView) {
		super(context);

		mContext = context;
		mMiniControllerView = miniControllerView;
		Log.i(TAG, TAG);
		// The timer runs from construction onward, whether or not the controls are shown or a
		// player is attached yet.
		startProgress();
	}

	@Override
	public void onFinishInflate() {
		// Rewires the controls only if makeControllerView has already inflated a root.
		if (mRoot != null) initControllerView(mRoot);

		super.onFinishInflate();
	}


	public void setMediaPlayer(PlayerYoutubeView mediaPlayer) {
		mPlayer = mediaPlayer;
		updatePausePlay();
	}


	public void setAnchorView(ViewGroup view) {
		mAnchor = view;
		
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Clears the previous layout so that repeated anchor changes do not stack controller
		// layouts.
		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}


	protected View makeControllerView() {
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. setAnchorView attaches it with fill-parent params.
		mRoot = inflate.inflate(R.layout.youtube_controller, null);

		initControllerView(mRoot);

		return mRoot;
	}


	private void initControllerView(View v) {
		buttonPlay = (Button) v.findViewById(R.id.button_pause);
		if (buttonPlay != null) {
			buttonPlay.requestFocus();
			buttonPlay.setOnClickListener(mPauseListener);
		}

		buttonPrevious = (Button) v.findViewById(R.id.button_previous);
		buttonNext = (Button) v.findViewById(R.id.button_next);
		buttonCollapse = (Button) v.findViewById(R.id.button_collapse);
		buttonClose = (Button) v.findViewById(R.id.button_close);
		buttonLockRotation = (Button) v.findViewById(R.id.button_lock_rotation);
		// Looked up in the mini view rather than in v, using the same id as the full close button.
		buttonCloseMini = (Button) mMiniControllerView.findViewById(R.id.button_close);
		buttonAdd = (Button) v.findViewById(R.id.button_add);
		buttonRepeat = (Button) v.findViewById(R.id.button_repeat);
		buttonShuffle = (Button) v.findViewById(R.id.button_shuffle);
		buttonFullScreen = (Button) v.findViewById(R.id.button_fullscreen);
		layoutNetworkError = (RelativeLayout) v.findViewById(R.id.layout_network_error);
		layoutBody = (ViewGroup) v.findViewById(R.id.layout_body);

		if (buttonClose != null) buttonClose.setOnClickListener(mCloseListener);
		if (buttonCloseMini != null) buttonCloseMini.setOnClickListener(mCloseListener);
		if (buttonCollapse != null) buttonCollapse.setOnClickListener(mCollapseListener);
		if (buttonShuffle != null) buttonShuffle.setOnClickListener(mShuffleListener);
		if (buttonRepeat != null) buttonRepeat.setOnClickListener(mRepeatListener);
		if (buttonAdd != null) buttonAdd.setOnClickListener(mAddListener);
		if (buttonLockRotation != null)buttonLockRotation.setOnClickListener(mLockRotationListener);
		if (buttonFullScreen != null) buttonFullScreen.setOnClickListener(mControlFullScreenListener);
		// Tapping the body hides the controls, except while a network error is flagged, so the
		// retry overlay stays visible.
		if (layoutBody != null) layoutBody.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mPlayer.mIsNetworkError) hide();

			}
		});


		mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			// This max is temporary. The first setProgress call replaces it with the duration in
			// seconds.
			mProgress.setMax(1000);
		}

		mEndTime = (TextView) v.findViewById(R.id.time);
		mCurrentTime = (TextView) v.findViewById(R.id.time_current);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		// These helpers read player state, and the network check below dereferences mPlayer
		// directly.
		installPrevNextListeners();
		displayLockRotationButton();
		bindShuffleType();
		bindRepeatType();
		if (mPlayer.mIsNetworkError) updateNetworkError();
	}


	private void bindShuffleType() {
		if (mPlayer == null || buttonShuffle == null) return;

		// White icon when shuffle is Off, orange for any other mode.
		int draw =
				(mPlayer.mShuffleType == AppConstants.ShuffleMode.Off) ? R.drawable.ic_shuffle_white_48dp
						: R.drawable.ic_shuffle_orange_48dp;

		buttonShuffle.setBackgroundDrawable(MainActivity.getInstance().getResources()
				.getDrawable(draw));
	}


	private void bindRepeatType() {
		if (mPlayer == null || buttonRepeat == null) return;

		// RepeatAll gives the orange repeat icon, RepeatOne the orange repeat-one icon, and any
		// other mode the white icon.
		int draw =
				(mPlayer.mRepeatType == AppConstants.RepeatMode.RepeatAll) ? R.drawable.ic_repeat_orange_48dp
						: ((mPlayer.mRepeatType == AppConstants.RepeatMode.RepeatOne) ? R.drawable.ic_repeat_one_orange_48dp
								: R.drawable.ic_repeat_white_48dp);


		buttonRepeat.setBackgroundDrawable(MainActivity.getInstance().getResources()
				.getDrawable(draw));
	}


	public void setSongTitle(String name) {
	}


	/**
	 * In mini-player mode nothing is attached and mShowing is left unchanged.
	 */
	public void show() {
		if (!MainActivity.getInstance().isMiniPlayer()) {
			LayoutParams tlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			// A view can have only one parent, so it is detached first. Re-adding it to the anchor
			// also puts it on top of the other children.
			if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
			mAnchor.addView(this, tlp);
			mShowing = true;
			// Restarts the idle countdown that the timer tick checks.
			_startedTime = (new Date()).getTime();

		}
	}

	private Timer _timer;
	private TimerTask _task;
	long _startedTime;


	public void startProgress() {
		// The null guard keeps a single timer even if this method is called again.
		if (_timer == null) {
			_timer = new Timer();
			_task = new TimerTask() {
				@Override
				public void run() {
					MainActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								long time = (new Date()).getTime();
								// Example: if show() ran 5200 ms before a tick, 5200 > 5000 and
								// that tick hides the controls. At exactly 5000 ms they stay
								// shown.
								if ((time - _startedTime) > sDefaultTimeout && !mDragging && !mPlayer.mIsNetworkError) {
									hide();
								}
								setProgress();
							}catch(Throwable ex) {
								ErrorReporter.showDebugTrace(ex);
							}
						}
					});
				}
			};
			_timer.schedule(_task, 1000, 1000);
		}
	}

		
	public boolean isShowing() {
		return mShowing;
	}


	public void hide() {
		// Before an anchor is set there is nothing to detach from.
		if (mAnchor == null) return;

		try {
			mAnchor.removeView(this);
		}catch (IllegalArgumentException ex) {
			Log.w("MediaController", "already removed");
		}
		// Cleared even when removal raised and was logged.
		mShowing = false;
	}


	public int getProgress() {
		if (mProgress == null) return 0;
		else return mProgress.getProgress();
	}


	/**
	 * Positions are converted from milliseconds to whole seconds, so the seek bar counts seconds.
	 * Example: position 83500 and duration 245000 give progress 83 of max 245. While the thumb is
	 * dragged nothing changes.
	 */
	private void setProgress() {
		int duration = 0;
		int time = 0;
		if (mPlayer == null || mDragging) return;

		time = mPlayer.getCurrentPosition() / 1000;
		duration = mPlayer.getDuration() / 1000;

		// durations over ten hours are not shown
		if (duration > 36000) return;

		if (mProgress != null) {
			mProgress.setMax(duration);
			mProgress.setProgress(time);
		}

		mEndTime.setText(MiscUtils.secondToString(duration));
		if (mCurrentTime != null) mCurrentTime.setText(MiscUtils.secondToString(time));

	}


	public void updatePausePlay() {
		// Does nothing until the layout is inflated and a player is attached.
		if (mRoot == null || buttonPlay == null || mPlayer == null) return;

		updatePlayIcon(mPlayer.isPlaying());
	}


	public void updatePlayIcon(boolean isPlaying) {
		int res = isPlaying ? R.drawable.ic_pause_white_48dp
				: R.drawable.ic_play_arrow_white_48dp;

		try {
			if (buttonPlay != null) buttonPlay.setBackgroundResource(res);

		}catch (Exception ex) {
			ErrorReporter.showDebugTrace(ex);
		}
	}


	public void hideNetworkError() {
		if (layoutNetworkError != null) layoutNetworkError.setVisibility(View.GONE);
	}


	/**
	 * Shows the controls with the error overlay and a play icon. It swaps the play button listener
	 * for a one-shot retry handler.
	 */
	public void updateNetworkError() {
		if (mRoot == null || buttonPlay == null || mPlayer == null || layoutNetworkError == null) return;

		show();
		layoutNetworkError.setVisibility(View.VISIBLE);
		updatePlayIcon(false);

		buttonPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry hides the overlay and replays the current song through MainActivity.
				// It then restores the normal pause listener, so later presses toggle playback
				// again.
				layoutNetworkError.setVisibility(View.GONE);
				MainActivity.getInstance().play(AppHelper.playingInfo.currentSongInfo, false);
				buttonPlay.setOnClickListener(mPauseListener);
			}
		});
	}

	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
		}
	};


	private void doPauseResume() {
		if (mPlayer != null) {

			// Records whether this press is a pause, meaning the player was playing, before
			// toggling. The seek listener reads this flag.
			setActionUserPause(mPlayer.isPlaying());
			if (mPlayer.isPlaying()) mPlayer.pause();
			else mPlayer.start();
			updatePausePlay();
		}
	}


	@Override
	public void setEnabled(boolean enabled) {
		// Only the play, next and previous buttons and the progress bar follow the enabled state.
		// The other buttons stay as they are.
		if (buttonPlay != null) buttonPlay.setEnabled(enabled);
		if (buttonNext != null) buttonNext.setEnabled(enabled);
		if (buttonPrevious != null) buttonPrevious.setEnabled(enabled);
		if (mProgress != null) mProgress.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	private View.OnClickListener mHDListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Quality changes only when the player reports an HD stream.
			if (mPlayer.mIsHDExisted) mPlayer.changeQuality();
		}
	};

	private View.OnClickListener mShuffleListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer == null) return;

			// Both icons are rebound after the action, so either mode the player changed is shown.
			mPlayer.doShuffleAction();
			bindShuffleType();
			bindRepeatType();
		}
	};

	private View.OnClickListener mRepeatListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer == null) return;

			mPlayer.doRepeatAction();
			bindRepeatType();
			bindShuffleType();
		}
	};


	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
		}

		// Nothing happens while the thumb moves. The position is applied only when the touch ends.
		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
		}

		public void onStopTrackingTouch(SeekBar bar) {
			if (mPlayer == null) return;

			// Progress is in seconds, so 120 becomes seekTo(120000).
			int newposition = bar.getProgress();
			// Pausing before the seek and restarting afterwards keeps playback running after a
			// drag, unless the user had paused it.
			mPlayer.pause();
			mPlayer.seekTo(newposition * 1000);

			if (!isActionUserPause) mPlayer.start();

			if (mCurrentTime != null) mCurrentTime.setText(MiscUtils.secondToString(newposition));

			// Cleared only after the seek, so the timer does not refresh the bar with the old
			// position mid-seek. show() then restarts the idle countdown.
			mDragging = false;
			show();
		}
	};


	private void installPrevNextListeners() {
		if (buttonNext != null) {
			buttonNext.setVisibility(View.VISIBLE);
			buttonNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPlayer != null) mPlayer.doNext(true);
				}
			});
		}

		if (buttonPrevious != null) {
			buttonPrevious.setVisibility(View.VISIBLE);
			buttonPrevious.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPlayer != null) mPlayer.doPrevious();
				}
			});
		}
	}

	private android.view.View.OnClickListener mRewListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer == null) return;

			mPlayer.seekBackward();

			// Refreshes the bar right away instead of waiting up to a second for the next tick.
			setProgress();

			show();
		}
	};

	private android.view.View.OnClickListener mFfwdListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer == null) return;

			// Same flow as rewind: seek, refresh the bar at once, then restart the idle countdown.
			mPlayer.seekForward();
			setProgress();
			show();
		}
	};

	private android.view.View.OnClickListener mCollapseListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer != null) mPlayer.collapse();
		}
	};

	private android.view.View.OnClickListener mCloseListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer != null) mPlayer.close();
		}
	};

	private android.view.View.OnClickListener mAddListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer != null) mPlayer.addToPlaylist();
		}
	};


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the new orientation value for later readers of mNewConfig.
		mNewConfig = newConfig.orientation;
		updatePausePlay();
	}
	public int mNewConfig;
	private int mLastSystemUiVis;

	private View.OnClickListener mLockRotationListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer == null || buttonLockRotation == null) return;

			// Sets the icon for the state being entered, then tells the player to change state.
			if (mPlayer.mIsRotationLocked) {
				buttonLockRotation.setBackgroundResource(R.drawable.ic_screen_rotation_white_48dp);				
				mPlayer.unlockRotation();
			} else {
				buttonLockRotation.setBackgroundResource(R.drawable.ic_screen_lock_rotation_white_48dp);
				mPlayer.lockRotation();
			}
		}
	};


	/**
	 * Syncs the lock icon with the player's current rotation state when the controls are built.
	 */
	public void displayLockRotationButton() {
		if (mPlayer == null || buttonLockRotation ==  null) return;

		int res =
				mPlayer.mIsRotationLocked ? R.drawable.ic_screen_lock_rotation_white_48dp 
						: R.drawable.ic_screen_rotation_white_48dp;

		buttonLockRotation.setBackgroundResource(res);
	}

	private View.OnClickListener mControlFullScreenListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPlayer == null || buttonFullScreen == null) return;

			// Requests the opposite orientation from the current full-screen state. The exit icon
			// is shown while landscape is requested, the enter icon while portrait is.
			if (mPlayer.isFullScreen()) {
				MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				buttonFullScreen.setBackgroundResource(R.drawable.ic_fullscreen_white_48dp);
			} else {
				MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				buttonFullScreen.setBackgroundResource(R.drawable.ic_fullscreen_exit_white_48dp);
			}
		}
	};


	public boolean isActionUserPause() {
		return isActionUserPause;
	}


	public void setActionUserPause(boolean isActionUserPause) {
		this.isActionUserPause = isActionUserPause;
	}
}
