/*
 * Shows a full-screen music player over the device lock screen, with transport controls, a clock
 * and date line, a sleep-timer line, a seek bar and album art drawn both sharp on a disc and
 * blurred as the window background. A one-second tick on the main looper refreshes the clock,
 * timer text and progress, and dims the screen after a few idle ticks; touches restore normal
 * brightness. Play and pause broadcasts received between onStart and onStop swap the play icon,
 * reload track text and art, and swing the icon view. An upward drag of more than a third of the
 * screen height closes the activity.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.VPFixed;

import app.theme.ThemeActivity;

import app.playback.ui.LyricsView;
import app.playback.ui.PresetItemView;
import app.playback.ui.ItemActionListener;

import app.settings.AppSettings;

import app.media.util.TimeFormatter;
import app.media.util.PlaybackControl;

import app.data.Setting;

import app.media.BlurTransformation;
import app.media.ImageUtils;

import app.core.AppContextHolder;
import util.DateUtils;
import util.AppLog;

import java.util.Calendar;

public class FakeLockScreen extends ThemeActivity {
    private ImageView discImage;
    private RelativeLayout rootLayout;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;

    private VPFixed pager;

    private TextView elapsedText;
    private TextView durationText;
    private SeekBar barProgress;

    private PresetItemView mainPanel;

    private Handler handler;
    /**
     * Runs once a second, reposting itself at the end for as long as handler is non-null; each
     * block has its own try so a failure in one (for example a zero duration) does not stop the
     * others or the repost.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (mainPanel.gainText != null) {
                // A timer time of 0 means no timer is set, so the line is cleared; a past time
                // shows the finished text only while isTimerTurnOff is true; a future time shows
                // what is left in seconds, e.g. 90,000 ms remaining gives 90.
                if (AppSettings.getInstance2().getTimerTurnOffTime() == 0) {
                    mainPanel.gainText.setText("");
                } else {
                    if (AppSettings.getInstance2().getTimerTurnOffTime() <= System.currentTimeMillis()) {
                        if (AppSettings.getInstance2().isTimerTurnOff()) {
                            mainPanel.gainText.setText(getString(R.string.timer_turn_off_over));
                        } else {
                            mainPanel.gainText.setText("");
                        }
                    } else {
                        mainPanel.gainText.setText(getString(R.string.timer_turn_off)
                                + ": " + TimeFormatter.DEFAULT.format(context, (AppSettings.getInstance2().getTimerTurnOffTime() - System.currentTimeMillis()) / 1000));
                    }
                }
            }

            //turn off brightness
            try {
                // idleTicks is reset to 0 when a touch ends, so the equality fires on exactly the
                // fourth tick after that, about four seconds later; after that it keeps counting
                // up and never equals 4 again until the next touch resets it.
                idleTicks++;
                if (idleTicks == 4) {
                    if(window == null){
                        window = getWindow();
                    }
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = 0;
                    window.setAttributes(layoutParams);
                }
            } catch (Exception e) {
            }

            try {
                // The second line joins weekday, month and day as "weekday, month - day" from the
                // three helpers below, each read from a fresh Calendar.
                mainPanel.leftText.setText(DateUtils.formatDate(System.currentTimeMillis(), "kk:mm"));
                mainPanel.rightText.setText(getWeekdayName() + ", " + getMonthName() + " - " + getDayOfMonth());
            } catch (Exception e) {
            }

            try {
                elapsedText.setText(TimeFormatter.DEFAULT.format(context, PlaybackControl.getPosition() / 1000));
                durationText.setText(TimeFormatter.DEFAULT.format(context, PlaybackControl.getDuration() / 1000));
                // Progress is per-mille of the track: a position of 90,000 ms in a 180,000 ms
                // track gives 500; a zero duration throws and is swallowed here.
                barProgress.setProgress((int) (PlaybackControl.getPosition() * 1000 / PlaybackControl.getDuration()));
            } catch (Exception e) {
            }

            // onDestroy sets handler to null, so checking it here ends the loop instead of
            // reposting to a cleared handler.
            if (handler != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private Window window;
    private float touchStartY;
    private TextView titleText;
    private LyricsView secondaryPanel;
    /**
     * Id of the track whose art was last requested; setAlbumArt compares against it to skip a
     * reload of the same track.
     */
    private long currentAudioId;

    /**
     * Starts above 4 so the tick never dims the screen on its own before the first completed
     * touch; onCreate dims it directly instead.
     */
    private int idleTicks = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        // These flags let the window show over the keyguard, turn the screen on and keep it on
        // while the activity is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.fake_lock);
        mainPanel = new PresetItemView(this);
        // Acting on the main panel moves the pager to the second page, the lyrics view, with a
        // smooth scroll.
        mainPanel.setFlMainListener(new ItemActionListener() {
            @Override
            public void onAction() {
                try {
                    pager.setCurrentItem(1, true);
                } catch (Exception e) {
                }
            }
        });
        secondaryPanel = new LyricsView(this);
        secondaryPanel.setFL(true);
        pager = (VPFixed) findViewById(R.id.pager);
        LockPagerAdapter adapter = new LockPagerAdapter();
        pager.setAdapter(adapter);

        try {
            // Called with the DAO before any of the Setting.getInstance(null) calls in the
            // listeners and icon setup below.
            Setting.getInstance(app.database.settingDao());
        } catch (Exception ignored) {
        }

        titleText = findViewById(R.id.tvTitle);
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());
        discImage = findViewById(R.id.albumImageView);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise_rotation);
        discImage.startAnimation(animation);
        rootLayout = findViewById(R.id.llMain);

        playButton = findViewById(R.id.ibPlayPause);
        nextButton = findViewById(R.id.ibNext);
        previousButton = findViewById(R.id.ibPrevious);
        shuffleButton = findViewById(R.id.ibShuffle);
        repeatButton = findViewById(R.id.ibRepeat);

        elapsedText = findViewById(R.id.tvElapsed);
        elapsedText.setTypeface(BaseTypeface.getInstance().getRegular());
        barProgress = findViewById(R.id.seekBar);
        durationText = findViewById(R.id.tvRemaining);
        durationText.setTypeface(BaseTypeface.getInstance().getRegular());
        // Listeners
        findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.debug("onTouch rlAll " + event.getAction());
                return handleSwipe(event);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackControl.isPlaying())
                    PlaybackControl.pause(FakeLockScreen.this);
                else PlaybackControl.play(FakeLockScreen.this);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous only fire when ImageUtils.tryAcquireTap returns true; any
                // other tap is dropped.
                if (ImageUtils.tryAcquireTap())
                    PlaybackControl.next(FakeLockScreen.this);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageUtils.tryAcquireTap())
                    PlaybackControl.previous(FakeLockScreen.this);
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shuffle toggles between 0 and 1; any non-zero value counts as on and
                    // switches to 0, and widgets are updated after either branch.
                    if (Setting.getInstance(null).shuffleMode != 0) {
                        Setting.getInstance(null).shuffleMode = 0;
                        PlaybackControl.setShuffleMode(FakeLockScreen.this, 0);
                        shuffleButton.setImageResource(R.drawable.ic_playback_shuffle);
                        Toast.makeText(context, getString(R.string.toast_shuffle), Toast.LENGTH_SHORT).show();
                    } else {
                        Setting.getInstance(null).shuffleMode = 1;
                        PlaybackControl.setShuffleMode(FakeLockScreen.this, 1);
                        shuffleButton.setImageResource(R.drawable.ic_playback_shuffle_2);
                        Toast.makeText(context, getString(R.string.toast_shuffle), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                }

               app.updateWidgets();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Repeat cycles 0 to 1 to 2 and back to 0; the switch then reads the stored
                    // value so icon and toast match what Setting holds.
                    int newVal = (Setting.getInstance(null).repeatMode + 1) % 3;
                    Setting.getInstance(null).setRepeatMode(newVal);
                    PlaybackControl.setRepeatMode(FakeLockScreen.this, newVal);

                    switch (Setting.getInstance(null).repeatMode) {
                        case 1:
                            repeatButton.setImageResource(R.drawable.ic_playback_repeat_2);
                            Toast.makeText(context, getString(R.string.toast_repeat_current), Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            repeatButton.setImageResource(R.drawable.ic_playback_repeat);
                            Toast.makeText(context, getString(R.string.toast_repeat_on), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            repeatButton.setImageResource(R.drawable.ic_playback_repeat_1);
                            Toast.makeText(context, getString(R.string.toast_repeat_off), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception ignored) {
                }
            }
        });

        // set shuffle and repeat icons
        try {
            // Sets the initial icons from the stored modes with the same value-to-icon mapping as
            // the click handlers, so the screen opens in sync.
            if (Setting.getInstance(null).shuffleMode != 0) {
                shuffleButton.setImageResource(R.drawable.ic_playback_shuffle_2);
            } else {
                shuffleButton.setImageResource(R.drawable.ic_playback_shuffle);
            }

            switch (Setting.getInstance(null).repeatMode) {
                case 1:
                    repeatButton.setImageResource(R.drawable.ic_playback_repeat_2);
                    break;
                case 2:
                    repeatButton.setImageResource(R.drawable.ic_playback_repeat);
                    break;
                default:
                    repeatButton.setImageResource(R.drawable.ic_playback_repeat_1);
                    break;
            }
        } catch (Exception ignored) {
        }

        barProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the elapsed label, converting per-mille back to seconds:
                // progress 500 on a 180,000 ms track gives 500 * 180000 / 1000 / 1000 = 90.
                if (fromUser)
                    elapsedText.setText(TimeFormatter.DEFAULT.format(context, progress * PlaybackControl.getDuration() / 1000 / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                long duration = PlaybackControl.getDuration();
                // The seek itself waits until the finger lifts; progress 500 on a 180,000 ms track
                // seeks to 90,000 ms.
                PlaybackControl.seekTo(FakeLockScreen.this, duration * seekBar.getProgress() / 1000);
            }
        });

        // set brightness
        try {
            // Brightness 0 is the darkest window override, applied as soon as the screen opens;
            // dispatchTouchEvent lifts it.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = 0;
            window.setAttributes(layoutParams);
        } catch (Exception ignored) {
        }

        secondaryPanel.refreshLyrics();

        // Track text is filled only when a current audio exists; otherwise the panel keeps
        // whatever it starts with.
        if (app.currentAudio != null) {
            mainPanel.nameText.setText(app.currentAudio.getDisplayName());
            mainPanel.detailText.setText(app.currentAudio.getArtist());
        }

        try {
            // Art is always force-loaded on open; only the playing case sets the pause icon and
            // asks for spin, while the paused case stops the disc animation.
            if (PlaybackControl.isPlaying()) {
                setAlbumArt(app.currentAudio, true, true);
                playButton.setImageResource(R.drawable.ic_playback_pause);
            } else {
                setAlbumArt(app.currentAudio, true, false);
                mainPanel.discImage.clearAnimation();
            }
        } catch (Exception e) {
        }

       // Posted with a 400 ms delay so the disc has normally been laid out; before layout its
       // getWidth and getHeight are 0 and the icon would be sized to 0.
       mainPanel.discImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mainPanel.iconView != null && mainPanel.iconView.getVisibility() != View.GONE) {
                    try {
                        // Scales the icon in proportion to the disc's measured size: a disc 394 px
                        // wide gives ratioW 0.5 and an icon width of 185 px.
                        float ratioW = (float) mainPanel.discImage.getWidth() / 788;
                        float ratioH = (float) mainPanel.discImage.getHeight() / 789;
                        mainPanel.iconView.getLayoutParams().width = (int) (371 * ratioW);
                        mainPanel.iconView.getLayoutParams().height = (int) (336 * ratioH);

                        float percentX = 76f;
                        // The pivot sits at 76% across and 27% down the scaled icon, so the -45
                        // degree rotation and the later rotateAlbum swings turn about that point.
                        mainPanel.iconView.setPivotX(((float) mainPanel.iconView.getLayoutParams().width) * percentX / 100);
                        float percentY = 27f;
                        mainPanel.iconView.setPivotY(((float) mainPanel.iconView.getLayoutParams().height) * percentY / 100);
                        mainPanel.iconView.setRotation(-45f);
                        mainPanel.iconView.requestLayout();
                        mainPanel.iconView.setVisibility(View.VISIBLE);
                        if (PlaybackControl.isPlaying()) {
                            rotateAlbum(true);
                        }
                    } catch (Exception e) {
                        AppLog.warn("player ivAlbum set: " + e.getMessage());
                    }
                }
            }
        }, 400);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the animations and clearing every pending callback and message from the
        // handler stop the disc animation and the one-second tick after the activity is destroyed.
        super.onDestroy();
        if (discImage != null) {
            discImage.getAnimation().cancel();
            discImage.clearAnimation();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The tick starts here rather than in onCreate, after all views it touches have been found
        // and set up; posting runs the first tick immediately on the main thread.
        handler = new Handler(Looper.getMainLooper());
        handler.post(tickTask);
    }

    /**
     * Swings the icon to 0 degrees when playback starts and back to -45 when it stops, over 1200
     * ms; it does nothing if the panel has no icon view.
     */
    private void rotateAlbum(boolean start) {
        if (mainPanel.iconView == null) {
            return;
        }
        float newRotation = start ? 0f : -45f;
        mainPanel.iconView.animate().rotation(newRotation).setDuration(1200).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receivers are registered with the local broadcast manager and live only between
        // onStart and onStop, so a hidden screen ignores play and pause updates.
        LocalBroadcastManager.getInstance(context).registerReceiver(playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
        LocalBroadcastManager.getInstance(context).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering is wrapped in a try so onStop cannot throw even if a receiver is no
            // longer registered.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(playReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(pauseReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps Calendar's Sunday-first DAY_OF_WEEK to week_day_0 through week_day_6, so Sunday is 0
     * and Saturday is 6; it falls back to "N/A" on failure.
     */
    private String getWeekdayName() {
        try {
            Calendar calendar = Calendar.getInstance();
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    return getString(R.string.week_day_0);
                case Calendar.MONDAY:
                    return getString(R.string.week_day_1);
                case Calendar.TUESDAY:
                    return getString(R.string.week_day_2);
                case Calendar.WEDNESDAY:
                    return getString(R.string.week_day_3);
                case Calendar.THURSDAY:
                    return getString(R.string.week_day_4);
                case Calendar.FRIDAY:
                    return getString(R.string.week_day_5);
                case Calendar.SATURDAY:
                    return getString(R.string.week_day_6);
            }
        } catch (Exception ignored) {
        }
        return "N/A";
    }

    /**
     * Maps Calendar's zero-based MONTH to month_1 through month_12, so January gives month_1; it
     * falls back to "N/A" on failure.
     */
    private String getMonthName() {
        try {
            Calendar calendar = Calendar.getInstance();
            switch (calendar.get(Calendar.MONTH)) {
                case Calendar.JANUARY:
                    return getString(R.string.month_1);
                case Calendar.FEBRUARY:
                    return getString(R.string.month_2);
                case Calendar.MARCH:
                    return getString(R.string.month_3);
                case Calendar.APRIL:
                    return getString(R.string.month_4);
                case Calendar.MAY:
                    return getString(R.string.month_5);
                case Calendar.JUNE:
                    return getString(R.string.month_6);
                case Calendar.JULY:
                    return getString(R.string.month_7);
                case Calendar.AUGUST:
                    return getString(R.string.month_8);
                case Calendar.SEPTEMBER:
                    return getString(R.string.month_9);
                case Calendar.OCTOBER:
                    return getString(R.string.month_10);
                case Calendar.NOVEMBER:
                    return getString(R.string.month_11);
                case Calendar.DECEMBER:
                    return getString(R.string.month_12);
            }
        } catch (Exception ignored) {
        }
        return "N/A";
    }

    /**
     * Returns the day of the month, 1 to 31, as plain digits with no padding.
     */
    private String getDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH) + "";
    }

    /**
     * Returns true only for ACTION_DOWN, which tells the view to keep sending the rest of the
     * gesture; move, up and cancel return false.
     */
    private boolean handleSwipe(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float currentY = event.getY();
                // Dragging below the start point pins the layout at 0, so only upward drags move
                // it.
                if (currentY >= touchStartY) {
                    rootLayout.setTranslationY(0);
                    break;
                }
                rootLayout.setTranslationY(currentY - touchStartY);
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                float deltaY = event.getY() - touchStartY;
                // Finishes when the finger ends more than a third of the screen above where it
                // started: on a 1920 px screen the limit is -640, so going from 1500 to 700 (delta
                // -800) closes the screen, while a shorter drag springs back over 200 ms.
                if (deltaY < -AppContextHolder.screenHeight/3) {
                    finish();
                    break;
                }
                rootLayout.animate().translationY(0).setDuration(200).start();
            }
            break;

            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                return true;
        }
        return false;
    }

    /**
     * Loads the same image into two Glide requests, one unchanged for the disc and one blurred for
     * the window background; a null audio leaves both as they are.
     */
    public void setAlbumArt(final AudioData audio, boolean force, final boolean rotate) {
        if (audio == null) {
            return;
        }
        try {
            // Loading is skipped only when force and rotate are both false and the id matches the
            // last one requested.
            if (force || currentAudioId != audio.getId() || rotate) {
                currentAudioId = audio.getId();

                RequestBuilder<Drawable> drawableRequestBuilder;
                RequestBuilder<Drawable> drawableRequestBuilder1;
                // Source order: the audio's album art string when non-empty; otherwise, on Android
                // Q and later, a 256x256 thumbnail from the content resolver for the audio's URI;
                // otherwise the file from ImageUtils.albumThumbnailFileById.
                if (TextUtils.isEmpty(audio.getAlbumArt())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            Uri albumArt = Uri.parse(audio.getUri());
                            // A null or recycled bitmap is turned into an exception so it takes
                            // the same file fallback as a failed thumbnail load.
                            Bitmap bitmap = context.getContentResolver().loadThumbnail(albumArt, new Size(256, 256), null);
                            if (bitmap == null || bitmap.isRecycled()) {
                                throw new RuntimeException("bitmap error");
                            }
                            drawableRequestBuilder = Glide.with(context).load(bitmap);
                            drawableRequestBuilder1 = Glide.with(context).load(bitmap);
                        } catch (Exception e) {
                            drawableRequestBuilder = Glide.with(context).load(ImageUtils.albumThumbnailFileById(audio.getId()));
                            drawableRequestBuilder1 = Glide.with(context).load(ImageUtils.albumThumbnailFileById(audio.getId()));
                        }
                    } else {
                        drawableRequestBuilder = Glide.with(context).load(ImageUtils.albumThumbnailFileById(audio.getId()));
                        drawableRequestBuilder1 = Glide.with(context).load(ImageUtils.albumThumbnailFileById(audio.getId()));
                    }
                } else {
                    drawableRequestBuilder = Glide.with(context).load(audio.getAlbumArt());
                    drawableRequestBuilder1 = Glide.with(context).load(audio.getAlbumArt());
                }

                // Disk and memory caching are both off, so each call decodes the image again; the
                // placeholder shows until the load completes.
                drawableRequestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .apply(RequestOptions.noTransformation()
                                .placeholder(R.drawable.ic_default_playback_cd)
                        ).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Spin starts only after the art has arrived, and only when rotate was
                        // requested.
                        if (mainPanel.discImage != null) {
                            mainPanel.discImage.setImageDrawable(resource);
                            if (rotate) {
                                mainPanel.discImage.startSpin();
                            }
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

                // The second request applies BlurTransformation and sets the result as the whole
                // window background rather than into a view.
                drawableRequestBuilder1.diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).apply(RequestOptions.bitmapTransform(new BlurTransformation()).placeholder(R.drawable.ic_default_playback_cd))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                getWindow().setBackgroundDrawable(resource);
                            }
                        });
            }
        } catch (Exception e) {
            AppLog.error("setAlbumArt", e);
        }
    }

    /**
     * On play the icon switches to pause and the panel text, art and lyrics are reloaded from
     * DataHolderNew.listMusicById for the current audio id; the icon swing runs even if that
     * lookup fails.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_playback_pause);
            }
            try {
                AudioData mp3Info = DataHolderNew.listMusicById.get(PlaybackControl.getCurrentAudioId());
                if (mp3Info != null) {
                    mainPanel.nameText.setText(mp3Info.getDisplayName());
                    mainPanel.detailText.setText(mp3Info.getArtist());
                    // Passing rotate as true makes setAlbumArt reload even when the track id is
                    // unchanged.
                    setAlbumArt(mp3Info, false, true);
                    secondaryPanel.refreshLyrics();
                }
            } catch (Exception ignored) {
            }
            rotateAlbum(true);
        }
    };

    /**
     * On pause the icon switches to play, the disc animation is cleared and the icon swings back
     * to -45 degrees.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ic_playback_play);
            }
            mainPanel.discImage.clearAnimation();
            rotateAlbum(false);
        }
    };

    /**
     * Runs before any child view sees the touch, so every touch anywhere on the screen restores
     * brightness, whichever view consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                idleTicks = 10;
                try {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    // -1 drops the window's brightness override so the system brightness applies
                    // again, and idleTicks at 10 keeps the tick from dimming while the finger is
                    // down.
                    layoutParams.screenBrightness = -1;
                    getWindow().setAttributes(layoutParams);
                } catch (Exception ignored) {
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Restarting the count when the touch ends starts the four-tick countdown in
                // tickTask to dim again.
                idleTicks = 0;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Two fixed pages built from the activity's own panel instances: page 0 is mainPanel and page
     * 1 is the lyrics view.
     */
    class LockPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same two panel objects are reused on every call, so each must be removed in
            // destroyItem before it can be added to the container again.
            View view = position == 0 ? mainPanel : secondaryPanel;
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the view here is what lets a later instantiateItem for the same position
            // add it again without it already having a parent.
            container.removeView((View) object);
        }
    }
}
