/*
 * Shows a full-screen playback panel for the current track, with its title and artist, a favorite
 * heart, repeat, shuffle and equalizer buttons, and a bottom bar that toggles play and pause and
 * shows progress. Track state comes from PlaybackControl and DataHolderNew, and favorite
 * membership comes from the id string returned by the playlist DAO. The views are refreshed on
 * resume and whenever a local play broadcast arrives, while a pause broadcast only swaps the bar's
 * cover. Receivers are registered in onStart and removed in onStop, and the progress loop runs
 * from onPostCreate until onDestroy.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.media.MediaData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.HomeBottomBarCenter;

import app.theme.ThemeActivity;

import java.util.Arrays;
import java.util.List;

import app.media.util.PlaybackControl;

import app.data.Playlist;
import app.data.Setting;

import app.media.ImageUtils;

public class DriveModeActivity extends ThemeActivity {

    private ImageView favoriteButton;

    private ImageView repeatButton, shuffleButton, equalizerButton;


    /**
     * Settings record whose repeatMode decides the repeat icon and the next step of the repeat
     * cycle; it is loaded once in onCreate and updated in place by the repeat button.
     */
    private Setting repeatConfig;

    private final int modeOff = 0, modeOne = 1, modeAll = 2;

    private TextViewExt titleView;
    private TextViewExt artistView;

    private HomeBottomBarCenter bottomBar;

    /**
     * Main-thread handler for the progress loop; it is null before onPostCreate and after
     * onDestroy, and the loop stops reposting once it is null.
     */
    private Handler handler;

    // refreshes the bottom bar progress every second while the handler is alive
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Any exception from reading position or duration is swallowed, so a bad tick does
                // not end the loop and it still reposts one second later.
                bottomBar.setProgress(PlaybackControl.getPosition(), PlaybackControl.getDuration());
            } catch (Exception e) {

            }
            // Checked on each tick because onDestroy sets the field to null; without this check
            // the runnable would keep rescheduling itself on a handler that is no longer wanted.
            if (handler != null)
                handler.postDelayed(this, 1000);
        }
    };

    /**
     * On a play broadcast, looks up the current track and rebuilds the heart, title, artist and
     * cover; if any step throws, for example when no track is found for the current id, the views
     * after that step are left as they were.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AudioData mediaData = DataHolderNew.listMusicById.get(PlaybackControl.getCurrentAudioId());
                String check = app.database.playlistDao().getIdList();
                if (!TextUtils.isEmpty(check)) {
                    // favorite ids are kept in one string, separated by "\u00a5\u00a5"
                    String array[] = check.split("\u00a5\u00a5");
                    List<String> superheroes = Arrays.asList(array);
                    // Membership is an exact match of the id's decimal text against each split
                    // piece, so id 12 matches a piece "12" but not "112".
                    if (superheroes.contains("" + mediaData.getId()) == true) {
                        favoriteButton.setImageResource(R.drawable.ic_heart_fill);
                        favoriteButton.clearColorFilter();
                    } else {
                        favoriteButton.setImageResource(R.drawable.ic_heart);
                        favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorTitle),
                                PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    // An empty or null id string means nothing is marked as a favorite, so the
                    // outline heart tinted with the title color is shown.
                    favoriteButton.setImageResource(R.drawable.ic_heart);
                    favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorTitle),
                            PorterDuff.Mode.SRC_IN);
                }

                titleView.setText(mediaData.getDisplayName());
                artistView.setText(mediaData.getArtist());
                if (bottomBar != null)
                    bottomBar.setCoverResource(R.drawable.ic_play_vector);

            } catch (Exception ignored) {
            }
        }
    };

    /**
     * A pause broadcast only swaps the cover icon, and the title, artist and heart keep their
     * current state.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (bottomBar != null)
                bottomBar.setCoverResource(R.drawable.ic_pause_vector);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive);

        favoriteButton = findViewById(R.id.btnFavorite);
        repeatButton = findViewById(R.id.btnRepeat);
        titleView = findViewById(R.id.track_title);
        artistView = findViewById(R.id.track_artist);
        shuffleButton = findViewById(R.id.btn_random);
        bottomBar = findViewById(R.id.bottomBar);
        equalizerButton = findViewById(R.id.btnEqualizer);

        // Starts with the tinted outline heart until onResume or a play broadcast decides whether
        // the current track is a favorite.
        favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorTitle), PorterDuff.Mode.SRC_IN);


        repeatConfig = Setting.getInstance(app.database.settingDao());

        try {
            Setting.getInstance(app.database.settingDao());
        } catch (Exception e) {

        }


        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnOpenList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DriveModeActivity.this.activity, PlayingListActicity.class);
                startActivity(intent);
            }
        });

        // Toggles the current track in the playlist whose name equals the yourfav string, reading
        // the same id string to choose between remove and add, then shows a toast and flips the
        // heart. Only the first playlist with that name is changed, and if none matches, only the
        // toast and icon change. Any error is ignored and the icon stays as it was.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MediaData mediaData = DataHolderNew.listMusicById.get(PlaybackControl.getCurrentAudioId());
                    String check = app.database.playlistDao().getIdList();
                    if (!TextUtils.isEmpty(check)) {
                        String array[] = check.split("\u00a5\u00a5");
                        List<String> superheroes = Arrays.asList(array);
                        if (superheroes.contains("" + mediaData.getId()) == true) {
                            List<Playlist> listPlaylist = Playlist.loadAll(app.database.playlistDao(), activity);
                            for (Playlist playlist : listPlaylist)
                                if (playlist.getName().equals(activity.getString(R.string.yourfav))) {
                                    playlist.removeId(mediaData.getId());
                                    break;
                                }

                            Toast.makeText(activity, activity.getString(R.string.saved), Toast.LENGTH_SHORT).show();
                            favoriteButton.setImageResource(R.drawable.ic_heart);
                            favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorTitle),
                                    PorterDuff.Mode.SRC_IN);
                        } else {
                            List<Playlist> listPlaylist = Playlist.loadAll(app.database.playlistDao(), activity);
                            for (Playlist playlist : listPlaylist)
                                if (playlist.getName().equals(activity.getString(R.string.yourfav))) {
                                    playlist.addId(mediaData.getId());
                                    break;
                                }

                            Toast.makeText(activity, activity.getString(R.string.added), Toast.LENGTH_SHORT).show();
                            favoriteButton.setImageResource(R.drawable.ic_heart_fill);
                            favoriteButton.clearColorFilter();
                        }
                    } else {
                        List<Playlist> listPlaylist = Playlist.loadAll(app.database.playlistDao(), activity);
                        for (Playlist playlist : listPlaylist)
                            if (playlist.getName().equals(activity.getString(R.string.yourfav))) {
                                playlist.addId(mediaData.getId());
                                break;
                            }

                        Toast.makeText(activity, activity.getString(R.string.added), Toast.LENGTH_SHORT).show();
                        favoriteButton.setImageResource(R.drawable.ic_heart_fill);
                        favoriteButton.clearColorFilter();
                    }
                } catch (Exception ignored) {

                }

            }
        });

        // Sets the starting repeat icon from the stored mode: 1 shows repeat one, 2 shows repeat
        // all, and any other value shows no repeat.
        switch (repeatConfig.repeatMode) {
            case 1:
                repeatButton.setImageResource(R.drawable.ic_repeat_one_vector);
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.ic_repeat_all_vector);
                break;
            default:
                repeatButton.setImageResource(R.drawable.ic_no_repeat_vector);
                break;
        }
        // Advances the mode through the cycle 0 to 1, 1 to 2, 2 to 0, passing it to
        // PlaybackControl and then saving it in the settings record. For example, a stored 1
        // becomes 2 and shows the repeat-all icon. An unknown stored value is handled like 0 and
        // becomes 1.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Setting setting = repeatConfig;
                    switch (setting.repeatMode) {
                        case 1:
                            repeatButton.setImageResource(R.drawable.ic_repeat_all);
                            PlaybackControl.setRepeatMode(DriveModeActivity.this, 2);
                            repeatConfig.setRepeatMode(2);
                            break;
                        case 2:
                            repeatButton.setImageResource(R.drawable.ic_no_repeat);
                            PlaybackControl.setRepeatMode(DriveModeActivity.this, 0);
                            repeatConfig.setRepeatMode(0);
                            break;
                        default:
                            repeatButton.setImageResource(R.drawable.ic_repeat_one);
                            PlaybackControl.setRepeatMode(DriveModeActivity.this, 1);
                            repeatConfig.setRepeatMode(1);
                            break;
                    }
                } catch (Exception ignored) {

                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ImageUtils.tryAcquireTap gates the call, so a tap it rejects does nothing.
                if (ImageUtils.tryAcquireTap()) PlaybackControl.toggleShuffle(DriveModeActivity.this);
            }
        });

        equalizerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ImageUtils.tryAcquireTap()) PlaybackControl.openEqualizer(DriveModeActivity.this);
            }
        });

        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole bar acts as a play and pause toggle, chosen from the playing state at
                // the moment of the tap.
                if (PlaybackControl.isPlaying())
                    PlaybackControl.pause(DriveModeActivity.this);
                else
                    PlaybackControl.play(DriveModeActivity.this);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending callback and nulling the field ends the progress loop, so it does
        // not keep running after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Created after onCreate has bound bottomBar, so the first tick already has a bar to draw
        // progress on.
        handler = new Handler(Looper.getMainLooper());
        handler.post(progressUpdater);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Without a running playback service there is no current track to show, so the views
            // keep their previous state.
            if (MediaPlaybackService.instance != null) {
                AudioData mediaData = DataHolderNew.listMusicById.get(PlaybackControl.getCurrentAudioId());
                String check = app.database.playlistDao().getIdList();
                if (!TextUtils.isEmpty(check)) {
                    String array[] = check.split("\u00a5\u00a5");
                    List<String> superheroes = Arrays.asList(array);
                    if (superheroes.contains("" + mediaData.getId()) == true) {
                        favoriteButton.setImageResource(R.drawable.ic_heart_fill);
                        favoriteButton.clearColorFilter();
                    } else {
                        favoriteButton.setImageResource(R.drawable.ic_heart);
                        favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorTitle),
                                PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    favoriteButton.setImageResource(R.drawable.ic_heart);
                    favoriteButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorTitle),
                            PorterDuff.Mode.SRC_IN);
                }

                titleView.setText(mediaData.getDisplayName());
                artistView.setText(mediaData.getArtist());
                // Unlike the receivers, resume picks the cover from the real playing state, so the
                // cover is correct even after broadcasts that were missed while the activity was
                // stopped.
                if (PlaybackControl.isPlaying())
                    bottomBar.setCoverResource(R.drawable.ic_play_vector);
                else bottomBar.setCoverResource(R.drawable.ic_pause_vector);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the views react to broadcasts only while
        // the activity is visible; the action strings must match those used by the local sender.
        LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, new IntentFilter(
                "com.android.music.musicservicecommand.play"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Wrapped in a try block so a failing unregister cannot interrupt stopping the activity.
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(pauseReceiver);
        } catch (Exception ignored) {
        }
    }
}
