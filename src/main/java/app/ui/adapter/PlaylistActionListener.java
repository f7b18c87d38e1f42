/*
 * Callbacks for a playlist tap and its menu, with the tapped view.
 */
package app.ui.adapter;

import android.view.View;

import app.data.Playlist;

public interface PlaylistActionListener {
    public void onPlaylistClicked(Playlist playlist);
    public void onPlaylistMenu(View v, Playlist playlist);
}
