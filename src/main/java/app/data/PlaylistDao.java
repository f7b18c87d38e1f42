/*
 * Declares Room access to the playlist table: an insert that replaces a row with the same id, an
 * update matched by primary key, reads of all rows or by id, a delete, and a read of row 1's list
 * text.
 */
package app.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface PlaylistDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insert(Playlist item);

    @Update
    public void update(Playlist item);

    @Query("SELECT * FROM playlist")
    public Playlist[] getAll();

    @Query("SELECT * FROM playlist WHERE id = :id")
    public Playlist[] getById(long id);

    @Query("SELECT list FROM playlist WHERE id = 1")
    public String getIdList();

    @Delete
    public void delete(Playlist item);

}
