package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar standing upright: the normal horizontal bar is measured with width and height swapped
 * and drawn turned by -90 degrees, so the minimum is at the bottom and the maximum at the top.
 * Touches are handled here along the vertical axis.
 */
public class VerticalSeekBarNew extends AppCompatSeekBar {

    private OnSeekBarChangeListener changeListener;
    /**
     * True while a touch sets the progress, so the listener gets fromUser = true for drags and
     * false for setProgress calls from code.
     */
    private boolean fromTouch = false;

    public VerticalSeekBarNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The drawn bar runs along the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Bar x = 0 lands at the bottom edge, bar x = height at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The base class places the thumb from getWidth(); recompute it for the turned bar.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (changeListener != null)
                    changeListener.onProgressChanged(seekBar, progress, fromUser || fromTouch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) changeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) changeListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (changeListener != null) changeListener.onStartTrackingTouch(this);
                setProgressFromTouch(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromTouch(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromTouch(event.getY());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                if (changeListener != null) changeListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    /**
     * y = height - paddingLeft is 0 and y = paddingRight is max (the paddings lie along the bar,
     * which is turned), clamped in between.
     */
    private void setProgressFromTouch(float y) {
        int available = getHeight() - getPaddingLeft() - getPaddingRight();
        if (available <= 0) return;
        float scale = (getHeight() - y - getPaddingLeft()) / available;
        scale = Math.max(0f, Math.min(1f, scale));
        fromTouch = true;
        try {
            setProgress(Math.round(scale * getMax()));
        } finally {
            fromTouch = false;
        }
    }
}
