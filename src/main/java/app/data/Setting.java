/*
 * Keeps one shared Setting object for the whole app: getInstance caches the row it loads or
 * inserts, and every later caller gets that same object. The dao field ties the object to the
 * database. Fields without a setter can be written directly, but they reach the table only when a
 * later setter saves the row. Each save queues an update of the entire row, so it stores whatever
 * every field holds when the task runs. The first load, and the insert when the row is missing,
 * run on the thread that calls getInstance.
 */
package app.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import util.AppExecutor;

/**
 * Room entity for the setting table: the player state, kept in one row with id 1. The first
 * getInstance call, with a DAO, loads that row or inserts the defaults (equalizer, bass and treble
 * on; lock screen on screen-off); later calls may pass null.
 * Each setter stores its value and writes the row back on the background executor.
 */
@Entity(tableName = "setting")
public class Setting {

    /**
     * Stays null until getInstance is called with a non-null DAO; a call with null before that
     * returns null.
     */
    @Ignore
    private static Setting instance;

    /**
     * Room does not store this field, so a loaded row has no DAO until getInstance assigns one;
     * without it, save does nothing.
     */
    @Ignore
    public SettingDao dao;

    /**
     * Always 1, which matches the DAO's WHERE id = 1, so insert and update always hit the same
     * single row.
     */
    @PrimaryKey
    public long id = 1;
    @ColumnInfo(name = "current_song")              public long    currentSong;
    @ColumnInfo(name = "current_seek")              public long    currentSeek;
    // 0 playlist, 1 folder, 2 artist, 3 album, 4 any other list.
    @ColumnInfo(name = "current_folder_type")       public long    currentFolderType;
    @ColumnInfo(name = "current_folder_name")       public String  currentFolderName;
    @ColumnInfo(name = "shuffle_mode")              public int     shuffleMode;
    @ColumnInfo(name = "repeat_mode")               public int     repeatMode;
    @ColumnInfo(name = "eq_enable")                 public boolean eqEnable = true;
    @ColumnInfo(name = "eq_preset")                 public long    eqPreset;
    @ColumnInfo(name = "bass_range")                public int     bassRange;
    @ColumnInfo(name = "bass_gain")                 public int     bassGain;
    @ColumnInfo(name = "treble_range")              public int     trebleRange;
    @ColumnInfo(name = "treble_gain")               public int     trebleGain;
    @ColumnInfo(name = "enable_spectrum")           public int     enableSpectrum;
    @ColumnInfo(name = "enable_flash")              public boolean enableFlash;
    @ColumnInfo(name = "keep_screen_on")            public boolean keepScreenOn;
    @ColumnInfo(name = "off_sound_head_phone_out")  public boolean offSoundHeadPhoneOut;
    @ColumnInfo(name = "play_head_phone_in")        public boolean playHeadPhoneIn;
    /**
     * No ColumnInfo here or on the fields below, so Room names these columns after the fields.
     */
    public int     currentTheme;
    /**
     * The column name differs from the field name; renaming either one changes which column this
     * field maps to.
     */
    @ColumnInfo(name = "pausePauseWhenHeadsetPlugOut") public boolean pauseWhenHeadsetPlugOut;
    public boolean alwaysScreenOn;
    public int     currentSpectrumLowColor;
    public int     currentSpectrumHighColor;
    public boolean autoChangeColorLine;
    public int     currentLineColor;
    public int     turnOnFlashWhen;
    public float   playbackSpeed = 1f;
    public boolean smartVolume;
    public boolean musicWhenScreenOff = true;
    public boolean fadeInFadeOut;
    // 1: the bass and treble knobs reach the player as they turn.
    public int     reserveField1 = 1;
    public int     reserveField2;
    public int     reserveField3;
    public int     reserveField4;
    public int     reserveField5;
    public int     reserveField6;
    public int     reserveField7;
    public int     reserveField8;
    public int     reserveField9;
    public int     reserveField10;

    public Setting() {}

    /**
     * Synchronized, so two threads calling at once cannot both load or both insert the row.
     */
    public static synchronized Setting getInstance(SettingDao dao) {
        if (instance == null && dao != null) {
            Setting loaded = dao.getSetting();
            // First run: the new object keeps its field defaults, and insert uses REPLACE, so a
            // row with id 1 is written either way.
            if (loaded == null) {
                loaded = new Setting();
                dao.insert(loaded);
            }
            // Set after loading because Room never fills ignored fields.
            loaded.dao = dao;
            instance = loaded;
        }
        return instance;
    }

    /**
     * Does nothing for a Setting that did not come from getInstance, since only getInstance sets
     * dao.
     */
    private void save() {
        // Copied to a local variable so the queued task uses the DAO that was set at call time.
        final SettingDao settingDao = dao;
        if (settingDao == null) return;
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Writes every column from this object as it stands when the task runs, so later
                // changes to other fields are saved too.
                settingDao.update(Setting.this);
            }
        });
    }

    /**
     * Each setter below changes one field and then queues a full-row write through save.
     */
    public void setCurrentSong(long currentSong) {
        this.currentSong = currentSong;
        save();
    }

    public void setCurrentFolderType(long currentFolderType) {
        this.currentFolderType = currentFolderType;
        save();
    }

    public void setCurrentFolderName(String currentFolderName) {
        this.currentFolderName = currentFolderName;
        save();
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
        save();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        save();
    }

    public void setEqPreset(long eqPreset) {
        this.eqPreset = eqPreset;
        save();
    }

    public void setBassGain(int bassGain) {
        this.bassGain = bassGain;
        save();
    }

    public void setTrebleGain(int trebleGain) {
        this.trebleGain = trebleGain;
        save();
    }

    public void setAlwaysScreenOn(boolean alwaysScreenOn) {
        this.alwaysScreenOn = alwaysScreenOn;
        save();
    }

    public void setPauseWhenHeadsetPlugOut(boolean pauseWhenHeadsetPlugOut) {
        this.pauseWhenHeadsetPlugOut = pauseWhenHeadsetPlugOut;
        save();
    }
}
