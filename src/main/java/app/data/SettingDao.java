package app.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface SettingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insert(Setting item);

    @Update
    public void update(Setting item);

    /**
     * The player state is one row, id 1. Returns null before it is first inserted.
     */
    @Query("SELECT * FROM setting WHERE id = 1")
    public Setting getSetting();

}
