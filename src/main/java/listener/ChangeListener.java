package listener;

/**
 * Told by MainActivityNew (on its listeners list) when playback or library state changes; may be
 * called off the UI thread.
 */
public interface ChangeListener {
    void onChange();
}
