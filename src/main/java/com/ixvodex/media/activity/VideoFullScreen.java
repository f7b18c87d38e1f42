/*
 * Plays a video full screen, starting from the index and time in the "position" and "current"
 * extras, and hands back where playback stopped. Every way out (back, close, rotate) goes through
 * onBackPressed. In normal mode it returns the index and time as result extras. In overlay mode,
 * set by the "isOverlay" extra, it starts OverlayService with the same values instead, first
 * sending the user to RequestDrawPermission if drawing over other apps isn't allowed. Playback
 * pauses in onPause and the player is released on destroy.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.ixvodex.media.R;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.view.VideoViewExt;

import app.playback.ui.VideoViewExtListener;
import util.AppLog;
import app.theme.ThemeActivity;

public class VideoFullScreen extends ThemeActivity {
    private VideoViewExt videoView;
    private boolean overlayMode = false;

    @Override
    public void onBackPressed() {
        if (overlayMode) {
            // Without the permission the screen stays open, so the user can press back again after
            // granting it.
            if (!startOverlayService()) {
                return;
            }
        } else {
            if (videoView != null) {
                Intent result = new Intent();
                result.putExtra("position", videoView.getPosition());
                result.putExtra("current", videoView.getCurrentDuration());
                // The result keys match the extras this screen reads at start.
                setResult(RESULT_OK, result);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_full_screen);
        try {
            // Missing extras leave overlay mode off.
            overlayMode = getIntent().getExtras().getBoolean("isOverlay", false);
        } catch (Exception ignored) {

        }

        videoView = (VideoViewExt) findViewById(R.id.video_full_screen_player);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.showControls(true);
            }
        });

        videoView.setVideoViewExtListener(new VideoViewExtListener() {
            @Override
            public void onPlayStarted() {

            }

            @Override
            public void onPlayPaused() {

            }

            @Override
            public void onSurfaceReady() {
                try {
                    // A missing key reads as 0; if the intent has no extras at all, the exception
                    // is swallowed and nothing is played.
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                videoView.playIndex(getIntent().getExtras().getInt("position"), getIntent().getExtras().getInt("current"));
                            } catch (Exception ignored) {
                            }
                        }
                    }, 400);

                } catch (Exception ignored) {
                }
            }

            @Override
            public void onCloseClick() {
                onBackPressed();
            }

            @Override
            public void onOrientationClick() {
                // Rotate: full screen hides close, so Rotate is the way back.
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
            // Clearing the field makes onBackPressed and startOverlayService skip the released
            // player.
            videoView = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pausePlayback();
        }
    }


    private boolean startOverlayService() {
        if (videoView == null) {
            // With no player there is nothing to hand over; returning true lets back close the
            // screen.
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the draw-over-other-apps permission has to be granted at runtime.
            if (!Settings.canDrawOverlays(context)) {
                // Without the permission, open the screen that asks for it.
                startActivity(new Intent(context, RequestDrawPermission.class));
                return false;
            }
        }
        // The orientation is set to portrait before the overlay takes over and this screen closes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppLog.info("start service overlay");
        Intent i = new Intent(context, OverlayService.class);
        // The overlay gets the same index and time keys that this screen reads.
        i.putExtra("position", videoView.getPosition());
        i.putExtra("current", videoView.getCurrentDuration());
        startService(i);
        return true;
    }

}
