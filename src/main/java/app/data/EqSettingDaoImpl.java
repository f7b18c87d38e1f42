/*
 * Implements the favorite-table DAO on a RoomDatabase. The constructor builds statement adapters
 * once, and each pairs an SQL string with a bind method that maps FavoriteEntity fields to
 * numbered placeholders. insert passes an entity through the insertion adapter inside a
 * transaction. getAll runs a pooled query and copies each cursor row into a new FavoriteEntity.
 * Both directions pass lastListen through DateConverters, so the date column holds strings.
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

@SuppressWarnings("unchecked")
public final class EqSettingDaoImpl implements EqSettingDao {
  /**
   * Every adapter and query in this class runs against this database, and insert begins and ends
   * its transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole FavoriteEntity. Because the SQL uses INSERT OR REPLACE, a row with the same id
   * is overwritten rather than rejected.
   */
  private final EntityInsertionAdapter<FavoriteEntity> __insertionAdapterOfFavoriteEntity;

  /**
   * Deletes by id only; the other fields of the entity passed in play no part.
   */
  private final EntityDeletionOrUpdateAdapter<FavoriteEntity> __deletionAdapterOfFavoriteEntity;

  /**
   * Rewrites all five columns of the row whose id matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<FavoriteEntity> __updateAdapterOfFavoriteEntity;

  public EqSettingDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteEntity = new EntityInsertionAdapter<FavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // The columns are listed in the same order as placeholders 1 to 5, which bind fills.
        return "INSERT OR REPLACE INTO `favorite` (`id`,`listen_count`,`rate`,`last_listen`,`album_art`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteEntity value) {
        // The id is bound as given, with no nullif as in the eq_setting insert, so an id of 0 is
        // written as 0.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.listenCount);
        // The float rate is widened to double for the REAL column.
        stmt.bindDouble(3, value.rate);
        final String _tmp;
        // The Date is turned into a string by DateConverters. A null result is bound as SQL NULL
        // rather than passed to bindString.
        _tmp = DateConverters.formatDate(value.lastListen);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // A null albumArt is stored as SQL NULL.
        if (value.albumArt == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.albumArt);
        }
      }
    };
    this.__deletionAdapterOfFavoriteEntity = new EntityDeletionOrUpdateAdapter<FavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorite` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfFavoriteEntity = new EntityDeletionOrUpdateAdapter<FavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 6 is the WHERE key. Binding the same id to placeholders 1 and 6 keeps the
        // key unchanged. OR ABORT makes a constraint violation throw and undoes this statement.
        return "UPDATE OR ABORT `favorite` SET `id` = ?,`listen_count` = ?,`rate` = ?,`last_listen` = ?,`album_art` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.listenCount);
        stmt.bindDouble(3, value.rate);
        final String _tmp;
        _tmp = DateConverters.formatDate(value.lastListen);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.albumArt == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.albumArt);
        }
        stmt.bindLong(6, value.id);
      }
    };
  }

  @Override
  public FavoriteEntity[] getAll() {
    final String _sql = "SELECT * FROM favorite";
    // Borrows a pooled query object with zero argument slots; the finally block hands it back
    // through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This Room check asserts that the blocking read is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so a result lacking one of them throws here instead of reading
      // a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfListenCount = CursorUtil.getColumnIndexOrThrow(_cursor, "listen_count");
      final int _cursorIndexOfRate = CursorUtil.getColumnIndexOrThrow(_cursor, "rate");
      final int _cursorIndexOfLastListen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_listen");
      final int _cursorIndexOfAlbumArt = CursorUtil.getColumnIndexOrThrow(_cursor, "album_art");
      // The array is sized from the row count before iterating, so _index runs from 0 to count-1.
      // An empty table yields a zero-length array, not null.
      final FavoriteEntity[] _result = new FavoriteEntity[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final FavoriteEntity _item;
        _item = new FavoriteEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.listenCount = _cursor.getInt(_cursorIndexOfListenCount);
        // The REAL value is read back as float, narrowing the double that was bound.
        _item.rate = _cursor.getFloat(_cursorIndexOfRate);
        final String _tmp;
        // A NULL date column hands null to DateConverters.parseDate, and what that returns becomes
        // lastListen.
        if (_cursor.isNull(_cursorIndexOfLastListen)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLastListen);
        }
        _item.lastListen = DateConverters.parseDate(_tmp);
        if (_cursor.isNull(_cursorIndexOfAlbumArt)) {
          _item.albumArt = null;
        } else {
          _item.albumArt = _cursor.getString(_cursorIndexOfAlbumArt);
        }
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      // This runs even when a column lookup throws, so the cursor is always closed before the
      // statement returns to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final FavoriteEntity favoriteEntity) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if the insert returns, and endTransaction in
    // finally then commits. If the insert throws, the transaction ends unmarked and is rolled
    // back, leaving the table untouched.
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the written row.
      long _result = __insertionAdapterOfFavoriteEntity.insertAndReturnId(favoriteEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Lists the converter classes Room must supply to this DAO. None are needed, because
   * DateConverters is called statically.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
