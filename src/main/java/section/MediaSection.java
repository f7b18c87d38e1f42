package section;

import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

import app.data.HistoryEntity;
import app.data.Playlist;
import model.MusicFolder;

/**
 * One section of the search results. kind selects the list it shows: 0 songs, 1 playlists,
 * 2 albums and 3 artists (both in items), 4 histories. Collapsed, it shows at most 4 items.
 */
public class MediaSection {
    private static final int COLLAPSED_COUNT = 4;

    private String title;
    private int kind;
    public boolean expanded;
    public ArrayList<AudioData> songs = new ArrayList<>();
    public ArrayList<Playlist> playlists = new ArrayList<>();
    public ArrayList<MusicFolder> items = new ArrayList<>();
    public ArrayList<HistoryEntity> histories = new ArrayList<>();

    public MediaSection(String title, int kind) {
        this.title = title;
        this.kind = kind;
    }

    public String getTitle() {
        return title;
    }

    private ArrayList<?> list() {
        switch (kind) {
            case 0:
                return songs;
            case 1:
                return playlists;
            case 4:
                return histories;
            default:
                return items;
        }
    }

    public int getCount() {
        return list().size();
    }

    public int getVisibleCount() {
        return expanded ? getCount() : Math.min(getCount(), COLLAPSED_COUNT);
    }

    public Object getItem(int index) {
        return list().get(index);
    }
}
