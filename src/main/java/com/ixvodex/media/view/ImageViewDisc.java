/*
 * Draws an image view as a disc: the image is drawn first, then rings and a centre hub are painted
 * over it. startSpin plays a preloaded 180-degree rotation after a short delay, and only while the
 * view is visible and not already animating.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.pelnotra.cdmusicplayer.R;

import util.DateUtils;

public class ImageViewDisc extends AppCompatImageView {

    private Paint ringPaint;
    private Animation rotateAnimation;

    public ImageViewDisc(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaintAndAnimation();
    }

    private void initPaintAndAnimation() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Loaded once and reused by every startSpin. The fill flags keep the rotated pose before
        // the animation starts and after it ends.
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_disc_180);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setFillEnabled(true);
    }

    /**
     * Starts only when the view is visible and no animation is attached. The animation begins 400
     * ms after the call, and calls made during that delay each post another start.
     */
    public void startSpin() {
        if (getVisibility() == View.VISIBLE) {
            if (getAnimation() == null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation(rotateAnimation);
                    }
                }, 400);
            }
        }
    }

    /**
     * For an ImageView, dispatchDraw runs after onDraw, so these circles paint over the image.
     * Order matters: a 6 dp dark band inset 3 dp covers the outer 6 dp, then a 2 dp
     * primary-colored ring sits on the edge. A 28 dp filled hub reuses that primary color, and an
     * 8 dp light dot is drawn on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#262527"));
        ringPaint.setStrokeWidth(DateUtils.dpToPx(getContext(), 6));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - DateUtils.dpToPx(getContext(), 3), ringPaint);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        ringPaint.setStrokeWidth(DateUtils.dpToPx(getContext(), 2));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - DateUtils.dpToPx(getContext(), 1), ringPaint);

        ringPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DateUtils.dpToPx(getContext(), 28), ringPaint);

        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.parseColor("#EAEAEA"));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, DateUtils.dpToPx(getContext(), 8), ringPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
