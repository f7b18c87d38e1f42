/*
 * Callbacks an audio list row raises for row, more-button and artist taps.
 */
package app.ui.adapter;

import com.ixvodex.media.media.AudioData;

public interface AudioActionListener {

    public void onItemClick(AudioData data);

    public void onMoreClick(AudioData data);

    public void onArtistClick(AudioData data);

}
