/*
 * Room entity for the favorite table, holding an id, a listen count, a rate, a last-listen date
 * and an album-art string, plus a static in-memory cache. loadFavorites fills the cache from the
 * database on its first call and then calls refreshFavorites. refreshFavorites copies every cached
 * entry with a positive rate into the public favorites list, sorted by rate. Later calls to
 * loadFavorites return the cached list without reading the database again.
 */
package app.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

@Entity(tableName = "favorite")
public class FavoriteEntity {
    /**
     * The row ID for this favorite.
     */
    @PrimaryKey
    public long id = 0;

    @ColumnInfo(name = "listen_count")
    public int listenCount = 0;

    @ColumnInfo(name = "rate")
    public float rate = 0;

    /**
     * Room converts this field to and from its column through DateConverters.
     */
    @ColumnInfo(name = "last_listen")
    @TypeConverters(DateConverters.class)
    public Date lastListen = null;

    @ColumnInfo(name = "album_art")
    public String albumArt = null;

    /**
     * Set by loadFavorites on each loaded entry; it is not a column.
     */
    @Ignore
    public EqSettingDao favoriteDao;
    /**
     * A shared list derived from the cache; refreshFavorites rebuilds it with only the entries
     * whose rate is above 0.
     */
    public static ArrayList<FavoriteEntity> favorites = new ArrayList<>();
    /**
     * Null until the first loadFavorites call. After that, every caller gets this same list, so
     * changes made through it are what refreshFavorites sees.
     */
    @Ignore
    private static ArrayList<FavoriteEntity> cache = null;

    /**
     * Empty favorite, filled in by the DAO when reading rows.
     */
    public FavoriteEntity() {
    }

    public static synchronized ArrayList<FavoriteEntity> loadFavorites(EqSettingDao favoriteDao) {
        // Only the first call reads the table. A later call, even with a different DAO, gets the
        // list built by the first.
        if (cache == null) {
            cache = new ArrayList<>();
            FavoriteEntity[] favoriteEntities = favoriteDao.getAll();
            if (favoriteEntities != null) {
                for (FavoriteEntity favoriteEntity : favoriteEntities) {
                    favoriteEntity.favoriteDao = favoriteDao;
                    cache.add(favoriteEntity);
                }
            }
            // For example, rates 4.5 (id 3), 4.5 (id 7), 2 (id 9) and 0 (id 1) give favorites in
            // the order id 7, id 3, id 9, with id 1 left out.
            refreshFavorites();
        }
        return cache;
    }

    /**
     * Before the cache exists, this leaves favorites empty. Afterwards it reflects the rates the
     * cached objects hold at the time of the call.
     */
    public static void refreshFavorites() {
        favorites.clear();
        if (cache != null) {
            for (FavoriteEntity favorite : cache) {
                if (favorite.getRate() > 0) {
                    favorites.add(favorite);
                }
            }
        }
        // highest rate first, then highest id first
        Collections.sort(favorites, new Comparator<FavoriteEntity>() {
            @Override
            public int compare(FavoriteEntity o1, FavoriteEntity o2) {
                // A higher rate sorts first, and equal rates fall through to the id comparison,
                // where the higher id sorts first.
                if (o1.getRate() > o2.getRate()) {
                    return -1;
                }
                if (o1.getRate() < o2.getRate()) {
                    return 1;
                }
                if (o1.id > o2.id) {
                    return -1;
                }
                return 1;
            }
        });
    }

    public long getId() {
        return id;
    }

    public float getRate() {
        return rate;
    }

    public FavoriteEntity(long id, int listenCount, float rate, Date lastListen, String albumArt) {
        this.id = id;
        this.listenCount = listenCount;
        this.rate = rate;
        this.lastListen = lastListen;
        this.albumArt = albumArt;
    }

    @Override
    public String toString() {
        return "Favorite{" +
                "id=" + id +
                ", listenCount=" + listenCount +
                ", rate=" + rate +
                ", lastListen=" + lastListen +
                ", albumArt='" + albumArt + '\'' +
                ", favoriteDao=" + favoriteDao +
                '}';
    }
}
