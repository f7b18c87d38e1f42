/*
 * Plays the app's playlist in an inline 16:9 player with a file list below it, starting at the
 * index passed in the intent's position extra. Playback begins in onSurfaceReady using the
 * position and currentDuration fields, which the full-screen screen can also update through its
 * result. Closing the player hands the current index and time to OverlayService when overlays are
 * allowed. EventBus events fade the file list panel in and out.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.R;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.view.VideoViewExt;

import app.core.AppContextHolder;

import util.AppLog;

import app.theme.ThemeActivity;

import app.ui.adapter.VideoListAdapter;
import app.ui.adapter.VideoActionListener;

import model.VideoItem;

import app.settings.MediaPopupMenus;

import app.media.ImageRequest;

import app.playback.ui.VideoViewExtListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoActivity extends ThemeActivity {

    private VideoViewExt videoView;
    private ProgressBar loadingBar;
    private TextView infoText;
    private RecyclerView fileList;
    private VideoListAdapter fileAdapter;
    private View popupPanel;
    /**
     * Playlist index to play, taken from the intent extra or from the full-screen result.
     */
    private int position;
    /**
     * Time to resume from, passed to playIndex along with position; it stays 0 until the
     * full-screen screen returns a value.
     */
    private int currentDuration;
    /**
     * Request code used to match the full-screen screen's result.
     */
    private final int fullScreenRequestCode = 2216;

    /**
     * Returns whether the activity may close. Before API 23 there is no overlay permission check,
     * so the service is always started. From API 23 it starts only if Settings.canDrawOverlays
     * allows it; otherwise RequestDrawPermission is opened and false keeps this screen open. A
     * released (null) player returns true without starting anything.
     */
    private boolean startOverlayService() {
        // start service overlay
        if (videoView == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                AppLog.info("start service overlay");
                Intent intent = new Intent(context, OverlayService.class);
                intent.putExtra("position", videoView.getPosition());
                intent.putExtra("current", videoView.getCurrentDuration());
                startService(intent);
                return true;
            } else {
                startActivity(new Intent(context, RequestDrawPermission.class));
                return false;
            }
        } else {
            AppLog.info("start service overlay");
            Intent intent = new Intent(context, OverlayService.class);
            intent.putExtra("position", videoView.getPosition());
            intent.putExtra("current", videoView.getCurrentDuration());
            startService(intent);
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The full-screen screen hands back its playlist index and time. Playback resumes there
        // only if the index is still inside the playlist; for example, index 5 with 5 items is
        // skipped.
        if (requestCode == fullScreenRequestCode && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                position = data.getExtras().getInt("position");
                currentDuration = data.getExtras().getInt("current");
                if (app.getPlaylists().size() > position) {
                    videoView.playIndex(position, currentDuration);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);

        popupPanel = findViewById(R.id.rl_file_list);
        videoView = findViewById(R.id.video_view);

        // Fills the screen width at a 16:9 ratio: width 1080 gives height 1080 * 9 / 16 = 607
        // after integer division.
        videoView.getLayoutParams().width = AppContextHolder.screenWidth;
        videoView.getLayoutParams().height = AppContextHolder.screenWidth * 9 / 16;

        loadingBar = findViewById(R.id.loading);
        loadingBar.setVisibility(View.GONE);

        infoText = findViewById(R.id.txt_info);

        fileAdapter = new VideoListAdapter(context, app.getPlaylists(), new VideoActionListener() {
            @Override
            public void onItemClick(int position) {
                videoView.playIndex(position, 0);
            }

            @Override
            public void onItemMoreClick(VideoItem item) {
                MediaPopupMenus.showVideoPopup(VideoActivity.this, item, fileList, new MediaPopupMenus.FileDeleteListener() {
                    @Override
                    public void onDelete() {
                        try {
                            // Removal errors are ignored; the list is refreshed either way.
                            app.getPlaylists().remove(item);
                        } catch (Exception ignored) {
                        }
                        if (fileAdapter != null) {
                            fileAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, true);

        fileList = findViewById(R.id.rvFileList);
        fileList.setLayoutManager(new LinearLayoutManager(context));
        fileList.setAdapter(fileAdapter);

        videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoView.showControls(true);
            }

        });

        videoView.setVideoViewExtListener(new VideoViewExtListener() {
            @Override
            public void onCloseClick() {
                // The screen closes only when startOverlayService allows it. Without overlay
                // permission the user is sent to the permission screen and this activity stays
                // open.
                if (startOverlayService()) {
                    onBackPressed();
                }
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onSurfaceReady() {
                // Starts playback once the surface exists, and only for an index inside the
                // playlist.
                if (app.getPlaylists().size() > position) {
                    videoView.playIndex(position, currentDuration);
                }
            }

            @Override
            public void onOrientationClick() {
                // Rotate, the inline player's full-screen button. An index past the playlist end
                // means there is nothing to show full screen.
                if (app.getPlaylists().size() <= videoView.getPosition()) {
                    return;
                }
                Intent intent = new Intent(context, VideoFullScreen.class);
                intent.putExtra("position", videoView.getPosition());
                intent.putExtra("current", videoView.getCurrentDuration());
                startActivityForResult(intent, fullScreenRequestCode);
            }
        });

        // OverlayService exposes a static instance; when one exists, refresh is called on it.
        OverlayService overlayService = OverlayService.instance;
        if (overlayService != null) {
            overlayService.refresh();
        }

        try {
            // Missing extras throw here and are ignored, leaving position at its default of 0; a
            // negative index is clamped to 0.
            position = getIntent().getExtras().getInt("position", 0);
            if (position < 0) {
                position = 0;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released once and then set to null, so later calls such as
        // startOverlayService see null and skip it.
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // The null check covers a pause arriving after onDestroy has released the player.
            videoView.pausePlayback();
        }
    }

    /**
     * EventBus delivers these events on the main thread. The open key fades the list panel to full
     * alpha over 400 ms, making it visible as the fade starts. The close key fades it to 0 and
     * hides it only when that fade ends. Other keys fall through the switch, and a null key throws
     * in the switch and is swallowed by the catch.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest event) {
        try {
            String action = event.getKey();
            switch (action) {
                case "action_list_file_open_popup":
                    popupPanel.animate().setDuration(400).alpha(1.0f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    popupPanel.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                    break;
                case "action_list_file_close_popup":
                    popupPanel.animate().setDuration(400).alpha(0)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    popupPanel.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                    break;
            }
        } catch (Exception ignored) {
        }
    }
}
