package app.ui.adapter;

import model.VideoFolder;

/**
 * Callbacks of VideoFolderAdapter: a tap on a folder row and a tap on its menu icon.
 */
public interface VideoFolderListener {
    void onFolderClick(VideoFolder videoFolder);

    void onFolderMenu(VideoFolder videoFolder);
}
