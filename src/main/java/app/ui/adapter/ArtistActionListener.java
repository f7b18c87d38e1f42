/*
 * Callback contract for song taps, song menu taps and artist navigation.
 */
package app.ui.adapter;

import com.ixvodex.media.media.AudioData;

public interface ArtistActionListener {
    public void onSongClicked(AudioData song);
    public void onSongMenu(AudioData song);
    public void onArtistOpened();
}
