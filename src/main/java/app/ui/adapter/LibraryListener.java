/*
 * Callbacks that LibraryAdapter invokes for a tap on a row or on its menu button, with one pair
 * for each item class it shows: tracks, folder groups, playlists and history entries.
 */
package app.ui.adapter;

import com.ixvodex.media.media.AudioData;

import app.data.HistoryEntity;
import app.data.Playlist;
import model.MusicFolder;

public interface LibraryListener {
    void onTrackClicked(AudioData song);

    void onTrackMenuClicked(AudioData song);

    void onGroupClicked(MusicFolder musicFolder);

    void onGroupMenuClicked(MusicFolder musicFolder);

    void onPlaylistClicked(Playlist playlist);

    void onRecentClicked(HistoryEntity recent);

    void onRecentMenuClicked(HistoryEntity recent);

    void onPlaylistMenuClicked(Playlist playlist);
}
