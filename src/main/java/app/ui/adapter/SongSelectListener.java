/*
 * Receives a toggled playing item with row and artwork view coordinates.
 */
package app.ui.adapter;

import model.PlayingItem;

public interface SongSelectListener {

    public void onSongSelected(PlayingItem data, float clickX, float clickY, float imageX, float imageY);

}
