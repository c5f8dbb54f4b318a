package unnamed;

/**
 * Receives audio focus changes; canDuck tells whether playback may continue at reduced volume.
 */
public interface AudioFocusListener {

    /**
     * Called when the caller has gained audio focus.
     */
    void onGainedAudioFocus();

    /**
     * Called when the caller has lost audio focus.
     */
    void onLostAudioFocus(boolean canDuck);
}
