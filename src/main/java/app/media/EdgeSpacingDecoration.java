/*
 * Adds 8dp of space above the first list item and 8dp below the last. Items in between get no
 * extra space.
 */
package app.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import util.DateUtils;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public EdgeSpacingDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // A list of one item matches the first branch only, so it gets the top inset but no bottom
        // inset.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, DateUtils.dpToPx(context, 8), 0, 0);
        } else if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, DateUtils.dpToPx(context, 8));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
