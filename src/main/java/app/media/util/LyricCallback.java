package app.media.util;

/**
 * Result of MediaHelper.fetchLyrics: the title the search was for and the lyrics, "" when none
 * were found. Called on the executor thread, not the UI thread.
 */
public interface LyricCallback {
    void onLyricLoaded(String title, String lyrics);
}
