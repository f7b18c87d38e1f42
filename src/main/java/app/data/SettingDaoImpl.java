/*
 * Reads and writes the single-row `setting` table through a RoomDatabase, mapping each column of a
 * Setting to and from SQL. The constructor builds three statement adapters: insert and update bind
 * all 40 columns in the same fixed order, and delete binds only the id. insert and update each run
 * their adapter inside a transaction that commits only if the statement returns normally.
 * getSetting reads the row with id 1 back into a new Setting, turning stored 0/1 integers into
 * booleans. The column list in each SQL string, the bind indexes and the cursor column names must
 * stay in step with one another and with the table.
 */
package app.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class SettingDaoImpl implements SettingDao {
  /**
   * Database that every adapter is created against and that every query and transaction in this
   * class runs on.
   */
  private final RoomDatabase __db;

  /**
   * With INSERT OR REPLACE, inserting a Setting whose id already exists replaces that row instead
   * of failing on the key.
   */
  private final EntityInsertionAdapter<Setting> __insertionAdapterOfSetting;

  /**
   * Binds only the id, so a delete matches by primary key and ignores every other field.
   */
  private final EntityDeletionOrUpdateAdapter<Setting> __deletionAdapterOfSetting;

  /**
   * With UPDATE OR ABORT, a constraint violation aborts the statement with an exception; update
   * then skips marking its transaction successful, so the change is rolled back.
   */
  private final EntityDeletionOrUpdateAdapter<Setting> __updateAdapterOfSetting;

  public SettingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // The order of this column list fixes placeholder positions 1 to 40 that bind must follow;
        // a new column needs a name here, one more ?, a bind call at the matching index, and the
        // same in the update adapter.
        return "INSERT OR REPLACE INTO `setting` (`id`,`current_song`,`current_seek`,`current_folder_type`,`current_folder_name`,`shuffle_mode`,`repeat_mode`,`eq_enable`,`eq_preset`,`bass_range`,`bass_gain`,`treble_range`,`treble_gain`,`enable_spectrum`,`enable_flash`,`keep_screen_on`,`off_sound_head_phone_out`,`play_head_phone_in`,`currentTheme`,`pausePauseWhenHeadsetPlugOut`,`alwaysScreenOn`,`currentSpectrumLowColor`,`currentSpectrumHighColor`,`autoChangeColorLine`,`currentLineColor`,`turnOnFlashWhen`,`playbackSpeed`,`smartVolume`,`musicWhenScreenOff`,`fadeInFadeOut`,`reserveField1`,`reserveField2`,`reserveField3`,`reserveField4`,`reserveField5`,`reserveField6`,`reserveField7`,`reserveField8`,`reserveField9`,`reserveField10`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Setting entity) {
        // SQLite placeholder indexes start at 1, and the id always comes first, matching the first
        // column named in the query.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.currentSong);
        statement.bindLong(3, entity.currentSeek);
        statement.bindLong(4, entity.currentFolderType);
        // The folder name is the only reference-typed value bound here, so a null field is stored
        // explicitly as SQL NULL; getSetting turns NULL back into null.
        if (entity.currentFolderName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.currentFolderName);
        }
        statement.bindLong(6, entity.shuffleMode);
        statement.bindLong(7, entity.repeatMode);
        // Booleans are stored as integers: true binds 1 and false binds 0; getSetting treats any
        // nonzero value as true.
        final int _tmp;
        _tmp = entity.eqEnable ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, entity.eqPreset);
        statement.bindLong(10, entity.bassRange);
        statement.bindLong(11, entity.bassGain);
        statement.bindLong(12, entity.trebleRange);
        statement.bindLong(13, entity.trebleGain);
        // Unlike the flags around it, this value is bound as a plain number rather than converted
        // from a boolean, and it is read back with getInt.
        statement.bindLong(14, entity.enableSpectrum);
        final int _tmp_1;
        _tmp_1 = entity.enableFlash ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.keepScreenOn ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = entity.offSoundHeadPhoneOut ? 1 : 0;
        statement.bindLong(17, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.playHeadPhoneIn ? 1 : 0;
        statement.bindLong(18, _tmp_4);
        statement.bindLong(19, entity.currentTheme);
        final int _tmp_5;
        // The pauseWhenHeadsetPlugOut field is written to the column
        // `pausePauseWhenHeadsetPlugOut`; getSetting reads that same column name, so both sides
        // must change together.
        _tmp_5 = entity.pauseWhenHeadsetPlugOut ? 1 : 0;
        statement.bindLong(20, _tmp_5);
        final int _tmp_6;
        _tmp_6 = entity.alwaysScreenOn ? 1 : 0;
        statement.bindLong(21, _tmp_6);
        statement.bindLong(22, entity.currentSpectrumLowColor);
        statement.bindLong(23, entity.currentSpectrumHighColor);
        final int _tmp_7;
        _tmp_7 = entity.autoChangeColorLine ? 1 : 0;
        statement.bindLong(24, _tmp_7);
        statement.bindLong(25, entity.currentLineColor);
        statement.bindLong(26, entity.turnOnFlashWhen);
        // Bound as a double and stored as REAL; getSetting reads it back with getFloat, so a speed
        // of 1.5 round-trips unchanged.
        statement.bindDouble(27, entity.playbackSpeed);
        final int _tmp_8;
        _tmp_8 = entity.smartVolume ? 1 : 0;
        statement.bindLong(28, _tmp_8);
        final int _tmp_9;
        _tmp_9 = entity.musicWhenScreenOff ? 1 : 0;
        statement.bindLong(29, _tmp_9);
        final int _tmp_10;
        _tmp_10 = entity.fadeInFadeOut ? 1 : 0;
        statement.bindLong(30, _tmp_10);
        // The ten reserve fields fill positions 31 to 40, the last columns of the query, and are
        // read back with getInt.
        statement.bindLong(31, entity.reserveField1);
        statement.bindLong(32, entity.reserveField2);
        statement.bindLong(33, entity.reserveField3);
        statement.bindLong(34, entity.reserveField4);
        statement.bindLong(35, entity.reserveField5);
        statement.bindLong(36, entity.reserveField6);
        statement.bindLong(37, entity.reserveField7);
        statement.bindLong(38, entity.reserveField8);
        statement.bindLong(39, entity.reserveField9);
        statement.bindLong(40, entity.reserveField10);
      }
    };
    this.__deletionAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `setting` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Setting entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        // Forty SET placeholders are followed by a forty-first for the WHERE clause; id is both
        // assigned and matched, and both take the entity's own id.
        return "UPDATE OR ABORT `setting` SET `id` = ?,`current_song` = ?,`current_seek` = ?,`current_folder_type` = ?,`current_folder_name` = ?,`shuffle_mode` = ?,`repeat_mode` = ?,`eq_enable` = ?,`eq_preset` = ?,`bass_range` = ?,`bass_gain` = ?,`treble_range` = ?,`treble_gain` = ?,`enable_spectrum` = ?,`enable_flash` = ?,`keep_screen_on` = ?,`off_sound_head_phone_out` = ?,`play_head_phone_in` = ?,`currentTheme` = ?,`pausePauseWhenHeadsetPlugOut` = ?,`alwaysScreenOn` = ?,`currentSpectrumLowColor` = ?,`currentSpectrumHighColor` = ?,`autoChangeColorLine` = ?,`currentLineColor` = ?,`turnOnFlashWhen` = ?,`playbackSpeed` = ?,`smartVolume` = ?,`musicWhenScreenOff` = ?,`fadeInFadeOut` = ?,`reserveField1` = ?,`reserveField2` = ?,`reserveField3` = ?,`reserveField4` = ?,`reserveField5` = ?,`reserveField6` = ?,`reserveField7` = ?,`reserveField8` = ?,`reserveField9` = ?,`reserveField10` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Setting entity) {
        // Positions 1 to 40 follow exactly the same order as the insert adapter's bind, since the
        // SET list names the columns in that order.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.currentSong);
        statement.bindLong(3, entity.currentSeek);
        statement.bindLong(4, entity.currentFolderType);
        if (entity.currentFolderName == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.currentFolderName);
        }
        statement.bindLong(6, entity.shuffleMode);
        statement.bindLong(7, entity.repeatMode);
        final int _tmp;
        _tmp = entity.eqEnable ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, entity.eqPreset);
        statement.bindLong(10, entity.bassRange);
        statement.bindLong(11, entity.bassGain);
        statement.bindLong(12, entity.trebleRange);
        statement.bindLong(13, entity.trebleGain);
        statement.bindLong(14, entity.enableSpectrum);
        final int _tmp_1;
        _tmp_1 = entity.enableFlash ? 1 : 0;
        statement.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = entity.keepScreenOn ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = entity.offSoundHeadPhoneOut ? 1 : 0;
        statement.bindLong(17, _tmp_3);
        final int _tmp_4;
        _tmp_4 = entity.playHeadPhoneIn ? 1 : 0;
        statement.bindLong(18, _tmp_4);
        statement.bindLong(19, entity.currentTheme);
        final int _tmp_5;
        _tmp_5 = entity.pauseWhenHeadsetPlugOut ? 1 : 0;
        statement.bindLong(20, _tmp_5);
        final int _tmp_6;
        _tmp_6 = entity.alwaysScreenOn ? 1 : 0;
        statement.bindLong(21, _tmp_6);
        statement.bindLong(22, entity.currentSpectrumLowColor);
        statement.bindLong(23, entity.currentSpectrumHighColor);
        final int _tmp_7;
        _tmp_7 = entity.autoChangeColorLine ? 1 : 0;
        statement.bindLong(24, _tmp_7);
        statement.bindLong(25, entity.currentLineColor);
        statement.bindLong(26, entity.turnOnFlashWhen);
        statement.bindDouble(27, entity.playbackSpeed);
        final int _tmp_8;
        _tmp_8 = entity.smartVolume ? 1 : 0;
        statement.bindLong(28, _tmp_8);
        final int _tmp_9;
        _tmp_9 = entity.musicWhenScreenOff ? 1 : 0;
        statement.bindLong(29, _tmp_9);
        final int _tmp_10;
        _tmp_10 = entity.fadeInFadeOut ? 1 : 0;
        statement.bindLong(30, _tmp_10);
        statement.bindLong(31, entity.reserveField1);
        statement.bindLong(32, entity.reserveField2);
        statement.bindLong(33, entity.reserveField3);
        statement.bindLong(34, entity.reserveField4);
        statement.bindLong(35, entity.reserveField5);
        statement.bindLong(36, entity.reserveField6);
        statement.bindLong(37, entity.reserveField7);
        statement.bindLong(38, entity.reserveField8);
        statement.bindLong(39, entity.reserveField9);
        statement.bindLong(40, entity.reserveField10);
        // The WHERE placeholder also takes the entity's id, so only the row with that id changes;
        // if no such row exists, the update touches nothing and raises no error.
        statement.bindLong(41, entity.id);
      }
    };
  }

  @Override
  public long insert(final Setting setting) {
    // Room check made before blocking work, so this method refuses to run while a suspending
    // transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row; if an insert throws, setTransactionSuccessful is
      // skipped and endTransaction in the finally block rolls the transaction back.
      final long _result = __insertionAdapterOfSetting.insertAndReturnId(setting);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Setting setting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here, so a caller cannot tell
      // whether a row actually matched.
      __updateAdapterOfSetting.handle(setting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Setting getSetting() {
    // Always reads the row with id 1; a Setting saved under any other id is never returned by this
    // method.
    final String _sql = "SELECT * FROM setting WHERE id = 1";
    // The query has no placeholders, hence zero arguments; the statement is taken from a pool and
    // must be released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once before reading; getColumnIndexOrThrow throws
      // if the table lacks any of these columns, so the names must match the table schema.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCurrentSong = CursorUtil.getColumnIndexOrThrow(_cursor, "current_song");
      final int _cursorIndexOfCurrentSeek = CursorUtil.getColumnIndexOrThrow(_cursor, "current_seek");
      final int _cursorIndexOfCurrentFolderType = CursorUtil.getColumnIndexOrThrow(_cursor, "current_folder_type");
      final int _cursorIndexOfCurrentFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "current_folder_name");
      final int _cursorIndexOfShuffleMode = CursorUtil.getColumnIndexOrThrow(_cursor, "shuffle_mode");
      final int _cursorIndexOfRepeatMode = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_mode");
      final int _cursorIndexOfEqEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "eq_enable");
      final int _cursorIndexOfEqPreset = CursorUtil.getColumnIndexOrThrow(_cursor, "eq_preset");
      final int _cursorIndexOfBassRange = CursorUtil.getColumnIndexOrThrow(_cursor, "bass_range");
      final int _cursorIndexOfBassGain = CursorUtil.getColumnIndexOrThrow(_cursor, "bass_gain");
      final int _cursorIndexOfTrebleRange = CursorUtil.getColumnIndexOrThrow(_cursor, "treble_range");
      final int _cursorIndexOfTrebleGain = CursorUtil.getColumnIndexOrThrow(_cursor, "treble_gain");
      final int _cursorIndexOfEnableSpectrum = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_spectrum");
      final int _cursorIndexOfEnableFlash = CursorUtil.getColumnIndexOrThrow(_cursor, "enable_flash");
      final int _cursorIndexOfKeepScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_screen_on");
      final int _cursorIndexOfOffSoundHeadPhoneOut = CursorUtil.getColumnIndexOrThrow(_cursor, "off_sound_head_phone_out");
      final int _cursorIndexOfPlayHeadPhoneIn = CursorUtil.getColumnIndexOrThrow(_cursor, "play_head_phone_in");
      final int _cursorIndexOfCurrentTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "currentTheme");
      final int _cursorIndexOfPauseWhenHeadsetPlugOut = CursorUtil.getColumnIndexOrThrow(_cursor, "pausePauseWhenHeadsetPlugOut");
      final int _cursorIndexOfAlwaysScreenOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysScreenOn");
      final int _cursorIndexOfCurrentSpectrumLowColor = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSpectrumLowColor");
      final int _cursorIndexOfCurrentSpectrumHighColor = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSpectrumHighColor");
      final int _cursorIndexOfAutoChangeColorLine = CursorUtil.getColumnIndexOrThrow(_cursor, "autoChangeColorLine");
      final int _cursorIndexOfCurrentLineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "currentLineColor");
      final int _cursorIndexOfTurnOnFlashWhen = CursorUtil.getColumnIndexOrThrow(_cursor, "turnOnFlashWhen");
      final int _cursorIndexOfPlaybackSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackSpeed");
      final int _cursorIndexOfSmartVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "smartVolume");
      final int _cursorIndexOfMusicWhenScreenOff = CursorUtil.getColumnIndexOrThrow(_cursor, "musicWhenScreenOff");
      final int _cursorIndexOfFadeInFadeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "fadeInFadeOut");
      final int _cursorIndexOfReserveField1 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField1");
      final int _cursorIndexOfReserveField2 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField2");
      final int _cursorIndexOfReserveField3 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField3");
      final int _cursorIndexOfReserveField4 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField4");
      final int _cursorIndexOfReserveField5 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField5");
      final int _cursorIndexOfReserveField6 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField6");
      final int _cursorIndexOfReserveField7 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField7");
      final int _cursorIndexOfReserveField8 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField8");
      final int _cursorIndexOfReserveField9 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField9");
      final int _cursorIndexOfReserveField10 = CursorUtil.getColumnIndexOrThrow(_cursor, "reserveField10");
      final Setting _result;
      // moveToFirst is false when no row with id 1 exists, for example before anything has been
      // inserted, and the method then returns null instead of a default Setting.
      if (_cursor.moveToFirst()) {
        _result = new Setting();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.currentSong = _cursor.getLong(_cursorIndexOfCurrentSong);
        _result.currentSeek = _cursor.getLong(_cursorIndexOfCurrentSeek);
        _result.currentFolderType = _cursor.getLong(_cursorIndexOfCurrentFolderType);
        if (_cursor.isNull(_cursorIndexOfCurrentFolderName)) {
          _result.currentFolderName = null;
        } else {
          _result.currentFolderName = _cursor.getString(_cursorIndexOfCurrentFolderName);
        }
        // Each column is read with getInt or getLong to match its field's type; getLong is used
        // for the id, song, seek, folder type and preset values.
        _result.shuffleMode = _cursor.getInt(_cursorIndexOfShuffleMode);
        _result.repeatMode = _cursor.getInt(_cursorIndexOfRepeatMode);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEqEnable);
        // Any nonzero stored value becomes true, so a stored 2 reads as true and only 0 reads as
        // false.
        _result.eqEnable = _tmp != 0;
        _result.eqPreset = _cursor.getLong(_cursorIndexOfEqPreset);
        _result.bassRange = _cursor.getInt(_cursorIndexOfBassRange);
        _result.bassGain = _cursor.getInt(_cursorIndexOfBassGain);
        _result.trebleRange = _cursor.getInt(_cursorIndexOfTrebleRange);
        _result.trebleGain = _cursor.getInt(_cursorIndexOfTrebleGain);
        _result.enableSpectrum = _cursor.getInt(_cursorIndexOfEnableSpectrum);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableFlash);
        _result.enableFlash = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfKeepScreenOn);
        _result.keepScreenOn = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfOffSoundHeadPhoneOut);
        _result.offSoundHeadPhoneOut = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPlayHeadPhoneIn);
        _result.playHeadPhoneIn = _tmp_4 != 0;
        _result.currentTheme = _cursor.getInt(_cursorIndexOfCurrentTheme);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfPauseWhenHeadsetPlugOut);
        _result.pauseWhenHeadsetPlugOut = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfAlwaysScreenOn);
        _result.alwaysScreenOn = _tmp_6 != 0;
        _result.currentSpectrumLowColor = _cursor.getInt(_cursorIndexOfCurrentSpectrumLowColor);
        _result.currentSpectrumHighColor = _cursor.getInt(_cursorIndexOfCurrentSpectrumHighColor);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfAutoChangeColorLine);
        _result.autoChangeColorLine = _tmp_7 != 0;
        _result.currentLineColor = _cursor.getInt(_cursorIndexOfCurrentLineColor);
        _result.turnOnFlashWhen = _cursor.getInt(_cursorIndexOfTurnOnFlashWhen);
        _result.playbackSpeed = _cursor.getFloat(_cursorIndexOfPlaybackSpeed);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfSmartVolume);
        _result.smartVolume = _tmp_8 != 0;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfMusicWhenScreenOff);
        _result.musicWhenScreenOff = _tmp_9 != 0;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfFadeInFadeOut);
        _result.fadeInFadeOut = _tmp_10 != 0;
        _result.reserveField1 = _cursor.getInt(_cursorIndexOfReserveField1);
        _result.reserveField2 = _cursor.getInt(_cursorIndexOfReserveField2);
        _result.reserveField3 = _cursor.getInt(_cursorIndexOfReserveField3);
        _result.reserveField4 = _cursor.getInt(_cursorIndexOfReserveField4);
        _result.reserveField5 = _cursor.getInt(_cursorIndexOfReserveField5);
        _result.reserveField6 = _cursor.getInt(_cursorIndexOfReserveField6);
        _result.reserveField7 = _cursor.getInt(_cursorIndexOfReserveField7);
        _result.reserveField8 = _cursor.getInt(_cursorIndexOfReserveField8);
        _result.reserveField9 = _cursor.getInt(_cursorIndexOfReserveField9);
        _result.reserveField10 = _cursor.getInt(_cursorIndexOfReserveField10);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement happen in finally, so both are freed
      // even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the shared immutable empty list from Collections, so callers cannot add to it; an add
   * throws UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
