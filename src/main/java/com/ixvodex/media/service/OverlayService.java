/*
 * Runs the floating player as a started service: each start command stores the requested playlist
 * index and time, builds the window on the first start, and on later starts switches video once
 * the surface exists. Playback only begins from onSurfaceReady, which reads position and current
 * at that moment, so a start that arrives before the surface is ready is still honoured. The close
 * button, the player's close and fullscreen actions and refresh all call stopSelf, and onDestroy
 * then runs removeOverlay to release the player and detach the window.
 */
package com.ixvodex.media.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ixvodex.media.R;
import com.ixvodex.media.activity.VideoFullScreen;
import com.ixvodex.media.view.VideoViewExt;

import app.core.AppContextHolder;
import app.playback.ui.VideoViewExtListener;
import util.AppLog;

/**
 * Floating video player drawn over other apps. It plays App.getPlaylists() from the "position"
 * index at the "current" time (ms) in a compact VideoViewExt window that can be dragged, closed,
 * or expanded to VideoFullScreen (which hands playback back here when it closes in overlay mode).
 * Callers check the draw-over-apps permission before starting it.
 */
public class OverlayService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this service, so an
     * older service's teardown never clears a newer one.
     */
    public static OverlayService instance;

    private WindowManager windowManager;
    private FrameLayout overlayView;
    private WindowManager.LayoutParams overlayParams;
    private VideoViewExt videoView;
    /**
     * Stays false until the player reports its surface, and playIndex is only called after that;
     * removeOverlay resets it so a rebuilt window waits for its own surface.
     */
    private boolean surfaceReady = false;
    private int position = 0;
    private int current = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent keeps the previous position and time, while an intent without these extras
        // resets them to 0.
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
            current = intent.getIntExtra("current", 0);
        }
        try {
            // The first start only builds the window; playback then begins from onSurfaceReady,
            // not here.
            if (overlayView == null) {
                showOverlay();
            } else if (surfaceReady) {
                // Already on screen: switch to the requested video.
                videoView.playIndex(position, current);
            }
        } catch (Exception e) {
            // Any failure, such as the window manager refusing the window, stops the service;
            // onDestroy then tears down whatever part was built, and removeOverlay ignores
            // removeView failing on a window that was never added.
            AppLog.error("overlay: " + e.getMessage());
            stopSelf();
        }
        // The system does not recreate the service after killing it, so a lost overlay stays gone.
        return START_NOT_STICKY;
    }

    /**
     * Closes the overlay when a video screen opens, so only one player plays at a time.
     */
    public void refresh() {
        // removeOverlay takes the window down now rather than when onDestroy runs; onDestroy calls
        // it again, finds both views null and does nothing.
        stopSelf();
        removeOverlay();
    }

    private void showOverlay() {
        // The window is as wide as compact mode sizes the video: 80% of the screen, 16:9.
        int width = 80 * AppContextHolder.screenWidth / 100;
        int height = 9 * width / 16;

        // A service context has no activity theme, so the app theme is applied for the views built
        // below.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(this, R.style.AppTheme);
        overlayView = new FrameLayout(themedContext);
        overlayView.setBackgroundColor(0xFF000000);

        videoView = new VideoViewExt(themedContext, true);
        overlayView.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Compact mode hides the player's own close button, so the window has its own.
        ImageView closeButton = new ImageView(themedContext);
        closeButton.setImageResource(R.drawable.ic_close_24);
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.image_size_40);
        overlayView.addView(closeButton, new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.END));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onDestroy like every other exit.
                stopSelf();
            }
        });

        videoView.setVideoViewExtListener(new VideoViewExtListener() {
            @Override
            public void onSurfaceReady() {
                surfaceReady = true;
                // Uses the latest position and current, which a start command may have changed
                // before the surface came up.
                videoView.playIndex(position, current);
            }

            @Override
            public void onCloseClick() {
                stopSelf();
            }

            @Override
            public void onFullscreenClick() {
                Intent intent = new Intent(OverlayService.this, VideoFullScreen.class);
                // Reads the index and time from the player before stopSelf leads to its release.
                intent.putExtra("position", videoView.getPosition());
                intent.putExtra("current", videoView.getCurrentDuration());
                intent.putExtra("isOverlay", true);
                // Required when an activity is started from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                stopSelf();
            }
        });

        // A drag moves the window; a tap shows or hides the controls.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            // Distance in pixels the finger must move before the gesture counts as a drag rather
            // than a tap.
            private final int touchSlop = ViewConfiguration.get(OverlayService.this).getScaledTouchSlop();
            private int startX, startY;
            private float downX, downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the window moves under the
                        // finger, which would shift view-relative ones; returning true keeps the
                        // following move and up events coming here.
                        startX = overlayParams.x;
                        startY = overlayParams.y;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Once past the slop the gesture stays a drag until the next down, and the
                        // window follows the full offset from the down point, so it does not jump
                        // when dragging starts.
                        if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                            dragging = true;
                        }
                        // Skipped if the overlay was torn down during the gesture.
                        if (dragging && overlayView != null) {
                            overlayParams.x = startX + (int) dx;
                            overlayParams.y = startY + (int) dy;
                            windowManager.updateViewLayout(overlayView, overlayParams);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release that never passed the slop is treated as a tap.
                        if (!dragging) {
                            videoView.showControls(true);
                        }
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });

        int type;
        // Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps; older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE leaves key input, including back, with the app underneath, while
        // touches on the window still reach it.
        overlayParams = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        overlayParams.gravity = Gravity.TOP | Gravity.START;
        // With TOP|START gravity, x and y are offsets from the top-left corner: the window starts
        // centred, e.g. (1080 - 864) / 2 = 108, and a quarter of the screen height down; the drag
        // code moves these same fields.
        overlayParams.x = (AppContextHolder.screenWidth - width) / 2;
        overlayParams.y = AppContextHolder.screenHeight / 4;
        windowManager.addView(overlayView, overlayParams);
    }

    private void removeOverlay() {
        // Each step is guarded and nulls its field, so removeOverlay can run more than once.
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (overlayView != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (Exception ignored) {
            }
            overlayView = null;
        }
        surfaceReady = false;
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
