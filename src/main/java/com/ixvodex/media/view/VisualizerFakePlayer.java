/*
 * Draws a mirrored bar spectrum of 41 columns above a baseline, with a reflection below it and a
 * falling peak marker over each column. While playback runs and the view is showing, onDraw reads
 * new levels every eighth frame. It spreads each column's move over eight precomputed rows and
 * draws one row per frame. When playback stops or the view is hidden, it rebuilds the rows to sink
 * to the baseline and plays them out. Positions, row tables, counters and peaks persist between
 * frames, and each frame schedules the next until stop() is called.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvodex.media.R;
import com.ixvodex.media.service.MediaPlaybackService;

import util.AppLog;

import java.util.Arrays;
import java.util.Random;

import app.media.util.MediaHelper;
import app.media.util.PlaybackControl;

public class VisualizerFakePlayer extends View {
    private final int barCount = 20;

    protected Paint barPaint;
    private Paint reflectPaint;
    /**
     * Column j reads levels[barCount - j], so the center column uses levels[0] and the outermost
     * pair uses levels[20].
     */
    private final float[] levels = new float[barCount + 1];
    private Random random = new Random();
    private boolean stopped = false;
    /**
     * When false, onDraw collapses the bars even while audio plays.
     */
    private boolean showing = true;

    /**
     * -1 means the geometry is not computed yet; the first onDraw derives it from the view size.
     */
    private float barWidth = -1;
    /**
     * rightX[i] mirrors leftX[i] across the width; at index barCount both land on the center, so
     * the right-side draw is skipped there.
     */
    private float[] leftX = new float[barCount + 1];
    private float[] rightX  = new float[barCount + 1];

    private float baseY;
    /**
     * Bars grow up from 72% of the height; the reflection grows down from 2 pixels below that.
     */
    private final float baseRatio = 0.72f;
    private final float reflectHeight = 2;

    /**
     * frameIndex is the barTops row drawn on a playing frame; stage is the collapse step, 0 to 7,
     * where 7 means fully collapsed.
     */
    private int frameIndex = 0;
    private int stage = 0;
    private final int rowCount = 8;
    private final int holdIntervalFrames = 28;
    private final int peakSpeed = 2;

    /**
     * Row r holds every column's top y for the r-th in-between frame; the last row is the current
     * target and the start of the next move.
     */
    private float[][] barTops = new float[rowCount][barCount + 1];
    private float[][] reflectTops = new float[rowCount][barCount + 1];
    private float reflectBaseY;

    private float[] peakY = new float[barCount + 1];
    private int[] peakHold = new int[barCount + 1];
    private static final int peakGap = 16;

    /**
     * j / 2 picks the color, so adjacent columns share one; with 21 columns the index reaches 10,
     * the last of the 11 entries.
     */
    private static final int[] barColors = {
            Color.parseColor("#ec407a"), Color.parseColor("#bc3361"), // Hồng
            Color.parseColor("#ef5350"), Color.parseColor("#ffa726"),
            Color.parseColor("#d4e157"), Color.parseColor("#42bb6a"),
            Color.parseColor("#26c6da"), Color.parseColor("#198efa"), // Xanh lam
            Color.parseColor("#707e8a"), Color.parseColor("#7e57c2"),
            Color.parseColor("#5e2db3") // Tím
    };


    public VisualizerFakePlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from the constructor, before the size is known, so the row tables get real y values
     * only on the first onDraw.
     */
    protected void init() {
        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        Arrays.fill(levels, 0f);
        reflectPaint = new Paint();
        reflectPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_on_primary_container));

        barTops = new float[rowCount][barCount + 1];
        reflectTops = new float[rowCount][barCount + 1];
        peakY = new float[barCount + 1];
        peakHold = new int[barCount + 1];
        Arrays.fill(peakHold, 0);

        MediaHelper.initVisualizer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barWidth == -1) {
            // Width is split into 41 slots: a width of 410 gives barWidth 10, leftX[0] 5,
            // rightX[0] 405 and leftX[20] = rightX[20] = 205. The stroke is 2 pixels narrower than
            // a slot.
            barWidth = getWidth() / ((float) barCount * 2 + 1);
            barPaint.setStrokeWidth(barWidth - 2f);
            reflectPaint.setStrokeWidth(barWidth - 2f);
            for (int i = 0; i <= barCount; i++) {
                leftX[i] = i * barWidth + barWidth / 2f;
                rightX[i] = getWidth() - leftX[i];
            }
            baseY = getHeight() * baseRatio;
            // Base cho reflect phía dưới baseline
            reflectBaseY = baseY + reflectHeight;

            for (int r = 0; r < rowCount; r++) {
                Arrays.fill(barTops[r], baseY);
                Arrays.fill(reflectTops[r], reflectBaseY);
            }
            Arrays.fill(peakY, baseY - peakGap);
        }

        // Also picks the peak fall speed and whether the next redraw is immediate or a second
        // away.
        boolean needInvalidate = false;
        try {
            // A missing service, a paused player or a hidden view all take the collapse path.
            if (MediaPlaybackService.instance == null || !PlaybackControl.isPlaying() || !showing) {
                if (stage < 7) {
                    needInvalidate = true;
                } else {
                    needInvalidate = false;
                }
                // At the first collapse step, frameIndex - 1 is the row last drawn, and the rows
                // are rebuilt from it to the baseline in eight equal steps: a top at 400 with
                // baseY 720 gives step 40, rows 0..6 at 440..680 and row 7 at 720.
                if (stage == 0) {
                    if (frameIndex > 0) {
                        frameIndex--;
                        for (int j = 0; j < barCount + 1; j++) {
                            float step = (baseY - barTops[frameIndex][j]) / (float) rowCount;
                            barTops[0][j] = barTops[frameIndex][j] + step;
                            for (int r = 1; r < 7; r++) {
                                barTops[r][j] = barTops[r - 1][j] + step;
                            }
                            barTops[7][j] = baseY;

                            float reflectStep = (reflectBaseY - reflectTops[frameIndex][j]) / (float) rowCount;
                            reflectTops[0][j] = reflectTops[frameIndex][j] + reflectStep;
                            for (int r = 1; r < 7; r++) {
                                reflectTops[r][j] = reflectTops[r - 1][j] + reflectStep;
                            }
                            reflectTops[7][j] = reflectBaseY;
                        }
                    }
                }

                // A playing frame after this starts a fresh move by capturing levels.
                frameIndex = 0;
                for (int j = 0; j < barCount + 1; j++) {
                    barPaint.setColor(barColors[j / 2 % barColors.length]);
                    // Stage 7 draws only a 2-pixel stub per column; needInvalidate is false there,
                    // so the view then polls once a second.
                    if (stage != 7) {
                        canvas.drawLine(leftX[j], baseY, leftX[j], barTops[stage][j], barPaint); // Cột trái
                        if (j < barCount) {
                            canvas.drawLine(rightX[j], baseY, rightX[j], barTops[stage][j], barPaint);// Cột phải
                        }

                        // The reflection is drawn in the bar color, then again with reflectPaint
                        // over the same segment.
                        canvas.drawLine(leftX[j], reflectBaseY, leftX[j], reflectTops[stage][j], barPaint);
                        if (j < barCount) {
                            canvas.drawLine(rightX[j], reflectBaseY, rightX[j], reflectTops[stage][j], barPaint);
                        }

                        canvas.drawLine(leftX[j], reflectBaseY, leftX[j], reflectTops[stage][j], reflectPaint);
                        if (j < barCount) {
                            canvas.drawLine(rightX[j], reflectBaseY, rightX[j], reflectTops[stage][j], reflectPaint);
                        }
                    } else {
                        canvas.drawLine(leftX[j], baseY, leftX[j], baseY - 2f, barPaint); // Cột trái
                        if (j < barCount) {
                            canvas.drawLine(rightX[j], baseY, rightX[j], baseY - 2f, barPaint); // Cột phải
                        }
                    }
                }
                if (stage < 7) {
                    stage++;
                }
            } else {
                needInvalidate = true;
                stage = 0;
                if (frameIndex >= rowCount) {
                    frameIndex = 0;
                }

                if (frameIndex == 0) {
                    try {
                        // Levels below 0.1 are raised by 0.1 so each column stays visible; if the
                        // capture throws, every level becomes a random value in [0, 1).
                        MediaHelper.captureSpectrum(levels);
                        for (int i = 0; i < levels.length; i++) {
                            if (levels[i] < .1f) {
                                levels[i] += .1f;
                            }
                        }
                    } catch (Exception e) {
                        for (int i = 0; i < levels.length; i++) {
                            levels[i] = random.nextFloat();
                        }
                    }
                    for (int j = 0; j < barCount + 1; j++) {
                        // Level 1 puts the top at y 0 and level 0 at the baseline; with baseY 720,
                        // level 0.5 gives 360. Each move starts from the previous target, so
                        // motion is continuous.
                        float targetTop = baseY - baseY * levels[barCount - j];
                        float step = (targetTop - barTops[rowCount - 1][j]) / (float) rowCount;

                        barTops[0][j] = barTops[rowCount - 1][j] + step;
                        for (int r = 1; r < rowCount - 1; r++) {
                            barTops[r][j] = barTops[r - 1][j] + step;
                        }
                        // A zero level would give a zero-length line, so the final row is raised 2
                        // pixels.
                        if (targetTop == baseY) {
                            barTops[rowCount - 1][j] = targetTop - 2f;
                        } else {
                            barTops[rowCount - 1][j] = targetTop;
                        }

                        // The reflection's length is the level times the space below the baseline,
                        // capped at the bottom: height 1000, baseY 720, targetTop 360 gives 1000 -
                        // 140 + 2 = 862, 140 pixels below 722.
                        float targetReflectTop = Math.min(getHeight(), getHeight() - ((targetTop * (getHeight() - baseY)) / baseY) + 2f);
                        float reflectStep = (targetReflectTop - reflectTops[rowCount - 1][j]) / (float) rowCount;
                        reflectTops[0][j] = reflectTops[rowCount - 1][j] + reflectStep;
                        for (int r = 1; r < rowCount - 1; r++) {
                            reflectTops[r][j] = reflectTops[r - 1][j] + reflectStep;
                        }
                        reflectTops[rowCount - 1][j] = targetReflectTop;
                    }
                }

                // A bar top above a column's marker pushes the marker up to it and restarts its
                // 28-frame hold.
                for (int j = 0; j < barCount + 1; j++) {
                    barPaint.setColor(barColors[j / 2 % barColors.length]);
                    canvas.drawLine(leftX[j], baseY, leftX[j], barTops[frameIndex][j], barPaint); // Cột trái
                    if (j < barCount) {
                        canvas.drawLine(rightX[j], baseY, rightX[j], barTops[frameIndex][j], barPaint); // Cột phải
                    }

                    // Peak
                    if (barTops[frameIndex][j] < peakY[j]) {
                        peakY[j] = barTops[frameIndex][j];
                        peakHold[j] = holdIntervalFrames;
                    }

                    canvas.drawLine(leftX[j], reflectBaseY, leftX[j], reflectTops[frameIndex][j], barPaint);
                    if (j < barCount) {
                        canvas.drawLine(rightX[j], reflectBaseY, rightX[j], reflectTops[frameIndex][j], barPaint);
                    }

                    // Reflect
                    canvas.drawLine(leftX[j], reflectBaseY, leftX[j], reflectTops[frameIndex][j], reflectPaint);
                    if (j < barCount) {
                        canvas.drawLine(rightX[j], reflectBaseY, rightX[j], reflectTops[frameIndex][j], reflectPaint);
                    }
                }
                frameIndex++;
            }
        } catch (Exception e) {
            // A failure here is only logged; the peak pass below still runs.
            AppLog.error("draw vs " + e.getMessage());
        }

        // Peak
        boolean peakAnimating = false;
        // Held peaks count down; free ones fall 2 pixels per frame while bars animate, or 6 once
        // collapsed, and are set to baseY - peakGap once no longer above it.
        for (int i = 0; i < barCount + 1; i++) {
            if (peakHold[i] <= 0) {
                if (peakY[i] < baseY - peakGap) {
                    if (needInvalidate) {
                        peakY[i] += peakSpeed;
                    } else {
                        peakY[i] += 6;
                    }
                    peakAnimating = true;
                } else {
                    peakY[i] = baseY - peakGap;
                }
            } else {
                peakHold[i]--;
            }
            barPaint.setColor(barColors[i / 2 % barColors.length]);
            canvas.drawLine(leftX[i], peakY[i], leftX[i], peakY[i] + 2, barPaint);
            if (i < barCount) {
                canvas.drawLine(rightX[i], peakY[i], rightX[i], peakY[i] + 2, barPaint);
            }
        }

        // While anything moves, the next frame is requested at once; otherwise a check after 1000
        // ms lets resumed playback restart the animation.
        if (!stopped) {
            if (needInvalidate || peakAnimating) {
                invalidate();
            } else {
                postInvalidateDelayed(1000);
            }
        }
    }

    public void stop() {
        this.stopped = true;
    }

    /**
     * Only -1 makes the next onDraw recompute positions, baseline and rows; any other value skips
     * that setup.
     */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
