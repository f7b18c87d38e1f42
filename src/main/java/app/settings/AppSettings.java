/*
 * Typed getters and setters over the key-value store inherited from Settings, each pairing a fixed
 * preference key with a default. Thumbnail numbers are assigned lazily: a getter that reads 0
 * picks a random number from 1 to 60 whose album_thumbnail file exists under the app files dir,
 * stores it and reads it back. Theme mode, background style and sort values are stored as ints,
 * the enums by ordinal, so reordering enum constants changes the meaning of saved values.
 */
package app.settings;

import com.alnolor.base.model.Settings;

import java.io.File;
import java.util.Random;

public class AppSettings extends Settings {

    /**
     * Created on the first getInstance2 call and returned on every call after that.
     */
    private static AppSettings instance;
    private final String rateDialogTimeKey = "pref_key_time_dialog_rate";
    private final String loopVideoPlayerTypeKey = "pref_key_type_loop_video_player";
    private final String visualizerKey = "pref_key_visualizer";
    private final String timerPositionLastPickKey = "pref_key_timer_position_last_pick";
    private final String timerLastOneKey = "pref_key_timer_last_one";
    private final String timerTurnOffTimeKey = "pref_key_timer_turn_off_time";
    private final String timerTurnOffKey = "pref_key_timer_turn_off";
    private final String rateAppKey = "pref_key_rate_app";
    private final String sortKey = "pref_key_sort";
    /**
     * The three thumbnail prefixes get a folder path, album key or audio id appended, so each item
     * has its own stored number.
     */
    private final String thumbnailAlbumKeyPrefix = "pref_key_thumbnail_album_";
    private final String thumbnailAudioDataKeyPrefix = "pref_key_thumbnail_audio_data_";
    private final String thumbnailFolderKeyPrefix = "pref_key_thumbnail_folder_";
    private final String positionThemeKey = "pref_key_position_theme";
    private final String jsVersionKey = "pref_key_js_version";
    private final String styleThemeKey = "pref_key_style_theme";
    private final String changeThemeKey = "pref_key_change_theme";
    private final String changeThemeCustomTimeKey = "pref_key_change_theme_custom_time";
    private final String changeThemeDailyDateKey = "pref_key_change_theme_daily_date";
    private final String themeImageBlurKey = "pref_key_theme_image_blur";
    private final String themeImageOverlayKey = "pref_key_theme_image_overlay";
    private final String themeImageCustomPathKey = "pref_key_theme_image_custom_path";
    private final String themeImageNormalPathKey = "pref_key_theme_image_normal_path";
    private final String textSizeLyricPanelKey = "pref_key_text_size_lyric_panel";


    public static AppSettings getInstance2() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public void randomFolderThumbnail(String folderPath) {
        Random random = new Random();
        // nextInt(60) gives 0 to 59 and the +1 maps it to file numbers 1 to 60, so a stored value
        // is never 0, which keeps 0 free to mean not yet assigned.
        int randomNumber = random.nextInt(60);
        // Retry until a bundled thumbnail with that number exists
        while (!new File(app.core.AppContextHolder.getContext().getFilesDir().getPath() + "/source/thumbnail/album_thumbnail_" + (randomNumber + 1) + ".jpg").exists()) {
            randomNumber = random.nextInt(60);
        }
        // E.g. randomNumber 6 with album_thumbnail_7.jpg present stores 7 under the album prefix
        // plus folderPath.
        put(thumbnailAlbumKeyPrefix + folderPath, randomNumber + 1);
    }

    public void randomAudioThumbnail(long idAudioData) {
        Random random = new Random();
        int randomNumber = random.nextInt(60);
        while (!new File(app.core.AppContextHolder.getContext().getFilesDir().getPath() + "/source/thumbnail/album_thumbnail_" + (randomNumber + 1) + ".jpg").exists()) {
            randomNumber = random.nextInt(60);
        }
        // Same pick as above, stored under the audio-data prefix plus the numeric id.
        put(thumbnailAudioDataKeyPrefix + idAudioData, randomNumber + 1);
    }

    public void randomAlbumThumbnail(String albumKey) {
        Random random = new Random();
        int randomNumber = random.nextInt(60);
        while (!new File(app.core.AppContextHolder.getContext().getFilesDir().getPath() + "/source/thumbnail/album_thumbnail_" + (randomNumber + 1) + ".jpg").exists()) {
            randomNumber = random.nextInt(60);
        }
        // Stored under the folder prefix, which is the key getFolderThumbnail reads.
        put(thumbnailFolderKeyPrefix + albumKey, randomNumber + 1);
    }

    public void initRateDialogTime() {
        // A nonzero time means the stamp was already set, so the first call's time is kept.
        if (getRateDialogTime() != 0) return;
        put(rateDialogTimeKey, System.currentTimeMillis());
    }


    public ThemeMode getThemeMode() {
        int tmpInt = get(changeThemeKey, ThemeMode.NO.ordinal());
        ThemeMode res = ThemeMode.NO;
        // Stored 1 gives DAILY, 2 gives CUSTOM, and 0 or any unknown value falls back to NO.
        switch (tmpInt) {
            case 1:
                res = ThemeMode.DAILY;
                break;
            case 2:
                res = ThemeMode.CUSTOM;
                // CUSTOM is a single shared constant, so loading its minutes here (default 60)
                // changes the value every holder of ThemeMode.CUSTOM sees.
                res.setTotalMinutes(get(changeThemeCustomTimeKey, 60));
                break;
            default:
                res = ThemeMode.NO;
                break;
        }
        return res;
    }

    public BackgroundStyle getBackgroundStyle() {
        // Only COLOR's ordinal 0 maps to COLOR; any other stored number yields IMAGE.
        if (get(styleThemeKey, BackgroundStyle.COLOR.ordinal()) == BackgroundStyle.COLOR.ordinal()) {
            return BackgroundStyle.COLOR;
        }
        return BackgroundStyle.IMAGE;
    }

    public int getAlbumThumbnail(String folderPath) {
        // Zero means no thumbnail yet, so one is picked and the key is read again to return it.
        if (get(thumbnailAlbumKeyPrefix + folderPath, 0) == 0) {
            randomFolderThumbnail(folderPath);
        }
        return get(thumbnailAlbumKeyPrefix + folderPath, 0);
    }

    public int getAudioDataThumbnail(long idAudioData) {
        if  (get(thumbnailAudioDataKeyPrefix + idAudioData, 0) == 0) {
            randomAudioThumbnail(idAudioData);
        }
        return get(thumbnailAudioDataKeyPrefix + idAudioData, 0);
    }

    public int getFolderThumbnail(String folderPath) {
        if  (get(thumbnailFolderKeyPrefix + folderPath, 0) == 0) {
            randomAlbumThumbnail(folderPath);
        }
        return get(thumbnailFolderKeyPrefix + folderPath, 0);
    }

    public void setThemeMode(ThemeMode mode) {
        put(changeThemeKey, mode.ordinal());
        // Minutes are only written for CUSTOM; switching to another mode leaves the last custom
        // time stored.
        if (mode == ThemeMode.CUSTOM) {
            put(changeThemeCustomTimeKey, mode.getTotalMinutes());
        }
    }

    public void setThemeImageBlur(int blur) {
        put(themeImageBlurKey, blur);
    }

    public void setThemeImageOverlay(int overlay) {
        put(themeImageOverlayKey, overlay);
    }

    public void setRateDialogTime(boolean b) {
        // Stores the current time whatever b is, which also replaces the stamp initRateDialogTime
        // keeps on its first call.
        put(rateDialogTimeKey, System.currentTimeMillis());
    }

    public void setTimerTurnOff(boolean b) {
        put(timerTurnOffKey, b);
    }

    public void setTimerTurnOffTime(long time) {
        put(timerTurnOffTimeKey, time);
    }

    public void setLoopVideoPlayerType(int i) {
        put(loopVideoPlayerTypeKey, i);
    }

    public int getRateApp() {
        return get(rateAppKey, 0);
    }

    public int getSort() {
        return get(sortKey, 0);
    }

    public int getTextSizeLyricPanel() {
        // Default lyric text size is 16 until a value is saved.
        return get(textSizeLyricPanelKey, 16);
    }

    public String getThemeImageCustomPath() {
        return get(themeImageCustomPathKey, "");
    }

    public void setThemeImageCustomPath(String path) {
        put(themeImageCustomPathKey, path);
    }

    public String getThemeImageNormalPath() {
        return get(themeImageNormalPathKey, "");
    }

    public void setThemeImageNormalPath(String path) {
        put(themeImageNormalPathKey, path);
    }

    public void decreaseTextSizeLyricPanel() {
        // Reads with the default of 16, so the first decrease on a fresh store saves 15.
        put(textSizeLyricPanelKey, getTextSizeLyricPanel() - 1);
    }

    public int getPositionTheme() {
        return get(positionThemeKey, 0);
    }

    public String getChangeThemeDailyDate() {
        return get(changeThemeDailyDateKey, "");
    }

    public int getThemeImageBlur() {
        int i = get(themeImageBlurKey, 0);
        // Caps the returned blur at 25 without rewriting the store, e.g. a saved 40 reads as 25.
        return i > 25 ? 25 : i;
    }

    public int getThemeImageOverlay() {
        return get(themeImageOverlayKey, 0);
    }

    public long getRateDialogTime() {
        return get(rateDialogTimeKey, 0L);
    }

    public long getTimerTurnOffTime() {
        return get(timerTurnOffTimeKey, 0L);
    }

    public int getLoopVideoPlayerType() {
        return get(loopVideoPlayerTypeKey, 0);
    }

    public void increaseTextSizeLyricPanel() {
        put(textSizeLyricPanelKey, getTextSizeLyricPanel() + 1);
    }

    public boolean isTimerLastOne() {
        // Defaults to true when nothing is saved.
        return get(timerLastOneKey, true);
    }

    public boolean isTimerTurnOff() {
        return get(timerTurnOffKey, false);
    }

    public int getTimerPositionLastPick() {
        // Defaults to list position 4 when nothing has been picked.
        return get(timerPositionLastPickKey, 4);
    }

    public void setTimerLastOne(boolean status) {
        put(timerLastOneKey, status);
    }

    public void setTimerPositionLastPick(int position) {
        put(timerPositionLastPickKey, position);
    }

    public void setPositionTheme(int position) {
        put(positionThemeKey, position);
    }

    public void setRateApp(int value) {
        put(rateAppKey, value);
    }

    public void setSort(int position) {
        put(sortKey, position);
    }

    public void setBackgroundStyle(BackgroundStyle style) {
        put(styleThemeKey, style.ordinal());
    }

    public void setChangeThemeDailyDate(String date) {
        put(changeThemeDailyDateKey, date);
    }

    /**
     * Constants carry a mutable minute count, used only by CUSTOM to hold the custom change time.
     */
    public enum ThemeMode {
        NO,
        DAILY,
        /**
         * CUSTOM starts at 0 minutes until getThemeMode loads the saved value or a caller sets
         * one.
         */
        CUSTOM(0);

        private int totalMinutes = 0;

        ThemeMode() {
            totalMinutes = 0;
        }

        ThemeMode(int totalMinutes) {
            this.totalMinutes = totalMinutes;
        }

        public int getHours() {
            // Integer division gives whole hours, e.g. 135 minutes gives 2.
            return (totalMinutes / 60);
        }

        public int getTotalMinutes() {
            return totalMinutes;
        }

        public int getMinutes() {
            // The remainder after whole hours, e.g. 135 minutes gives 15.
            return (totalMinutes % 60);
        }

        public void setTotalMinutes(int totalMinutes) {
            this.totalMinutes = totalMinutes;
        }
    }

    public enum BackgroundStyle {
        COLOR,
        IMAGE;
    }

}
