/*
 * Draws a circular knob with a track arc, a filled progress arc, a rotated thumb drawable,
 * decrease and increase icons along the bottom edge and a centred number, and lets the user change
 * an integer value by dragging around the centre or by tapping or holding the icons. The value is
 * kept in progressValue, stored 2 above the public progress, and every path that changes it (XML
 * attributes, setters, drags, taps and the repeat runnable) ends in invalidate, so onDraw repaints
 * and reports it to the ProgressListener. onMeasure sets the centre and radii that drawing and
 * touch use, and onDraw sets the button rectangles that touch hit-tests read.
 */
package com.ixvodex.media.ext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alnolor.base.model.BaseTypeface;
import com.pelnotra.cdmusicplayer.R;

import util.DateUtils;

public class CrollerNew extends View {

    private RectF arcBounds;
    private Paint trackPaint;
    private Paint progressPaint;
    private float strokeWidth;

    private float radius, thumbRadius, centerXY;
    private float viewSize;
    /**
     * Holds the current drag position as a step index from 0 to max+5, not in degrees; it is
     * rewritten on every ACTION_MOVE.
     */
    private float currentAngle = 0;
    /**
     * Internal value, always the public progress plus 2, so the default 3 means progress 1; the
     * drag and button code keep it between min+2 and max+2.
     */
    private float progressValue = 3;
    /**
     * Step index of the previous touch point, compared with currentAngle so that each move changes
     * the value by the number of steps travelled.
     */
    private float lastStep = 0;
    private int max = 20;
    private int min = 0;
    private int startAngle = 30;
    /**
     * A value of -1 means no sweep was set, and onDraw then replaces it with 360 - 2*startAngle
     * (300 for the default offset of 30).
     */
    private int sweepAngle = -1;
    private int buttonTop = 0;

    private Drawable increaseIcon;
    private Drawable decreaseIcon;
    private Drawable thumbIcon;
    private Paint textPaint;

    private int leftButtonX;
    private int rightButtonX;
    private int buttonSize;

    /**
     * Records which icon the finger went down on: -1 for decrease, 1 for increase and 0 for none;
     * the repeat runnable and ACTION_UP read it.
     */
    private int pressedButton = 0;
    /**
     * Raw pixels added on every side of each icon's hit box, so a 20dp icon can be pressed from
     * slightly outside its drawn bounds.
     */
    private final float hitPadding = 12;
    /**
     * Runs after a 1 second hold and then every 100 ms, moving the value one step toward the
     * pressed icon's direction until it reaches min or max, or until touch handling removes it.
     */
    private Runnable autoRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first keeps only one repeat queued even if the runnable is
            // also posted from elsewhere.
            removeCallbacks(autoRepeatRunnable);

            if (pressedButton == -1) {
                // progressValue - 2 is the public progress, so it only decreases while that is
                // still above min, stopping the repeat exactly at min.
                if (progressValue - 2 > min) {
                    progressValue--;
                    invalidate();
                    postDelayed(this, 100);
                }
            } else if (pressedButton == 1) {
                if (progressValue - 2 < max) {
                    progressValue++;
                    invalidate();
                    postDelayed(this, 100);
                }
            }
        }
    };
    public CrollerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before the paints are built, so the setters called from
        // readAttributes only change fields and queue redraws.
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // Icons are 20dp square, converted to pixels once here; layout and hit tests use this
        // size.
        buttonSize = DateUtils.dpToPx(getContext(), 20);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(BaseTypeface.getInstance().getRegular());
        textPaint.setTextSize(getContext().getResources().getDimension(R.dimen.text16));

        // Thiết lập cho vòng cung nền
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.BLACK);
        trackPaint.setStyle(Paint.Style.STROKE);

        // Thiết lập cho vòng cung tiến độ
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);

        arcBounds = new RectF();

        decreaseIcon = getResources().getDrawable(R.drawable.ico_progress_left);
        increaseIcon = getResources().getDrawable(R.drawable.ico_progress_right);
        thumbIcon = getResources().getDrawable(R.drawable.ico_thumb);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.pink));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Only progress, sweepAngle, startOffset, max and min are applied; the other listed
        // attributes are matched and ignored.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.attrIdsGroup55);
        int size = attrArray.getIndexCount();

        for (int attrIndex = 0; attrIndex < size; attrIndex++) {
            int attr = attrArray.getIndex(attrIndex);

            if (attr == R.styleable.attrIdsGroup55_progress) {
                // setProgress adds 2 and does not clamp, so an XML value outside min..max is kept
                // until a drag or button clamps it.
                setProgress(attrArray.getInt(attr, 1));
            } else if (attr == R.styleable.attrIdsGroup55_label
                    || attr == R.styleable.attrIdsGroup55_labelColor
                    || attr == R.styleable.attrIdsGroup55_labelSize
                    || attr == R.styleable.attrIdsGroup55_backProgressColor
                    || attr == R.styleable.attrIdsGroup55_backProgressWidth
                    || attr == R.styleable.attrIdsGroup55_progressPrimaryColor
                    || attr == R.styleable.attrIdsGroup55_progressSecondaryColor
                    || attr == R.styleable.attrIdsGroup55_progressPrimaryWidth
                    || attr == R.styleable.attrIdsGroup55_progressSecondaryWidth
                    || attr == R.styleable.attrIdsGroup55_rotateDegree
                    || attr == R.styleable.attrIdsGroup55_klockColor
                    || attr == R.styleable.attrIdsGroup55_klockSize
                    || attr == R.styleable.attrIdsGroup55_klockWidth) {
            } else if (attr == R.styleable.attrIdsGroup55_sweepAngle) {
                setSweepAngle(attrArray.getInt(attr, -1));
            } else if (attr == R.styleable.attrIdsGroup55_startOffset) {
                setStartOffset(attrArray.getInt(attr, 30));
            } else if (attr == R.styleable.attrIdsGroup55_max) {
                // setMax clamps against the min known at that moment, and setMin against the
                // current max (20 by default), so each bound is checked against whichever one has
                // already been read.
                setMax(attrArray.getInt(attr, 20));
            } else if (attr == R.styleable.attrIdsGroup55_min) {
                setMin(attrArray.getInt(attr, 0));
                // Reading min also resets the value to that minimum, replacing any progress
                // attribute that was read before it.
                progressValue = min + 2;
            }
        }
        attrArray.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops parent views such as scroll containers from taking over the gesture once a press
        // starts on the knob.
        if (getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The listener runs on every draw with the public value, so it can receive the same number
        // repeatedly, not only when the value changes.
        if (progressListener != null) {
            progressListener.onProgressChanged((int) (progressValue - 2));
        }
        if (sweepAngle == -1) sweepAngle = 360 - startAngle * 2;

        // Caps only the drawn value at max+2; the stored value is left unchanged.
        float progress = Math.min(progressValue, max + 2);

        // Vòng cung nền
        arcBounds.set(centerXY - radius, centerXY - radius,
                centerXY + radius, centerXY + radius);

        trackPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcBounds, startAngle + 90, sweepAngle, false, trackPaint);

        // Vòng cung tiến độ
        progressPaint.setStrokeWidth(strokeWidth);
        // Progress arc length is sweepAngle/max per step: with sweep 300, max 20 and public
        // progress 10 it spans 150 degrees from the same start as the track.
        canvas.drawArc(arcBounds, startAngle + 90, ((float) sweepAngle / max) * (progress - 2), false, progressPaint);

        // Vẽ biểu tượng nút xoay
        int positionAngle = (startAngle + 180 + (int) (((float) sweepAngle / max) * (progress - 2)));
        canvas.save();
        canvas.rotate(positionAngle, centerXY, centerXY);
        thumbIcon.setBounds((int) (centerXY - thumbRadius), (int) (centerXY - thumbRadius), (int) (centerXY + thumbRadius), (int) (centerXY + thumbRadius));
        thumbIcon.draw(canvas);
        canvas.restore();

        // Button positions are computed here and stored in fields, so touch hit-testing uses
        // whatever the last draw placed; before the first draw they are all 0.
        leftButtonX = (int) (centerXY - radius);
        // Both icons sit flush with the bottom edge, aligned with the left and right ends of the
        // arc's bounding square.
        buttonTop = getHeight() - buttonSize;
        decreaseIcon.setBounds(leftButtonX, buttonTop, leftButtonX + buttonSize, buttonTop + buttonSize);
        decreaseIcon.draw(canvas);  // Nút giảm bên trái

        rightButtonX = (int) (centerXY + radius - buttonSize);
        increaseIcon.setBounds(rightButtonX, buttonTop, rightButtonX + buttonSize, buttonTop + buttonSize);
        increaseIcon.draw(canvas);  // Nút tăng bên phải

        // The label shows the public progress minus 10, so progress 10 reads as 0 and progress 0
        // as -10.
        String valueLabel = "" + (int) (progressValue - 2 - 10);
        float labelWidth = textPaint.measureText(valueLabel);
        canvas.drawText(valueLabel, (getWidth() / 2f) - labelWidth / 2f, getHeight(), textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The view is always made square using the measured width, whatever height the parent
        // offers.
        setMeasuredDimension(width, width);

        viewSize = width;
        centerXY = viewSize / 2;
        // Arc geometry scales from width: for a 400px view the centre is 200, radius 162.5, thumb
        // radius 139.75 and stroke about 18.
        radius = centerXY * 0.8125f;
        thumbRadius = radius * 0.86f;
        strokeWidth = radius / 9;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob still consumes every event so that nothing below it reacts, and tells
        // the listener on the first touch.
        if (!isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && progressListener != null) {
                progressListener.onDisabledTouch();
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();

            // atan2 gives 0 degrees at the right and grows clockwise in screen coordinates;
            // subtracting 90 moves 0 to straight below the centre.
            lastStep = (float) (Math.atan2(touchY - centerXY, touchX - centerXY) * 180 / Math.PI) - 90;
            // Wrapping non-positive angles into (0, 360] makes straight down 360, so angles rise
            // clockwise from just past the bottom.
            if (lastStep <= 0) lastStep += 360;
            // Splits the circle into max+5 steps; with max 20 there are 25 steps of 14.4 degrees,
            // so left is step 6, top 12, right 18 and straight down 25.
            lastStep = (float) Math.floor((lastStep / 360.0F) * (max + 5));

            // The press is tested against each icon's box grown by hitPadding; a hit starts the
            // repeat timer and skips nothing else since the value only changes on repeat or
            // release.
            if (touchY >= buttonTop - hitPadding && touchY <= buttonTop + buttonSize + hitPadding) {
                if (touchX >= leftButtonX - hitPadding && touchX <= leftButtonX + buttonSize + hitPadding) {
                    pressedButton = -1;
                    removeCallbacks(autoRepeatRunnable);
                    postDelayed(autoRepeatRunnable, 1000L);
                    return true;
                } else if (touchX >= rightButtonX - hitPadding && touchX <= rightButtonX + buttonSize + hitPadding) {
                    pressedButton = 1;
                    removeCallbacks(autoRepeatRunnable);
                    postDelayed(autoRepeatRunnable, 1000L);
                    return true;
                }
            }
            // A press away from both icons clears any earlier button state so ACTION_UP won't step
            // the value.
            pressedButton = 0;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float touchX = event.getX();
            float touchY = event.getY();

            // Leaving the icon row, or sliding into the gap between the two icons, cancels the
            // hold-to-repeat; moving within an icon's box keeps it running.
            if (touchY < buttonTop - hitPadding  ||
                    touchY > buttonTop + buttonSize + hitPadding) {
                removeCallbacks(autoRepeatRunnable);
                pressedButton = 0;
            } else {
                if (touchX < leftButtonX - hitPadding) {
                    removeCallbacks(autoRepeatRunnable);
                    pressedButton = 0;
                } else if (touchX > rightButtonX + buttonSize + hitPadding) {
                    removeCallbacks(autoRepeatRunnable);
                    pressedButton = 0;
                } else {
                    if (touchX > leftButtonX + buttonSize + hitPadding && touchX < rightButtonX - hitPadding) {
                        removeCallbacks(autoRepeatRunnable);
                        pressedButton = 0;
                    }
                }
            }
            // Each move is always turned into a knob drag as well, using the same step mapping as
            // ACTION_DOWN, even while an icon is held.
            currentAngle = (float) (Math.atan2(touchY - centerXY, touchX - centerXY) * 180 / Math.PI) - 90;
            if (currentAngle <= 0) currentAngle += 360;
            currentAngle = (float) Math.floor((currentAngle / 360.0F) * (max + 5));

            // Detects crossing the bottom between the last and first steps: with max 20 a jump
            // from below 6 to above 18 is a counter-clockwise crossing, so it moves one step down
            // instead of jumping by about 13.
            if ((currentAngle - 0) / (max + 4) > 0.75 && (lastStep - 0) / (max + 4) < 0.25) {
                progressValue -= 1;
                if (progressValue < min + 2) progressValue = min + 2;
            } else if ((lastStep - 0) / (max + 4) > 0.75 && (currentAngle - 0) / (max + 4) < 0.25) {
                progressValue += 1;
                if (progressValue > max + 2) progressValue = max + 2;
            } else {
                // Otherwise the value moves by the number of steps travelled and is clamped to
                // min+2..max+2, so dragging past either end holds it there.
                progressValue += (currentAngle - lastStep);
                if (progressValue > max + 2) progressValue = max + 2;
                if (progressValue < min + 2) progressValue = min + 2;
            }

            lastStep = currentAngle;
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Any pending repeat stops on release whatever the finger position.
            removeCallbacks(autoRepeatRunnable);

            float touchX = event.getX();
            float touchY = event.getY();
            // A release on the same icon row still inside either icon's box applies one more step,
            // even after repeats already ran during the hold.
            if (pressedButton != 0) {
                if (touchY >= buttonTop - hitPadding && touchY <= buttonTop + buttonSize + hitPadding) {
                    if (touchX >= leftButtonX - hitPadding && touchX <= leftButtonX + buttonSize + hitPadding) {
                        // Nhỏ hơn 1 bước
                        if (progressValue - 2 > min) {
                            progressValue -= 1;
                            invalidate();
                        }
                        pressedButton = 0;
                        return true;
                    } else if (touchX >= rightButtonX - hitPadding && touchX <= rightButtonX + buttonSize + hitPadding) {
                        // Lớn hơn 1 bước
                        if (progressValue - 2 < max) {
                            progressValue += 1;
                            invalidate();
                        }
                        pressedButton = 0;
                        return true;
                    }
                }
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(autoRepeatRunnable);
            pressedButton = 0;
            return true;
        }
        // Only other actions, such as extra pointers, reach the default handling; the four main
        // actions above always consume the event.
        return super.onTouchEvent(event);
    }

    public void setMax(int max) {
        // Max is never allowed below min; setting it lower makes it equal to min.
        if (max < min) this.max = min;
        else this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        // Negative values become 0 and values above max become max, so min stays within 0..max.
        if (min < 0) this.min = 0;
        else {
            if (min > max) this.min = max;
            else this.min = min;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        // Stores the value with the +2 offset without clamping; onDraw repaints it and then
        // reports it to the listener.
        progressValue = progress + 2;
        invalidate();
    }

    public void setStartOffset(int offset) {
        startAngle = offset;
        invalidate();
    }

    public void setSweepAngle(int angle) {
        sweepAngle = angle;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    /**
     * Returns the stored value without the +2 offset, truncated toward zero.
     */
    public int getProgress() {
        return (int) (progressValue - 2);
    }

    public int getStartOffset() {
        return startAngle;
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    private ProgressListener progressListener;

    public void setOnProgressChangedListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * onDisabledTouch fires on a press while the view is disabled; onProgressChanged fires from
     * every onDraw with the current public progress.
     */
    public interface ProgressListener {
        void onDisabledTouch();

        void onProgressChanged(int progress);
    }
}
