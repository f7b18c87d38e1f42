/*
 * Runs playback through a single MediaPlayer driven by a long[] queue and an index into it: open,
 * setQueue and setQueuePosition pick the song, startCurrent loads and starts it, and the
 * completion listener picks what follows from the repeat and shuffle values in Setting. Other code
 * reaches the service through the static instance, or parks a command in pending until onCreate
 * runs it. Each state change goes out through changed as a local broadcast, a notification refresh
 * and a widget update, while notification buttons and system events come in through
 * commandReceiver. Audio effects are rebuilt each time a song loads.
 */
package com.ixvodex.media.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import app.data.EqualizerPreset;
import app.data.HistoryEntity;
import app.data.Setting;
import app.media.util.MediaHelper;
import app.settings.AppSettings;
import util.AppExecutor;
import util.AppLog;

/**
 * The player: a MediaPlayer over a queue of audio ids, with repeat (0 off, 1 one, 2 all) and
 * shuffle (0 off, else on) kept in Setting, the current song and position kept in Setting and
 * App, a history row for each song played, the equalizer, bass and treble, the media session and
 * notification, and the notification's, headset's and screen's broadcasts.
 */
public class MediaPlaybackService extends Service {

    /**
     * These strings are both the local broadcast names sent by changed and the commands
     * commandReceiver accepts; PLAY and PAUSE are only sent, never handled by the receiver.
     */
    public static final String ACTION_PLAY = "com.android.music.musicservicecommand.play";
    public static final String ACTION_PAUSE = "com.android.music.musicservicecommand.pause";
    public static final String ACTION_NEXT = "com.android.music.musicservicecommand.next";
    public static final String ACTION_PREVIOUS = "com.android.music.musicservicecommand.previous";
    public static final String ACTION_TOGGLE_PAUSE = "com.android.music.musicservicecommand.togglepause";
    public static final String ACTION_CLOSE = "com.android.music.musicservicecommand.closeaction";

    /**
     * Set at the end of onCreate and cleared first in onDestroy, so a non-null value means the
     * player, session and receiver exist.
     */
    public static MediaPlaybackService instance;
    /** Commands given before the service was up; run once it is. */
    public static final List<Consumer<MediaPlaybackService>> pending = new ArrayList<>();

    private MediaPlayer player;
    private MediaSessionCompat session;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    /**
     * Loaded from the settings DAO in onCreate; repeat, shuffle, current song and seek, effect
     * levels and the headset and screen options are all read from it.
     */
    private Setting setting;
    /**
     * Empty until a song is restored or opened; position is kept inside its bounds, or at 0 when
     * it is empty, by every method that changes either.
     */
    private long[] queue = new long[0];
    private int position;
    /**
     * True only after a successful prepare until the next attempt; each player call that needs a
     * loaded source checks it first.
     */
    private boolean prepared;
    private final Random random = new Random();

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a null action into the text null, which falls to default
            // instead of throwing in the switch.
            switch (String.valueOf(intent.getAction())) {
                case ACTION_PREVIOUS:
                    previous();
                    break;
                case ACTION_TOGGLE_PAUSE:
                    if (isPlaying()) pause();
                    else play();
                    break;
                case ACTION_NEXT:
                    // byUser true: at the end of the queue this wraps to the first song even with
                    // repeat off.
                    next(true);
                    break;
                // Pausing first saves the seek, then the notification is removed and the service
                // ends.
                case ACTION_CLOSE:
                    pause();
                    stopForeground(true);
                    stopSelf();
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    // With a null setting the headset option counts as off.
                    if (setting != null && setting.pauseWhenHeadsetPlugOut && isPlaying()) pause();
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // A service has no task of its own, so the activity needs
                    // FLAG_ACTIVITY_NEW_TASK to start.
                    if (setting != null && setting.musicWhenScreenOff && isPlaying()) {
                        startActivity(new Intent(context, FakeLockScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        App app = (App) getApplication();
        // Setting has to load before anything reads the repeat or shuffle mode.
        setting = Setting.getInstance(app.database.settingDao());
        player = new MediaPlayer();
        // Completion drives automatic advance through onSongFinished.
        player.setOnCompletionListener(mp -> onSongFinished());
        session = new MediaSessionCompat(this, "MediaPlaybackService");
        session.setActive(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PREVIOUS);
        filter.addAction(ACTION_TOGGLE_PAUSE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_CLOSE);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // From Android 13 the export flag is passed explicitly; NOT_EXPORTED limits delivery to
        // this app's own broadcasts and system ones such as screen off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
        // Restores the last song as a one-song queue at its saved position, loaded but not
        // started; skipped when that id is no longer in the music list.
        if (setting != null && DataHolderNew.listMusicById.containsKey(setting.currentSong)) {
            queue = new long[]{setting.currentSong};
            prepare(setting.currentSeek);
        }
        // Set only after setup, so pending commands and outside callers find a ready player.
        instance = this;
        // Copying then clearing lets a command add to pending without breaking the loop; such a
        // command stays queued for the next service start.
        List<Consumer<MediaPlaybackService>> waiting = new ArrayList<>(pending);
        pending.clear();
        for (Consumer<MediaPlaybackService> command : waiting) command.accept(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart it after killing it; a new start runs onCreate, which
        // restores the song from Setting.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: callers use the static instance.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared first so outside code stops reaching the player before it is released.
        instance = null;
        // Has to run before player.release, since it reads the player's position.
        saveSeek();
        unregisterReceiver(commandReceiver);
        releaseEffects();
        player.release();
        session.release();
        super.onDestroy();
    }

    /** Plays ids as the new queue, from ids[index]. */
    public void open(long[] ids, int index) {
        // Cloned so later writes to the caller's array don't change the queue.
        queue = ids.clone();
        // Clamps index into the queue: for ids {a,b,c} an index of 7 gives 2 and a negative index
        // gives 0.
        position = Math.max(0, Math.min(index, queue.length - 1));
        startCurrent();
    }

    private boolean prepare(long seek) {
        AudioData audio = getCurrentAudio();
        // Cleared before loading so a failed load leaves the service unprepared and play tries
        // again from the start.
        prepared = false;
        if (audio == null) return false;
        try {
            player.reset();
            player.setDataSource(audio.getData());
            // Synchronous prepare: the calling thread waits until the file is ready.
            player.prepare();
            // seek is in ms, narrowed to the int MediaPlayer.seekTo takes; 0 skips the seek.
            if (seek > 0) player.seekTo((int) seek);
            prepared = true;
        } catch (Exception e) {
            AppLog.e("prepare " + audio.getData(), e);
            return false;
        }
        // Only after a good load are App, the repository and Setting pointed at this song and the
        // effects rebuilt on the player's audio session.
        App app = (App) getApplication();
        app.currentAudio = audio;
        app.repository.setAudioId(audio.getId());
        setting.setCurrentSong(audio.getId());
        applyEffects();
        return true;
    }

    private void startCurrent() {
        // A song that fails to load stops here with no broadcast, and position stays on it.
        if (!prepare(0)) return;
        player.start();
        final AudioData audio = getCurrentAudio();
        final App app = (App) getApplication();
        // The history insert runs on AppExecutor, off the calling thread, with state 0, the
        // current time and the file path.
        AppExecutor.execute(() -> app.database.historyDao().insert(
                new HistoryEntity(String.valueOf(audio.getId()), 0, System.currentTimeMillis(), audio.getData(), null)));
        changed(ACTION_PLAY);
    }

    public void play() {
        // Without a loaded song, play starts the current one from 0 rather than from a saved seek.
        if (!prepared) {
            startCurrent();
            return;
        }
        player.start();
        changed(ACTION_PLAY);
    }

    public void pause() {
        // The seek is saved and the pause broadcast sent even when nothing was playing.
        if (prepared && player.isPlaying()) player.pause();
        saveSeek();
        changed(ACTION_PAUSE);
    }

    /** Moves on in the queue: a random song with shuffle, else the next, wrapping with repeat all. */
    public void next(boolean byUser) {
        if (queue.length == 0) return;
        // Shuffle picks any other index: with 5 songs at position 2, nextInt(4) gives 0..3 and
        // values 2 and 3 shift to 3 and 4, so the result is 0, 1, 3 or 4, never the same song. A
        // one-song queue takes the normal order.
        if (getShuffleMode() != 0 && queue.length > 1) {
            int other = random.nextInt(queue.length - 1);
            position = other >= position ? other + 1 : other;
        } else if (position + 1 < queue.length) {
            position++;
        } else if (byUser || getRepeatMode() == 2) {
            position = 0;
        } else {
            // Pausing saves the seek of the finished last song.
            pause();
            return;
        }
        startCurrent();
        // Listeners get ACTION_PLAY from startCurrent and then ACTION_NEXT, or only ACTION_NEXT
        // when the song failed to load.
        changed(ACTION_NEXT);
    }

    public void previous() {
        if (queue.length == 0) return;
        // Wraps from the first song to the last whatever the repeat mode; shuffle plays no part
        // going back.
        position = position > 0 ? position - 1 : queue.length - 1;
        startCurrent();
        changed(ACTION_PREVIOUS);
    }

    private void onSongFinished() {
        // The sleep timer's last-one option sets this flag, so the app stops when the current song
        // ends instead of moving on.
        if (AppSettings.getInstance2().isTimerTurnOff()) {
            ((App) getApplication()).stopApp();
            return;
        }
        // Repeat one (1) restarts the same song from 0 and writes its history row again.
        if (getRepeatMode() == 1) {
            startCurrent();
        } else {
            next(false);
        }
    }

    public void seekTo(long ms) {
        // With nothing loaded the requested position is dropped, since saveSeek also checks
        // prepared.
        if (prepared) player.seekTo((int) ms);
        saveSeek();
    }

    public void setQueuePosition(int index) {
        // Out-of-range indexes are ignored and the current song keeps playing.
        if (index < 0 || index >= queue.length) return;
        position = index;
        startCurrent();
    }

    public void setQueue(long[] ids, int index) {
        // Read before the queue is replaced, so the check below compares with the song that was
        // playing.
        long current = getCurrentAudioId();
        queue = ids.clone();
        position = Math.max(0, Math.min(index, queue.length - 1));
        // The song restarts only when the chosen id differs, so refilling the queue around the
        // same song doesn't interrupt it.
        if (queue.length > 0 && queue[position] != current) startCurrent();
    }

    public void moveQueueItem(int from, int to) {
        if (from < 0 || to < 0 || from >= queue.length || to >= queue.length) return;
        long id = queue[from];
        // Shifts the items between from and to one step toward the gap, then puts the moved id in
        // place: [a,b,c,d] with from 1 and to 3 becomes [a,c,d,b].
        if (from < to) System.arraycopy(queue, from + 1, queue, from, to - from);
        else System.arraycopy(queue, to, queue, to + 1, from - to);
        queue[to] = id;
        // position follows the playing song: in that example a position of 2 (c) becomes 1, where
        // c now sits.
        if (position == from) position = to;
        else if (from < position && to >= position) position--;
        else if (from > position && to <= position) position++;
    }

    public void setRepeatMode(int mode) {
        setting.setRepeatMode(mode);
    }

    public int getRepeatMode() {
        // Read straight from Setting at each song end, so a change made through Setting applies to
        // the next one.
        return setting.repeatMode;
    }

    public void setShuffleMode(int mode) {
        // Setting is what next reads; the repository copy is the one outside screens read.
        setting.setShuffleMode(mode);
        ((App) getApplication()).repository.setShuffleMode(mode);
    }

    public int getShuffleMode() {
        return setting.shuffleMode;
    }

    private void saveSeek() {
        if (prepared) {
            // Song and seek are stored only while a song is loaded; the seek field is set directly
            // before setCurrentSong is called.
            setting.currentSeek = player.getCurrentPosition();
            setting.setCurrentSong(getCurrentAudioId());
        }
    }

    /** Tells the screens, the notification and the widgets that the state changed. */
    private void changed(String action) {
        // Local broadcasts never reach commandReceiver, which is registered with the system, so
        // sending ACTION_NEXT here does not run next again.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
        MediaHelper.updateNotification(this, session);
        ((App) getApplication()).updateWidgets();
    }

    private void applyEffects() {
        // Old effects are released first so this service holds one Equalizer and one BassBoost at
        // a time.
        releaseEffects();
        try {
            // Priority 0, attached to the player's audio session so only this player's output is
            // shaped.
            equalizer = new Equalizer(0, player.getAudioSessionId());
            equalizer.setEnabled(setting.eqEnable);
            ArrayList<EqualizerPreset> presets = EqualizerPreset.getPresets(((App) getApplication()).database.equalizerPresetDao());
            // eqPreset is an index into the preset list; an index outside it skips setting the
            // bands.
            if (setting.eqPreset >= 0 && setting.eqPreset < presets.size()) {
                EqualizerPreset p = presets.get((int) setting.eqPreset);
                setEqualizer(new float[]{p.gain60, p.gain150, p.gain400, p.gain1k, p.gain3k, p.gain8k, p.gain16k});
            }
            bassBoost = new BassBoost(0, player.getAudioSessionId());
            // Treble comes after the preset, so it overwrites the preset's value on the device's
            // top band, for example when that band is the one picked for 16000 Hz.
            setBassGain(setting.bassGain);
            setTrebleGain(setting.trebleGain);
        } catch (Exception | UnsatisfiedLinkError e) {
            AppLog.e("audio effects", new Exception(e));
        }
    }

    private void releaseEffects() {
        if (equalizer != null) equalizer.release();
        if (bassBoost != null) bassBoost.release();
        equalizer = null;
        bassBoost = null;
    }

    /**
     * Centre frequencies in Hz of the seven gains setEqualizer takes, in the same order.
     */
    private static final int[] BAND_HZ = {60, 150, 400, 1000, 3000, 8000, 16000};

    /** Gains in dB of the seven bands, each set on the device band nearest its frequency. */
    public void setEqualizer(float[] gains) {
        if (equalizer == null) return;
        try {
            short[] range = equalizer.getBandLevelRange();
            for (int i = 0; i < gains.length; i++) {
                // getBand takes milliHertz, hence the factor 1000: 1000 Hz is asked for as
                // 1000000.
                short band = equalizer.getBand(BAND_HZ[i] * 1000);
                // dB become millibels and are clamped to the device range: 3.5 dB gives 350, and
                // 20 dB on a ±1500 range gives 1500.
                int level = Math.max(range[0], Math.min(range[1], Math.round(gains[i] * 100)));
                equalizer.setBandLevel(band, (short) level);
            }
        } catch (Exception e) {
            AppLog.e("equalizer", e);
        }
    }

    /** gain -10..10; only a boost is possible, so 0 and below switch it off. */
    public void setBassGain(int gain) {
        if (bassBoost == null) return;
        try {
            // BassBoost strength runs 0..1000, so gain 10 gives 1000 and gain 4 gives 400.
            bassBoost.setEnabled(gain > 0);
            if (gain > 0) bassBoost.setStrength((short) (gain * 100));
        } catch (Exception e) {
            AppLog.e("bass", e);
        }
    }

    /** gain -10..10 in dB on the device's top band. */
    public void setTrebleGain(int gain) {
        if (equalizer == null) return;
        try {
            // The last band index is the device's highest-frequency band.
            short top = (short) (equalizer.getNumberOfBands() - 1);
            short[] range = equalizer.getBandLevelRange();
            // gain times 100 in millibels, clamped: -10 gives -1000 when the range allows it.
            equalizer.setBandLevel(top, (short) Math.max(range[0], Math.min(range[1], gain * 100)));
        } catch (Exception e) {
            AppLog.e("treble", e);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long getCurrentAudioId() {
        // -1 means no song, for an empty queue.
        return queue.length == 0 ? -1 : queue[position];
    }

    public AudioData getCurrentAudio() {
        return DataHolderNew.listMusicById.get(getCurrentAudioId());
    }

    public long[] getQueue() {
        // Returns the live array, so a caller that writes into it changes the queue.
        return queue;
    }

    public int getQueuePosition() {
        return position;
    }

    /**
     * Available before any song loads, since the MediaPlayer exists from onCreate.
     */
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public CharSequence getNotificationTitle() {
        AudioData audio = getCurrentAudio();
        // Empty text when the current id has no entry in the music list.
        return audio == null ? "" : audio.getDisplayName();
    }

    public CharSequence getNotificationText() {
        AudioData audio = getCurrentAudio();
        return audio == null ? "" : audio.getArtist();
    }
}
