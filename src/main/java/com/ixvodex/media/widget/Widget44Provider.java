/*
 * Draws the larger music widget, with the same controls and an added playlist list view, and
 * handles its taps. updateWidget chooses the track through three fallbacks: app.currentAudio, the
 * PlaybackControl id, then the repository's last id. It builds a full RemoteViews with cover,
 * text, theme colours and favourite state, then binds lvPlaylist to WidgetRemoteViewsService and
 * pushes the result to one instance. Each button and each list row sends a broadcast back to this
 * provider. onReceive then changes shuffle mode, the theme counter, favourites, playback or the
 * queue position. Shuffle, theme and favourite taps then call app.updateWidgets. Shuffle mode, the
 * ThemePreferences counter and the database favourites list are shared state read when drawing and
 * written by the handlers.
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

public class Widget44Provider extends AppWidgetProvider {
    /**
     * Rebuilds one instance completely. Any exception is caught at the end, before
     * updateAppWidget, so that instance keeps its last view and any loop calling this continues
     * with the next id.
     */
    private static void updateWidget(AppWidgetManager appWidgetManager, Context context, int widgetId) {
        try {
            App app = (App) context.getApplicationContext();
            AudioData audio = app.currentAudio;
            // A fallback runs only while audio is still null, and a lookup that throws is treated
            // as not found.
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
            // When no source yields a track, the instance is left untouched rather than blanked.
            if (audio == null) {
                return;
            }
            // A tap on layoutContent opens MainActivityNew. FLAG_IMMUTABLE is used only from
            // Android M, where it first exists.
            Intent intent = new Intent(context, MainActivityNew.class);
            PendingIntent mainPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mainPendingIntent = PendingIntent.getActivity(context,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                mainPendingIntent = PendingIntent.getActivity(context,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Because updateAppWidget swaps in this whole set of views, every click intent, image,
            // colour and the list adapter must be set again on each draw.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_44);
            remoteViews.setOnClickPendingIntent(R.id.layoutContent, mainPendingIntent);

            // All these intents use request code 0, but each action string makes a distinct Intent
            // under filterEquals, so each button has its own PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.btnChangeTheme, getActionPendingIntent(context, "action_widget_change_theme"));
            remoteViews.setOnClickPendingIntent(R.id.btnChangeShuffle, getActionPendingIntent(context, "action_widget_change_shuffle"));

            remoteViews.setOnClickPendingIntent(R.id.btnPrev, getActionPendingIntent(context, "action_widget_prev"));
            remoteViews.setOnClickPendingIntent(R.id.btnPlayPause, getActionPendingIntent(context, "action_widget_play_pause"));
            remoteViews.setOnClickPendingIntent(R.id.btnNext, getActionPendingIntent(context, "action_widget_next"));

            remoteViews.setOnClickPendingIntent(R.id.btnFav, getActionPendingIntent(context, "action_widget_favorite"));

            // Four widget backgrounds; the first two use dark text and icons
            boolean darkTheme = false;
            // Worked case: a counter of 5 gives 5 % 4 = 1, so bg_widget_43 with dark text. After
            // three more theme taps the counter is 8, the remainder is 0, and bg_widget_42 is
            // used.
            switch (ThemePreferences.getInstance().getThemeWidget44Count() % 4) {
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

            // A non-empty album-art path is decoded as is. Without one, Android Q and later try a
            // content-resolver thumbnail of the track Uri at album_art_size square. Older
            // versions, or a failed or null thumbnail, read the file from
            // ImageUtils.albumThumbnailFileById.
            String image = audio.getAlbumArt();
            Bitmap bitmap;
            if (TextUtils.isEmpty(image)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        Size size = new Size(context.getResources().getDimensionPixelSize(R.dimen.album_art_size),
                                context.getResources().getDimensionPixelSize(R.dimen.album_art_size));
                        bitmap = context.getContentResolver().loadThumbnail(Uri.parse(audio.getUri()), size, null);
                        if (bitmap == null || bitmap.isRecycled()) {
                            // The throw sends a null or recycled thumbnail into the same file
                            // fallback as a thrown load error.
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
            // decodeFile gives null for a missing or unreadable file; the cover is then left as
            // the layout draws it.
            if (bitmap != null && !bitmap.isRecycled()) {
                remoteViews.setImageViewBitmap(R.id.imgCover, ImageUtils.toCircle(bitmap));
            }
            // Favourite ids are stored as one string joined by "\u00a5\u00a5"
            String listFav = app.database.playlistDao().getIdList();
            // If getIdList throws, the outer catch abandons the whole update.
            boolean isFav = false;
            if (!TextUtils.isEmpty(listFav)) {
                // Matching is by whole element: if the split gives "3" and "45", id 45 is a
                // favourite and id 4 is not.
                List<String> items = Arrays.asList(listFav.split("\u00a5\u00a5"));
                if (items.contains("" + audio.getId())) {
                    isFav = true;
                }
            }
            // The dark and light branches style the same views with _43 or _44 resources. A view
            // handled in only one branch keeps the layout default under the other theme.
            if (darkTheme) {
                remoteViews.setImageViewResource(R.id.btnChangeTheme, R.drawable.ic_theme_43);
                remoteViews.setTextColor(R.id.txtTitle, Color.BLACK);
                // The btnRepeat icon shows shuffle state: disabled only when shuffleMode is 0,
                // enabled for any other value.
                if (app.repository.shuffleMode == 0) {
                    remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.ic_repeat_disable_43);
                } else {
                    remoteViews.setImageViewResource(R.id.btnRepeat, R.drawable.ic_repeat_enable_43);
                }
                remoteViews.setImageViewResource(R.id.btnShuffle, R.drawable.ic_shuffle_enable_43);
                // A throwing isPlaying leaves imgPlayPause at its layout image without ending the
                // draw.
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
                // In the dark theme, lineView takes the same divider colour as layoutBottom; the
                // light branch uses saturn for both.
                remoteViews.setInt(R.id.lineView, "setBackgroundColor", ContextCompat.getColor(context, R.color.color_divider_43));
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
                remoteViews.setInt(R.id.lineView, "setBackgroundColor", ContextCompat.getColor(context, R.color.saturn));
            }
            // Artist text is set once after the branches, since only its colour depends on the
            // theme.
            remoteViews.setTextViewText(R.id.txtArtist, audio.getArtist());
            try {
                // The position is zero-based, so index 0 of 4 shows "1/4". If a call throws,
                // txtTime keeps its layout text.
                int position = PlaybackControl.getQueuePosition() + 1;
                int total = PlaybackControl.getQueue().length;
                remoteViews.setTextViewText(R.id.txtTime, position + "/" + total);
            } catch (Exception e) {
            }

            // setRemoteAdapter binds lvPlaylist to WidgetRemoteViewsService, whose factory
            // supplies the rows. notifyAppWidgetViewDataChanged has the system reload that
            // factory's data, so the rows are rebuilt on each draw.
            Intent clickIntent = new Intent(context, WidgetRemoteViewsService.class);
            remoteViews.setRemoteAdapter(R.id.lvPlaylist, clickIntent);
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.lvPlaylist);
            // Rows carry no intents of their own in this method. A tapped row's fill-in intent
            // merges into this template, and the resulting action_widget_click_item_lv broadcast
            // reaches onReceive.
            remoteViews.setPendingIntentTemplate(R.id.lvPlaylist, getActionPendingIntent(context, "action_widget_click_item_lv"));

            // Only this call makes the prepared views visible.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        } catch (Exception e) {
        }
    }

    /**
     * Redraws every placed instance of this provider one by one, so one failing instance does not
     * stop the rest. With none placed, nothing runs.
     */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, Widget44Provider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(appWidgetManager, context, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Deletion and disabling only log; no per-instance state is held here.
        super.onDeleted(context, appWidgetIds);
        AppLog.log("Widget44Provider onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLog.log("Widget44Provider onDisabled");
    }

    /**
     * Called when the first instance is placed. Drawing immediately fills it without waiting for
     * an update broadcast.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLog.log("Widget44Provider onEnabled");
        updateAllWidgets(context);
    }

    /**
     * Only the ids passed by the system are redrawn, unlike updateAllWidgets.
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
        // super.onReceive first routes the standard widget broadcasts to onUpdate, onDeleted,
        // onEnabled and onDisabled. The switch then handles this provider's own actions plus a
        // full redraw.
        super.onReceive(context, intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        AppLog.logEvent("onReceive widgetProvider 44 " + intent.getAction());
        App app = (App) context.getApplicationContext();
        switch (intent.getAction()) {
            // All instances are redrawn, not just the ids the broadcast names.
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                updateAllWidgets(context);
                break;
            case "action_widget_change_shuffle":
                // A stored 0 becomes 1 and any other value becomes 0. A PlaybackControl error is
                // swallowed, so app.repository still records the new mode and the redraw shows it.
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
                // The EventBus post lets subscribers elsewhere in the app know that the widget
                // changed shuffle.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ImageRequest("action_change_shuffle_widget"));
                break;
            case "action_widget_change_theme":
                // The next draw uses the following background, wrapping after the fourth through %
                // 4 in updateWidget.
                ThemePreferences.getInstance().incrementThemeWidget44Count();
                app.updateWidgets();
                break;
            case "action_widget_favorite":
                // No known track or any playlist failure leaves favourites unchanged, but
                // the widgets still refresh.
                try {
                    AudioData audio = Widget41Provider.resolveCurrentAudio(app);
                    String listFav = app.database.playlistDao().getIdList();
                    if (!TextUtils.isEmpty(listFav)) {
                        List<String> items = Arrays.asList(listFav.split("\u00a5\u00a5"));
                        // The track is the one updateWidget shows, with the same fallbacks.
                        if (items.contains("" + audio.getId())) {
                            // The first playlist named exactly like the localized R.string.fav
                            // text is treated as favourites. If none has that name, nothing is
                            // changed.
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
                        // An empty id list holds no favourites, so this tap always adds the track.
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
                // The redraw runs even if the change failed, so the heart icon follows the stored
                // list.
                app.updateWidgets();
                break;
            case "action_widget_prev":
                // Playback actions run only when ImageUtils.tryAcquireLongTap() returns true;
                // otherwise the tap is ignored. These cases do not redraw the widget here.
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
                    // The current state picks pause or play, so one button toggles.
                    if (PlaybackControl.isPlaying()) {
                        PlaybackControl.pause(context);
                    } else {
                        PlaybackControl.play(context);
                    }
                }
                break;
            case "action_widget_click_item_lv":
                if (ImageUtils.tryAcquireLongTap()) {
                    // A row intent without a "position" extra falls back to 0, the first queue
                    // entry. The value is passed to setQueuePosition unchanged.
                    int position = intent.getIntExtra("position", 0);
                    PlaybackControl.setQueuePosition(context, position);
                }
                break;
        }
    }

    /**
     * Builds the broadcast each control sends: an explicit intent to this provider class, carrying
     * the given action, so taps return to onReceive. FLAG_UPDATE_CURRENT keeps one PendingIntent
     * per action and refreshes it on each draw.
     */
    private static PendingIntent getActionPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, Widget44Provider.class);
        intent.setAction(action);
        // The list's item template stays mutable (FLAG_MUTABLE from Android 12): the system adds
        // each row's fill-in "position" to it, which an immutable template drops.
        if ("action_widget_click_item_lv".equals(action)) {
            return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
