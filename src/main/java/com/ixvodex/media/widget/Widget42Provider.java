/*
 * Draws a music widget on the home screen and handles its button taps. updateWidget picks the
 * track to show in three steps: app.currentAudio, then the id from PlaybackControl, then
 * app.repository.lastAudioId, the last two looked up in DataHolderNew.listMusicById. It then
 * builds a complete RemoteViews with cover, title, artist, queue position, theme colours and
 * favourite state, and pushes it to one widget instance. onUpdate, onEnabled and updateAllWidgets
 * run that method over widget ids. Each button carries a broadcast addressed back to this
 * provider, so taps arrive in onReceive, which changes shuffle mode, the theme counter, favourites
 * or playback. The repository's shuffle mode, the ThemePreferences counter and the database
 * favourites list are read at draw time and written by those handlers.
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
import android.text.TextUtils;
import android.util.Size;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.ixvodex.media.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.media.util.PlaybackControl;

import app.data.Playlist;

import app.media.ImageUtils;
import app.media.ImageRequest;
import app.media.ThemePreferences;

import util.AppLog;

public class Widget42Provider extends AppWidgetProvider {
    /**
     * Draws one instance from scratch. Any exception is caught at the end, before updateAppWidget,
     * so that instance keeps its previous look and a caller's loop moves on to the next id.
     */
    private static void updateWidget(AppWidgetManager appWidgetManager, Context context, int widgetId) {
        try {
            App app = (App) context.getApplicationContext();
            AudioData audio = app.currentAudio;
            // Each fallback runs only if the step before left audio null, and a lookup that throws
            // counts the same as one that found nothing.
            if (audio == null) {
                try {
                    long id = PlaybackControl.getCurrentAudioId();
                    audio = DataHolderNew.listMusicById.get(id);
                } catch (Exception e) {
                }
            }
            if (audio == null) {
                try {
                    audio = DataHolderNew.listMusicById.get(app.repository.lastAudioId);
                } catch (Exception e) {
                }
            }
            // With no track from any source the widget is left as it was, not cleared.
            if (audio == null) {
                return;
            }
            // Tapping the widget body (layoutContent) opens MainActivityNew. FLAG_IMMUTABLE is
            // added only from Android M, the first level that defines it.
            Intent intent = new Intent(context, MainActivityNew.class);
            PendingIntent mainPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mainPendingIntent = PendingIntent.getActivity(context,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                mainPendingIntent = PendingIntent.getActivity(context,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // updateAppWidget replaces the instance's views with this full set, so every click
            // intent, image and colour must be set again on each draw. Anything left unset shows
            // the layout's default.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_42);
            remoteViews.setOnClickPendingIntent(R.id.layoutContent, mainPendingIntent);

            // Every action intent uses request code 0 but has its own action string, so
            // Intent.filterEquals keeps them apart and each button gets its own PendingIntent
            // instead of replacing another's.
            remoteViews.setOnClickPendingIntent(R.id.btnChangeTheme, getActionPendingIntent(context, "action_widget_change_theme"));
            remoteViews.setOnClickPendingIntent(R.id.btnChangeShuffle, getActionPendingIntent(context, "action_widget_change_shuffle"));

            remoteViews.setOnClickPendingIntent(R.id.btnPrev, getActionPendingIntent(context, "action_widget_prev"));
            remoteViews.setOnClickPendingIntent(R.id.btnPlayPause, getActionPendingIntent(context, "action_widget_play_pause"));
            remoteViews.setOnClickPendingIntent(R.id.btnNext, getActionPendingIntent(context, "action_widget_next"));

            remoteViews.setOnClickPendingIntent(R.id.btnFav, getActionPendingIntent(context, "action_widget_favorite"));

            // Four widget backgrounds; the first two use dark text and icons
            boolean darkTheme = false;
            // Worked case: a stored count of 6 gives 6 % 4 = 2, which selects bg_widget_44 with
            // light text. Each theme tap steps the remainder 0, 1, 2, 3, then back to 0.
            switch (ThemePreferences.getInstance().getThemeWidget42Count() % 4) {
                case 0:
                    darkTheme = true;
                    remoteViews.setInt(R.id.layoutContent, "setBackgroundResource", R.drawable.bg_widget_42);
                    break;
                case 1:
                    darkTheme = true;
                    remoteViews.setInt(R.id.layoutContent, "setBackgroundResource", R.drawable.bg_widget_43);
                    break;
                case 2:
                    remoteViews.setInt(R.id.layoutContent, "setBackgroundResource", R.drawable.bg_widget_44);
                    break;
                case 3:
                    remoteViews.setInt(R.id.layoutContent, "setBackgroundResource", R.drawable.bg_widget_45);
                    break;
            }
            remoteViews.setTextViewText(R.id.txtTitle, audio.getDisplayName());

            // Cover sources in order: a non-empty album-art path is decoded directly. Otherwise,
            // Android Q and later ask the content resolver for a square thumbnail of the track's
            // Uri, sized by album_art_size. Earlier versions, or a failed thumbnail load, decode
            // the file from ImageUtils.albumThumbnailFileById.
            String image = audio.getAlbumArt();
            Bitmap bitmap;
            if (TextUtils.isEmpty(image)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        Size size = new Size(context.getResources().getDimensionPixelSize(R.dimen.album_art_size),
                                context.getResources().getDimensionPixelSize(R.dimen.album_art_size));
                        bitmap = context.getContentResolver().loadThumbnail(Uri.parse(audio.getUri()), size, null);
                        if (bitmap == null || bitmap.isRecycled()) {
                            // Throwing sends a null or recycled thumbnail to the same file
                            // fallback as a load that failed outright.
                            throw new RuntimeException("bitmap error");
                        }
                    } catch (Exception e) {
                        File file = ImageUtils.albumThumbnailFileById(audio.getId());
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                } else {
                    File file = ImageUtils.albumThumbnailFileById(audio.getId());
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            } else {
                bitmap = BitmapFactory.decodeFile(image);
            }
            // BitmapFactory.decodeFile returns null for a missing or undecodable file. The cover
            // is then not set, and the layout's own image shows.
            if (bitmap != null && !bitmap.isRecycled()) {
                remoteViews.setImageViewBitmap(R.id.imgCover, ImageUtils.toCircle(bitmap));
            }
            // Favourite ids are stored as one string joined by "\u00a5\u00a5"
            String listFav = app.database.playlistDao().getIdList();
            // getIdList is outside any inner try, so a database failure aborts this whole
            // update.
            boolean isFav = false;
            if (!TextUtils.isEmpty(listFav)) {
                // Items are compared whole. For a stored value that splits into "12" and "7", id 7
                // is a favourite but id 1 is not, even though "12" contains it.
                List<String> items = Arrays.asList(listFav.split("\u00a5\u00a5"));
                if (items.contains("" + audio.getId())) {
                    isFav = true;
                }
            }
            // Both branches set the same views, using _43 resources for dark and _44 for light. A
            // view styled in only one branch keeps its layout default in the other theme.
            if (darkTheme) {
                remoteViews.setImageViewResource(R.id.btnChangeTheme, R.drawable.ic_theme_43);
                remoteViews.setTextColor(R.id.txtTitle, Color.BLACK);
                // The shuffle state is drawn on btnRepeat: the enabled icon for any nonzero
                // shuffleMode, the disabled icon only for 0.
                if (app.repository.shuffleMode == 0) {
                    remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.ic_repeat_disable_43);
                } else {
                    remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.ic_repeat_enable_43);
                }
                remoteViews.setImageViewResource(R.id.btnShuffle, R.drawable.ic_shuffle_enable_43);
                // If isPlaying throws, imgPlayPause keeps its layout image and the rest of the
                // draw goes on.
                try {
                    if (PlaybackControl.isPlaying()) {
                        remoteViews.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_pause_43);
                    } else {
                        remoteViews.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_play_43);
                    }
                } catch (Exception e) {
                }
                remoteViews.setImageViewResource(R.id.imgPrev, R.drawable.ic_pre_43);
                if (isFav) {
                    remoteViews.setImageViewResource(R.id.imgFav, R.drawable.ic_fav_34);
                } else {
                    remoteViews.setImageViewResource(R.id.imgFav, R.drawable.ic_unfav_43);
                }
                remoteViews.setInt(R.id.layoutBottom, "setBackgroundColor", ContextCompat.getColor(context, R.color.color_divider_43));
                remoteViews.setTextColor(R.id.txtArtist, ContextCompat.getColor(context, R.color.color_text_grey_43));
                remoteViews.setTextColor(R.id.txtTime, ContextCompat.getColor(context, R.color.color_text_grey_43));
            } else {
                remoteViews.setImageViewResource(R.id.btnChangeTheme, R.drawable.ic_theme_44);
                remoteViews.setTextColor(R.id.txtTitle, Color.WHITE);
                if (app.repository.shuffleMode == 0) {
                    remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.ic_repeat_disable_44);
                } else {
                    remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.ic_repeat_enable_44);
                }
                remoteViews.setImageViewResource(R.id.btnShuffle, R.drawable.ic_shuffle_enable_44);
                try {
                    if (PlaybackControl.isPlaying()) {
                        remoteViews.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_pause_44);
                    } else {
                        remoteViews.setImageViewResource(R.id.imgPlayPause, R.drawable.ic_play_44);
                    }
                } catch (Exception e) {
                }
                remoteViews.setImageViewResource(R.id.imgPrev, R.drawable.ic_pre_44);
                if (isFav) {
                    remoteViews.setImageViewResource(R.id.imgFav, R.drawable.ic_fav_34);
                } else {
                    remoteViews.setImageViewResource(R.id.imgFav, R.drawable.ic_unfav_44);
                }
                remoteViews.setInt(R.id.layoutBottom, "setBackgroundColor", ContextCompat.getColor(context, R.color.saturn));
                remoteViews.setTextColor(R.id.txtArtist, ContextCompat.getColor(context, R.color.pluto));
                remoteViews.setTextColor(R.id.txtTime, ContextCompat.getColor(context, R.color.pluto));
            }
            // Artist text is set outside the theme branches, since only its colour depends on the
            // theme.
            remoteViews.setTextViewText(R.id.txtArtist, audio.getArtist());
            try {
                // The queue position is zero-based, so index 1 in a ten-track queue shows "2/10".
                // If either call throws, txtTime keeps the layout's text.
                int position = PlaybackControl.getQueuePosition() + 1;
                int total = PlaybackControl.getQueue().length;
                remoteViews.setTextViewText(R.id.txtTime, position + "/" + total);
            } catch (Exception e) {
            }

            // Nothing set above becomes visible until this call.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        } catch (Exception e) {
        }
    }

    /**
     * Redraws every placed instance of this provider, each one separately, so a failure in one
     * does not block the others. With none placed, the id array is empty and nothing runs.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, Widget42Provider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(appWidgetManager, context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removal and disabling only log; there is no per-instance state to clean up.
        super.onDeleted(context, appWidgetIds);
        AppLog.log("Widget42Provider onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLog.log("Widget42Provider onDisabled");
    }

    /**
     * onEnabled runs when the first instance is placed. Drawing here fills it at once rather than
     * waiting for an update broadcast.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLog.log("Widget42Provider onEnabled");
        updateAllWidgets(context);
    }

    /**
     * Redraws only the ids the system passes, unlike updateAllWidgets.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int widgetCount = appWidgetIds.length;
        for (int i = 0; i < widgetCount; i++) {
            updateWidget(appWidgetManager, context, appWidgetIds[i]);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive first hands the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled. The switch below adds this provider's own actions and a full
        // redraw on the update broadcast.
        super.onReceive(context, intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        AppLog.logEvent("onReceive widgetProvider 42 " + intent.getAction());
        App app = (App) context.getApplicationContext();
        switch (intent.getAction()) {
            // Every instance is redrawn here, not only the ids named in the intent.
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                updateAllWidgets(context);
                break;
            case "action_widget_change_shuffle":
                // Toggles mode 0 to 1 and any other value to 0. A PlaybackControl failure is
                // ignored, so the stored mode in app.repository still flips and the redraw shows
                // the new state.
                if (app.repository.shuffleMode == 0) {
                    try {
                        PlaybackControl.setShuffleMode(context, 1);
                    } catch (Exception e) {
                    }
                    app.repository.setShuffleMode(1);
                } else {
                    try {
                        PlaybackControl.setShuffleMode(context, 0);
                    } catch (Exception e) {
                    }
                    app.repository.setShuffleMode(0);
                }
                app.updateWidgets();
                // Posts an ImageRequest on the default EventBus, so subscribers elsewhere in the
                // app learn that the widget changed shuffle.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ImageRequest("action_change_shuffle_widget"));
                break;
            case "action_widget_change_theme":
                // Raising the counter makes the next draw use the following background; the % 4 in
                // updateWidget wraps it after the fourth.
                ThemePreferences.getInstance().incrementThemeWidget42Count();
                app.updateWidgets();
                break;
            case "action_widget_favorite":
                // Any failure here, including no known track, leaves favourites
                // unchanged. The widgets are still refreshed below.
                try {
                    AudioData audio = Widget41Provider.resolveCurrentAudio(app);
                    String listFav = app.database.playlistDao().getIdList();
                    if (!TextUtils.isEmpty(listFav)) {
                        List<String> items = Arrays.asList(listFav.split("\u00a5\u00a5"));
                        // The track is the one updateWidget shows, with the same fallbacks.
                        if (items.contains("" + audio.getId())) {
                            // The favourites playlist is the first one whose name equals the
                            // localized R.string.fav text. If no playlist matches, the loop ends
                            // and nothing changes.
                            List<Playlist> list = Playlist.loadAll(app.database.playlistDao(), context);
                            for (Playlist p : list) {
                                if (p.getName().equals(context.getString(R.string.fav))) {
                                    p.removeId(audio.getId());
                                    break;
                                }
                            }
                        } else {
                            List<Playlist> list = Playlist.loadAll(app.database.playlistDao(), context);
                            for (Playlist p : list) {
                                if (p.getName().equals(context.getString(R.string.fav))) {
                                    p.addId(audio.getId());
                                    break;
                                }
                            }
                        }
                    } else {
                        // An empty id list means nothing is a favourite yet, so the track is
                        // always added.
                        List<Playlist> list = Playlist.loadAll(app.database.playlistDao(), context);
                        for (Playlist p : list) {
                            if (p.getName().equals(context.getString(R.string.fav))) {
                                p.addId(audio.getId());
                                break;
                            }
                        }
                    }
                } catch (Exception e) {

                }
                // The redraw runs whether or not the change succeeded, so the heart icon matches
                // what is stored.
                app.updateWidgets();
                break;
            case "action_widget_prev":
                // Playback taps act only when ImageUtils.tryAcquireLongTap() returns true;
                // otherwise the broadcast is dropped. These cases do not redraw the widget
                // themselves.
                if (ImageUtils.tryAcquireLongTap()) {
                    PlaybackControl.previous(context);
                }
                break;
            case "action_widget_next":
                if (ImageUtils.tryAcquireLongTap()) {
                    PlaybackControl.next(context);
                }
                break;
            case "action_widget_play_pause":
                if (ImageUtils.tryAcquireLongTap()) {
                    // The current playing state picks the command, so one button serves as both
                    // pause and play.
                    if (PlaybackControl.isPlaying()) {
                        PlaybackControl.pause(context);
                    } else {
                        PlaybackControl.play(context);
                    }
                }
                break;
        }
    }

    /**
     * Builds the broadcast a widget button sends: an explicit intent to this provider class with
     * the given action, so the tap comes back to onReceive. FLAG_UPDATE_CURRENT keeps one
     * PendingIntent per action and refreshes it on each draw.
     */
    private static PendingIntent getActionPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, Widget42Provider.class);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
