/*
 * Receives the CUSTOM theme mode after showTimerPicker has saved it.
 */
package app.settings;

public interface TimerSelectListener {
    void onTimerSelected(AppSettings.ThemeMode timerOption);
}
