/*
 * Callback that delivers a single selected id as a long.
 */
package app.playback.ui;

public interface IdSelectListener {
    void onIdSelected(long id);
}
