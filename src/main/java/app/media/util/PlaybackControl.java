/*
 * Every player command goes through send, which runs it on the live MediaPlaybackService.instance
 * or queues it on MediaPlaybackService.pending and starts the service in the foreground. The query
 * methods, onPlaybackStarted and the equalizer, bass and treble setters only read
 * MediaPlaybackService.instance. When there is no service they return a fixed value or do nothing,
 * and they never queue or start anything. The open methods only launch PlayerActivity.
 */
package app.media.util;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;

import java.util.function.Consumer;

/**
 * The screens' way to the player. Commands that need the service start it first and run once it
 * is up; queries answer from the running service, or with empty values while there is none.
 */
public class PlaybackControl {

    /** Extra of PlayerActivity: which panel to show first. */
    public static final String EXTRA_PAGE = "page";
    /**
     * Value of EXTRA_PAGE that openEqualizer sets.
     */
    public static final String PAGE_EQUALIZER = "equalizer";

    /**
     * When the service is running, the command runs at once on the calling thread. Otherwise it is
     * added to the pending list, and startForegroundService is called again for every command
     * queued this way.
     */
    private static void send(Context context, Consumer<MediaPlaybackService> command) {
        MediaPlaybackService service = MediaPlaybackService.instance;
        if (service != null) {
            command.accept(service);
            return;
        }
        // Queued commands run once the service takes them from pending; until then, queries answer
        // as if nothing is playing.
        MediaPlaybackService.pending.add(command);
        // Uses the application context so the service start does not depend on the calling screen.
        ContextCompat.startForegroundService(context.getApplicationContext(), new Intent(context.getApplicationContext(), MediaPlaybackService.class));
    }

    /** Plays ids as the new queue, from ids[index]. */
    public static void playAll(Context context, final long[] ids, final int index) {
        // A null or empty list returns before send, so the service is not started for it.
        if (ids == null || ids.length == 0) return;
        send(context, service -> service.open(ids, index));
    }

    public static void play(Context context) {
        send(context, MediaPlaybackService::play);
    }

    public static void pause(Context context) {
        send(context, MediaPlaybackService::pause);
    }

    public static void togglePlayback(Context context) {
        // The playing state is read when the command runs, so a queued toggle checks the service
        // that just started.
        send(context, service -> {
            if (service.isPlaying()) service.pause();
            else service.play();
        });
    }

    public static void next(Context context) {
        send(context, service -> service.next(true));
    }

    public static void previous(Context context) {
        send(context, MediaPlaybackService::previous);
    }

    public static void seekTo(Context context, final long position) {
        send(context, service -> service.seekTo(position));
    }

    public static void setQueuePosition(Context context, final int position) {
        send(context, service -> service.setQueuePosition(position));
    }

    /** Replaces the queue, keeping the current song playing when it is still at position. */
    public static void setQueue(Context context, final long[] ids, final int position) {
        send(context, service -> service.setQueue(ids, position));
    }

    public static void moveQueueItem(Context context, final int from, final int to) {
        send(context, service -> service.moveQueueItem(from, to));
    }

    public static void setRepeatMode(Context context, final int mode) {
        send(context, service -> service.setRepeatMode(mode));
    }

    public static void setShuffleMode(Context context, final int mode) {
        send(context, service -> service.setShuffleMode(mode));
    }

    public static void toggleShuffle(Context context) {
        // 0 becomes 1 and any other mode becomes 0; for example, 2 becomes 0.
        send(context, service -> service.setShuffleMode(service.getShuffleMode() == 0 ? 1 : 0));
    }

    /** Music gives way while a video plays. */
    public static void onPlaybackStarted(Context context) {
        // Does not start the service: with no service, there is no music to pause.
        MediaPlaybackService service = MediaPlaybackService.instance;
        if (service != null && service.isPlaying()) service.pause();
    }

    /** Gains in dB of the 60, 150, 400, 1k, 3k, 8k and 16k Hz bands. */
    public static void setEqualizer(float g60, float g150, float g400, float g1k, float g3k, float g8k, float g16k) {
        // Dropped when the service is not running; the seven gains go in as one array in band
        // order.
        MediaPlaybackService service = MediaPlaybackService.instance;
        if (service != null) service.setEqualizer(new float[]{g60, g150, g400, g1k, g3k, g8k, g16k});
    }

    /** Boost below the frequency, gain -10..10. */
    public static void setBassGain(double frequency, int gain) {
        // Only the gain reaches the service, and nothing is queued when it is not running.
        MediaPlaybackService service = MediaPlaybackService.instance;
        if (service != null) service.setBassGain(gain);
    }

    /** Boost of the top band, gain -10..10. */
    public static void setTrebleGain(double frequency, int gain) {
        // Like setBassGain, only the gain is sent, and only to a running service.
        MediaPlaybackService service = MediaPlaybackService.instance;
        if (service != null) service.setTrebleGain(gain);
    }

    public static void openPlayer(Context context) {
        Intent intent = new Intent(context, PlayerActivity.class);
        // NEW_TASK lets this start from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openEqualizer(Context context) {
        Intent intent = new Intent(context, PlayerActivity.class);
        // Tells PlayerActivity to open on the equalizer panel.
        intent.putExtra(EXTRA_PAGE, PAGE_EQUALIZER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPlaying() {
        MediaPlaybackService service = MediaPlaybackService.instance;
        return service != null && service.isPlaying();
    }

    public static long getPosition() {
        MediaPlaybackService service = MediaPlaybackService.instance;
        // Without a service, position and duration read 0.
        return service == null ? 0 : service.getCurrentPosition();
    }

    public static long getDuration() {
        MediaPlaybackService service = MediaPlaybackService.instance;
        return service == null ? 0 : service.getDuration();
    }

    public static long getCurrentAudioId() {
        MediaPlaybackService service = MediaPlaybackService.instance;
        // -1 means no current song, because the service is not running.
        return service == null ? -1 : service.getCurrentAudioId();
    }

    public static String getTrackName() {
        // The track name, artist and path are all null when there is no service or no current
        // audio.
        AudioData audio = current();
        return audio == null ? null : audio.getDisplayName();
    }

    public static String getArtistName() {
        AudioData audio = current();
        return audio == null ? null : audio.getArtist();
    }

    public static String getPath() {
        AudioData audio = current();
        return audio == null ? null : audio.getData();
    }

    private static AudioData current() {
        MediaPlaybackService service = MediaPlaybackService.instance;
        return service == null ? null : service.getCurrentAudio();
    }

    public static long[] getQueue() {
        MediaPlaybackService service = MediaPlaybackService.instance;
        // Null, not an empty array, when the service is not running.
        return service == null ? null : service.getQueue();
    }

    public static int getQueuePosition() {
        MediaPlaybackService service = MediaPlaybackService.instance;
        return service == null ? 0 : service.getQueuePosition();
    }

    public static int getAudioSessionId() {
        MediaPlaybackService service = MediaPlaybackService.instance;
        return service == null ? 0 : service.getAudioSessionId();
    }
}
