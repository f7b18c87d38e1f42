/*
 * Single-method callback invoked when a song row is tapped.
 */
package app.ui.adapter;

import com.ixvodex.media.media.AudioData;

public interface AudioClickListener {
    public void onSongClicked(AudioData song);
}
