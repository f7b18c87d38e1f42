package app.playback.ui;

/**
 * Told when a tutorial tip (TutorialView) is dismissed, so the caller can show the next one.
 */
public interface Callback {
    void onFinish();
}
