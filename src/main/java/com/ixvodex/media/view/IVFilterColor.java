/*
 * Hosts a single ImageView from an inflated layout, filled to this frame's size, and tints it on
 * request.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnotra.cdmusicplayer.R;

public class IVFilterColor extends FrameLayout {

    private ImageView filterImage;

    public IVFilterColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View rootView = inflate(getContext(), R.layout.view_filter_image, null);
        addView(rootView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        filterImage = (ImageView) rootView.findViewById(R.id.ivFilterColor);
    }

    /**
     * SRC_IN keeps the image's shape and alpha and replaces its colors with the given color. The
     * call is skipped if the view was not found.
     */
    public void setColorFilter(int color) {
        if (filterImage != null) {
            filterImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
