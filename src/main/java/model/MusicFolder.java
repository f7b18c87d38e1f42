package model;

import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

import util.DateUtils;

/**
 * A group of songs: a folder (type 1, name = the folder's full path), an artist (2) or an album
 * (3); the name is the group's key in DataHolderNew's maps.
 */
public class MusicFolder {
    private String name;
    private int type;
    private boolean selected;
    private ArrayList<AudioData> audioList = new ArrayList<>();

    public MusicFolder() {
    }

    public MusicFolder(String name, ArrayList<AudioData> audioList) {
        this.name = name;
        this.audioList = audioList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name as a search key: lower case, accents removed. */
    public String getTitle() {
        return DateUtils.normalize(name, true, true);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<AudioData> getAudioList() {
        return audioList;
    }

    public void setAudioList(ArrayList<AudioData> audioList) {
        this.audioList = audioList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
