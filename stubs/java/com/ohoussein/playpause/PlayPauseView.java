// Stand-in for com.ohoussein.playpause.PlayPauseView (ohoussein PlayPauseView, a JCenter-only
// library no registry here serves). Only what the app calls: an XML-inflatable round button that
// shows a play triangle or pause bars, toggle() to flip it and change(isPlay, withAnimation) to
// set it. Clicks are handled by the caller's OnClickListener.
package com.ohoussein.playpause;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** true: the play triangle is shown (not playing); false: the pause bars are shown. */
    private boolean isPlay = true;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        backgroundPaint.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
        iconPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    /** Flips between the play and the pause icon. */
    public void toggle() {
        change(!isPlay, true);
    }

    /** Shows the play icon when isPlay is true, else the pause icon. */
    public void change(boolean isPlay, boolean withAnimation) {
        if (this.isPlay == isPlay) {
            return;
        }
        this.isPlay = isPlay;
        if (withAnimation) {
            setScaleX(0.8f);
            setScaleY(0.8f);
            animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        }
        invalidate();
    }

    public boolean isPlay() {
        return isPlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        canvas.drawCircle(cx, cy, size / 2f, backgroundPaint);

        float icon = size * 0.4f;
        path.reset();
        if (isPlay) {
            // Triangle pointing right, nudged right so it looks centred.
            float left = cx - icon * 0.35f;
            path.moveTo(left, cy - icon / 2f);
            path.lineTo(left + icon * 0.85f, cy);
            path.lineTo(left, cy + icon / 2f);
            path.close();
        } else {
            float bar = icon * 0.3f;
            float gap = icon * 0.2f;
            path.addRect(cx - gap / 2f - bar, cy - icon / 2f, cx - gap / 2f, cy + icon / 2f, Path.Direction.CW);
            path.addRect(cx + gap / 2f, cy - icon / 2f, cx + gap / 2f + bar, cy + icon / 2f, Path.Direction.CW);
        }
        canvas.drawPath(path, iconPaint);
    }
}
