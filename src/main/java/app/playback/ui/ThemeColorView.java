/*
 * Lays out a 4 by 3 grid of gradient cells in code, one page of the 48 theme gradients, where
 * swatch pos on page p uses gradient p*12+pos. A single check-mark view is moved between cells by
 * moveCheckTo. On creation it is placed on the saved theme when that theme falls on this page,
 * otherwise it stays hidden until a tap.
 */
package app.playback.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvodex.media.R;

import app.settings.AppSettings;

import util.DateUtils;

/**
 * One page of the theme colour picker: 12 gradient swatches in 4 rows of 3 (themes page*12 to
 * page*12+11). A tap moves the page's single check mark onto the swatch and reports its position
 * within the page (0..11).
 */
public class ThemeColorView extends LinearLayout {

    /**
     * 48 drawables, 12 for each of 4 pages, so page must be 0..3 or the lookup below goes past the
     * end of this array.
     */
    private static final int[] GRADIENTS = {
            R.drawable.gradient_0, R.drawable.gradient_1, R.drawable.gradient_2, R.drawable.gradient_3,
            R.drawable.gradient_4, R.drawable.gradient_5, R.drawable.gradient_6, R.drawable.gradient_7,
            R.drawable.gradient_8, R.drawable.gradient_9, R.drawable.gradient_10, R.drawable.gradient_11,
            R.drawable.gradient_12, R.drawable.gradient_13, R.drawable.gradient_14, R.drawable.gradient_15,
            R.drawable.gradient_16, R.drawable.gradient_17, R.drawable.gradient_18, R.drawable.gradient_19,
            R.drawable.gradient_20, R.drawable.gradient_21, R.drawable.gradient_22, R.drawable.gradient_23,
            R.drawable.gradient_24, R.drawable.gradient_25, R.drawable.gradient_26, R.drawable.gradient_27,
            R.drawable.gradient_28, R.drawable.gradient_29, R.drawable.gradient_30, R.drawable.gradient_31,
            R.drawable.gradient_32, R.drawable.gradient_33, R.drawable.gradient_34, R.drawable.gradient_35,
            R.drawable.gradient_36, R.drawable.gradient_37, R.drawable.gradient_38, R.drawable.gradient_39,
            R.drawable.gradient_40, R.drawable.gradient_41, R.drawable.gradient_42, R.drawable.gradient_43,
            R.drawable.gradient_44, R.drawable.gradient_45, R.drawable.gradient_46, R.drawable.gradient_47};

    private final int page;
    /**
     * Indexed by position within the page, row * 3 + column, so moveCheckTo can find a cell from
     * its position.
     */
    private final FrameLayout[] cells = new FrameLayout[12];
    /**
     * One check mark per page; it starts GONE and gets a parent only once a swatch is checked.
     */
    private ImageView ivCb;
    private ThemeColorListener listener;

    public ThemeColorView(Context context, int page) {
        super(context);
        this.page = page;
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        int margin = DateUtils.dpToPx(getContext(), 8);
        setPadding(margin, margin, margin, margin);

        ivCb = new ImageView(getContext());
        ivCb.setImageResource(R.drawable.ic_pick_image_selected);
        ivCb.setVisibility(View.GONE);

        for (int row = 0; row < 4; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            // Height 0 with weight 1 gives the four rows equal heights.
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int column = 0; column < 3; column++) {
                // For example, row 2, column 1 is position 7.
                final int pos = row * 3 + column;
                FrameLayout cell = new FrameLayout(getContext());
                // Page 2, position 7 gets gradient_31.
                cell.setBackgroundResource(GRADIENTS[page * 12 + pos]);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check mark moves before the listener is told, so the view already
                        // shows the pick.
                        moveCheckTo(pos);
                        if (listener != null) {
                            listener.onThemeSelected(pos);
                        }
                    }
                });
                LayoutParams cellParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                cellParams.setMargins(margin, margin, margin, margin);
                rowLayout.addView(cell, cellParams);
                cells[pos] = cell;
            }
        }

        // The saved theme starts checked when it is on this page.
        int saved = AppSettings.getInstance2().getPositionTheme();
        // A saved theme of 31 is on page 31 / 12 = 2, and its check goes on position 31 % 12 = 7.
        if (saved / 12 == page) {
            moveCheckTo(saved % 12);
        }
    }

    private void moveCheckTo(int pos) {
        // A view can have only one parent, so the check mark is removed from its old cell before
        // it is added to the new one.
        if (ivCb.getParent() != null) {
            ((FrameLayout) ivCb.getParent()).removeView(ivCb);
        }
        int size = DateUtils.dpToPx(getContext(), 32);
        cells[pos].addView(ivCb, new FrameLayout.LayoutParams(size, size, android.view.Gravity.CENTER));
        // Made visible again because it starts GONE, and the pager may have hidden it for a pick
        // on another page.
        ivCb.setVisibility(View.VISIBLE);
    }

    public void setSelectThemeListener(ThemeColorListener listener) {
        this.listener = listener;
    }

    /**
     * The page's check mark; the pager hides it when another page's swatch is picked.
     */
    public View getIvCb() {
        return ivCb;
    }
}
