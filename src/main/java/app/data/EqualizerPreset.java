package app.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

import util.AppExecutor;

/**
 * Room entity for the eq_setting table, one row per preset. The static lists are shared by every
 * instance and guarded by the synchronized static methods.
 */
@Entity(tableName = "eq_setting")
public class EqualizerPreset {
    /**
     * The row ID for this preset object.
     */
    @PrimaryKey(autoGenerate = true)
    public long id = 0;

    /**
     * The name of the equalizer preset.
     */
    @ColumnInfo(name = "name")
    public String name = "";

    /**
     * The gain level of the equalizer 60Hz band.
     */
    @ColumnInfo(name = "eq60")
    public float gain60 = 0;

    /**
     * The gain level of the equalizer 150Hz band.
     */
    @ColumnInfo(name = "eq150")
    public float gain150 = 0;

    /**
     * The gain level of the equalizer 400Hz band.
     */
    @ColumnInfo(name = "eq400")
    public float gain400 = 0;

    /**
     * The gain level of the equalizer 1kHz band.
     */
    @ColumnInfo(name = "eq1k")
    public float gain1k = 0;

    /**
     * The gain level of the equalizer 3kHz band.
     */
    @ColumnInfo(name = "eq3k")
    public float gain3k = 0;

    /**
     * The gain level of the equalizer 8kHz band.
     */
    @ColumnInfo(name = "eq8k")
    public float gain8k = 0;

    /**
     * The gain level of the equalizer 16kHz band.
     */
    @ColumnInfo(name = "eq16k")
    public float gain16k = 0;

    /**
     * Not stored in the table. Only getPresets and loadPreset set it, and save() needs it set, so
     * presets built with a constructor cannot be saved until it is assigned.
     */
    @Ignore
    public FavoriteDao presetDao;
    /**
     * The 16 built-in presets, ids 1 to 16. It is rebuilt only on the first getPresets call.
     */
    private static ArrayList<EqualizerPreset> presets = new ArrayList<>();
    /**
     * Null means not loaded yet. getPresets creates it once, and it then lives for the whole
     * process.
     */
    @Ignore
    private static ArrayList<EqualizerPreset> presetCache = null;

    /**
     * Empty preset, filled in by the DAO when reading rows.
     */
    public EqualizerPreset() {
    }

    /**
     * Loads the preset with the specified identifier and adds it to the cache.
     * Returns null while the presets have not been loaded yet.
     *
     * @param id The row ID of the preset object.
     */
    public static synchronized EqualizerPreset loadPreset(FavoriteDao presetDao, long id) {
        // getPresets must run first; until then no database read happens here.
        if (presetCache == null) {
            // call getPresets first
            return null;
        } else {
            // The id must have a stored row, since the result is dereferenced on the next line.
            EqualizerPreset preset = presetDao.findById(id);
            preset.presetDao = presetDao;
            // There is no duplicate check, so loading an id already in the cache adds a second
            // object for it.
            presetCache.add(preset);
            return preset;
        }
    }


    /**
     * Constructor for a custom preset object.
     *
     * @param name     The name of the equalizer preset.
     * @param eq60     Gain level for the 60Hz band.
     * @param eq150   Gain level for the 150Hz band.
     * @param eq400   Gain level for the 400Hz band.
     * @param eq1k     Gain level for the 1kHz band.
     * @param eq3k     Gain level for the 3kHz band.
     * @param eq8k     Gain level for the 8kHz band.
     * @param eq16k   Gain level for the 16kHz band.
     */
    public EqualizerPreset(String name, float eq60, float eq150, float eq400, float eq1k,
                           float eq3k, float eq8k, float eq16k) {
        // Id 0 marks a new row: insert binds it through nullif(?, 0), so SQLite assigns the id.
        this.id = 0;
        this.name = name;
        this.gain60 = eq60;
        this.gain150 = eq150;
        this.gain400 = eq400;
        this.gain1k = eq1k;
        this.gain3k = eq3k;
        this.gain8k = eq8k;
        this.gain16k = eq16k;
    }

    /**
     * Constructor for a custom preset object.
     *
     * @param name     The name of the equalizer preset.
     * @param eq60     Gain level for the 60Hz band.
     * @param eq150   Gain level for the 150Hz band.
     * @param eq400   Gain level for the 400Hz band.
     * @param eq1k     Gain level for the 1kHz band.
     * @param eq3k     Gain level for the 3kHz band.
     * @param eq8k     Gain level for the 8kHz band.
     * @param eq16k   Gain level for the 16kHz band.
     */
    public EqualizerPreset(long id, String name, float eq60, float eq150, float eq400, float eq1k,
                           float eq3k, float eq8k, float eq16k) {
        this.id = id;
        this.name = name;
        this.gain60 = eq60;
        this.gain150 = eq150;
        this.gain400 = eq400;
        this.gain1k = eq1k;
        this.gain3k = eq3k;
        this.gain8k = eq8k;
        this.gain16k = eq16k;
    }

    /**
     * The first call reads the table on the calling thread and fills the cache. Later calls return
     * the same list without reading again and ignore the presetDao argument.
     */
    public static synchronized ArrayList<EqualizerPreset> getPresets(FavoriteDao presetDao) {
        if (presetCache == null) {
            presetCache = new ArrayList<>();
            EqualizerPreset[] eqSettingEntities = presetDao.getAll();
            presets.clear();
            presets.add(new EqualizerPreset(1, "Normal", 0f, 0f, 0f, 0f, 0f, 0f, 0f));
            presets.add(new EqualizerPreset(2, "Bass", 3f, 2f, -2f, -2f, 0f, 0f, 0f));
            presets.add(new EqualizerPreset(3, "Bass Extreme", 8f, 4f, -2f, -2f, 0f, 0f, 0f));
            presets.add(new EqualizerPreset(4, "Bass & Treble", 3f, 2f, -2f, -2f, 1f, 3f, 3f));
            presets.add(new EqualizerPreset(5, "Treble", -2f, -2f, -1f, -1f, 3f, 6f, 8f));
            presets.add(new EqualizerPreset(6, "Classical", 0f, 0f, 0f, 0f, -2f, -2f, -3f));
            presets.add(new EqualizerPreset(7, "Dance", 2f, 1f, 0f, -2f, -1f, -1f, 0f));
            presets.add(new EqualizerPreset(8, "Rock", 2f, 1f, -2f, 1f, 2f, 3f, 3f));
            presets.add(new EqualizerPreset(9, "Techno", 3f, 0f, -2f, 0f, 3f, 4f, 4f));
            presets.add(new EqualizerPreset(10, "Speaker(Loud)", -2f, 2f, 2f, 2f, 2f, 2f, 2f));
            presets.add(new EqualizerPreset(11, "Live", -2f, 1f, 1f, 1f, 1f, 1f, 1f));
            presets.add(new EqualizerPreset(12, "Middle", -3f, -1f, 2f, 2f, 1f, -2f, -3f));
            presets.add(new EqualizerPreset(13, "Pop", 2f, 3f, 1f, 0f, 0f, 1f, 2f));
            presets.add(new EqualizerPreset(14, "Soft", 1f, 0f, -3f, -7f, -8f, -6f, -5f));
            presets.add(new EqualizerPreset(15, "Soft Bass", 1f, 1f, -1f, -2f, 0f, 0f, 0f));
            presets.add(new EqualizerPreset(16, "Soft Treble", 0f, -2f, -2f, -2f, 0f, 2f, 2f));
            // A null or empty result means first run; otherwise stored rows are used in query
            // order.
            if (eqSettingEntities != null && eqSettingEntities.length != 0) {
                for (EqualizerPreset preset : eqSettingEntities) {
                    // built-in presets overwrite their stored rows
                    if (preset.getId() >= 1 && preset.getId() <= 16) {
                        // The built-in object replaces the stored row and its values are written
                        // back. For example, renaming preset 3 lasts only until the next process
                        // start.
                        for (EqualizerPreset p : presets) {
                            if (p.getId() == preset.getId()) {
                                presetDao.update(p);
                                preset = p;
                                break;
                            }
                        }
                    }
                    // Rows with ids outside 1 to 16 are kept exactly as read.
                    preset.presetDao = presetDao;
                    presetCache.add(preset);
                }
            } else {
                // Seeds the table with ids 1 to 16. Because they are non-zero they are kept, so
                // the first custom preset gets id 17.
                presetCache.addAll(presets);
                for (EqualizerPreset preset : presetCache) {
                    preset.presetDao = presetDao;
                    presetDao.insert(preset);
                }
            };
        }

        // This is the shared cache itself; changes to the returned list change the cache.
        return presetCache;
    }

    public float getGain150() {
        return gain150;
    }

    public float getGain16k() {
        return gain16k;
    }

    public float getGain1k() {
        return gain1k;
    }

    public float getGain3k() {
        return gain3k;
    }

    public float getGain400() {
        return gain400;
    }

    public float getGain60() {
        return gain60;
    }

    public float getGain8k() {
        return gain8k;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Persists right away; the write is asynchronous.
     */
    public void setName(String name) {
        this.name = name;
        save();
    }


    /**
     * The update runs later on AppExecutor and matches by id. It saves the field values at run
     * time, and an id with no row changes nothing.
     */
    public void save() {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                presetDao.update(EqualizerPreset.this);
            }
        });
    }


}
