/*
 * Room entity for the history table, keyed by a string id that holds a number. getAudioData parses
 * that id to look up an AudioData in DataHolderNew.listMusicById and keeps it once found. getTitle
 * reads the display name from it, and getFormattedTitle passes that name through
 * DateUtils.normalize once and keeps the result.
 */
package app.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import util.DateUtils;

@Entity(tableName = "history")
public class HistoryEntity {
    @NonNull
    @ColumnInfo(name = "id")
    @PrimaryKey
    public String id = "";
    @NonNull
    @ColumnInfo(name = "state")
    public int state = 0;
    @NonNull
    @ColumnInfo(name = "time")
    public long time = 0;

    @ColumnInfo(name = "data")
    public String data = "";

    @ColumnInfo(name = "temp")
    public String temp = "";

    /**
     * Not stored in the table. getFormattedTitle fills it and recomputes it for as long as it is
     * empty.
     */
    @Ignore
    private String displayName = "";

    @Ignore
    private AudioData audioData = null;

    public HistoryEntity() {
    }

    public AudioData getAudioData() {
        // Only a non-null lookup is kept, so a missing entry is looked up again on the next call.
        // Long.parseLong throws NumberFormatException for a non-numeric id.
        if (audioData == null) {
            audioData = DataHolderNew.listMusicById.get(Long.parseLong(id));
        }
        return audioData;
    }

    public String getFormattedTitle() {
        if (TextUtils.isEmpty(displayName)) {
            displayName = DateUtils.normalize(getTitle(),
                    true, true);
        }
        return displayName;
    }

    public HistoryEntity(String id, int state, long time, String data, String temp) {
        this.id = id;
        this.state = state;
        this.time = time;
        this.data = data;
        this.temp = temp;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        String title = "";
        try {
            // This catch also covers an unparsable id, since the parse happens inside
            // getAudioData.
            title = getAudioData().getDisplayName();
        } catch (Exception e) {
            // no audio data for this id: empty title
        }
        return title;
    }

    public long getTime() {
        return time;
    }
}
