package app.playback.ui;

/**
 * Tap on the mini player (ControlPlayer); the host opens the full player screen.
 */
public interface OnPlayerClickListener {
    void onPlayerClick();
}
