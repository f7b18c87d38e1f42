/*
 * Room access to the favorite table: read every row into an array, or insert one, replacing any
 * row with the same key.
 */
package app.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface EqSettingDao {
    @Query("SELECT * FROM favorite")
    FavoriteEntity[] getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(FavoriteEntity favoriteEntity);
}
