package app.playback.ui;

/**
 * Taps on the drawer rows of SlideMenu, handled by the activity hosting the drawer.
 */
public interface SlideMenuListener {
    void onPlaylistClick();

    void onAlbumClick();

    void onFolderClick();

    void onSongClick();

    void onGenreClick();

    void onEqualizerClick();

    void onArtistClick();

    void onSleepTimerClick();

    void onPremiumClick();
}
