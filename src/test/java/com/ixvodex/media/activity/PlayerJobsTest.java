/*
 * Drives the player's screens end to end under Robolectric, and every test starts from the home
 * screen with the first song of a temporary media copy playing. The setup resets the settings
 * singleton and the lyrics-busy flag, copies the media, launches home and taps the first song row.
 * Tests then open each screen by taking the intent the app last started and building that activity
 * with it. Helpers move the main looper's clock, send raw touches and read the playback service's
 * private audio effects by reflection. The equalizer shadow answers the two parameter queries that
 * the equalizer panel depends on.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.Host;
import com.ixvodex.media.R;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.view.ImageViewDisc;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Optional;

import app.data.Setting;
import app.media.util.MediaHelper;
import app.media.util.PlaybackControl;

/**
 * The player's jobs as a user reaches them from the home screen with the first song playing: the
 * player screen from the player bar and its panels (queue, lyrics, equalizer), its song menu to
 * drive mode and the queue screen, the lock screen on screen-off and the sleep timer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = PlayerJobsTest.DeviceEqualizer.class)
public class PlayerJobsTest {

    /**
     * A device's equalizer: five bands centred on 60, 230, 910, 3600 and 14000 Hz, levels -15..15
     * dB. Robolectric's own answers neither the level range nor which band holds a frequency.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Band centres in Hz; the band query compares them in milliHertz, so each is scaled by
         * 1000 there.
         */
        private static final int[] CENTRE_HZ = {60, 230, 910, 3600, 14000};

        /**
         * Answers the level range as -1500..1500 millibels and the band query with the index of
         * the nearest centre; every other parameter falls through to Robolectric's own answer.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The parameter id sits at offset 0 and, for the band query, the frequency at offset
            // 4; absolute reads through a native-order duplicate change neither the caller's
            // position nor its byte order.
            ByteBuffer in = parameter.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer out = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (in.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // Two shorts in one 4-byte buffer: the minimum at byte 0, the maximum at byte
                    // 2.
                    return Optional.of(out.putShort(0, (short) -1500).putShort(2, (short) 1500));
                case Equalizer.PARAM_GET_BAND:
                    short band = 0;
                    // Keeps the band whose centre is nearest the asked frequency, and a tie stays
                    // with the lower band because the comparison is strict. For getBand(60000)
                    // band 0 is exact; for 500000 (500 Hz) the gaps are 440000, 270000 and 410000,
                    // so band 1 wins.
                    for (short b = 1; b < CENTRE_HZ.length; b++) {
                        if (Math.abs(CENTRE_HZ[b] * 1000 - in.getInt(4)) < Math.abs(CENTRE_HZ[band] * 1000 - in.getInt(4))) band = b;
                    }
                    return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, band));
                default:
                    return super.getDefaultParameter(parameter);
            }
        }
    }

    /**
     * Holds the media copy, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivityNew home;

    @Before
    public void launchAndPlayTheFirstSong() throws Exception {
        // Statics a test before may have left: the loaded settings and a lyrics search.
        java.lang.reflect.Field loaded = Setting.class.getDeclaredField("instance");
        loaded.setAccessible(true);
        loaded.set(null, null);
        MediaHelper.lyricBusy = false;
        // A copy of the media, so a test may put lyrics beside a song.
        Host.mediaCopy(folder.getRoot());
        home = Host.launch();
        RecyclerView songs = home.findViewById(R.id.recview);
        // Tapping row 0 asks the service to play; runStartedServices then runs the started service
        // so playback is under way before the title is checked.
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.runStartedServices();
        assertEquals("Evening Tone", PlaybackControl.getTrackName());
    }

    @After
    public void mediaBack() {
        // Clears the media.dir property, which names the copy's folder, so a later test is not
        // pointed at a folder the rule has deleted.
        System.clearProperty("media.dir");
    }

    /** The activity the app started last, created and shown. */
    private static <T extends Activity> T next(Class<T> type) {
        // Takes the intent off the shadow's queue, so each call consumes one start; null means
        // nothing was started since the last call.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the app's own intent carries its extras; setup runs create, start and
        // resume and makes the window visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private PlayerActivity openPlayer() {
        // The player bar's control starts the player screen, which is then built from that started
        // intent.
        home.findViewById(R.id.control_player).performClick();
        return next(PlayerActivity.class);
    }

    private static String texts(Activity activity) {
        return Host.visibleTexts(activity.getWindow().getDecorView());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void later(Duration time) {
        // Runs every main-looper task due within the time, so timers, animations and delayed posts
        // fire as if that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point 50 ms apart, so the view sees a short tap rather than a
        // move or a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** One of the service's audio effects (it offers no getter). */
    private static <T> T serviceEffect(String field, Class<T> type) throws Exception {
        // Reads the private field from the running service's static instance, so the service must
        // have been started by the setup first.
        java.lang.reflect.Field effect = MediaPlaybackService.class.getDeclaredField(field);
        effect.setAccessible(true);
        return type.cast(effect.get(MediaPlaybackService.instance));
    }

    @Test
    public void playerScreenShowsTheSongOnATurningDiscWithTheVisualizerAndItsControlsAct() {
        PlayerActivity player = openPlayer();
        assertEquals("Evening Tone", text(player, R.id.player_title));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_visualizer).getVisibility());
        // Showing the visualizer asks for audio recording; it must be the first permission of the
        // latest request.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
        ImageViewDisc disc = player.findViewById(R.id.player_art);
        // Half a second of looper time lets the disc begin its turning animation.
        later(Duration.ofMillis(500));
        assertNotNull(disc.getAnimation());

        // The song is playing, so this tap pauses and the disc's animation is cleared; next then
        // resumes playback on the second song.
        player.findViewById(R.id.player_play).performClick();
        Host.idle();
        assertFalse(PlaybackControl.isPlaying());
        assertNull(disc.getAnimation());

        player.findViewById(R.id.player_next).performClick();
        Host.idle();
        assertTrue(PlaybackControl.isPlaying());
        assertEquals("Low Hum", text(player, R.id.player_title));
    }

    @Test
    public void queuePanelTapPlaysThatRow() {
        PlayerActivity player = openPlayer();
        RecyclerView rows = player.findViewById(R.id.rv_playingList);
        // Row 2 is the third song; the tap must change both the service's track and the title on
        // screen.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.idle();
        assertEquals("Morning Tone", PlaybackControl.getTrackName());
        assertEquals("Morning Tone", text(player, R.id.player_title));
    }

    @Test
    public void aPresetAndTheBassKnobReachTheServiceEffectsAtOnce() throws Exception {
        PlayerActivity player = openPlayer();
        // Opening the equalizer tab turns the service's equalizer on.
        player.findViewById(R.id.tab_equalizer).performClick();
        Host.idle();
        Equalizer equalizer = serviceEffect("equalizer", Equalizer.class);
        assertTrue(equalizer.getEnabled());

        // "Bass Extreme": +8 dB at 60 Hz.
        RecyclerView presets = player.findViewById(R.id.presetList);
        presets.findViewHolderForAdapterPosition(2).itemView.performClick();
        // 800 millibels is the +8 dB, and getBand(60000) resolves through the shadow to band 0.
        assertEquals(800, equalizer.getBandLevel(equalizer.getBand(60000)));

        // The knob's "+" sits at its bottom right; the knob reports its value as it draws.
        View knob = player.findViewById(R.id.bassCroller);
        Canvas canvas = new Canvas(Bitmap.createBitmap(knob.getWidth(), knob.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawn before the tap and again after it, since the new value reaches the settings only
        // as the knob draws.
        knob.draw(canvas);
        // The point lies 2 px inside the knob's right and bottom edges, within the "+" area and
        // still inside the view's bounds.
        tap(knob, knob.getWidth() * (0.5f + 0.40625f) - 2, knob.getHeight() - 2);
        knob.draw(canvas);
        // One tap sets bass gain 1, which must show in the service as an enabled bass boost of
        // strength 100.
        assertEquals(1, Setting.getInstance(null).bassGain);
        BassBoost bass = serviceEffect("bassBoost", BassBoost.class);
        assertTrue(bass.getEnabled());
        assertEquals(100, bass.getRoundedStrength());
    }

    @Test
    public void lyricsPanelShowsTheLrcBesideTheSongInTimeOrderAndAnEditedLyricOnceSaved() throws Exception {
        // The two lines are written out of time order, 12.00 before 01.50, so the expected text
        // shows the panel sorts them by timestamp.
        File song = new File(PlaybackControl.getPath());
        Files.write(new File(song.getParent(), "The Testers - First Light - Evening Tone.lrc").toPath(),
                "[00:12.00]Second line\n[00:01.50]First line\n".getBytes(StandardCharsets.UTF_8));
        PlayerActivity player = openPlayer();
        player.findViewById(R.id.tab_lyrics).performClick();
        // The lyrics arrive asynchronously, so the test waits for them before comparing the whole
        // text.
        Host.await(() -> text(player, R.id.tv_lyrics).contains("Second line"));
        assertEquals("\nFirst line\nSecond line\n", text(player, R.id.tv_lyrics));

        // The next song has none: once the search gave up, write one.
        PlaybackControl.next(player);
        Host.idle();
        // Waits up to four times for the search spinner to hide, checking again after each wait so
        // a spinner that shows again leads to one more wait.
        for (int i = 0; i < 4 && player.findViewById(R.id.pb_lyrics).getVisibility() == View.VISIBLE; i++) {
            Host.await(() -> player.findViewById(R.id.pb_lyrics).getVisibility() != View.VISIBLE);
        }
        player.findViewById(R.id.lyrics_edit_button).performClick();
        EditLyrics editor = next(EditLyrics.class);
        ((EditText) editor.findViewById(R.id.lyric_editor)).setText("Hummed words");
        // Saving asks for confirmation, and the positive button writes the lyric and closes the
        // editor.
        editor.findViewById(R.id.btnSave).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(editor.isFinishing());
        // The player started the editor for a result; handing back that same intent with RESULT_OK
        // makes it show the saved lyric.
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Host.await(() -> text(player, R.id.tv_lyrics).contains("Hummed words"));
        assertEquals("\nHummed words\n", text(player, R.id.tv_lyrics));
    }

    @Test
    public void sleepTimerStopsPlaybackAtItsDeadline() {
        // Repeat all, so only the timer ends the music.
        PlaybackControl.setRepeatMode(home, 2);
        // The drawer's sleep-timer row opens a dialog, where option1 and OK set the timer.
        home.findViewById(R.id.slideMenuItemSleepTimer).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.option1).performClick();
        timer.findViewById(R.id.tvSleepOk).performClick();
        // Still playing at 9 minutes and stopped by 11, so option1's deadline falls between the
        // two.
        later(Duration.ofMinutes(9));
        assertTrue(PlaybackControl.isPlaying());
        later(Duration.ofMinutes(2));
        assertFalse(PlaybackControl.isPlaying());
    }

    @Test
    public void songMenuOpensDriveModeWhoseListButtonOpensTheQueueScreen() {
        PlayerActivity player = openPlayer();
        // The song menu is a popup window, found through the application shadow's latest popup.
        player.findViewById(R.id.player_more).performClick();
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.current_drive_mode_lay).performClick();
        DriveModeActivity drive = next(DriveModeActivity.class);
        // Drive mode must show the playing song, and its list button opens the queue, which lists
        // the second song.
        assertTrue(texts(drive), texts(drive).contains("Evening Tone"));
        drive.findViewById(R.id.btnOpenList).performClick();
        PlayingListActicity queue = next(PlayingListActicity.class);
        assertTrue(texts(queue), texts(queue).contains("Low Hum"));
    }

    @Test
    public void lockScreenShowsOnScreenOffWhilePlaying() {
        // The package restricts the screen-off broadcast to this app's receivers; idling lets the
        // receiver start the lock screen.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF).setPackage(Host.app().getPackageName()));
        Host.idle();
        FakeLockScreen lock = next(FakeLockScreen.class);
        assertTrue(texts(lock), texts(lock).contains("Evening Tone"));
    }

    @Test
    public void queueScreenRepeatAndShuffleSetTheirOwnModesAndDeleteKeepsTheSongPlaying() {
        PlayingListActicity queue = Robolectric.buildActivity(PlayingListActicity.class).setup().get();
        // The setup's tap queued all three songs.
        assertEquals("3 tracks playing", text(queue, R.id.title_text));
        MediaPlaybackService service = MediaPlaybackService.instance;
        // Each button must change only its own mode: repeat goes from 0 to 1 with shuffle still 0,
        // then shuffle goes to 1 with repeat still 1.
        queue.findViewById(R.id.button_repeat).performClick();
        assertEquals(1, service.getRepeatMode());
        assertEquals(0, service.getShuffleMode());
        queue.findViewById(R.id.button_shuffle).performClick();
        assertEquals(1, service.getShuffleMode());
        assertEquals(1, service.getRepeatMode());

        long playing = PlaybackControl.getCurrentAudioId();
        // Five seconds in, so a song restarted by the delete would show a position under 5000.
        later(Duration.ofSeconds(5));
        RecyclerView rows = queue.findViewById(R.id.recycler_view);
        // Row 1 is checked and deleted; the queue drops from three to two while the current song
        // stays and keeps its position.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_playing_select).performClick();
        queue.findViewById(R.id.delete_button).performClick();
        assertEquals(2, PlaybackControl.getQueue().length);
        assertEquals(playing, PlaybackControl.getCurrentAudioId());
        assertTrue(PlaybackControl.isPlaying());
        assertTrue(String.valueOf(PlaybackControl.getPosition()), PlaybackControl.getPosition() >= 5000);
    }
}
