/*
 * Draws four rounded vertical bars whose heights change at random, not driven by any audio data.
 * setRunning(true) starts a task that invalidates the view every 120 ms until setRunning(false)
 * removes it, and each onDraw moves every bar's level one step before drawing it. onMeasure builds
 * the paint, the random source and all bar sizes, and onDraw draws nothing until it has run.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelnotra.cdmusicplayer.R;

import java.util.Random;

public class VisualizerFake extends View {
    private boolean running = false;
    private Paint paint;
    /**
     * Stops re-posting as soon as running is false.
     */
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
            if (running) {
                postDelayed(this, 120);
            }
        }
    };
    private Random random;
    /**
     * Initial levels 1, 3, 5 and 7 out of barCount, so the bars start at different heights.
     */
    private int firstBarLevel = 1, secondBarLevel = 3, thirdBarLevel = 5, fourthBarLevel = 7;
    private float viewHeight = 0, barWidth = 0, barStartX = 0, barMargin = 0;
    /**
     * Both the number of level steps and the highest level; only four bars are drawn.
     */
    private final int barCount = 12;

    public VisualizerFake(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    public void setRunning(boolean newRunning) {
        running = newRunning;
        if (running) {
            // Removing before posting keeps a single loop when setRunning(true) is called
            // repeatedly.
            removeCallbacks(invalidateTask);
            post(invalidateTask);
        } else {
            removeCallbacks(invalidateTask);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (paint == null) return;

        // Each bar level does a random walk between 1 and barCount
        if (firstBarLevel == 1) {
            firstBarLevel ++;
        } else if (firstBarLevel == barCount) {
            firstBarLevel --;
        } else if (random.nextBoolean()) {
            firstBarLevel ++;
        } else {
            firstBarLevel --;
        }
        // A level of 1 always rises and one of barCount always falls, so levels stay within 1 to
        // 12. Each bar rises from viewHeight - barMargin by level/12 of the space between the
        // margins; at level 12 its top reaches barMargin.
        canvas.drawLine(barStartX, viewHeight - barMargin,
                barStartX,
                viewHeight - barMargin - (viewHeight - 2 * barMargin) * (firstBarLevel) / (float)barCount,
                paint);
        if (secondBarLevel == 1) {
            secondBarLevel ++;
        } else if (secondBarLevel == barCount) {
            secondBarLevel --;
        } else if (random.nextBoolean()) {
            secondBarLevel ++;
        } else {
            secondBarLevel --;
        }
        canvas.drawLine(barStartX + 2 * barWidth, viewHeight - barMargin,
                barStartX + 2 * barWidth,
                viewHeight - barMargin - (viewHeight - 2 * barMargin) * (secondBarLevel) / (float)barCount,
                paint);
        if (thirdBarLevel == 1) {
            thirdBarLevel ++;
        } else if (thirdBarLevel == barCount) {
            thirdBarLevel --;
        } else if (random.nextBoolean()) {
            thirdBarLevel ++;
        } else {
            thirdBarLevel --;
        }
        canvas.drawLine(barStartX + 4 * barWidth, viewHeight - barMargin,
                barStartX + 4 * barWidth,
                viewHeight - barMargin - (viewHeight - 2 * barMargin) * (thirdBarLevel) / (float)barCount,
                paint);
        if (fourthBarLevel == 1) {
            fourthBarLevel ++;
        } else if (fourthBarLevel == barCount) {
            fourthBarLevel --;
        } else if (random.nextBoolean()) {
            fourthBarLevel ++;
        } else {
            fourthBarLevel --;
        }
        // The fourth bar is placed barStartX in from the right edge, the others two bar widths
        // apart from the left.
        canvas.drawLine(getWidth()  - barStartX, viewHeight - barMargin,
                getWidth()  - barStartX,
                viewHeight - barMargin - (viewHeight - 2 * barMargin) * (fourthBarLevel) / (float)barCount,
                paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // All sizes come from the width spec size: 70 px gives barWidth 10, barStartX 5 and
        // barMargin about 5.8, so with a width of 70 the bars stand at x 5, 25, 45 and 65.
        viewHeight = MeasureSpec.getSize(widthMeasureSpec);
        random = new Random();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.primary_text_color));
        barWidth = viewHeight / 7f;
        barStartX = barWidth / 2f;
        barMargin = viewHeight / 12f;
        // A stroke as wide as barWidth turns each line into a bar, and the round caps reach half a
        // width beyond both ends.
        paint.setStrokeWidth(barWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
    }
}
