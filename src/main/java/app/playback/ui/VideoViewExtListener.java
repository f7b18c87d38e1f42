package app.playback.ui;

/**
 * Events of VideoViewExt and VideoViewConverter. The views fire onSurfaceReady (surface set on the
 * player), onCloseClick, onFullscreenClick and onOrientationClick; the play-state methods are
 * declared by hosts but fired by neither view, so they and the buttons a host lacks default to
 * doing nothing.
 */
public interface VideoViewExtListener {
    void onSurfaceReady();

    void onCloseClick();

    default void onFullscreenClick() {
    }

    default void onOrientationClick() {
    }

    default void onPlayStarted() {
    }

    default void onPlayPaused() {
    }

    default void onCompletion() {
    }
}
