package com.ixvodex.media.app;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.widget.Widget41Provider;
import com.ixvodex.media.widget.Widget42Provider;
import com.ixvodex.media.widget.Widget44Provider;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.core.AppContextHolder;
import app.media.ImageRequest;
import app.settings.AppSettings;
import model.VideoItem;
import util.AppLog;

/**
 * The application: the database, the song playing now, where its queue came from, the video
 * list being played, and the sleep and theme-change timers.
 */
public class App extends Application {

    private static final int THEME_COUNT = 48;

    private static App instance;

    public AppDatabase database;
    public AudioData currentAudio;
    public final PlaybackRepository repository = new PlaybackRepository();
    private final ArrayList<VideoItem> playlists = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable stopAppTask = new Runnable() {
        @Override
        public void run() {
            // With "last one" the song or video playing now ends first, then stopApp runs.
            if (AppSettings.getInstance2().isTimerLastOne()) {
                AppSettings.getInstance2().setTimerTurnOff(true);
            } else {
                stopApp();
            }
        }
    };
    private final Runnable changeThemeTask = new Runnable() {
        @Override
        public void run() {
            changeTheme();
            setUpChangeThemeTimer();
        }
    };

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.setContext(this);
        installBundledSources();
        database = Room.databaseBuilder(this, AppDatabase.class, AppDatabase.NAME)
                .allowMainThreadQueries()
                .build();
        setUpStopAppTimer();
        setUpChangeThemeTimer();
    }

    /**
     * The album thumbnails and theme backgrounds that the art and theme code pick from
     * (files/source/thumbnail, files/source/bg) come bundled in assets/source and are copied there
     * once.
     */
    private void installBundledSources() {
        for (String folder : new String[]{"source/thumbnail", "source/bg"}) {
            try {
                File dir = new File(getFilesDir(), folder);
                for (String name : getAssets().list(folder)) {
                    File file = new File(dir, name);
                    if (file.exists()) continue;
                    dir.mkdirs();
                    try (InputStream in = getAssets().open(folder + "/" + name); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                AppLog.e("bundled " + folder, e);
            }
        }
    }

    /** The videos of the folder being played. */
    public ArrayList<VideoItem> getPlaylists() {
        return playlists;
    }

    /** The background of the colour theme picked in the theme screen. */
    public int getThemeBackgroundResource() {
        int id = getResources().getIdentifier("gradient_" + AppSettings.getInstance2().getPositionTheme(), "drawable", getPackageName());
        return id != 0 ? id : getResources().getIdentifier("gradient_0", "drawable", getPackageName());
    }

    /** Asks every home screen widget to draw itself again. */
    public void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        for (Class<?> provider : new Class<?>[]{Widget41Provider.class, Widget42Provider.class, Widget44Provider.class}) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(this, provider));
            if (ids == null || ids.length == 0) continue;
            Intent intent = new Intent(this, provider);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(intent);
        }
    }

    /** Stops the app when the sleep timer's deadline passes; a deadline of 0 means no timer. */
    public void setUpStopAppTimer() {
        handler.removeCallbacks(stopAppTask);
        long deadline = AppSettings.getInstance2().getTimerTurnOffTime();
        if (deadline > 0) {
            handler.postDelayed(stopAppTask, Math.max(0, deadline - System.currentTimeMillis()));
        }
    }

    /** The sleep timer's end: playback stops and the timer is cleared. */
    public void stopApp() {
        AppSettings.getInstance2().setTimerTurnOff(false);
        AppSettings.getInstance2().setTimerTurnOffTime(0);
        MediaPlaybackService service = MediaPlaybackService.instance;
        if (service != null) {
            service.pause();
            service.stopForeground(true);
            service.stopSelf();
        }
    }

    /**
     * Daily mode changes the theme once on a new day; custom mode changes it every chosen
     * number of minutes; the other mode changes nothing.
     */
    public void setUpChangeThemeTimer() {
        handler.removeCallbacks(changeThemeTask);
        AppSettings settings = AppSettings.getInstance2();
        switch (settings.getThemeMode()) {
            case DAILY:
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                if (!today.equals(settings.getChangeThemeDailyDate())) {
                    settings.setChangeThemeDailyDate(today);
                    changeTheme();
                }
                break;
            case CUSTOM:
                int minutes = settings.getThemeMode().getTotalMinutes();
                if (minutes > 0) handler.postDelayed(changeThemeTask, minutes * 60_000L);
                break;
            default:
                break;
        }
    }

    private void changeTheme() {
        AppSettings.getInstance2().setPositionTheme(new Random().nextInt(THEME_COUNT));
        EventBus.getDefault().post(new ImageRequest("action_change_theme"));
    }
}
