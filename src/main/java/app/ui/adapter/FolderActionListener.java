/*
 * Callbacks for a folder row tap and for its menu action.
 */
package app.ui.adapter;

import model.MusicFolder;

public interface FolderActionListener {
    public void onFolderClicked(MusicFolder folder);
    public void onFolderLongClicked(MusicFolder folder);
}
