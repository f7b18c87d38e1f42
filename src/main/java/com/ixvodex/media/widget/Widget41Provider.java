/*
 * Builds the RemoteViews for this provider's home-screen music widget and handles the broadcasts
 * its buttons send. The view is built from the current track, theme counter, shuffle mode, play
 * state and favorites list. Each button carries a PendingIntent from createActionIntent that
 * routes an action string back to onReceive. onReceive changes playback, theme, shuffle or
 * favorite state and then asks for a refresh. updateWidget rebuilds the whole view for one id, and
 * updateAllWidgets applies it to every placed instance.
 */
package com.ixvodex.media.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.widget.RemoteViews;

import com.ixvodex.media.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.util.Arrays;

import app.data.Playlist;
import app.media.ImageRequest;
import app.media.ImageUtils;
import app.media.ThemePreferences;
import app.media.util.PlaybackControl;

import util.AppLog;

import org.greenrobot.eventbus.EventBus;

public class Widget41Provider extends AppWidgetProvider {
    /**
     * All action intents share request code 0 but stay distinct PendingIntents because their
     * actions differ; FLAG_UPDATE_CURRENT reuses an existing one with the same action.
     * FLAG_IMMUTABLE is added only from API 23, where the constant exists.
     */
    private static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, Widget41Provider.class);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= 23) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Rebuilds the full view for one widget id and pushes it. Any exception is swallowed and
     * leaves that widget as it was, and with no track found it returns before touching the widget.
     */
    private static void updateWidget(AppWidgetManager appWidgetManager, Context context, int appWidgetId) {
        try {
            App app = (App) context.getApplicationContext();
            AudioData currentAudio = app.currentAudio;
            // Same fallback chain as resolveCurrentAudio: the app's in-memory track, then the
            // player's current id, then the repository's last id. A failed lookup moves on to the
            // next source.
            if (currentAudio == null) {
                try {
                    long idAudio = PlaybackControl.getCurrentAudioId();
                    currentAudio = DataHolderNew.listMusicById.get(idAudio);
                } catch (Exception ignored) {
                }
            }

            if (currentAudio == null) {
                try {
                    currentAudio = DataHolderNew.listMusicById.get(app.repository.lastAudioId);
                } catch (Exception ignored) {
                }
            }
            if (currentAudio == null) {
                return;
            }

            // Tapping the widget body opens MainActivityNew.
            Intent intent = new Intent(context, MainActivityNew.class);
            final PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT >= 23) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget41);
            views.setOnClickPendingIntent(R.id.rl41Widget41, pendingIntent);
            views.setOnClickPendingIntent(R.id.imvChangeTheme41, createActionIntent(context, "action_widget_change_theme"));

            views.setOnClickPendingIntent(R.id.layoutShuffle41, createActionIntent(context, "action_widget_change_shuffle"));
            views.setOnClickPendingIntent(R.id.layoutPrev41, createActionIntent(context, "action_widget_prev"));
            views.setOnClickPendingIntent(R.id.layoutPlay41, createActionIntent(context, "action_widget_play_pause"));
            views.setOnClickPendingIntent(R.id.layoutNext41, createActionIntent(context, "action_widget_next"));
            views.setOnClickPendingIntent(R.id.layoutFavorite41, createActionIntent(context, "action_widget_favorite"));
            // The counter modulo 4 cycles through four backgrounds. Values 0 and 1 keep darkTheme
            // true, which selects the *_dark icons and black title text, and 2 and 3 select the
            // white-text set. A negative counter gives a negative remainder, lands in default and
            // sets no background.
            boolean darkTheme = true;
            switch (ThemePreferences.getInstance().getThemeWidget41Count() % 4) {
                case 0:
                    views.setInt(R.id.rl41Widget41, "setBackgroundResource", R.drawable.bg_widget41_1);
                    break;
                case 1:
                    views.setInt(R.id.rl41Widget41, "setBackgroundResource", R.drawable.bg_widget41_2);
                    break;
                case 2:
                    darkTheme = false;
                    views.setInt(R.id.rl41Widget41, "setBackgroundResource", R.drawable.bg_widget41_3);
                    break;
                case 3:
                    darkTheme = false;
                    views.setInt(R.id.rl41Widget41, "setBackgroundResource", R.drawable.bg_widget41_4);
                    break;
                default:
                    darkTheme = false;
                    break;
            }


            views.setTextViewText(R.id.w41TvNameSong, currentAudio.getDisplayName());
            Bitmap bitmap;
            // Without an album art path, API 29+ asks the content resolver for a thumbnail of the
            // track URI at the album grid size and treats a null or recycled result as a failure.
            // On failure, and on older APIs, it decodes the cached thumbnail file for the track
            // id; BitmapFactory.decodeFile returns null when it can't decode the file.
            if (TextUtils.isEmpty(currentAudio.getAlbumArt())) {
                if (Build.VERSION.SDK_INT >= 29) {
                    try {
                        bitmap = context.getContentResolver().loadThumbnail(Uri.parse(currentAudio.getUri()), new Size(context.getResources().getDimensionPixelSize(R.dimen.size_gird_album), context.getResources().getDimensionPixelSize(R.dimen.size_gird_album)), null);
                        if (bitmap == null || bitmap.isRecycled()) {
                            throw new RuntimeException("bitmap error");
                        }
                    } catch (Exception e) {
                        bitmap = BitmapFactory.decodeFile(ImageUtils.albumThumbnailFileById(currentAudio.getId()).getAbsolutePath());
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(ImageUtils.albumThumbnailFileById(currentAudio.getId()).getAbsolutePath());
                }
            } else {
                bitmap = BitmapFactory.decodeFile(currentAudio.getAlbumArt());
            }

            // Without a usable bitmap, the album view keeps whatever the layout defines, since
            // this RemoteViews is built from scratch.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = ImageUtils.toCircle(bitmap);
                views.setImageViewBitmap(R.id.imvAlbum41, bitmap);
            }

            boolean favorite = false;
            // The favorites id list is one string joined by a two-character separator. The track
            // counts as favorite when its id, as a decimal string, is one of the pieces; an empty
            // or null list means none.
            String ids = app.database.playlistDao().getIdList();
            if (!TextUtils.isEmpty(ids) && Arrays.asList(ids.split("\u00a5\u00a5")).contains("" + currentAudio.getId())) {
                favorite = true;
            }

            if (darkTheme) {
                views.setImageViewResource(R.id.imvChangeTheme41, R.drawable.widget41_dark);
                views.setTextColor(R.id.w41TvNameSong, Color.BLACK);
                // shuffleMode 0 shows the off icon; any other value shows it on.
                if (app.repository.shuffleMode == 0) {
                    views.setImageViewResource(R.id.imvShuffle41, R.drawable.btn_shuffle_off);
                } else {
                    views.setImageViewResource(R.id.imvShuffle41, R.drawable.btn_shuffle);
                }
                views.setImageViewResource(R.id.imvPrev41, R.drawable.btn_skip_prev_widget_dark);
                // If the play state can't be read, the play button keeps its layout default.
                try {
                    if (PlaybackControl.isPlaying()) {
                        views.setImageViewResource(R.id.imvPlay41, R.drawable.btn_pause_widget_dark);
                    } else {
                        views.setImageViewResource(R.id.imvPlay41, R.drawable.btn_play_widget_dark);
                    }
                } catch (Exception e) {
                }
                views.setImageViewResource(R.id.imvNext41, R.drawable.ic_skip_next_dark);
                // The favorited icon is the same in both themes; only the unfavorited one differs.
                if (favorite) {
                    views.setImageViewResource(R.id.imvFavorite41, R.drawable.favorite_red_button_41);
                } else {
                    views.setImageViewResource(R.id.imvFavorite41, R.drawable.favorite_button_41);
                }

            } else {
                views.setImageViewResource(R.id.imvChangeTheme41, R.drawable.widget41_white);
                views.setTextColor(R.id.w41TvNameSong, Color.WHITE);
                if (app.repository.shuffleMode == 0) {
                    views.setImageViewResource(R.id.imvShuffle41, R.drawable.btn_shuffle_off_widget);
                } else {
                    views.setImageViewResource(R.id.imvShuffle41, R.drawable.btn_shuffle_widget);
                }
                views.setImageViewResource(R.id.imvPrev41, R.drawable.btn_skip_prev_widget);
                try {
                    if (PlaybackControl.isPlaying()) {
                        views.setImageViewResource(R.id.imvPlay41, R.drawable.btn_pause_widget);
                    } else {
                        views.setImageViewResource(R.id.imvPlay41, R.drawable.btn_play_widget);
                    }
                } catch (Exception e) {
                }
                views.setImageViewResource(R.id.imvNext41, R.drawable.ic_skip_next_widget);
                if (favorite) {
                    views.setImageViewResource(R.id.imvFavorite41, R.drawable.favorite_red_button_41);
                } else {
                    views.setImageViewResource(R.id.imvFavorite41, R.drawable.favorite_button);
                }
            }

            // updateAppWidget replaces the widget's entire view with this one.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when none of the three sources has a track, so callers must handle null.
     */
    static AudioData resolveCurrentAudio(App app) {
        AudioData audio = app.currentAudio;
        if (audio == null) {
            try {
                audio = DataHolderNew.listMusicById.get(PlaybackControl.getCurrentAudioId());
            } catch (Exception ignored) {
            }
        }
        if (audio == null) {
            try {
                audio = DataHolderNew.listMusicById.get(app.repository.lastAudioId);
            } catch (Exception ignored) {
            }
        }
        return audio;
    }

    /**
     * Refreshes every placed instance of this provider, one id at a time.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget41Provider.class));
        for (int appWidgetId : appWidgetIds) {
            updateWidget(AppWidgetManager.getInstance(context), context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppLog.info("Widget41Provider onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLog.info("Widget41Provider onDisabled");
    }

    /**
     * Fills the first placed instance at once instead of waiting for a scheduled update.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLog.info("Widget41Provider onEnabled");
        updateAllWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive first dispatches the standard widget broadcasts to onUpdate,
        // onEnabled, onDeleted and the like. Broadcasts without an action stop after that.
        super.onReceive(context, intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        AppLog.debug("onReceive widgetProvider 41 " + intent.getAction());
        App app = (App) context.getApplicationContext();
        switch (intent.getAction()) {
            // Advances the counter so the next rebuild picks the next of the four backgrounds.
            case "action_widget_change_theme":
                ThemePreferences.getInstance().incrementThemeWidget41Count();
                app.updateWidgets();
                break;
            // Refreshes every instance of this provider, not only the ids carried in the intent.
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                updateAllWidgets(context);
                break;
            case "action_widget_next":
                // Each playback button acts only when ImageUtils.tryAcquireLongTap() returns true;
                // otherwise the tap is dropped.
                if (ImageUtils.tryAcquireLongTap()) {
                    PlaybackControl.next(context);
                }
                break;
            case "action_widget_prev":
                if (ImageUtils.tryAcquireLongTap()) {
                    PlaybackControl.previous(context);
                }
                break;
            case "action_widget_play_pause":
                if (ImageUtils.tryAcquireLongTap()) {
                    // The current play state decides the direction of the toggle.
                    if (PlaybackControl.isPlaying()) {
                        PlaybackControl.pause(context);
                    } else {
                        PlaybackControl.play(context);
                    }
                }
                break;
            case "action_widget_favorite":
                // Toggles the current track in the first playlist named playlist_favorite: removes
                // it if its id is listed, otherwise adds it. No known track or a DAO error is
                // swallowed, and widgets are still refreshed.
                try {
                    AudioData audio = resolveCurrentAudio(app);
                    String ids = app.database.playlistDao().getIdList();
                    if (!TextUtils.isEmpty(ids)) {
                        // Membership is read from the stored id list, but the change goes through
                        // the first Playlist object whose name matches, loaded fresh from the DAO.
                        if (Arrays.asList(ids.split("\u00a5\u00a5")).contains("" + audio.getId())) {
                            for (Playlist playlist : Playlist.loadAll(app.database.playlistDao(), context)) {
                                if (playlist.getName().equals(context.getString(R.string.playlist_favorite))){
                                    playlist.removeId(audio.getId());
                                    break;
                                }
                            }
                        } else {
                            for (Playlist playlist : Playlist.loadAll(app.database.playlistDao(), context)) {
                                if (playlist.getName().equals(context.getString(R.string.playlist_favorite))){
                                    playlist.addId(audio.getId());
                                    break;
                                }
                            }
                        }
                    } else {
                        // An empty id list means nothing is favorited yet, so the track is added.
                        for (Playlist playlist : Playlist.loadAll(app.database.playlistDao(), context)) {
                            if (playlist.getName().equals(context.getString(R.string.playlist_favorite))){
                                playlist.addId(audio.getId());
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) { }
                app.updateWidgets();
                break;
            case "action_widget_change_shuffle":
                // Flips between 0 and 1, and any nonzero mode turns shuffle off. The repository is
                // updated even if the player call fails, so the widget icon follows the stored
                // mode.
                if (app.repository.shuffleMode == 0) {
                    try {
                        PlaybackControl.setShuffleMode(context, 1);
                    } catch (Exception ignored) {
                    }
                    app.repository.setShuffleMode(1);
                } else {
                    try {
                        PlaybackControl.setShuffleMode(context, 0);
                    } catch (Exception ignored) {
                    }
                    app.repository.setShuffleMode(0);
                }
                app.updateWidgets();
                // After the refresh, an ImageRequest carrying the shuffle action is posted on the
                // default EventBus for subscribers elsewhere in the app.
                EventBus.getDefault().post(new ImageRequest("action_change_shuffle_widget"));
                break;
        }
    }


    /**
     * Updates only the ids the system passes in.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int i : appWidgetIds) {
            updateWidget(appWidgetManager, context, i);
        }
    }

    /**
     * Option changes such as a resize don't rebuild the views, so the widget keeps its last
     * layout.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
