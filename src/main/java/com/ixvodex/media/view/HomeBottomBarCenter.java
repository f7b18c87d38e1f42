/*
 * Implements a circular center button that shows round album art and draws two rings over its
 * children: a gradient track ring, and a progress arc that runs clockwise from the top.
 * setProgress turns a position and duration into sweepAngle and redraws. setAudioData loads art
 * using the same source order, reload rule and cancel-then-replace handling of cancelSignal and
 * coverTarget as the mini player. When art arrives, it can start a continuous rotation of the
 * image.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelnotra.cdmusicplayer.R;
import com.ixvodex.media.media.AudioData;

import util.DateUtils;

import app.media.ImageUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class HomeBottomBarCenter extends RelativeLayout {

    /**
     * Set from the styled attribute in setAttributes, and white when the attribute is absent.
     */
    private int ringColor = Color.WHITE;
    private Paint trackPaint, progressPaint;
    private ImageView albumArt;
    private Animation rotateAnimation;
    private CancellationSignal cancelSignal;
    private CustomTarget<Drawable> coverTarget;
    /**
     * Starts at 0, so a first track with id 0 loads art only when byService or animate is true.
     */
    private long lastAudioId = 0;

    /**
     * Progress arc length in degrees, drawn from 12 o'clock. It stays 0 until setProgress is given
     * valid input.
     */
    private float sweepAngle = 0;

    public HomeBottomBarCenter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Without XML attributes, the styled attribute lookup is skipped and ringColor keeps its
        // default.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HomeBottomBarCenter);
            setAttributes(a);
            a.recycle();
        }
        initViews();
    }

    private void initViews() {
        // Both ring paints are 4 dp strokes. The track paint gets its colors from a shader at draw
        // time, while the progress paint uses the primary color.
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStrokeWidth(DateUtils.dpToPx(getContext(), 4));
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        progressPaint.setStrokeWidth(DateUtils.dpToPx(getContext(), 4));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The square cap extends the arc ends by half the stroke width beyond the swept angle.
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);

        View rootView = inflate(getContext(), R.layout.view_home_bottom_bar_center, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        albumArt = (ImageView) rootView.findViewById(R.id.ivAlbum);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_360_continuous);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setFillEnabled(true);
    }

    private void setAttributes(TypedArray a) {
        // Index 0 is the first attribute in the HomeBottomBarCenter styleable. ringColor is
        // replaced only when that attribute is set in XML.
        if (a.hasValue(0)) {
            ringColor = a.getColor(0, Color.WHITE);
        }
    }

    /**
     * Drawing after super.dispatchDraw paints the rings on top of the album image and any other
     * children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The radius is half of the shorter side, less 6 dp, so the 4 dp stroke stays inside the
        // view. For example, a 200 by 180 px view where 6 dp is 18 px gives 90 - 18 = 72 px.
        float radius = (getWidth() < getHeight() ? getWidth() : getHeight()) / 2f - DateUtils.dpToPx(getContext(), 6);

        // Track ring with a sweep gradient
        int[] colors = new int[]{
                Color.parseColor("#A3AEF9"),
                Color.parseColor("#A7B0FC"),
                Color.parseColor("#26EDFE"),
                Color.parseColor("#A3AEF9")
        };
        // The gradient is rebuilt on every draw around the current centre, so it follows size
        // changes. A null positions array spreads the four colors evenly around the circle.
        SweepGradient sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2, colors, null);
        trackPaint.setShader(sweepGradient);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, trackPaint);

        // Progress arc starting at the top
        RectF rectF = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        // A start of -90 degrees is 12 o'clock, and a positive sweep runs clockwise. Passing false
        // draws only the arc, without lines to the centre.
        canvas.drawArc(rectF, -90f, sweepAngle, false, progressPaint);
    }

    /**
     * Only stops the image rotation. The progress arc is left as drawn.
     */
    public void resetAnimation() {
        if (albumArt != null) {
            albumArt.clearAnimation();
        }
    }

    public void setProgress(long position, long duration) {
        // A negative position or a zero or negative duration leaves the arc unchanged, which also
        // avoids division by zero.
        if (position < 0 || duration <= 0) {
            return;
        }

        // For example, 30000 of 120000 ms gives 90 degrees. A position past the duration gives
        // more than 360, which drawArc renders as a full circle.
        sweepAngle = position * (360f) / duration;
        invalidate();
    }

    /**
     * Uses the same 6 dp padding as setAudioData, so a static resource and loaded art occupy the
     * same inset area.
     */
    public void setCoverResource(int res) {
        albumArt.setPadding(DateUtils.dpToPx(getContext(), 6), DateUtils.dpToPx(getContext(), 6), DateUtils.dpToPx(getContext(), 6), DateUtils.dpToPx(getContext(), 6));
        albumArt.setImageResource(res);
    }

    /**
     * Null audio is ignored. Otherwise the padding is reset, and the art reloads when byService is
     * true, the id differs from lastAudioId, or animate is true. animate also decides whether
     * rotation starts once the art is shown.
     */
    public void setAudioData(final AudioData audioData, boolean byService, final boolean animate) {
        if (audioData == null) {
            return;
        }

        albumArt.setPadding(DateUtils.dpToPx(getContext(), 6), DateUtils.dpToPx(getContext(), 6), DateUtils.dpToPx(getContext(), 6), DateUtils.dpToPx(getContext(), 6));
        if (byService || (lastAudioId != audioData.getId()) || animate) {
            lastAudioId = audioData.getId();

            if (cancelSignal != null && !cancelSignal.isCanceled()) {
                cancelSignal.cancel();
            }
            cancelSignal = new CancellationSignal();

            RequestBuilder<Drawable> requestBuilder;
            // Source order: a non-empty album art string is loaded with both Glide caches
            // bypassed. Failing that, on Q and above, a thumbnail sized to home_center_image_size
            // is loaded. Failing that, or below Q, the ImageUtils album thumbnail file is used.
            if (TextUtils.isEmpty(audioData.getAlbumArt())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        Bitmap bitmap = getContext().getContentResolver().loadThumbnail(
                                Uri.parse(audioData.getUri()),
                                new Size(getContext().getResources().getDimensionPixelSize(R.dimen.home_center_image_size), getContext().getResources().getDimensionPixelSize(R.dimen.home_center_image_size)),
                                cancelSignal);

                        // A null or recycled bitmap is turned into an exception so the catch falls
                        // back to the album thumbnail file.
                        if (bitmap != null) {
                            if (!bitmap.isRecycled()) {
                                requestBuilder = Glide.with(getContext())
                                        .load(bitmap)
                                        .apply(RequestOptions.circleCropTransform());
                            } else {
                                throw new RuntimeException("bitmap error");
                            }
                        } else {
                            throw new RuntimeException("bitmap error");
                        }
                    } catch (Exception e) {
                        requestBuilder = Glide.with(getContext())
                                .load(ImageUtils.albumThumbnailFileById(audioData.getId()))
                                .apply(RequestOptions.circleCropTransform());
                    }
                } else {
                    requestBuilder = Glide.with(getContext())
                            .load(ImageUtils.albumThumbnailFileById(audioData.getId()))
                            .apply(RequestOptions.circleCropTransform());
                }
            } else {
                requestBuilder = Glide.with(getContext())
                        .load(audioData.getAlbumArt())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(RequestOptions.circleCropTransform());
            }

            // The previous target is cleared so its request is cancelled before the new one is
            // attached.
            if (coverTarget != null) {
                Glide.with(getContext()).clear(coverTarget);
            }
            coverTarget = requestBuilder.into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    if (albumArt != null) {
                        // Removes any tint left on the ImageView before the loaded art is shown.
                        albumArt.clearColorFilter();
                        albumArt.setImageDrawable(resource);
                        if (animate) {
                            startRotateAnimation();
                        }
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * Posted to the UI queue. It starts only when the image has no animation attached, so calls
     * during a running spin do nothing. Each start loads a fresh continuous-rotation animation,
     * with the pivot set at the centre of this view.
     */
    private void startRotateAnimation() {
        post(new Runnable() {
            @Override
            public void run() {
                if (albumArt != null) {
                    if (albumArt.getAnimation() == null) {
                        albumArt.setPivotX(HomeBottomBarCenter.this.getWidth() / 2f);
                        albumArt.setPivotY(HomeBottomBarCenter.this.getHeight() / 2f);
                        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_360_continuous);
                        rotateAnimation.setFillAfter(true);
                        rotateAnimation.setFillBefore(true);
                        rotateAnimation.setFillEnabled(true);
                        albumArt.startAnimation(rotateAnimation);
                    }
                }
            }
        });
    }
}
