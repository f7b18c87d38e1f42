/*
 * Runs the video features end to end from the home screen's Videos page, over a temporary media
 * copy whose media.dir property is cleared after each test. Screens are reached by tapping rows
 * and building the activity the app last asked to start. started returns the controller when a
 * test must drive the lifecycle itself. Robolectric never makes a TextureView's surface available,
 * so surfaceReady calls the listener directly, and that is what lets a player start. Time passes
 * only through the main looper, and pass stands for elapsed playback.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvodex.media.Host;
import com.ixvodex.media.R;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.view.VideoViewConverter;
import com.ixvodex.media.view.VideoViewExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.util.PlaybackControl;

/**
 * The video jobs from the Videos page: a folder's video plays, Rotate goes full screen and back,
 * the floating player, share and delete, and the converter through to AudioConverted. Runs over a
 * copy of stubs/media, since deleting a video deletes its file.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private View videosPage;

    @Before
    public void openTheVideosPage() throws IOException {
        // A fresh copy for each test, since delete removes a video's file.
        Host.mediaCopy(temp.newFolder("media"));
        MainActivityNew main = Host.launch();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(5, false);
        // Page 5 is selected without smooth scrolling. The whole window's decor view is kept, so
        // later lookups search every page by id, and the video list fills asynchronously, hence
        // the wait.
        videosPage = main.getWindow().getDecorView();
        Host.await(() -> list(videosPage, R.id.video_list).getChildCount() > 0);
    }

    @After
    public void forgetTheCopy() {
        System.clearProperty("media.dir");
    }

    private static RecyclerView list(View parent, int id) {
        return parent.findViewById(id);
    }

    private static void tap(RecyclerView list, int row, int id) {
        // An id of 0 taps the row itself; any other id taps that child of the row.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        Host.idle();
    }

    /** Builds the activity the app last asked to start, as the system would. */
    private static <T extends Activity> T next(Class<T> type) {
        return started(type).get();
    }

    private static <T extends Activity> ActivityController<T> started(Class<T> type) {
        // Takes the next queued start off the application shadow, so each call consumes exactly
        // one.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create through resume, and the extra idle lets posted loading run.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        Host.idle();
        return screen;
    }

    /** The Movies folder's list, from the Videos page. */
    private SelectVideoConvert openMovies() {
        // Row 0 of the folder list is the Movies folder, and its video list fills asynchronously.
        tap(list(videosPage, R.id.video_list), 0, 0);
        SelectVideoConvert select = next(SelectVideoConvert.class);
        Host.await(() -> list(select.getWindow().getDecorView(), R.id.rv_convert).getChildCount() > 0);
        return select;
    }

    /** What the renderer does when the player's texture is first drawn. */
    private static void surfaceReady(VideoViewExt player) {
        TextureView texture = player.findViewById(R.id.textureView);
        // A 64 by 48 size with texture name 0 is enough for the player to attach its surface and
        // begin.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
        Host.idle();
    }

    private VideoActivity playFirstVideo(SelectVideoConvert select) {
        tap(list(select.getWindow().getDecorView(), R.id.rv_convert), 0, 0);
        VideoActivity video = next(VideoActivity.class);
        surfaceReady(video.findViewById(R.id.video_view));
        return video;
    }

    private static String dialogTexts() {
        return Host.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aFoldersVideoPlaysInVideoActivity() {
        SelectVideoConvert select = openMovies();
        // The prompt shows this list was opened for playing, not for conversion.
        assertTrue(Host.visibleTexts(select.getWindow().getDecorView()).contains("Select a video to play"));
        VideoActivity video = playFirstVideo(select);
        VideoViewExt player = video.findViewById(R.id.video_view);
        assertTrue(player.isPlaying());
        // The file name inside the player's own views shows it is playing the right video.
        assertTrue(Host.visibleTexts(player).contains("Sample Clip.mp4"));
    }

    @Test
    public void anEndedVideoStopsWithoutRepeatAndReplaysOnRepeatOne() {
        VideoViewExt player = playFirstVideo(openMovies()).findViewById(R.id.video_view);
        // The seek bar's maximum is taken as the clip's length, and 500 ms beyond it passes the
        // end.
        int duration = ((SeekBar) player.findViewById(R.id.content_progress)).getMax();
        pass(duration + 500);
        assertFalse(player.isPlaying());

        // No repeat -> repeat -> repeat one.
        player.findViewById(R.id.ib_repeat).performClick();
        player.findViewById(R.id.ib_repeat).performClick();
        // Play restarts the ended clip; on repeat one it is still playing after another full
        // length.
        player.findViewById(R.id.play_pause_button).performClick();
        pass(duration + 500);
        assertTrue(player.isPlaying());
    }

    @Test
    public void rotateOpensFullScreenAndComesBackAtTheSamePlace() throws Exception {
        VideoActivity video = playFirstVideo(openMovies());
        VideoViewExt inline = video.findViewById(R.id.video_view);
        pass(5000);
        inline.findViewById(R.id.ib_orientation).performClick();
        // Peeked, not taken, so the result can later be delivered against this request.
        Intent request = shadowOf(video).peekNextStartedActivityForResult().intent;
        VideoFullScreen full = next(VideoFullScreen.class);
        // Landscape is fixed in the full-screen activity's manifest entry.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                full.getPackageManager().getActivityInfo(full.getComponentName(), 0).screenOrientation);
        VideoViewExt player = full.findViewById(R.id.video_full_screen_player);
        surfaceReady(player);
        pass(400);
        assertTrue(player.isPlaying());
        int there = player.getCurrentDuration();
        // At least 5000 after 400 ms more means the full screen resumed where the inline player
        // stood, not from 0.
        assertTrue(String.valueOf(there), there >= 5000);

        player.findViewById(R.id.ib_orientation).performClick();
        assertTrue(full.isFinishing());
        // The full screen's own result code and intent go back to the inline activity, which must
        // play on from at least the same position.
        shadowOf(video).receiveResult(request, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        Host.idle();
        assertTrue(inline.isPlaying());
        assertTrue(inline.getCurrentDuration() >= there);
    }

    @Test
    public void closingThePlayerFloatsItOnceDrawingOverAppsIsAllowed() {
        VideoActivity video = playFirstVideo(openMovies());
        VideoViewExt inline = video.findViewById(R.id.video_view);
        inline.findViewById(R.id.ib_close).performClick();
        // Without overlay permission, close asks for it and keeps the activity open.
        next(RequestDrawPermission.class);
        assertFalse(video.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        inline.findViewById(R.id.ib_close).performClick();
        assertTrue(video.isFinishing());
        // With permission granted, close finishes the activity and starts the overlay service, and
        // running that service adds the floating window.
        Host.runStartedServices();
        ShadowWindowManagerImpl windows = Shadow.extract(OverlayService.instance.getSystemService(Activity.WINDOW_SERVICE));
        // The last view added to the service's window manager is the floating player's container,
        // and its first child is the video view.
        ViewGroup overlay = (ViewGroup) windows.getViews().get(windows.getViews().size() - 1);
        VideoViewExt floating = (VideoViewExt) overlay.getChildAt(0);
        surfaceReady(floating);
        assertTrue(floating.isPlaying());
    }

    @Test
    public void shareSendsTheVideosContentUri() {
        SelectVideoConvert select = openMovies();
        tap(list(select.getWindow().getDecorView(), R.id.rv_convert), 0, R.id.btn_video_more);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.file_share_lay).performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        // The chooser wraps the send intent in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be an item under the MediaStore video collection, not a file path.
        assertTrue(String.valueOf(stream), stream.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals("video/mp4", share.getType());
    }

    @Test
    public void deleteRemovesTheVideosFileAndRow() {
        SelectVideoConvert select = openMovies();
        RecyclerView videos = list(select.getWindow().getDecorView(), R.id.rv_convert);
        tap(videos, 0, R.id.btn_video_more);
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.file_delete_lay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list ends empty, so the Movies folder held this one video.
        Host.idle();
        assertEquals(0, videos.getAdapter().getItemCount());
        // The file must be gone from the copy whose root media.dir names.
        assertFalse(new File(System.getProperty("media.dir"), "Movies/Sample Clip.mp4").exists());
        // The MediaStore video table must no longer hold a row for it.
        try (Cursor rows = Host.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void convertedVideoIsListedInAudioConvertedAndPlays() {
        videosPage.findViewById(R.id.btn_video_to_audio).performClick();
        SelectVideoConvert select = next(SelectVideoConvert.class);
        RecyclerView videos = list(select.getWindow().getDecorView(), R.id.rv_convert);
        Host.await(() -> videos.getChildCount() > 0);
        tap(videos, 0, 0);
        ActivityController<VideoConverter> screen = started(VideoConverter.class);
        VideoConverter converter = screen.get();
        // Twice under the same suggested name: the second file takes a suffix.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // The first dialog confirms the suggested name, and the one shown when conversion ends
            // is closed with this pass's button.
            converter.findViewById(R.id.btn_convert).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.await(() -> dialogTexts().contains("Conversion complete"));
            assertTrue(dialogTexts(), dialogTexts().contains("Conversion complete"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            Host.idle();
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioConverted");
        // Two conversions under one name leave two files in Music/AudioConverted.
        assertEquals(2, folder.list().length);

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each media player created from here on; the first one is the preview's, made
        // once its surface is ready.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        VideoViewConverter preview = converter.findViewById(R.id.video_player);
        ((TextureView) preview.findViewById(R.id.video)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 48);
        Host.idle();
        // Destroying the converter must release the preview player and bring it to END.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // AudioConverted is the next screen the app asked to start.
        AudioConverted converted = next(AudioConverted.class);
        RecyclerView sounds = converted.findViewById(R.id.rv_list);
        assertEquals(2, sounds.getAdapter().getItemCount());
        // The suffixed copy shows up with "Sample Clip_" in its title.
        assertTrue(Host.visibleTexts(sounds), Host.visibleTexts(sounds).contains("Sample Clip_"));
        tap(sounds, 0, 0);
        // Tapping a converted file plays it through the playback service, which is run here.
        Host.runStartedServices();
        assertTrue(PlaybackControl.isPlaying());
        assertTrue(PlaybackControl.getTrackName().startsWith("Sample Clip"));
    }
}
