package app.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Callbacks of PlayingAdapter (the play queue list): a row tap, a selection toggle and the start
 * of a drag on a row's handle.
 */
public interface PlayingAdapterListener {
    void onItemClick(int position);

    void onSelectionToggle(int position);

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
