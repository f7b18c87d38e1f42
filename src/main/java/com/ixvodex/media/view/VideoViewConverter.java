/*
 * A RelativeLayout that plays one video on a TextureView through its own MediaPlayer, with a
 * play/pause button, a seek bar, time labels and controls that hide themselves. Calls must follow
 * this order: when the texture's surface becomes available, the player is created (only if none
 * exists) and given the surface, and then the ext listener's onSurfaceReady fires. Only after that
 * does setVideoItem do anything, because it resets the player and starts an async prepare. When
 * onPrepared runs, it sizes the texture, fills in the duration and starts a once-a-second progress
 * loop. Both the hide task and the progress task run on one main-looper handler, which release()
 * clears before it frees the player.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import app.playback.ui.VideoViewExtListener;

import util.DateUtils;
import util.AppLog;

import app.core.AppContextHolder;

import model.VideoItem;

import app.media.util.PlaybackControl;

public class VideoViewConverter extends RelativeLayout {
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private AppCompatSeekBar seekBar;
    private int position;
    private ImageView playButton;
    private RelativeLayout controlsLayout;
    private TextView durationView, currentTimeView, titleView;
    private Handler handler;
    private VideoViewExtListener extListener;
    private App app;
    /**
     * Created in the constructor before initViews runs, so toggleControls and onPrepared can post
     * it from the start.
     */
    private Runnable hideControlsTask;
    /**
     * Wraps the TextureView's SurfaceTexture. It is set when the texture becomes available, and is
     * detached from the player and released when the texture is destroyed.
     */
    private Surface videoSurface;
    /**
     * Delay in milliseconds before shown controls hide, and the period at which the hide task
     * re-checks while they are not shown.
     */
    private final int hideDelayMs = 2400;

    public VideoViewConverter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hides the controls when they are shown. Otherwise, including while the view is not on
        // screen, it re-arms itself every hideDelayMs until release.
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                // isShown is false unless this view and all its ancestors are visible and
                // attached, so an off-screen view falls through to the re-arm branch.
                if (controlsLayout != null && controlsLayout.isShown()) {
                    controlsLayout.setVisibility(View.GONE);
                } else {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, hideDelayMs);
                }
            }
        };

        initViews();
    }

    /**
     * Assigned at the end of initViews, after setupListeners. That works because only onPrepared
     * posts it, and onPrepared cannot run before initViews finishes.
     */
    private Runnable progressTask;
    /**
     * Time of the last tap on already visible controls. toggleControls compares new taps against
     * it to detect a quick double tap.
     */
    private long lastToggleTime = 0;
    private void setupListeners() {
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a surface has produced a player.
                if (mediaPlayer == null) {
                    return;
                }
                // The icon shows the action the next tap will perform: play while paused, pause
                // while playing.
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.vec_play);
                    mediaPlayer.pause();
                } else {
                    playButton.setImageResource(R.drawable.vec_pause);
                    mediaPlayer.start();
                    try {
                        PlaybackControl.onPlaybackStarted(getContext());
                    } catch (Exception e) {
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops the progress task's own setProgress calls from seeking
                // the player back to where it already is. Progress and max are both in
                // milliseconds, so seekTo gets the value unchanged.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Surface của TextureView sẵn sàng → set cho MediaPlayer
                Surface s = new Surface(surface);
                videoSurface = s;
                try {
                    // After a surface is destroyed and recreated, the existing player is reused,
                    // so its listeners are attached only once.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                try {
                                    switch (what) {
                                        case MediaPlayer.MEDIA_ERROR_IO:
                                            AppLog.error("TextureVideoView error. File or network related operation errors.");
                                            break;
                                        case MediaPlayer.MEDIA_ERROR_MALFORMED:
                                            AppLog.error("TextureVideoView error. Bitstream is not conforming to the related coding standard or file spec.");
                                            break;
                                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                            AppLog.error("TextureVideoView error. Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one.");
                                            break;
                                        case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                                            AppLog.error("TextureVideoView error. Some operation takes too long to complete, usually more than 3-5 seconds.");
                                            break;
                                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                            AppLog.error("TextureVideoView error. Unspecified media player error.");
                                            break;
                                        case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                                            AppLog.error("TextureVideoView error. Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
                                            break;
                                        case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                                            AppLog.error("TextureVideoView error. The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.");
                                            break;
                                        default:
                                            AppLog.error("error video player: " + what + " " + extra);
                                            break;
                                    }
                                } catch (Exception e) {

                                }
                                // Returning false makes MediaPlayer call the completion listener
                                // next, which resets the button to the play icon.
                                return false;
                            }
                        });
                        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                playButton.setImageResource(R.drawable.vec_play);
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // The video is scaled to fit inside a 16:9 box as wide as the
                                // screen, keeping its aspect ratio by using the smaller scale.
                                // With a 1080-pixel screen, h = 607. A 1920x1080 video gives
                                // ratios 0.5625 and about 0.5620, so it becomes 1079x607. A
                                // 720x1280 video gives 1.5 and about 0.474, so it becomes 341x607.
                                int w = AppContextHolder.screenWidth;
                                int h = w * 9 / 16;
                                float ratio1 = (float) w / mediaPlayer.getVideoWidth();
                                float ratio2 = (float) h / mediaPlayer.getVideoHeight();
                                float resizePercent = ratio1 < ratio2 ? ratio1 : ratio2;
                                textureView.getLayoutParams().width = (int) (mediaPlayer.getVideoWidth() * resizePercent);
                                textureView.getLayoutParams().height = (int) (mediaPlayer.getVideoHeight() * resizePercent);
                                AppLog.debug("tv layout params: " + textureView.getLayoutParams().width + "x" + textureView.getLayoutParams().height);
                                // getDuration is in milliseconds. It is divided by 1000 for the
                                // label, but the seek bar keeps milliseconds.
                                durationView.setText(DateUtils.formatDuration(mediaPlayer.getDuration() / 1000));
                                seekBar.setMax(mediaPlayer.getDuration());
                                // Passing false always shows the controls and arms the hide task.
                                toggleControls(false);
                                // Removing before posting keeps a single progress loop running
                                // when a later setVideoItem triggers onPrepared again.
                                handler.removeCallbacks(progressTask);
                                handler.post(progressTask);
                            }
                        });
                    }
                    // Runs for both a new and a reused player, so a recreated surface is
                    // reattached to the same player.
                    mediaPlayer.setSurface(s);
                    // Tells the owner that a player now exists, so setVideoItem will take effect
                    // from this point on.
                    if (extListener != null) extListener.onSurfaceReady();
                } catch (Exception e) {
                    AppLog.error("error set up mediaplayer: " + e.getMessage());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Kích thước/độ phân giải của TextureView thay đổi
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Surface bị hủy (ví dụ: app đi vào background)
                try {
                    // Any exception, including one from a null player, is swallowed so the surface
                    // cleanup below still runs.
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.vec_play);
                } catch (Exception e) {

                }
                // The surface is detached from the player before it is released, so the surviving
                // player no longer holds a released surface.
                if (videoSurface != null) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(null);
                    }
                    videoSurface.release();
                    videoSurface = null;
                }
                // Returning true lets TextureView release the SurfaceTexture itself after this
                // callback.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Surface được cập nhật (thường không dùng trong MediaPlayer)
            }
        });
    }

    private void initViews() {
        // Using the main looper makes every posted task run on the UI thread, where it may touch
        // the views.
        handler = new Handler(Looper.getMainLooper());
        // The application object must be an App; otherwise this cast throws while the view is
        // being constructed.
        app = (App) getContext().getApplicationContext();
        // With a null root, the inflated layout's own root params are ignored, so full-size params
        // are given explicitly when adding it.
        View v = inflate(getContext(), R.layout.layout_video_tv_converter, null);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        textureView = v.findViewById(R.id.video);
        titleView = v.findViewById(R.id.video_title);
        titleView.setTypeface(BaseTypeface.getInstance().getRegular());
        playButton = v.findViewById(R.id.play_button);
        controlsLayout = v.findViewById(R.id.controls_layout);
        seekBar = v.findViewById(R.id.seek_bar);
        currentTimeView = v.findViewById(R.id.current_time);
        durationView = v.findViewById(R.id.duration);
        setupListeners();

        progressTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // The position label uses whole seconds: for example, 65,400 ms becomes 65.
                    // The seek bar gets the raw milliseconds to match its max.
                    currentTimeView.setText(DateUtils.formatDuration(mediaPlayer.getCurrentPosition() / 1000));
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    // The task is rescheduled only on success, so any exception here, such as a
                    // missing player, ends the loop until the next onPrepared. release ends it too.
                    handler.postDelayed(this, 1000);
                } catch (Exception e) {

                }
            }
        };
    }

    /**
     * Returns the playback position in milliseconds, or 0 while there is no player.
     */
    public int getCurrentDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else
            return 0;
    }

    /**
     * Passing false, as onPrepared does, shows the controls and restarts the hide timer. Passing
     * true, for a touch, shows hidden controls the same way. When the controls are already shown,
     * a touch only hides them if it comes within 500 ms of the previous recorded touch. For
     * example, taps at 1000 and 1300 ms hide them on the second tap.
     */
    public void toggleControls(boolean isToggleFromTouch) {
        if (!isToggleFromTouch) {
            controlsLayout.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, hideDelayMs);
        } else {
            if (!controlsLayout.isShown()) {
                controlsLayout.setVisibility(View.VISIBLE);
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, hideDelayMs);
            } else {
                // lastToggleTime is not updated when this branch hides the controls, so a tap that
                // later reveals them starts no double-tap window.
                if (System.currentTimeMillis() - lastToggleTime < 500) {
                    controlsLayout.setVisibility(View.GONE);
                    handler.removeCallbacks(hideControlsTask);
                } else
                    lastToggleTime = System.currentTimeMillis();
            }
        }
    }

    public void setVideoItem(final VideoItem item) {
        try {
            titleView.setText(item.getDisplayName());
            if (mediaPlayer != null) {
                // reset returns the player to its idle state, which setDataSource needs when the
                // player already holds a previous item.
                mediaPlayer.reset();
                // A content Uri is preferred over the file path when the item has one.
                if (item.getUri() != null) {
                    mediaPlayer.setDataSource(getContext(), item.getUri());
                } else {
                    mediaPlayer.setDataSource(item.getPath());
                }
                // Preparation finishes in onPrepared, which sets up the size, duration and
                // progress loop.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // Exceptions from the title, the data source or prepare are logged, and the current
            // player state is left as it is.
            AppLog.error("error play video converter: " + e.getMessage());
        }
    }

    public int getPosition() {
        return position;
    }

    /**
     * Clears the pending progress and hide tasks, then releases the player. A new player is built
     * only when a surface next becomes available.
     */
    public void release() {
        // Passing null removes every task and message on this view's handler. Without this, the
        // hide task would keep re-arming itself indefinitely.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // With the player null, setVideoItem and play taps do nothing until a surface creates
            // a new player.
            mediaPlayer = null;
        }
    }

    private int pendingStart = 0;

    /**
     * The listener is read when the surface becomes available, so it should be set before the view
     * is attached to get the first onSurfaceReady.
     */
    public void setVideoViewExtListener(VideoViewExtListener ext) {
        this.extListener = ext;
    }
}
