/*
 * Drives playback end to end: it loads the library, queues its first two songs through
 * PlaybackControl and runs the started service, then steps, pauses and toggles, checking state,
 * broadcasts and stored rows. One receiver on LocalBroadcastManager collects every play, pause and
 * next action. Those are checked only after Host.idle has run the pending work. Shuffle and repeat
 * modes, the current song and history rows are read back through a second Room handle on the same
 * database name.
 */
package com.ixvodex.media.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.Room;

import com.ixvodex.media.Host;
import com.ixvodex.media.app.App;
import com.ixvodex.media.app.AppDatabase;
import com.ixvodex.media.setting.DataHolderNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.media.util.PlaybackControl;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void playsAListThroughPlaybackControl() throws Exception {
        Host.device();
        final App app = (App) Host.app();
        CountDownLatch loaded = new CountDownLatch(1);
        DataHolderNew.load(app, app.database, loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        final List<String> heard = new ArrayList<>();
        // Records only the action of each intent, so the asserts can test membership without
        // depending on order or extras.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        // The same receiver is registered once per action, each with its own single-action filter.
        for (String action : new String[]{MediaPlaybackService.ACTION_PLAY, MediaPlaybackService.ACTION_PAUSE, MediaPlaybackService.ACTION_NEXT}) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        }
        // Queue of the first two sorted ids starting at index 0, so "Evening Tone" plays first.
        long first = DataHolderNew.listMusicAllSorted.get(0).getId();
        long second = DataHolderNew.listMusicAllSorted.get(1).getId();

        PlaybackControl.playAll(app, new long[]{first, second}, 0);
        // playAll only asks for the service; running the started services is what creates it and
        // sets MediaPlaybackService.instance.
        Host.runStartedServices();
        MediaPlaybackService service = MediaPlaybackService.instance;
        assertNotNull(service);
        assertTrue(PlaybackControl.isPlaying());
        assertEquals(first, PlaybackControl.getCurrentAudioId());
        assertEquals("Evening Tone", PlaybackControl.getTrackName());
        assertEquals(first, app.currentAudio.getId());
        assertEquals(32000, PlaybackControl.getDuration());

        // Moves the queue position from 0 to 1, onto the second id.
        PlaybackControl.next(app);
        assertEquals(second, PlaybackControl.getCurrentAudioId());
        assertEquals(1, PlaybackControl.getQueuePosition());

        PlaybackControl.pause(app);
        assertFalse(PlaybackControl.isPlaying());
        Host.idle();
        assertTrue(heard.toString(), heard.contains(MediaPlaybackService.ACTION_PLAY));
        assertTrue(heard.toString(), heard.contains(MediaPlaybackService.ACTION_NEXT));
        assertTrue(heard.toString(), heard.contains(MediaPlaybackService.ACTION_PAUSE));

        PlaybackControl.setShuffleMode(app, 1);
        PlaybackControl.setRepeatMode(app, 2);
        // A fresh handle reads what was written, not the state held by the service.
        AppDatabase again = Room.databaseBuilder(app, AppDatabase.class, AppDatabase.NAME).allowMainThreadQueries().build();
        // Two history rows, one per song played; the current song is the second because next moved
        // there.
        Host.await(() -> again.historyDao().getAll().length == 2 && again.settingDao().getSetting().shuffleMode == 1
                && again.settingDao().getSetting().repeatMode == 2);
        assertEquals(2, again.historyDao().getAll().length);
        assertEquals(1, again.settingDao().getSetting().shuffleMode);
        assertEquals(2, again.settingDao().getSetting().repeatMode);
        assertEquals(second, again.settingDao().getSetting().currentSong);

        // The notification's play/pause button.
        app.sendBroadcast(new Intent(MediaPlaybackService.ACTION_TOGGLE_PAUSE).setPackage(app.getPackageName()));
        // The first toggle resumes playback from the pause above.
        Host.idle();
        assertTrue(PlaybackControl.isPlaying());
        // The second toggle returns it to paused.
        app.sendBroadcast(new Intent(MediaPlaybackService.ACTION_TOGGLE_PAUSE).setPackage(app.getPackageName()));
        Host.idle();
        assertFalse(PlaybackControl.isPlaying());
    }
}
