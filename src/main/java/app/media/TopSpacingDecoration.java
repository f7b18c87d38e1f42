/*
 * Adds 16dp above the first list item and nothing on any other side. Every other item gets zero
 * insets.
 */
package app.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import util.DateUtils;

public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public TopSpacingDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // A view with no adapter position does not match 0, so it gets no top inset.
        final int itemPosition = parent.getChildAdapterPosition(view);
        outRect.left = 0;
        outRect.right = 0;

        if (itemPosition == 0) {
            outRect.top = DateUtils.dpToPx(context, 16);
        }
        // dpToPx of 0 gives a bottom inset of zero for every item.
        outRect.bottom = DateUtils.dpToPx(context, 0);
    }
}
