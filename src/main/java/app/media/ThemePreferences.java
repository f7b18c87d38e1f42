/*
 * A lazily created single instance that stores preferences through the get and put methods it
 * inherits from AppSettings. It keeps three widget counters that start at 0, and per-key tutorial
 * flags that start as true.
 */
package app.media;

import app.settings.AppSettings;

public class ThemePreferences extends AppSettings {
    private static ThemePreferences instance;
    private final String tutorialKeyPrefix = "pref_key_tutorial_";
    private final String themeWidget41Key = "KEY_THEME_WIDGET_41";
    private final String themeWidget42Key = "KEY_THEME_WIDGET_42";
    private final String themeWidget44Key = "KEY_THEME_WIDGET_44";

    public static ThemePreferences getInstance() {
        if (instance == null) {
            instance = new ThemePreferences();
        }
        return instance;
    }

    public int getThemeWidget41Count() {
        return get(themeWidget41Key, 0);
    }

    public void incrementThemeWidget41Count() {
        // Reads the stored count, adds 1 and writes it back; the 44 and 42 counters work the same
        // way.
        put(themeWidget41Key, getThemeWidget41Count() + 1);
    }

    public int getThemeWidget42Count() {
        return get(themeWidget42Key, 0);
    }

    public void incrementThemeWidget42Count() {
        put(themeWidget42Key, getThemeWidget42Count() + 1);
    }
    public int getThemeWidget44Count() {
        return get(themeWidget44Key, 0);
    }

    public void incrementThemeWidget44Count() {
        put(themeWidget44Key, getThemeWidget44Count() + 1);
    }

    public boolean shouldShowTutorial(String key) {
        // Defaults to true, so a tutorial shows until markTutorialShown stores false. Example: key
        // "home" is stored as "pref_key_tutorial_home".
        return get(tutorialKeyPrefix + key, true);
    }

    public void markTutorialShown(String key) {
        put(tutorialKeyPrefix + key, false);
    }
}
