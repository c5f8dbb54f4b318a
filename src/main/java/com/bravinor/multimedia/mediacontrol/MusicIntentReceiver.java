/*
 * Turns system broadcasts into playback commands: an unplugged headset pauses through the main
 * activity, and, only when the activity reports a platform below 5.0, media-button key events
 * become intents carrying the same action strings that MediaPlayerService's onStartCommand
 * switches on. At 5.0 and above, media buttons are left to the media session, which that service
 * sets up to handle them.
 */
package com.bravinor.multimedia.mediacontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.bravinor.multimedia.MainActivity;

import unnamed.LogUtils;

public class MusicIntentReceiver
        extends BroadcastReceiver {

    private static final String TAG = LogUtils.makeLogTag(MusicIntentReceiver.class);

    /**
     * Pauses playback when headphones are disconnected and, below Android 5.0,
     * forwards media button presses to the service as actions.
     *
     * @param context The Context in which the receiver is running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Headphone removal is checked first and applies at every SDK level, unlike the
        // media-button branch below.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            LogUtils.d(TAG, "Headphones disconnected.");
            // Pause playback.
            try {
                // Any exception here is swallowed, so a null activity instance or a failing pause
                // simply leaves playback running.
                MainActivity.getInstance().handlePause();
            } catch (Exception e) {

            }

        } else if (!MainActivity.getInstance().isSDK50orGreater() &&
                intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // Bounding click event.
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Only key-down is acted on, so one press (down then up) sends one command, not two.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        // Each intent holds only an action string, with no extras.
                        context.startService(new Intent("com.bravinor.multimedia.mediacontrol.action.PLAY"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        context.startService(new Intent("com.bravinor.multimedia.mediacontrol.action.PAUSE"));
                        break;
                    // The play-pause key and the headset hook share one toggle action rather than
                    // choosing play or pause here.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        context.startService(new Intent("com.bravinor.multimedia.mediacontrol.action.TOGGLE_PLAYBACK"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        context.startService(new Intent("com.bravinor.multimedia.mediacontrol.action.NEXT"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        context.startService(new Intent("com.bravinor.multimedia.mediacontrol.action.PREVIOUS"));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        context.startService(new Intent("com.bravinor.multimedia.mediacontrol.action.STOP"));
                        break;
                }
            }
        }

    }
}
