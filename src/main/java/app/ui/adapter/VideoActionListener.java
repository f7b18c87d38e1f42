package app.ui.adapter;

import model.VideoItem;

/**
 * Callbacks for a video row tap by position or a more-button tap.
 */
public interface VideoActionListener {

    public void onItemClick(int pos);

    public void onItemMoreClick(VideoItem item);

}
