/*
 * Drives, in one long scenario, the hand-over of playback from the activity's player to
 * MediaPlayerService when the activity stops, and back when it returns. handOver builds the
 * service under Robolectric, registers its binder for bindService and, through linkSession, does
 * the routing between the MediaSession and its controllers that the system would do; only then
 * does it stop the activity. action and mediaKey reach the service the way the notification's
 * PendingIntents and the system's media-button dispatch would, while servicePlayer, state and
 * notification read the service's private fields by name. Each hand-over needs a fresh handOver,
 * because the service object is replaced each time.
 */
package com.bravinor.multimedia;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import com.bravinor.multimedia.mediacontrol.MediaPlayerService;
import com.musicvideotube.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppHelper;
import unnamed.YoutubeVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

public class BackgroundTest extends PlayerTestBase {

    /**
     * Replaced by every handOver; the helpers below read its private fields through
     * ReflectionHelpers.
     */
    private MediaPlayerService service;

    @Test
    public void stoppedActivityHandsThePlayingVideoToTheService() throws Exception {
        // tap and homeList come from PlayerTestBase; this plays the first video of the home list
        // in the activity's player.
        YoutubeVideo first = tap(homeList(), 0);
        // Set before the hand-over; the later end-of-video check depends on the service keeping
        // this mode.
        player().controller.findViewById(R.id.button_repeat).performClick(); // repeat one
        // Five seconds of looper time move playback past zero, so the carried-over position can be
        // compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int position = player().getCurrentPosition();
        String firstStream = player().mMediaUrl;
        // Kept for reading which services the activity started and stopped.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        handOver();
        assertEquals(MediaPlayerService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertFalse(player().isPlaying());
        assertTrue(servicePlayer().isPlaying());
        assertEquals(firstStream, shadowOf(servicePlayer()).getSourceUri().toString());
        // The service resumes within one second of where the view was.
        assertTrue(service.getCurrentPosition() >= position && service.getCurrentPosition() < position + 1000);

        // PAUSE and PLAY go through the notification's own intents.
        action("PAUSE");
        assertFalse(servicePlayer().isPlaying());
        action("PLAY");
        assertTrue(servicePlayer().isPlaying());
        // a headset's media keys, as Android 5.0+ hands them to the session
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(servicePlayer().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(servicePlayer().isPlaying());
        // repeat one, as on the player's own buttons: the end plays the video again, next moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        // Still the same object after the 200 seconds: repeat one kept the first video current
        // instead of moving on.
        assertTrue(first == AppHelper.playingInfo.currentSongInfo);
        // Fetched now so that, once the view takes playback back, the lock can be checked as
        // released.
        WifiManager.WifiLock wifi = ReflectionHelpers.getField(service, "mWifiLock");
        // answerWatchPage from PlayerTestBase comes before each wait for a newly loaded stream.
        answerWatchPage();
        // A position under 1000 ms shows the video started again from its beginning.
        waitUntil("the video again", () -> servicePlayer().isPlaying() && service.getCurrentPosition() < 1000);
        assertEquals(firstStream, shadowOf(servicePlayer()).getSourceUri().toString());
        action("NEXT");
        // Element 1 of the playing list, compared by identity with the current song after NEXT.
        YoutubeVideo second = AppHelper.playingInfo.playingSongList.get(1);
        assertTrue(second == AppHelper.playingInfo.currentSongInfo);
        answerWatchPage();
        waitUntil("the next video plays in the service", () -> servicePlayer().isPlaying());
        assertEquals(second.getUrlDownload(), shadowOf(servicePlayer()).getSourceUri().toString());
        // The stream address carries the video's id, which the view's check later relies on.
        assertTrue(second.getUrlDownload().contains(second.getId()));
        // Three seconds of playback, so the pause below leaves the position at 3000 ms or more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // This is the broadcast Android sends when audio output is about to switch to the speaker;
        // the service pauses on it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(servicePlayer().isPlaying());
        int servicePosition = service.getCurrentPosition();
        assertTrue(servicePosition >= 3000);

        // back in front: the view takes the service's video at its position, paused as it was
        controller.restart().resume();
        // Restarting the activity stops the service, and that stop is recorded against
        // MediaPlayerService.
        assertEquals(MediaPlayerService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        answerWatchPage();
        // The view's position reaching the service's shows it resumed from the handed-over point.
        waitUntil("the view takes the video back", () -> player().getCurrentPosition() >= servicePosition);
        assertTrue(shadowOf(player().getMediaPlayer()).getSourceUri().toString().contains(second.getId()));
        // The view stays paused, matching the service's state at hand-back.
        assertFalse(player().isPlaying());
        // taken for each of the service's streams, the Wi-Fi lock is free once it stops
        assertFalse(wifi.isHeld());

        // away again, then the notification's close
        player().controller.findViewById(R.id.button_pause).performClick();
        // Destroyed by hand so that the next handOver can build a new service.
        service.onDestroy(); // the system's end of the service the activity stopped
        handOver();
        assertTrue(servicePlayer().isPlaying());
        action("STOP");
        assertFalse(servicePlayer().isPlaying());
        // STOP removes the notification and leaves the session's state at STOPPED.
        assertNull(notification());
        assertEquals(PlaybackState.STATE_STOPPED, state());
        assertFalse(((WifiManager.WifiLock) ReflectionHelpers.getField(service, "mWifiLock")).isHeld());
        // The view, on return, must restore within one second of this.
        int closedAt = service.getCurrentPosition();
        controller.restart().resume();
        assertFalse(player().isPlaying());
        assertTrue(Math.abs(player().getCurrentPosition() - closedAt) < 1000);

        // another controller of the session: a video restored paused, then played; then a stream
        // that cannot be loaded
        service.onDestroy();
        handOver();
        // The service's own controller; linkSession routes its transport controls to the session's
        // callback.
        MediaController.TransportControls control = ((MediaController) ReflectionHelpers.getField(service, "mMediaController"))
                .getTransportControls();
        // With EMULATE, calls made in a wrong player state act as on a device rather than being
        // ignored.
        shadowOf(servicePlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The restore extras: the first stream, a position of 4000 ms, the states flag and the
        // video; after playFromSearch the session reports PAUSED.
        Bundle restore = new Bundle();
        restore.putParcelable("com.bravinor.multimedia.mediacontrol.uri", Uri.parse(firstStream));
        restore.putInt("com.bravinor.multimedia.mediacontrol.position", 4000);
        restore.putBoolean("com.bravinor.multimedia.mediacontrol.states", true);
        restore.putSerializable("com.bravinor.multimedia.mediacontrol.video_information", first);
        // The query is empty; everything the service needs is in the extras.
        control.playFromSearch("", restore);
        idle();
        assertEquals(PlaybackState.STATE_PAUSED, state());
        action("PLAY");
        assertTrue(servicePlayer().isPlaying());
        Uri gone = Uri.parse("https://redirector.googlevideo.com/videoplayback?id=gone");
        // Registers an IOException for this data source, so the shadow player throws when the
        // service sets it.
        ShadowMediaPlayer.addException(DataSource.toDataSource(service, gone), new IOException("gone"));
        control.playFromUri(gone, new Bundle());
        idle();
        // A stream that cannot be loaded leaves the session in STATE_ERROR.
        assertEquals(PlaybackState.STATE_ERROR, state());
    }

    private int state() {
        // Read straight from the service's field rather than through a controller.
        return ReflectionHelpers.<PlaybackState>getField(service, "mPlaybackState").getState();
    }

    /** A media key as the system delivers it to the session that handles media buttons. */
    private void mediaKey(int code) {
        // mCbStub is the session's binder callback object, the one the system calls into.
        Object callbacks = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mMediaSession"), "mCbStub");
        // Only a key-down event is sent.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // Called as if from the system process, with Process.SYSTEM_UID as the caller's uid.
        ReflectionHelpers.callInstanceMethod(callbacks, "onMediaButton", from(String.class, "android"), from(int.class, 0),
                from(int.class, Process.SYSTEM_UID), from(Intent.class, intent), from(int.class, 0), from(ResultReceiver.class, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past a double tap's wait
    }

    /** The activity stops; the system creates the service it starts and binds. */
    private void handOver() {
        // create() runs the service's onCreate, so its session and controller exist before
        // linkSession runs.
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // bindService from the activity now connects to this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MediaPlayerService.class), service.onBind(null));
        // Linked before the stop, so the commands the activity sends as it stops already reach the
        // service.
        linkSession();
        // pause then stop, the order Android uses; the stop is what starts the hand-over.
        controller.pause().stop();
        idle();
    }

    /** The notification's action with this name, delivered to the service as its PendingIntent does. */
    private void action(String name) {
        Intent intent = null;
        // Every action is checked and the last match wins; with the "." prefix, PLAY matches
        // ".PLAY" but not ".PLAY_PAUSE". When nothing matches, the intent stays null.
        for (Notification.Action action : notification().actions) {
            Intent sent = shadowOf(action.actionIntent).getSavedIntent();
            if (sent.getAction().endsWith("." + name)) {
                intent = sent;
            }
        }
        // Delivered straight to onStartCommand with flags 0 and start id 1.
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    private Notification notification() {
        // Null when nothing is posted under this id, as after STOP.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(170484);
    }

    private MediaPlayer servicePlayer() {
        return ReflectionHelpers.getField(service, "mMediaPlayer");
    }

    /**
     * What system_server does between the service's MediaSession and its controllers, which
     * Robolectric leaves out: the controllers' transport controls reach the session's callback, and
     * the session's extras and playback state reach the activity's controller.
     */
    private void linkSession() {
        MediaSession session = ReflectionHelpers.getField(service, "mMediaSession");
        Object callbacks = ReflectionHelpers.getField(session, "mCbStub");
        // Stands in for ISessionController: each transport-control call becomes the matching on...
        // call of the session callback.
        Object controls = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ISessionController.class},
                (proxy, method, args) -> {
                    // Calls without arguments and Object methods are passed to the callback object
                    // unchanged.
                    if (args == null || method.getDeclaringClass() == Object.class) { // asBinder, hashCode
                        return method.invoke(callbacks, args);
                    }
                    // playFromUri becomes onPlayFromUri, and pause becomes onPause.
                    String name = "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
                    for (Method on : callbacks.getClass().getMethods()) {
                        // The callback takes two more arguments: the first argument stays first,
                        // then this process's pid and uid, then the rest; a 3-argument call fills
                        // 5 slots.
                        if (on.getName().equals(name) && on.getParameterCount() == args.length + 2) {
                            Object[] all = new Object[args.length + 2];
                            all[0] = args[0];
                            all[1] = Process.myPid();
                            all[2] = Process.myUid();
                            System.arraycopy(args, 1, all, 3, args.length - 1);
                            return on.invoke(callbacks, all);
                        }
                    }
                    return null; // the controller's callback: the activity's is fed below
                });
        // Controllers built from the session token, such as the activity's, now use this proxy.
        ReflectionHelpers.setField(session.getSessionToken(), "mBinder", controls);
        // The service's own controller was built before this, so its binder is swapped as well.
        ReflectionHelpers.setField(ReflectionHelpers.getField(service, "mMediaController"), "mSessionBinder", controls);
        // The real binder; every call below is still forwarded to it.
        Object binder = ReflectionHelpers.getField(session, "mBinder");
        ReflectionHelpers.setField(session, "mBinder", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ISession.class}, (proxy, method, args) -> {
                    // Read on every call, because the activity's controller changes across
                    // restarts and may be null.
                    MediaController observer = ReflectionHelpers.getField(activity, "mMediaController");
                    if (observer != null && method.getName().equals("setExtras")) {
                        shadowOf(observer).setExtras((Bundle) args[0]);
                    } else if (observer != null && method.getName().equals("setPlaybackState")) {
                        shadowOf(observer).executeOnPlaybackStateChanged((PlaybackState) args[0]);
                    }
                    // Whether or not the activity was fed, the session's own binder still gets the
                    // call.
                    return method.invoke(binder, args);
                }));
    }
}
