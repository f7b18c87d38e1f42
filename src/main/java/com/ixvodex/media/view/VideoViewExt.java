/*
 * Plays the application's playlist of videos on a TextureView with overlay controls. Construction
 * inflates the layout and binds the buttons, the seek bar and the surface callbacks. The
 * MediaPlayer is created only when the first surface texture becomes available, after which the
 * listener's onSurfaceReady is called. playIndex picks an item and loadVideo prepares it
 * asynchronously; onPrepared sizes the texture, starts at the stored seek position and starts a
 * once-a-second progress task on a main-thread handler. Completion moves on, repeats or stops
 * according to the loop type kept in AppSettings, and release stops the handler tasks and frees
 * the player.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.pelnotra.cdmusicplayer.R;
import com.ixvodex.media.app.App;

import app.core.AppContextHolder;

import app.playback.ui.VideoViewExtListener;

import model.VideoItem;

import app.media.util.PlaybackControl;

import app.settings.AppSettings;

import util.AppLog;
import util.DateUtils;

public class VideoViewExt extends RelativeLayout {
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private RelativeLayout controlsLayout;
    private ImageView playPauseButton, prevButton, nextButton, closeButton, fullscreenButton, orientationButton, repeatButton;
    private AppCompatSeekBar seekBar;
    private TextView positionText, durationText;
    private TextView titleView;
    private Handler handler;
    private Runnable progressTask;
    private Runnable hideControlsTask;
    /**
     * Milliseconds between showing the controls and hiding them again.
     */
    private final int hideDelayMs = 2400;

    /**
     * Time of the last tap recorded by showControls(true), compared against a 500 ms window.
     */
    private long lastTapTime = 0;
    private boolean fullScreen = false, compactMode;
    /**
     * currentIndex indexes app.getPlaylists(); seekPosition is the offset in milliseconds applied
     * once the next item has been prepared.
     */
    private int currentIndex = 0, seekPosition = 0;
    private VideoViewExtListener listener;
    /**
     * Wraps the current SurfaceTexture and is kept so it can be detached from the player and
     * released when the texture is destroyed.
     */
    private Surface videoSurface;
    private App app;

    /**
     * Compact mode narrows the video area to 80% of the screen width and hides the close button;
     * fullScreen stays false with this constructor.
     */
    public VideoViewExt(Context context, boolean compactMode) {
        super(context);
        this.compactMode = compactMode;
        initViews();
    }
    /**
     * fullScreen must be read before initViews, which uses it to pick the orientation icon and the
     * buttons to hide; compactMode stays false here.
     */
    public VideoViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.VideoViewExt);
            setAttributes(attributes);
            attributes.recycle();
        }
        initViews();
    }

    /**
     * While mediaPlayer is null, before any surface exists or after release, only the title is
     * set. reset returns the player to the idle state so a new data source can be set; a Uri is
     * used in preference to the file path, and playback itself starts later in onPrepared. Any
     * failure is only logged.
     */
    private void loadVideo(VideoItem item) {
        try {
            titleView.setText(item.getDisplayName());

            if (mediaPlayer != null) {
                mediaPlayer.reset();
                if (item.getUri() != null) {
                    AppLog.info(item.getUri().toString());
                    mediaPlayer.setDataSource(getContext(), item.getUri());
                } else {
                    mediaPlayer.setDataSource(item.getPath());
                }
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            AppLog.error("error play video: " + e.getMessage());
        }
    }

    /**
     * Index 0 is the first attribute of the VideoViewExt styleable; fullScreen keeps false when
     * that attribute is absent.
     */
    private void setAttributes(TypedArray attributes) {
        if (attributes.hasValue(0)) {
            fullScreen = attributes.getBoolean(0, false);
        }
    }

    /**
     * The handlers read listener, currentIndex and mediaPlayer from the fields at click time, so
     * values set after binding still take effect.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFullscreenClick();
                }
            }
        });

        orientationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOrientationClick();
                }
            }
        });
        // Cycles the loop type 0 -> 1 -> 2 -> 0
        repeatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored value outside 0 to 2 matches no case, so the setting and the icon stay
                // as they are.
                switch (AppSettings.getInstance2().getLoopVideoPlayerType()) {
                    case 0:
                        AppSettings.getInstance2().setLoopVideoPlayerType(1);
                        repeatButton.setImageResource(R.drawable.ic_repeat);
                        break;
                    case 1:
                        AppSettings.getInstance2().setLoopVideoPlayerType(2);
                        repeatButton.setImageResource(R.drawable.ic_repeat_one);
                        break;
                    case 2:
                        AppSettings.getInstance2().setLoopVideoPlayerType(0);
                        repeatButton.setImageResource(R.drawable.ic_norepeat);
                        break;
                }
            }
        });
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a surface has created the player, or after release, do nothing.
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.ic_play_white);
                    mediaPlayer.pause();
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_pause_white);
                    mediaPlayer.start();
                    // Errors from the playback-started notification are swallowed; the player has
                    // already resumed.
                    try {
                        PlaybackControl.onPlaybackStarted(getContext());
                    } catch (Exception e) {}
                }

            }
        });
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from the first item wraps to the last: with 5 items, index 0 becomes
                // 4. With an empty playlist size - 1 is -1, so the clamp below resets it to 0 and
                // playIndex then ignores it.
                if (currentIndex == 0) {
                    currentIndex = app.getPlaylists().size() - 1;
                } else {
                    currentIndex--;
                }
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                // Switching items always starts the new one from the beginning.
                seekPosition = 0;
                playIndex(currentIndex, seekPosition);
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going forward from the last item wraps to the first: with 5 items, index 4
                // becomes 0. Any index the playlist does not hold is ignored by playIndex.
                if (currentIndex == app.getPlaylists().size() - 1) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }
                seekPosition = 0;
                playIndex(currentIndex, seekPosition);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the progress task's setProgress calls arrive with fromUser
                // false and do not feed back into seekTo. Progress is in milliseconds because
                // setMax is given getDuration.
                if (fromUser) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                AppLog.verbose("onSurfaceTextureAvailable " + width + "x" + height + " " + fullScreen);
                // Each new texture gets its own Surface, stored so onSurfaceTextureDestroyed can
                // detach and release it.
                final Surface surface = new Surface(st);
                videoSurface = surface;
                try {
                    // The player and its listeners are built only once; when a later texture
                    // appears, the existing player is just given the new surface.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                try {
                                    if(what==MediaPlayer.MEDIA_ERROR_IO)
                                    {
                                        AppLog.error("TextureVideoView error. File or network related operation errors.");

                                    }
                                    else if(what==MediaPlayer.MEDIA_ERROR_MALFORMED)
                                    {
                                        AppLog.error("TextureVideoView error. Bitstream is not conforming to the related coding standard or file spec.");

                                    }
                                    else if(what==MediaPlayer.MEDIA_ERROR_SERVER_DIED)
                                    {
                                        AppLog.error("TextureVideoView error. Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one.");

                                    }
                                    else if(what==MediaPlayer.MEDIA_ERROR_TIMED_OUT)
                                    {
                                        AppLog.error("TextureVideoView error. Some operation takes too long to complete, usually more than 3-5 seconds.");

                                    }
                                    else if(what==MediaPlayer.MEDIA_ERROR_UNKNOWN)
                                    {
                                        AppLog.error("TextureVideoView error. Unspecified media player error.");

                                    }
                                    else if(what==MediaPlayer.MEDIA_ERROR_UNSUPPORTED)
                                    {
                                        AppLog.error("TextureVideoView error. Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");

                                    }
                                    else if(what==MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK)
                                    {
                                        AppLog.error("TextureVideoView error. The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.");

                                    } else {
                                        AppLog.error("error video player: " + what + " " + extra);
                                    }
                                } catch (Exception e) { }
                                // Returning false makes MediaPlayer call the completion listener
                                // next, so an error runs the same stop, repeat or advance logic as
                                // a normal end.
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
                            public void onCompletion(MediaPlayer mp) {
                                // When isTimerTurnOff is set, the end of a video stops the whole
                                // app through stopApp and nothing else runs.
                                if (AppSettings.getInstance2().isTimerTurnOff()) {
                                    ((App)getContext().getApplicationContext()).stopApp();
                                    return;
                                }
                                // Loop type 0 stops after the last video, 2 replays the current
                                // video, otherwise it moves on to the next one
                                if (AppSettings.getInstance2().getLoopVideoPlayerType() == 0 && currentIndex == app.getPlaylists().size() - 1) {
                                    // Only the icon changes; the player stays at the end of the
                                    // last video.
                                    playPauseButton.setImageResource(R.drawable.ic_play_white);
                                } else if (AppSettings.getInstance2().getLoopVideoPlayerType() == 2) {
                                    // Restarts the already prepared item from 0 ms without loading
                                    // it again.
                                    mediaPlayer.seekTo(0);
                                    mediaPlayer.start();
                                    try {
                                        PlaybackControl.onPlaybackStarted(getContext());
                                    } catch (Exception e) {}
                                } else {
                                    // Wrapping to index 0 makes loop type 1 repeat the playlist
                                    // without end.
                                    if (currentIndex == app.getPlaylists().size() - 1) {
                                        currentIndex = 0;
                                    } else {
                                        currentIndex++;
                                    }
                                    // The next item starts from 0 ms, not from the stored
                                    // seekPosition.
                                    playIndex(currentIndex, 0);
                                }
                            }
                        });

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // In full screen the target area is the screen with width and
                                // height swapped; otherwise its width is the full or, in compact
                                // mode, 80% screen width with a 16:9 height. Example: screenWidth
                                // 1600 and not compact gives 1600 x 900; compact gives 1280 x 720.
                                int parentWidth = 0;
                                int parentHeight = 0;

                                if (fullScreen) {
                                    parentWidth = AppContextHolder.screenHeight;
                                } else if (compactMode) {
                                    parentWidth = 80 * AppContextHolder.screenWidth / 100;
                                } else {
                                    parentWidth = AppContextHolder.screenWidth;
                                }

                                if (fullScreen) {
                                    parentHeight = AppContextHolder.screenWidth;
                                } else {
                                    parentHeight = 9 * parentWidth / 16;
                                }
                                // Fit the video into the available area, keeping its aspect ratio
                                float widthRatio = (float)parentWidth / (float) mp.getVideoWidth();
                                float heightRatio = (float)parentHeight / (float) mp.getVideoHeight();
                                float ratio = 1.0f;
                                // The smaller ratio keeps both sides inside the area: an 800 x 600
                                // video in 1600 x 900 has ratios 2.0 and 1.5, so ratio 1.5 sizes
                                // the texture to 1200 x 900.
                                if (widthRatio < heightRatio) {
                                    ratio = widthRatio;
                                } else {
                                    ratio = heightRatio;
                                }
                                textureView.getLayoutParams().width = (int)(ratio * mp.getVideoWidth());
                                textureView.getLayoutParams().height = (int)(ratio * mp.getVideoHeight());

                                AppLog.debug("tv layout params: " + textureView.getLayoutParams().width + "x" + textureView.getLayoutParams().height);
                                // Starting and then seeking to seekPosition lets an item continue
                                // from a stored offset.
                                mp.start();
                                mp.seekTo(seekPosition);
                                playPauseButton.setImageResource(R.drawable.ic_pause_white);
                                // getDuration is in milliseconds; dividing by 1000 gives whole
                                // seconds for the text, while the seek bar keeps milliseconds.
                                durationText.setText(DateUtils.formatDuration(mediaPlayer.getDuration() / 1000));

                                seekBar.setMax(mediaPlayer.getDuration());
                                // Shows the controls and schedules their automatic hide.
                                showControls(false);

                                // Removing any pending progress task first keeps a single
                                // once-a-second loop across repeated prepares.
                                handler.removeCallbacks(progressTask);
                                handler.post(progressTask);
                                try {
                                    PlaybackControl.onPlaybackStarted(getContext());
                                } catch (Exception e) {}
                            }
                        });

                    }

                    // Runs for every new texture, including when the player already existed, so
                    // the video is drawn on the current surface; onSurfaceReady then tells the
                    // listener a video can be loaded.
                    mediaPlayer.setSurface(surface);
                    if (listener != null) {
                        listener.onSurfaceReady();
                    }

                } catch (Exception e) {
                    AppLog.error("error set up mediaplayer: " + e.getMessage());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
                AppLog.debug("onSurfaceTextureSizeChanged " + width + "x" + height + " " + fullScreen);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                AppLog.info("onSurfaceTextureDestroyed  " + fullScreen);
                // pause can throw when the player is null or not in a pausable state; the error is
                // ignored, and the icon changes only if pause returned normally.
                try {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.ic_play_white);
                } catch (Exception e) {}
                // The player is detached before the Surface is released so it no longer draws to
                // it.
                if (videoSurface != null) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(null);
                    }
                    videoSurface.release();
                    videoSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) { }
        });
    }

    private void initViews() {
        // A main-looper handler runs the hide and progress tasks on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        app = (App) getContext().getApplicationContext();
        // Inflated without a parent and then added with MATCH_PARENT so the layout fills this
        // view.
        View inflatedView = inflate(getContext(), R.layout.video_view_custom, null);
        addView(inflatedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView = (TextureView) inflatedView.findViewById(R.id.textureView);
        titleView = (TextView) inflatedView.findViewById(R.id.tv_video_title);
        titleView.setTypeface(BaseTypeface.getInstance().getRegular());
        closeButton = (ImageView) inflatedView.findViewById(R.id.ib_close);
        fullscreenButton = (ImageView) inflatedView.findViewById(R.id.exo_fullscreen);
        playPauseButton = (ImageView) inflatedView.findViewById(R.id.play_pause_button);
        prevButton = (ImageView) inflatedView.findViewById(R.id.prev_button);
        nextButton = (ImageView) inflatedView.findViewById(R.id.next_button);
        controlsLayout = (RelativeLayout) inflatedView.findViewById(R.id.layout_controls);
        orientationButton = (ImageView) inflatedView.findViewById(R.id.ib_orientation);
        repeatButton = (ImageView) inflatedView.findViewById(R.id.ib_repeat);
        seekBar = (AppCompatSeekBar) inflatedView.findViewById(R.id.content_progress);
        // Compact mode adds 10 dp of horizontal padding on each side of the seek bar.
        if (compactMode) {
            seekBar.setPadding(DateUtils.dpToPx(getContext(), 10), 0, DateUtils.dpToPx(getContext(), 10), 0);
        }
        positionText = (TextView) inflatedView.findViewById(R.id.position_text);
        durationText = (TextView) inflatedView.findViewById(R.id.duration_text);
        // Sets the repeat icon from the stored loop type so it matches the cycle the repeat button
        // steps through.
        switch (AppSettings.getInstance2().getLoopVideoPlayerType()) {
            case 0:
                repeatButton.setImageResource(R.drawable.ic_norepeat);
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.ic_repeat);
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.ic_repeat_one);
                break;
        }
        if (fullScreen) {
            orientationButton.setImageResource(R.drawable.ic_rotate_portrait);
        } else {
            orientationButton.setImageResource(R.drawable.ic_rotate_landscape);
        }
        // Full screen hides both the close and the fullscreen buttons, compact mode hides only
        // close, and the normal layout hides only the fullscreen button.
        if (fullScreen) {
            closeButton.setVisibility(INVISIBLE);
            fullscreenButton.setVisibility(INVISIBLE);
        } else if (compactMode) {
            closeButton.setVisibility(INVISIBLE);
        } else {
            fullscreenButton.setVisibility(INVISIBLE);
        }
        // When isShown is false, for example while an ancestor is not visible, the task posts
        // itself again every hideDelayMs instead of ending.
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                if (controlsLayout != null && controlsLayout.isShown()) {
                    controlsLayout.setVisibility(GONE);
                } else {
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, hideDelayMs);
                }
            }
        };

        // Copies the player position into the text and the seek bar each second. Any exception,
        // such as a null player after release, skips the re-post and so ends the loop.
        progressTask = new Runnable() {
            @Override
            public void run() {
                try {
                    positionText.setText(DateUtils.formatDuration(mediaPlayer.getCurrentPosition() / 1000));
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                    handler.postDelayed(this, 1000);
                } catch (Exception e) {}
            }
        };
        // Listeners are bound last, once every view field they use has been found.
        bindListeners();
    }

    /**
     * Removing all callbacks and messages stops both the progress and the hide tasks. With the
     * field set to null, player calls here become no-ops until a new surface texture creates a
     * fresh player.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // With toggle set, a second tap within 500 ms hides the shown controls
    public void showControls(boolean toggle) {
        // toggle false always shows the controls and restarts the hide timer, as onPrepared does.
        if (!toggle) {
            controlsLayout.setVisibility(VISIBLE);
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, hideDelayMs);
        } else {
            // Showing hidden controls does not record the tap time.
            if (!controlsLayout.isShown()) {
                controlsLayout.setVisibility(VISIBLE);
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, hideDelayMs);
            } else {
                // Example: with the controls shown, a tap at 10000 ms records that time; one at
                // 10300 ms hides them because 300 < 500, while one at 10700 ms would only record
                // the new time.
                if (System.currentTimeMillis() - lastTapTime < 500) {
                    controlsLayout.setVisibility(GONE);
                    handler.removeCallbacks(hideControlsTask);
                } else {
                    lastTapTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Returns the current playback position in milliseconds, or 0 without a player.
     */
    public int getCurrentDuration() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * The icon is set to play even when nothing was playing.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
        if (playPauseButton != null) playPauseButton.setImageResource(R.drawable.ic_play_white);
    }

    /**
     * An index outside the playlist is ignored and leaves currentIndex and seekPosition unchanged;
     * otherwise seek is kept for onPrepared and the item is loaded.
     */
    public void playIndex(int index, int seek) {
        if (index >= 0 && app.getPlaylists().size() > index) {
            currentIndex = index;
            seekPosition = seek;
            VideoItem item = app.getPlaylists().get(currentIndex);
            loadVideo(item);
        }
    }

    /**
     * Index of the current playlist item, not a time position.
     */
    public int getPosition() {
        return currentIndex;
    }

    public void setVideoViewExtListener(VideoViewExtListener newListener) {
        listener = newListener;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

}
