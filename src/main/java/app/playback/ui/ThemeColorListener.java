package app.playback.ui;

/**
 * Told by a ThemeColorView page which colour position (0..11 within the page) was picked.
 */
public interface ThemeColorListener {
    void onThemeSelected(int pos);
}
