/*
 * Lets list items be reordered by dragging up or down after a long press. Each move is passed to
 * the listener with the adapter positions it came from and goes to. Swiping is turned off, both by
 * isItemViewSwipeEnabled and by zero swipe flags.
 */
package app.media;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeMoveCallback extends ItemTouchHelper.Callback {
    private SwipeListener listener;

    public SwipeMoveCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // With no listener, the move is still reported as accepted, but nothing updates the data.
        if (listener != null) {
            listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move happened. The listener is expected to move
        // the item in the adapter.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Zero swipe flags mean ItemTouchHelper allows no swipe direction.
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    public interface SwipeListener {
        void onItemSwiped(int position);
        void onMove(int from, int to);
    }
}
