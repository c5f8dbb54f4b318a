package com.bravinor.multimedia.mediacontrol;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;

import java.io.IOException;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import unnamed.YoutubeVideo;
import unnamed.LogUtils;
import unnamed.MiscUtils;

/**
 * Playback service behind a MediaSession; notification buttons and media buttons come back as
 * start intents, which onStartCommand routes through mMediaController into the session callback.
 */
public class MediaPlayerService
        extends Service
        implements MediaPlayer.OnErrorListener,
                   MediaPlayer.OnPreparedListener {

    private static final String TAG = LogUtils.makeLogTag(MediaPlayerService.class);
    public static final String SESSION_TAG = "com.bravinor.multimedia.mediacontrol." + TAG;

    // Local binder that returns this instance to bound clients
    private Binder mBinder;

    // MediaSession is the basic and most flexible way to interact with a MediaPlayer
    private MediaSession mMediaSession;

    // Indicates the state our service managed.
    private int mState;


    private MediaController mMediaController;

    // playback Position.
    private int mPosition;

    // Information about the current video.
    private YoutubeVideo mVideoInfo;

    // The MediaPlayer that is ultimately responsible for the playback.
    private MediaPlayer mMediaPlayer;

    // PlaybackState is used by MediaSession to publicize the current state
    // of playback to all clients.
    private PlaybackState mPlaybackState;

    // Force wifi radio to stay on during playback
    private WifiManager.WifiLock mWifiLock;

    // MediaSession callback, handle inbound events from clients..
    private MediaSession.Callback mMediaSessionCallback;

    // Audio Focus manager help MediaPlayer to get Audio Focus.
    private AudioManager mAudioManager;

    // Indicates the audio focus which is held by MediaPlayerService.
    private int mAudioFocus;
    // Audio focus which is currently be held
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    // Indicates the state of media, True if the media will stay paused.
    private boolean mStatePause;

    private volatile int mCurrentPosition;

    private boolean mPlayOnFocusGain;

    // Audio Attenuation specified: ducking and default volume.
    public static final float VOLUME_DUCK = 0.2f;
    public static final float VOLUME_NORMAL = 1.0f;

    static MediaPlayerService _instance;

    public MediaPlayerService() {
        mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        mPosition = 0;
        mStatePause = false;
        mCurrentPosition = 0;
        mBinder = new LocalBinder();
    }

    /**
     * Create a basic MediaSession.Callback, implement countless action.
     *
     * @return Implementation MediaSession.Callback.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    private MediaSession.Callback getMediaSessionCallback() {
        mMediaSessionCallback = new MediaSession.Callback() {

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                try {
                    // Get Media resource.
                    Uri uri = extras.getParcelable("com.bravinor.multimedia.mediacontrol.uri");
                    // A missing position reads as 0, so playback starts from the beginning and
                    // onPrepared does no seek.
                    mPosition = extras.getInt("com.bravinor.multimedia.mediacontrol.position");
                    mStatePause = extras.getBoolean("com.bravinor.multimedia.mediacontrol.states");
                    mVideoInfo = (YoutubeVideo) extras.getSerializable("com.bravinor.multimedia.mediacontrol.video_information");

                    // Paused restore: prepare the source and publish PAUSED with a notification;
                    // the player is not touched while it prepares.
                    if (mStatePause) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.reset();
                        }
                        // The reset guard above does not protect this call; it relies on
                        // createMediaPlayerIfNeeded in onCreate having created the player.
                        mMediaPlayer.setDataSource(MediaPlayerService.this, uri);
                        mMediaPlayer.prepareAsync();
                        if (!MiscUtils.isModeOffline(mVideoInfo)) {
                            // The Wi-Fi lock is only taken for non-offline media and dropped for
                            // offline media, so switching sources never leaves it held without
                            // need.
                            mWifiLock.acquire();
                        } else {
                            if (mWifiLock != null && mWifiLock.isHeld()) {
                                mWifiLock.release();
                            }
                        }

                        // Change PlayBackState.
                        mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                                .setState(PlaybackState.STATE_PAUSED, mPosition, 1.0f)
                                .build();

                        mMediaSession.setPlaybackState(mPlaybackState);
                        mMediaSession.setMetadata(getMetaData(mVideoInfo));
                        // onPrepared seeks and starts nothing because mStatePause is true.
                        updateNotification();
                    } else {
                        // mPosition, mStatePause and mVideoInfo are already set from extras, so
                        // onPlayFromUri and onPrepared see the new values.
                        onPlayFromUri(uri, extras);
                    }
                } catch (IllegalArgumentException e) {
                    LogUtils.i(TAG, "-------------------------- IllegalArgumentException 1", e.getMessage());
                    setErrorState();
                } catch (IllegalStateException e) {
                    LogUtils.i(TAG, "-------------------------- IllegalStateException 1", e.getMessage());
                    setErrorState();
                } catch (IOException e) {
                    LogUtils.i(TAG, "-------------------------- IOException 1 ", e.getMessage());
                    setErrorState();
                }
            }

            // Handle playing a media file: set its Uri as data source and prepare it.
            @Override
            public void onPlayFromUri(Uri uri, Bundle extras) {
                try {
                    if (mMediaPlayer != null) {
                        // reset() returns the player to the idle state; setDataSource throws
                        // IllegalStateException in any other state.
                        mMediaPlayer.reset();
                    }
                    mMediaPlayer.setDataSource(MediaPlayerService.this, uri);
                    // Asynchronous; onPrepared does the seek, the start and the PLAYING state once
                    // the source is ready.
                    mMediaPlayer.prepareAsync();
                    if (!MiscUtils.isModeOffline(mVideoInfo)) {
                        mWifiLock.acquire();
                    } else {
                        if (mWifiLock != null && mWifiLock.isHeld()) {
                            mWifiLock.release();
                        }
                    }

                    // Offline media reports BUFFERING and streamed media reports CONNECTING until
                    // onPrepared switches to PLAYING.
                    int playState = MiscUtils.isModeOffline(mVideoInfo) ? PlaybackState.STATE_BUFFERING :
                            PlaybackState.STATE_CONNECTING;

                    // Change PlayBackState.
                    mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                            .setState(playState, 0L, 1.0f)
                            .build();

                    mMediaSession.setPlaybackState(mPlaybackState);
                    mMediaSession.setMetadata(getMetaData(mVideoInfo));
                } catch (IllegalArgumentException e) {
                    LogUtils.i(TAG, "-------------------------- IllegalArgumentException 2", e.getMessage());
                    setErrorState();
                } catch (IllegalStateException e) {
                    LogUtils.i(TAG, "-------------------------- IllegalStateException 2", e.getMessage());
                    setErrorState();
                } catch (IOException e) {
                    LogUtils.i(TAG, "-------------------------- IOException 2 ", e.getMessage());
                    setErrorState();
                }
            }

            // Start playing the media.
            @Override
            public void onPlay() {
                // Play only works from PAUSED. Play in any other state, including during
                // preparation, is ignored.
                switch (mPlaybackState.getState()) {
                    case PlaybackState.STATE_PAUSED:
                        // Tell the system we're now playing.
                        mStatePause = false;
                        mMediaPlayer.start();
                        mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                                .setState(PlaybackState.STATE_PLAYING, getCurrentPosition(), 1.0f)
                                .build();
                        mMediaSession.setPlaybackState(mPlaybackState);
                        updateNotification();
                        break;
                }
            }

            // Pause playing song.
            @Override
            public void onPause() {
                // Pause only works from PLAYING, so repeated pause requests do nothing.
                switch (mPlaybackState.getState()) {
                    case PlaybackState.STATE_PLAYING:
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        mStatePause = true;
                        mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                                .setState(PlaybackState.STATE_PAUSED, getCurrentPosition(), 1.0f)
                                .build();
                        mMediaSession.setPlaybackState(mPlaybackState);
                        updateNotification();
                        break;
                }
            }

            // Skipping to next puts is_user_action into the session extras: true here,
            // false when the skip comes from the completion listener.
            @Override
            public void onSkipToNext() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                }
                mPosition = 0;

                // We'll treat it as a user action
                Bundle bundle = new Bundle();
                // The session extras tell observers whether this skip came from the user (true) or
                // from track completion (false, set in onCompletion).
                bundle.putBoolean("com.bravinor.multimedia.mediacontrol.is_user_action", true);
                mMediaSession.setExtras(bundle);
                // The service does not load the next item itself; it publishes SKIPPING_TO_NEXT
                // for a session observer, which is expected to supply the next source through
                // onPlayFromSearch or onPlayFromUri.
                mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                        .setState(PlaybackState.STATE_SKIPPING_TO_NEXT, 0L, 1.0f)
                        .build();
                mMediaSession.setPlaybackState(mPlaybackState);
                updateNotification();
            }

            @Override
            public void onSkipToPrevious() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                }
                // Clearing the position stops onPrepared from seeking into the next item at the
                // old offset.
                mPosition = 0;
                mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                        .setState(PlaybackState.STATE_SKIPPING_TO_PREVIOUS, 0L, 1.0f)
                        .build();
                mMediaSession.setPlaybackState(mPlaybackState);
                updateNotification();
            }

            @Override
            public void onStop() {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                // Stays paused: the activity's hand-back then leaves the video paused at its position.
                mStatePause = true;
                mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                        .setState(PlaybackState.STATE_STOPPED, getCurrentPosition(), 1.0f)
                        .build();
                mMediaSession.setPlaybackState(mPlaybackState);
                if (mWifiLock != null && mWifiLock.isHeld()) {
                    mWifiLock.release();
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // Same id that updateNotification posts under, so this removes the playback
                // notification.
                notificationManager.cancel(170484);
            }
        };

        return mMediaSessionCallback;
    }

    /**
     * A source that could not be loaded leaves the player idle, and the session says so.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    private void setErrorState() {
        mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                .setState(PlaybackState.STATE_ERROR, 0L, 1.0f)
                .build();
        mMediaSession.setPlaybackState(mPlaybackState);
    }

    /**
     * Get some informations from YoutubeVideo object to set as Media song meta data.
     *
     * @param info {@link YoutubeVideo}.
     * @return Meta data item.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    private MediaMetadata getMetaData(YoutubeVideo info) {
        return new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_MEDIA_ID, info.getId())
                .putString(MediaMetadata.METADATA_KEY_TITLE, info.getTitle())
                .putString(MediaMetadata.METADATA_KEY_GENRE, info.getGenre())
                .putString(MediaMetadata.METADATA_KEY_ARTIST, info.getArtist())
                .putString(MediaMetadata.METADATA_KEY_AUTHOR, info.getAuthorName())
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "")
                .build();
    }

    public boolean getStatePause() {
        return mStatePause;
    }

    /**
     * Milliseconds; 0 while no player exists.
     */
    public int getCurrentPosition() {
        return (mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public MediaSession.Token getMediaSessionToken() {
        return mMediaSession.getSessionToken();
    }

    /**
     * Called when {@link MediaPlayer} is ready, set playback position and pause
     * the MediaPlayer unless We don't need to do so.
     *
     * @param mp MediaPlayer.
     */
    @Override
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public void onPrepared(MediaPlayer mp) {
        // when the video is ready, seek to specify position
        if (mPosition > 0) {
            // mPosition is in milliseconds and is only applied after preparation, because seeking
            // needs a prepared player.
            mMediaPlayer.seekTo(mPosition);
        }

        // when the video is ready and the state is paused, pause playback.
        if (mStatePause && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }

        // When media player prepared and the state is play, we will start play.
        if (!mStatePause) {
            mMediaPlayer.start();
            mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                    .setState(PlaybackState.STATE_PLAYING, getCurrentPosition(), 1.0f)
                    .build();
            mMediaSession.setPlaybackState(mPlaybackState);
            updateNotification();
        }

        if (!mStatePause) {
            // Only registered when playback starts. A session restored paused auto-advances only
            // after some later prepare with mStatePause false.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Continuously play variable.
                    if (mPlaybackState.getState() == PlaybackState.STATE_PLAYING) {
                        mPosition = 0;
                        if (mMediaPlayer != null) {
                            mMediaPlayer.reset();
                        }

                        // This request from onCompletion, set false into bundle.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("com.bravinor.multimedia.mediacontrol.is_user_action", false);
                        mMediaSession.setExtras(bundle);
                        mPlaybackState = new PlaybackState.Builder(mPlaybackState)
                                .setState(PlaybackState.STATE_SKIPPING_TO_NEXT, 0L, 1.0f)
                                .build();
                        mMediaSession.setPlaybackState(mPlaybackState);
                        updateNotification();
                    }
                }
            });
        }
    }

    /**
     * Called when there has been an error playing media. The error is only logged.
     *
     * @param mp   Media player.
     * @param what The type of error that has occurred
     * @param extra An extra code, specific to the error.
     * @return Always false, the error is not handled here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.e(TAG, "Media player error: what=" + what + ", extra=" + extra);
        // Returning false makes MediaPlayer also call its completion listener, which auto-advances
        // when the state is PLAYING.
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Either creates and wires the player once, or resets the existing one to idle.
     */
    void createMediaPlayerIfNeeded() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go into sleep mode
            // while the song is playing, causing the song to pause.
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // When Mediaplayer prepare, implement it.
            mMediaPlayer.setOnPreparedListener(this);
            // when mediaplayer error, implement it.
            mMediaPlayer.setOnErrorListener(this);
        } else {
            mMediaPlayer.reset();
        }
    }

    /**
     * Null until onCreate runs on Android 5.0 or later.
     */
    public static MediaPlayerService getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        // Below Android 5.0 the service stays uninitialised and the session fields remain null.
        // onDestroy and onStartCommand use the same check, so they never touch those fields.
        if (MainActivity.getInstance().isSDK50orGreater()) {
            super.onCreate();
            _instance = this;
            mVideoInfo = new YoutubeVideo();
            mPosition = 0;
            mStatePause = false;

            // Every later state is built from the one before, so it keeps these actions, which the
            // session's callback needs to act on media buttons.
            mPlaybackState = new PlaybackState.Builder()
                    .setActions(PlaybackState.ACTION_PLAY_PAUSE
                            | PlaybackState.ACTION_PLAY
                            | PlaybackState.ACTION_PAUSE
                            | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                            | PlaybackState.ACTION_SKIP_TO_NEXT
                            | PlaybackState.ACTION_PLAY_FROM_SEARCH)
                    .setState(PlaybackState.STATE_NONE, 0L, 1.0f)
                    .build();

            // Start MediaSession.
            mMediaSession = new MediaSession(MediaPlayerService.this, SESSION_TAG);
            // Setup MediaSession.Callback.This implement MediaSession.Callback handle action.
            mMediaSession.setCallback(getMediaSessionCallback());
            // Sets the session active before flags and state are set, so they apply to a session
            // that is already active.
            mMediaSession.setActive(true);
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mMediaSession.setPlaybackState(mPlaybackState);

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            createMediaPlayerIfNeeded();

            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mta_playlist_wifi_mylock");
            // Taken once per streamed item, so it is not counted: one release frees it.
            mWifiLock.setReferenceCounted(false);

            // Controller on the service's own session; onStartCommand uses it to send notification
            // actions into the same callback as external controllers.
            mMediaController = new MediaController(MediaPlayerService.this, mMediaSession.getSessionToken());
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs before the player, session and Wi-Fi lock are released.
        super.onDestroy();
        if (MainActivity.getInstance().isSDK50orGreater()) {
            mMediaPlayer.release();
            mMediaSession.release();
            _instance = null;
            mStatePause = false;
            if (mWifiLock != null && mWifiLock.isHeld()) {
                mWifiLock.release();
            }
        }
    }

    // Receiving Intent notification button (play,pause,next,close), Intent will open
    // this service. Then this service starting, it will call onStartCommand.
    // In this function , we'll decide which will execute.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MainActivity.getInstance().isSDK50orGreater()) {
            if (intent != null && intent.getAction() != null) {
                // These action strings must match those given to createAction. The TOGGLE_PLAYBACK
                // action that MusicIntentReceiver sends has no case here and lands in the default
                // branch.
                switch (intent.getAction()) {
                    case "com.bravinor.multimedia.mediacontrol.action.PLAY":
                        mMediaController.getTransportControls().play();
                        break;
                    case "com.bravinor.multimedia.mediacontrol.action.PAUSE":
                        mMediaController.getTransportControls().pause();
                        break;
                    case "com.bravinor.multimedia.mediacontrol.action.NEXT":
                        mMediaController.getTransportControls().skipToNext();
                        break;
                    case "com.bravinor.multimedia.mediacontrol.action.PREVIOUS":
                        mMediaController.getTransportControls().skipToPrevious();
                        break;
                    case "com.bravinor.multimedia.mediacontrol.action.STOP":
                        mMediaController.getTransportControls().stop();
                        break;
                    default:
                        LogUtils.d(TAG, "onStartCommand default");
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Create action which will be placed in notification. When user click on this action,
     * this will start the service and perform some defined action.
     *
     * @param resId The resource ID of the icon.
     * @param label The label of the action.
     * @param intentAction Action string, starting MediaPlayerService.
     * @return Notification Action.
     */
    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    private Notification.Action createAction(int resId, String label, String intentAction) {
        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.setAction(intentAction);
        // Every action uses the same request code 1 and the flags 0, so the intents differ only by
        // action, and that action is what keeps their PendingIntents apart.
        PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new Notification.Action.Builder(resId, label, pi).build();
    }


    public class LocalBinder
            extends Binder {
        public MediaPlayerService getService() {
            // Return this instance of MediaPlayerService so clients can call public methods.
            return MediaPlayerService.this;
        }
    }

    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(this, MainActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier content intent under request code 100.
        // SINGLE_TOP reuses MainActivity when it is already on top.
        return PendingIntent.getActivity(this, 100, openUI, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Update the notification.
     * Actions displayed in the compact view of the notification are given as
     * indices of the actions list, see setShowActionsInCompactView.
     * actions previous play(pause) next close
     * index :  0        1           2    3
     * In this case: we show play(pause) and next.
     */
    @TargetApi (value = Build.VERSION_CODES.LOLLIPOP)
    private void updateNotification() {
        // Creating an action
        Notification.Action action;

        // Only Play or pause display, other action donot change.
        if (mPlaybackState.getState() == PlaybackState.STATE_PLAYING) {
            // The middle slot holds PAUSE while playing and PLAY otherwise.
            action = createAction(
                    R.drawable.ic_pause_white_24dp,
                    MiscUtils.getStringResource(R.string.label_pause),
                    "com.bravinor.multimedia.mediacontrol.action.PAUSE");
        } else {
            action = createAction(
                    R.drawable.ic_play_arrow_white_24dp,
                    MiscUtils.getStringResource(R.string.label_play),
                    "com.bravinor.multimedia.mediacontrol.action.PLAY");
        }

        String titleVideo = mVideoInfo != null ? mVideoInfo.getTitle() : "Title song.";
        String artist = mVideoInfo != null ? mVideoInfo.getAuthorName() : "Author.";
        String thumbnailURL = mVideoInfo != null ? mVideoInfo.getThumbnail() : "";

        Notification.Builder notificationBuilder = new Notification.Builder(MediaPlayerService.this)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .setSmallIcon(R.drawable.ic_notification)
                .setUsesChronometer(true)
                .setContentIntent(createContentIntent())
                .setTicker(titleVideo)               // TickerText
                .setContentTitle(titleVideo)         // Title
                .setContentText(artist)              // Content Text
                .setOngoing(mPlaybackState.getState() == PlaybackState.STATE_PLAYING)
                .setShowWhen(false)
                .setAutoCancel(false)
                .addAction(createAction(
                        R.drawable.ic_skip_previous_white_24dp,
                        MiscUtils.getStringResource(R.string.label_previous),
                        "com.bravinor.multimedia.mediacontrol.action.PREVIOUS"))
                .addAction(action)
                .addAction(createAction(
                        R.drawable.ic_skip_next_white_24dp,
                        MiscUtils.getStringResource(R.string.label_next),
                        "com.bravinor.multimedia.mediacontrol.action.NEXT"))
                .addAction(createAction(
                        R.drawable.ic_close_black_24dp,
                        MiscUtils.getStringResource(R.string.label_close),
                        "com.bravinor.multimedia.mediacontrol.action.STOP"))
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession(mMediaSession.getSessionToken())
                        .setShowActionsInCompactView(1, 2));

        // Use the thumbnail as large icon when there is one.
        if (!MiscUtils.isNullOrEmpty(thumbnailURL)) {
            ImageLoader imgLoader = ImageLoader.getInstance();
            // Taken from the memory cache; one not there yet loads in the background, off the
            // session callback's thread, and the notification is posted again once it is in.
            List<Bitmap> icons = MemoryCacheUtils.findCachedBitmapsForImageUri(thumbnailURL, imgLoader.getMemoryCache());
            if (icons.isEmpty()) {
                imgLoader.loadImage(thumbnailURL, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (imageUri.equals(mVideoInfo.getThumbnail()) && mPlaybackState.getState() != PlaybackState.STATE_STOPPED) {
                            updateNotification();
                        }
                    }
                });
            } else {
                notificationBuilder.setLargeIcon(icons.get(0));
            }
        }

        // Build notification and see notification in status bar.
        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(170484, notification);
    }

}
