/*
 * Declares the five entity tables at schema version 1 and four abstract DAO getters that Room
 * fills in; App builds the database once at startup and other code reaches it through
 * App.database.
 */
package com.ixvodex.media.app;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.data.EqualizerPreset;
import app.data.FavoriteDao;
import app.data.FavoriteEntity;
import app.data.HistoryDao;
import app.data.HistoryEntity;
import app.data.Playlist;
import app.data.PlaylistDao;
import app.data.Setting;
import app.data.SettingDao;

/**
 * The app's Room database, App.database. FavoriteDao serves the eq_setting table (equalizer
 * presets), as its implementation is written.
 */
@Database(entities = {Playlist.class, EqualizerPreset.class, FavoriteEntity.class, HistoryEntity.class, Setting.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // File name Room opens in the app's database folder; a different name would open a separate,
    // empty database.
    public static final String NAME = "media_player.db";

    public abstract PlaylistDao playlistDao();

    public abstract SettingDao settingDao();

    public abstract HistoryDao historyDao();

    public abstract FavoriteDao equalizerPresetDao();
}
