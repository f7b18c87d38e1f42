/*
 * Callbacks from EqualizerView for a named preset versus the custom preset.
 */
package app.playback.ui;

import app.data.EqualizerPreset;

public interface EqualizerActionListener {
    void onPresetClick(EqualizerView view, EqualizerPreset preset);

    void onCustomPresetClick(EqualizerView view, EqualizerPreset preset);

}
