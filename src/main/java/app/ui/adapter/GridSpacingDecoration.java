/*
 * Sets the gaps between items of a three-per-row grid, using the item_margin_top dimension as the
 * unit. The horizontal slot comes from the adapter position modulo 3: the first slot gets space
 * only on its right, the middle one on both sides and the last only on its left, so the outer
 * edges stay flush.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    //3 cell
    private int spacing = 0;

    public GridSpacingDecoration(Context context) {
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.item_margin_top);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final int rowIndex = position % 3;
        // position / 3 is the row number; with 7 items it runs from 0 to 2.
        final int columnIndex = position / 3;

        if (rowIndex == 0){
            outRect.left = 0;
            outRect.right = spacing;
        }else if (rowIndex == 1){
            outRect.left = spacing;
            outRect.right = spacing;
        }else {
            outRect.left = spacing;
            outRect.right = 0;
        }
        // Every cell gets 2 * spacing above it. Only the group whose index equals (itemCount - 1)
        // / 3 also gets it below; with 9 items that is positions 6–8.
        outRect.top = spacing * 2;
        if (columnIndex == (parent.getAdapter().getItemCount() - 1) / 3){
            outRect.bottom = spacing * 2;
        }else {
            outRect.bottom = 0;
        }
    }
}
