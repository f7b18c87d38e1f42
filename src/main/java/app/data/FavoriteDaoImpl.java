/*
 * Implements the eq_setting-table DAO over a RoomDatabase, mapping each EqualizerPreset to a row
 * with an id, a name and seven gain columns. Statement adapters built in the constructor bind a
 * preset's fields to SQL placeholders for insert, delete and update, and each of those writes runs
 * in its own transaction. Reads use pooled RoomSQLiteQuery objects and copy cursor rows into new
 * presets. Only column fields are filled, so presetDao stays unset on returned objects.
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
public final class FavoriteDaoImpl implements FavoriteDao {
  /**
   * All adapters and queries use this database, and the transactions in insert, delete and update
   * are begun and ended on it.
   */
  private final RoomDatabase __db;

  /**
   * Inserts with INSERT OR REPLACE, so a row whose id already exists is overwritten rather than
   * rejected.
   */
  private final EntityInsertionAdapter<EqualizerPreset> __insertionAdapterOfEqSettingEntity;

  private final EntityDeletionOrUpdateAdapter<EqualizerPreset> __deletionAdapterOfEqSettingEntity;

  private final EntityDeletionOrUpdateAdapter<EqualizerPreset> __updateAdapterOfEqSettingEntity;

  public FavoriteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEqSettingEntity = new EntityInsertionAdapter<EqualizerPreset>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid. For example,
        // a preset built with the name-first constructor has id 0 and gets a new id. One built
        // with id 5 writes or replaces row 5.
        return "INSERT OR REPLACE INTO `eq_setting` (`id`,`name`,`eq60`,`eq150`,`eq400`,`eq1k`,`eq3k`,`eq8k`,`eq16k`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqualizerPreset value) {
        stmt.bindLong(1, value.id);
        // A null name is bound as SQL NULL.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        // Each float gain is widened to double for its REAL column, in the same order as
        // placeholders 3 to 9.
        stmt.bindDouble(3, value.gain60);
        stmt.bindDouble(4, value.gain150);
        stmt.bindDouble(5, value.gain400);
        stmt.bindDouble(6, value.gain1k);
        stmt.bindDouble(7, value.gain3k);
        stmt.bindDouble(8, value.gain8k);
        stmt.bindDouble(9, value.gain16k);
      }
    };
    this.__deletionAdapterOfEqSettingEntity = new EntityDeletionOrUpdateAdapter<EqualizerPreset>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone; the name and gains of the passed preset do not affect which row is
        // removed.
        return "DELETE FROM `eq_setting` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqualizerPreset value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfEqSettingEntity = new EntityDeletionOrUpdateAdapter<EqualizerPreset>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 10, the current id, picks the row to change, and id is rewritten to that
        // same value. OR ABORT makes a constraint conflict throw and undoes this statement.
        return "UPDATE OR ABORT `eq_setting` SET `id` = ?,`name` = ?,`eq60` = ?,`eq150` = ?,`eq400` = ?,`eq1k` = ?,`eq3k` = ?,`eq8k` = ?,`eq16k` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EqualizerPreset value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.gain60);
        stmt.bindDouble(4, value.gain150);
        stmt.bindDouble(5, value.gain400);
        stmt.bindDouble(6, value.gain1k);
        stmt.bindDouble(7, value.gain3k);
        stmt.bindDouble(8, value.gain8k);
        stmt.bindDouble(9, value.gain16k);
        stmt.bindLong(10, value.id);
      }
    };
  }

  @Override
  public EqualizerPreset[] getAll() {
    final String _sql = "SELECT * FROM eq_setting";
    // Borrows a pooled statement with no argument slots; release in the finally block gives it
    // back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This Room check asserts that the blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looking columns up by name means a missing column throws instead of reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfGain60 = CursorUtil.getColumnIndexOrThrow(_cursor, "eq60");
      final int _cursorIndexOfGain150 = CursorUtil.getColumnIndexOrThrow(_cursor, "eq150");
      final int _cursorIndexOfGain400 = CursorUtil.getColumnIndexOrThrow(_cursor, "eq400");
      final int _cursorIndexOfGain1k = CursorUtil.getColumnIndexOrThrow(_cursor, "eq1k");
      final int _cursorIndexOfGain3k = CursorUtil.getColumnIndexOrThrow(_cursor, "eq3k");
      final int _cursorIndexOfGain8k = CursorUtil.getColumnIndexOrThrow(_cursor, "eq8k");
      final int _cursorIndexOfGain16k = CursorUtil.getColumnIndexOrThrow(_cursor, "eq16k");
      // The array is sized from the row count before iterating, so an empty table gives a
      // zero-length array, never null.
      final EqualizerPreset[] _result = new EqualizerPreset[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final EqualizerPreset _item;
        // Each row becomes a fresh preset through the empty constructor, so every field not read
        // from the cursor keeps its default.
        _item = new EqualizerPreset();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          // A NULL name becomes null here, replacing the field's empty-string default.
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        // REAL values come back as float, narrowing the double that was bound.
        _item.gain60 = _cursor.getFloat(_cursorIndexOfGain60);
        _item.gain150 = _cursor.getFloat(_cursorIndexOfGain150);
        _item.gain400 = _cursor.getFloat(_cursorIndexOfGain400);
        _item.gain1k = _cursor.getFloat(_cursorIndexOfGain1k);
        _item.gain3k = _cursor.getFloat(_cursorIndexOfGain3k);
        _item.gain8k = _cursor.getFloat(_cursorIndexOfGain8k);
        _item.gain16k = _cursor.getFloat(_cursorIndexOfGain16k);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final EqualizerPreset eqSettingEntity) {
    // setTransactionSuccessful runs only if the insert returns, and endTransaction in finally then
    // commits. If the insert throws, the transaction ends unmarked and is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports, which for an id of 0 is the newly assigned id.
      long _result = __insertionAdapterOfEqSettingEntity.insertAndReturnId(eqSettingEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EqualizerPreset findById(final long id) {
    final String _sql = "SELECT * FROM eq_setting WHERE id = ? LIMIT 1";
    // A pooled statement with one argument slot; placeholder 1 receives the id on the next lines.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfGain60 = CursorUtil.getColumnIndexOrThrow(_cursor, "eq60");
      final int _cursorIndexOfGain150 = CursorUtil.getColumnIndexOrThrow(_cursor, "eq150");
      final int _cursorIndexOfGain400 = CursorUtil.getColumnIndexOrThrow(_cursor, "eq400");
      final int _cursorIndexOfGain1k = CursorUtil.getColumnIndexOrThrow(_cursor, "eq1k");
      final int _cursorIndexOfGain3k = CursorUtil.getColumnIndexOrThrow(_cursor, "eq3k");
      final int _cursorIndexOfGain8k = CursorUtil.getColumnIndexOrThrow(_cursor, "eq8k");
      final int _cursorIndexOfGain16k = CursorUtil.getColumnIndexOrThrow(_cursor, "eq16k");
      final EqualizerPreset _result;
      // moveToFirst is false when no row has that id, which makes the method return null. LIMIT 1
      // keeps the result to at most one row.
      if(_cursor.moveToFirst()) {
        _result = new EqualizerPreset();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.gain60 = _cursor.getFloat(_cursorIndexOfGain60);
        _result.gain150 = _cursor.getFloat(_cursorIndexOfGain150);
        _result.gain400 = _cursor.getFloat(_cursorIndexOfGain400);
        _result.gain1k = _cursor.getFloat(_cursorIndexOfGain1k);
        _result.gain3k = _cursor.getFloat(_cursorIndexOfGain3k);
        _result.gain8k = _cursor.getFloat(_cursorIndexOfGain8k);
        _result.gain16k = _cursor.getFloat(_cursorIndexOfGain16k);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether or not reading throws, so the cursor is closed and the statement goes back to
      // the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final EqualizerPreset eqSettingEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the preset's id and runs the DELETE. A preset whose id has no row removes nothing,
      // and the affected-row count is not returned.
      __deletionAdapterOfEqSettingEntity.handle(eqSettingEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final EqualizerPreset eqSettingEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE keyed on the preset's id, and an id with no row changes nothing. A throw
      // here rolls back the same way as in insert.
      __updateAdapterOfEqSettingEntity.handle(eqSettingEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empty, because this DAO needs no converter classes supplied by Room.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
