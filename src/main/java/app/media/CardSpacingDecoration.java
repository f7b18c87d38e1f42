/*
 * Sets item spacing for a horizontally arranged list. The first item gets 12dp on its left, the
 * last 12dp on its right, and neighbours 10dp each on their facing sides, so adjacent cards sit
 * 20dp apart. Every item gets 12dp above and below.
 */
package app.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import util.DateUtils;

public class CardSpacingDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public CardSpacingDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // With only one item, position 0 matches here first, so that item gets 10dp on its right
        // instead of 12.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(DateUtils.dpToPx(context, 12), DateUtils.dpToPx(context, 12), DateUtils.dpToPx(context, 10), DateUtils.dpToPx(context, 12));
        } else if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(DateUtils.dpToPx(context, 10), DateUtils.dpToPx(context, 12), DateUtils.dpToPx(context, 12), DateUtils.dpToPx(context, 12));
        } else {
            outRect.set(DateUtils.dpToPx(context, 10), DateUtils.dpToPx(context, 12), DateUtils.dpToPx(context, 10), DateUtils.dpToPx(context, 12));
        }
    }
}
