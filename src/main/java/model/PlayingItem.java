package model;

import com.ixvodex.media.media.AudioData;

/**
 * A song row of a queue or pick list, with its check state.
 */
public class PlayingItem {
    private AudioData audioData;
    private boolean selected;

    public PlayingItem(AudioData audioData, boolean selected) {
        this.audioData = audioData;
        this.selected = selected;
    }

    public AudioData getAudioData() {
        return audioData;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
