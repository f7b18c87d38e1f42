package com.ixvodex.media.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.ImageViewDisc;
import com.ixvodex.media.view.VisualizerFakePlayer;

import app.theme.ThemeActivity;

import app.playback.ui.EqualizerActionListener;
import app.playback.ui.EqualizerView;
import app.playback.ui.LyricsView;
import app.playback.ui.QueueView;

import app.media.util.MediaHelper;
import app.media.util.TimeFormatter;
import app.media.util.PlaybackControl;

import app.data.EqualizerPreset;
import app.data.Setting;

import app.media.ImageUtils;
import app.settings.MediaPopupMenus;

/**
 * Now-playing screen: the current song on a disc that turns while playing, a "more" button
 * opening the current song's menu, the spectrum visualizer, seek bar, playback controls, and
 * three panels (queue, lyrics, equalizer) switched by a tab row. The extra
 * PlaybackControl.EXTRA_PAGE = PAGE_EQUALIZER opens it on the equalizer panel; otherwise the queue
 * shows first.
 */
public class PlayerActivity extends ThemeActivity {
    private static final int PAGE_QUEUE = 0, PAGE_LYRICS = 1, PAGE_EQUALIZER = 2;

    /** Request codes LyricsView starts LyricsWebview and EditLyrics with, from this activity. */
    private static final int REQUEST_SEARCH_LYRICS = 2315, REQUEST_EDIT_LYRICS = 2316;
    private static final int REQUEST_RECORD_AUDIO = 2317;

    private ImageViewDisc artView;
    private VisualizerFakePlayer visualizer;
    private TextView titleText;
    private TextView artistText;

    private TextView queueTab, lyricsTab, equalizerTab;
    private QueueView queueView;
    private LyricsView lyricsView;
    private EqualizerView equalizerView;

    private TextView elapsedText;
    private TextView durationText;
    private SeekBar barProgress;
    /** True while the thumb is held, so the poll does not move it under the finger. */
    private boolean seeking = false;

    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;

    /** Song whose art and lyrics are shown; -1 until the first refresh. */
    private long currentAudioId = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Polls position and duration once a second between onStart and onStop. The bar uses a
     * 0..1000 scale like the lock screen; a zero duration throws after the texts are set and
     * leaves the bar where it was.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                elapsedText.setText(TimeFormatter.DEFAULT.format(context, PlaybackControl.getPosition() / 1000));
                durationText.setText(TimeFormatter.DEFAULT.format(context, PlaybackControl.getDuration() / 1000));
                if (!seeking)
                    barProgress.setProgress((int) (PlaybackControl.getPosition() * 1000 / PlaybackControl.getDuration()));
            } catch (Exception ignored) {
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** Play, pause, next and previous all refresh the song views and the play button. */
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSong();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        try {
            // Loads the settings with the DAO, so the later getInstance(null) calls find them.
            Setting.getInstance(app.database.settingDao());
        } catch (Exception ignored) {
        }

        artView = findViewById(R.id.player_art);
        titleText = findViewById(R.id.player_title);
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());
        artistText = findViewById(R.id.player_artist);
        visualizer = findViewById(R.id.player_visualizer);
        startVisualizer();
        findViewById(R.id.player_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaPopupMenus.showSongMenuPopup(PlayerActivity.this, v, new MediaPopupMenus.SongMenuListener() {
                    @Override
                    public void onArtworkChanged() {
                        // Reloads the art of the same song.
                        currentAudioId = -1;
                        refreshSong();
                    }

                    @Override
                    public void onPlaySong() {
                    }

                    @Override
                    public void onDelete() {
                    }
                });
            }
        });

        elapsedText = findViewById(R.id.player_elapsed);
        durationText = findViewById(R.id.player_duration);
        barProgress = findViewById(R.id.player_seekbar);

        playButton = findViewById(R.id.player_play);
        nextButton = findViewById(R.id.player_next);
        previousButton = findViewById(R.id.player_previous);
        shuffleButton = findViewById(R.id.player_shuffle);
        repeatButton = findViewById(R.id.player_repeat);

        // The panels need this activity as context: LyricsView starts its screens for result here.
        queueView = new QueueView(this);
        lyricsView = new LyricsView(this);
        equalizerView = new EqualizerView(this);
        equalizerView.setEqualizerSettingsListener(new EqualizerActionListener() {
            @Override
            public void onPresetClick(EqualizerView view, EqualizerPreset preset) {
                showPresetDialog(view, preset);
            }

            @Override
            public void onCustomPresetClick(EqualizerView view, EqualizerPreset preset) {
                showPresetDialog(view, preset);
            }
        });
        FrameLayout container = findViewById(R.id.panel_container);
        container.addView(queueView);
        container.addView(lyricsView);
        container.addView(equalizerView);

        queueTab = findViewById(R.id.tab_queue);
        lyricsTab = findViewById(R.id.tab_lyrics);
        equalizerTab = findViewById(R.id.tab_equalizer);
        queueTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(PAGE_QUEUE);
            }
        });
        lyricsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(PAGE_LYRICS);
            }
        });
        equalizerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(PAGE_EQUALIZER);
            }
        });
        showPanel(PlaybackControl.PAGE_EQUALIZER.equals(getIntent().getStringExtra(PlaybackControl.EXTRA_PAGE)) ? PAGE_EQUALIZER : PAGE_QUEUE);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaybackControl.isPlaying())
                    PlaybackControl.pause(PlayerActivity.this);
                else PlaybackControl.play(PlayerActivity.this);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageUtils.tryAcquireTap())
                    PlaybackControl.next(PlayerActivity.this);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageUtils.tryAcquireTap())
                    PlaybackControl.previous(PlayerActivity.this);
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any non-zero shuffle mode counts as on; toggling always writes 0 or 1.
                    int newVal = Setting.getInstance(null).shuffleMode != 0 ? 0 : 1;
                    Setting.getInstance(null).setShuffleMode(newVal);
                    PlaybackControl.setShuffleMode(PlayerActivity.this, newVal);
                    updateModeButtons();
                    Toast.makeText(context, getString(newVal != 0 ? R.string.shuffle_on : R.string.shuffle_off), Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
                app.updateWidgets();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Repeat mode cycles 0 → 1 → 2 → 0 (off, current song, all), as on the lock
                    // screen and in drive mode.
                    int newVal = (Setting.getInstance(null).repeatMode + 1) % 3;
                    Setting.getInstance(null).setRepeatMode(newVal);
                    PlaybackControl.setRepeatMode(PlayerActivity.this, newVal);
                    updateModeButtons();
                    switch (newVal) {
                        case 1:
                            Toast.makeText(context, getString(R.string.toast_repeat_current), Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(context, getString(R.string.toast_repeat_on), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(context, getString(R.string.toast_repeat_off), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception ignored) {
                }
            }
        });

        barProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the time under the thumb while dragging; the seek happens on release.
                if (fromUser)
                    elapsedText.setText(TimeFormatter.DEFAULT.format(context, progress * PlaybackControl.getDuration() / 1000 / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                PlaybackControl.seekTo(PlayerActivity.this, PlaybackControl.getDuration() * seekBar.getProgress() / 1000);
            }
        });
    }

    /**
     * The visualizer captures the service's audio session through MediaHelper, which needs
     * RECORD_AUDIO; without it the bars move at random. The capture is rebuilt here so it follows
     * the session of the player running now.
     */
    private void startVisualizer() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            MediaHelper.resetVisualizer();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MediaHelper.resetVisualizer();
        }
    }

    /** Shows one of the three panels and marks its tab. */
    private void showPanel(int page) {
        queueView.setVisibility(page == PAGE_QUEUE ? View.VISIBLE : View.GONE);
        lyricsView.setVisibility(page == PAGE_LYRICS ? View.VISIBLE : View.GONE);
        equalizerView.setVisibility(page == PAGE_EQUALIZER ? View.VISIBLE : View.GONE);
        int selected = ContextCompat.getColor(context, R.color.colorAccent);
        int normal = ContextCompat.getColor(context, R.color.colorTitle);
        queueTab.setTextColor(page == PAGE_QUEUE ? selected : normal);
        lyricsTab.setTextColor(page == PAGE_LYRICS ? selected : normal);
        equalizerTab.setTextColor(page == PAGE_EQUALIZER ? selected : normal);
    }

    /**
     * Title, artist, play button and the disc's turning from the player. Art and lyrics reload
     * only when the song changed. Without a known current song the views keep what they show.
     */
    private void refreshSong() {
        try {
            AudioData audio = DataHolderNew.listMusicById.get(PlaybackControl.getCurrentAudioId());
            if (audio == null) {
                audio = app.currentAudio;
            }
            if (audio != null) {
                titleText.setText(audio.getDisplayName());
                artistText.setText(audio.getArtist());
                if (audio.getId() != currentAudioId) {
                    currentAudioId = audio.getId();
                    artView.setImageResource(R.drawable.ic_default_playback_cd);
                    ImageUtils.loadAlbumArt(context, audio, artView, getResources().getDimensionPixelSize(R.dimen.thumbnail_size));
                    lyricsView.refreshLyrics();
                }
            }
        } catch (Exception ignored) {
        }
        playButton.setImageResource(PlaybackControl.isPlaying() ? R.drawable.ic_playback_pause : R.drawable.ic_playback_play);
        if (PlaybackControl.isPlaying()) {
            artView.startSpin();
        } else {
            artView.clearAnimation();
        }
    }

    /**
     * Icons for the stored modes, with the lock screen's mapping: shuffle on/off; repeat 1 =
     * current song, 2 = all, anything else = off.
     */
    private void updateModeButtons() {
        try {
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
    }

    /**
     * Rename or delete the selected preset; EqualizerView sends both its callbacks here. Saving
     * the "Custom" preset under a typed name keeps it as a user preset.
     */
    private void showPresetDialog(final EqualizerView view, EqualizerPreset preset) {
        // Built-in presets (ids 1..16) are rewritten from code at every start, so they are not
        // renamed or deleted (EqualizerView's preset icon skips them too).
        if (preset == null || (preset.getId() >= 1 && preset.getId() <= 16)) {
            return;
        }
        final EditText nameInput = new EditText(context);
        nameInput.setSingleLine(true);
        nameInput.setText(preset.getName());
        new AlertDialog.Builder(context)
                .setTitle(preset.getName())
                .setView(nameInput)
                .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameInput.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            Toast.makeText(context, getString(R.string.error_entry_empty), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // setPresetName renames the selected preset, whose setName saves it.
                        view.setPresetName(name);
                        view.refreshPresets();
                    }
                })
                .setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.removeCurrentPreset();
                    }
                })
                .setNeutralButton(getString(R.string.cancel), null)
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Broadcasts and the poll update the views only while the screen is visible; onStart
        // catches up with what changed while it was hidden.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.musicservicecommand.play");
        filter.addAction("com.android.music.musicservicecommand.pause");
        filter.addAction("com.android.music.musicservicecommand.next");
        filter.addAction("com.android.music.musicservicecommand.previous");
        LocalBroadcastManager.getInstance(context).registerReceiver(playbackReceiver, filter);
        refreshSong();
        updateModeButtons();
        queueView.reloadPlayingList();
        handler.post(progressTask);
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(progressTask);
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(playbackReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // QueueView registers its own receivers in its constructor.
        queueView.unregisterReceivers();
        visualizer.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The lyrics web search returns no result code and the editor saves before returning, so
        // both reload the lyrics whatever the result.
        if (requestCode == REQUEST_SEARCH_LYRICS || requestCode == REQUEST_EDIT_LYRICS) {
            lyricsView.refreshLyrics();
        }
    }
}
