/*
 * Supplies the concrete database Room instantiates: createOpenHelper builds the SQLite open helper
 * whose delegate creates all five tables plus Room's master table on first open,
 * createInvalidationTracker watches the same table names, and clearAllTables empties them. The
 * TABLES array is shared by dropping, clearing and tracking, so a new table has to go there as
 * well as into the CREATE statements. Each DAO is built on first request and the same instance is
 * returned afterwards.
 */
package com.ixvodex.media.app;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.data.FavoriteDao;
import app.data.FavoriteDaoImpl;
import app.data.HistoryDao;
import app.data.HistoryDaoImpl;
import app.data.PlaylistDao;
import app.data.PlaylistDaoImpl;
import app.data.SettingDao;
import app.data.SettingDaoImpl;

/**
 * AppDatabase in the shape room-compiler generates (Room.databaseBuilder finds it by name): the
 * schema of the five entities, the open helper and one DAO instance each.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each name must match a CREATE TABLE below, since the DROP and DELETE statements are built from
  // these strings.
  private static final String[] TABLES = {"playlist", "eq_setting", "favorite", "history", "setting"};

  // Volatile so the double-checked creation in the getters hands other threads a fully built DAO.
  private volatile PlaylistDao _playlistDao;

  private volatile SettingDao _settingDao;

  private volatile HistoryDao _historyDao;

  private volatile FavoriteDao _favoriteDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must equal the version in AppDatabase's @Database annotation; the two
    // identity strings at the end are what Room compares with the hash stored in room_master_table
    // when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT means SQLite never hands out the id of a deleted playlist again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `list` TEXT, `last_listen` TEXT, `add_date` TEXT)");
        // The seven REAL band columns line up with the seven gains, 60 Hz to 16 kHz, that
        // MediaPlaybackService.applyEffects reads from a preset.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eq_setting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `eq60` REAL NOT NULL, `eq150` REAL NOT NULL, `eq400` REAL NOT NULL, `eq1k` REAL NOT NULL, `eq3k` REAL NOT NULL, `eq8k` REAL NOT NULL, `eq16k` REAL NOT NULL)");
        // favorite's id is not autoincremented, so every row's id comes from the caller.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` INTEGER NOT NULL, `listen_count` INTEGER NOT NULL, `rate` REAL NOT NULL, `last_listen` TEXT, `album_art` TEXT, PRIMARY KEY(`id`))");
        // history is keyed by a TEXT id; MediaPlaybackService uses the audio id as a string, so a
        // song has at most one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` TEXT NOT NULL, `state` INTEGER NOT NULL, `time` INTEGER NOT NULL, `data` TEXT, `temp` TEXT, PRIMARY KEY(`id`))");
        // The settings row behind Setting, whose repeat, shuffle, current song, seek, equalizer
        // and bass/treble values the player reads.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `setting` (`id` INTEGER NOT NULL, `current_song` INTEGER NOT NULL, `current_seek` INTEGER NOT NULL, `current_folder_type` INTEGER NOT NULL, `current_folder_name` TEXT, `shuffle_mode` INTEGER NOT NULL, `repeat_mode` INTEGER NOT NULL, `eq_enable` INTEGER NOT NULL, `eq_preset` INTEGER NOT NULL, `bass_range` INTEGER NOT NULL, `bass_gain` INTEGER NOT NULL, `treble_range` INTEGER NOT NULL, `treble_gain` INTEGER NOT NULL, `enable_spectrum` INTEGER NOT NULL, `enable_flash` INTEGER NOT NULL, `keep_screen_on` INTEGER NOT NULL, `off_sound_head_phone_out` INTEGER NOT NULL, `play_head_phone_in` INTEGER NOT NULL, `currentTheme` INTEGER NOT NULL, `pausePauseWhenHeadsetPlugOut` INTEGER NOT NULL, `alwaysScreenOn` INTEGER NOT NULL, `currentSpectrumLowColor` INTEGER NOT NULL, `currentSpectrumHighColor` INTEGER NOT NULL, `autoChangeColorLine` INTEGER NOT NULL, `currentLineColor` INTEGER NOT NULL, `turnOnFlashWhen` INTEGER NOT NULL, `playbackSpeed` REAL NOT NULL, `smartVolume` INTEGER NOT NULL, `musicWhenScreenOff` INTEGER NOT NULL, `fadeInFadeOut` INTEGER NOT NULL, `reserveField1` INTEGER NOT NULL, `reserveField2` INTEGER NOT NULL, `reserveField3` INTEGER NOT NULL, `reserveField4` INTEGER NOT NULL, `reserveField5` INTEGER NOT NULL, `reserveField6` INTEGER NOT NULL, `reserveField7` INTEGER NOT NULL, `reserveField8` INTEGER NOT NULL, `reserveField9` INTEGER NOT NULL, `reserveField10` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room keeps the schema identity in row 42 of its master table; writing the same string
        // passed to RoomOpenHelper lets a later open pass Room's identity check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'media-player-schema-1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is not in TABLES, so it survives here and is rewritten by
        // createAllTables.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      // Nothing extra runs after the tables are first created.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Hands the opened connection to RoomDatabase before the invalidation tracker is set up on
        // it, so tracking starts on a live connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "media-player-schema-1", "media-player-schema-1");
    // Opens the file named in the Room configuration, which App sets to AppDatabase.NAME, with the
    // callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty shadow-table and view maps: no table is tracked under another name and there are no
    // views, so observers are keyed by the five table names alone.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Runs Room's main-thread check before any table is touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction, so a failure part way leaves every table as it
      // was.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends and copies any write-ahead log content into
      // the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PlaylistDao playlistDao() {
    // Double-checked: after the first call the unlocked read returns at once, and the second check
    // inside the lock stops two threads from each building an instance.
    if (_playlistDao == null) {
      synchronized (this) {
        if (_playlistDao == null) _playlistDao = new PlaylistDaoImpl(this);
      }
    }
    return _playlistDao;
  }

  @Override
  public SettingDao settingDao() {
    if (_settingDao == null) {
      synchronized (this) {
        if (_settingDao == null) _settingDao = new SettingDaoImpl(this);
      }
    }
    return _settingDao;
  }

  @Override
  public HistoryDao historyDao() {
    if (_historyDao == null) {
      synchronized (this) {
        if (_historyDao == null) _historyDao = new HistoryDaoImpl(this);
      }
    }
    return _historyDao;
  }

  @Override
  public FavoriteDao equalizerPresetDao() {
    if (_favoriteDao == null) {
      synchronized (this) {
        if (_favoriteDao == null) _favoriteDao = new FavoriteDaoImpl(this);
      }
    }
    return _favoriteDao;
  }
}
