package com.ixvodex.media.app;

/**
 * Where the current queue came from (the list key and its source type), the last song played and
 * the shuffle mode, for the home screen and the widgets.
 */
public class PlaybackRepository {

    public String sourceKey;
    public int sourceIndex;
    public long lastAudioId = -1;
    public int shuffleMode;

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public void setAudioId(long audioId) {
        this.lastAudioId = audioId;
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
    }
}
