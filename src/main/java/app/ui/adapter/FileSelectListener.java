/*
 * Receives taps on the built-in entry or a background image file.
 */
package app.ui.adapter;

import java.io.File;

public interface FileSelectListener {

    public void onHeaderClick();

    public void onFileClick(File file);

}
