/*
 * Single no-argument callback that PresetItemView fires when its main area is tapped.
 */
package app.playback.ui;

public interface ItemActionListener {
    void onAction();
}
