package app.ui.adapter;

/**
 * Callbacks of FilterChipAdapter (equalizer preset chips).
 */
public interface FilterListener {
    /** The last chip was tapped while the "more effect" chip was selected. */
    void onMoreFiltersClicked();

    /** A chip was tapped and is now the selected preset. */
    void onFilterSelected();
}
