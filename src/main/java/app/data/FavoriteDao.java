/*
 * Room access to the eq_setting table of EqualizerPreset rows: read all of them, fetch one by id,
 * insert while replacing any same-id row, and delete or update the row matching a preset's id.
 */
package app.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface FavoriteDao {
    @Query("SELECT * FROM eq_setting")
    EqualizerPreset[] getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(EqualizerPreset eqSettingEntity);

    @Query("SELECT * FROM eq_setting WHERE id = :id LIMIT 1")
    EqualizerPreset findById(long id);

    @Delete
    void delete(EqualizerPreset eqSettingEntity);

    @Update
    public void update(EqualizerPreset eqSettingEntity);
}
