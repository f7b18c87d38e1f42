package com.ixvodex.media.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.media.ThemePreferences;
import app.playback.ui.Callback;
import util.DateUtils;

/**
 * Tutorial tip over the whole activity: the screen is dimmed except for a ring around the anchor
 * view, with the tip text below (or above, for anchors in the lower half). A tap anywhere closes
 * it. The host activity keeps one instance and returns it from getTutorialView().
 */
public class TutorialView extends View {

    private final Activity activity;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final int[] anchorLocation = new int[2];
    private final int[] ownLocation = new int[2];

    private View anchor;
    private String text;
    private Callback callback;

    public TutorialView(Activity activity) {
        super(activity);
        this.activity = activity;
        dimPaint.setColor(Color.parseColor("#CC000000"));
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DateUtils.dpToPx(activity, 2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                activity.getResources().getDisplayMetrics()));
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows text pointing at anchor and marks key as shown (shouldShowTutorial(key) is false from
     * then on). callback (may be null) runs after the tip is closed. A call while a tip is open
     * is ignored.
     */
    public void show(View anchor, String text, String key, Callback callback) {
        if (getParent() != null || activity.isFinishing()) return;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) return;
        this.anchor = anchor;
        this.text = text;
        this.callback = callback;
        content.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bringToFront();
        if (key != null) {
            ThemePreferences.getInstance().markTutorialShown(key);
        }
    }

    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        anchor = null;
        Callback finished = callback;
        callback = null;
        if (finished != null) {
            finished.onFinish();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int margin = DateUtils.dpToPx(getContext(), 24);

        // Anchor centre and ring radius in this view's coordinates; without a laid-out anchor
        // the text is centred and nothing is cut out.
        float centerX = width / 2f, centerY = height / 2f, radius = 0;
        if (anchor != null && anchor.getWidth() > 0 && anchor.isShown()) {
            anchor.getLocationInWindow(anchorLocation);
            getLocationInWindow(ownLocation);
            centerX = anchorLocation[0] - ownLocation[0] + anchor.getWidth() / 2f;
            centerY = anchorLocation[1] - ownLocation[1] + anchor.getHeight() / 2f;
            radius = Math.max(anchor.getWidth(), anchor.getHeight()) / 2f
                    + DateUtils.dpToPx(getContext(), 8);
        }

        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, width, height, Path.Direction.CW);
        if (radius > 0) {
            dimPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
        if (radius > 0) {
            canvas.drawCircle(centerX, centerY, radius, ringPaint);
        }

        if (text == null || width <= 2 * margin) return;
        StaticLayout textLayout = new StaticLayout(text, textPaint, width - 2 * margin,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        float textTop;
        if (radius == 0) {
            textTop = (height - textLayout.getHeight()) / 2f;
        } else if (centerY < height / 2f) {
            textTop = centerY + radius + margin;
        } else {
            textTop = centerY - radius - margin - textLayout.getHeight();
        }
        canvas.save();
        canvas.translate(margin, textTop);
        textLayout.draw(canvas);
        canvas.restore();
    }
}
