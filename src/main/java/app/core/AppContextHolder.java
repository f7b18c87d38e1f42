package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.util.DisplayMetrics;

import okhttp3.OkHttpClient;

/**
 * Holds the application Context, the screen size in px and one shared OkHttpClient. The
 * Application calls setContext(this) in onCreate, before any other use.
 */
public class AppContextHolder {
    private static Context context;
    private static OkHttpClient client;

    /** Screen size in px, set by setContext. */
    public static int screenWidth;
    public static int screenHeight;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static Context getContext() {
        return context;
    }

    /** Same as getContext(). */
    public static Context context() {
        return context;
    }

    public static synchronized OkHttpClient httpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Opens the system equalizer (audio effect control panel) for this app. Does nothing when no
     * such screen is installed.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, activity.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
