/*
 * Callbacks for opening a MusicFolder and for showing its menu.
 */
package app.ui.adapter;

import model.MusicFolder;

public interface FolderMenuListener {
    public void onFolderOpened(MusicFolder folder);
    public void onFolderMenu(MusicFolder folder);
}
