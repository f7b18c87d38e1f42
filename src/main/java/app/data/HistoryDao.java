/*
 * Declares the Room queries on the history table: an insert that replaces a row with the same key,
 * a newest-first listing by time, a delete of one entry by key, and a clear-all.
 */
package app.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface HistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insert(HistoryEntity item);

    @Query("SELECT * FROM history ORDER BY time DESC")
    public HistoryEntity[] getAll();

    @Delete
    public void delete(HistoryEntity item);

    @Query("DELETE FROM history")
    public void deleteAll();

}
