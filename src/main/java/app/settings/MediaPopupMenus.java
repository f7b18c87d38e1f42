/*
 * Builds the full-screen context menus for history entries, videos, songs, song groups, playlists,
 * artwork and the song now playing, and carries out the actions picked from them. These actions
 * include playing, queueing, favouriting, sharing, deleting, setting ringtones and choosing cover
 * images. Each of the eight popup builders follows the same cycle on the one static popupWindow:
 * it closes a popup still showing, inflates and tints a layout, wires a click handler per row,
 * shows the popup centred, and posts open and close events on the default EventBus. Actions reach
 * data through the App database DAOs, PlaybackControl's queue, DataHolderNew's in-memory lists and
 * MediaStore, and report back through the listener interfaces at the end. Most deletions try a
 * direct MediaStore delete first and fall back to a system confirmation launched with
 * AppBaseActivity.requestCodeDelete, whose result returns to the activity; group deletion on
 * Android 11 (R) and later goes straight to one system request.
 */
package app.settings;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import ads.RewardListener;
import ads.RewardedAdManager;

import app.base.AppBaseActivity;
import app.core.AppContextHolder;
import app.data.HistoryEntity;
import app.data.Playlist;
import app.data.Setting;
import app.media.ImageRequest;
import app.media.util.PlaybackControl;
import model.MusicFolder;
import model.VideoFolder;
import model.VideoItem;
import util.AppLog;

import org.greenrobot.eventbus.EventBus;

import com.applovin.sdk.R;
import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.activity.DriveModeActivity;
import com.ixvodex.media.activity.InformationActivity;
import com.ixvodex.media.activity.ListMusicActivityNew;
import com.ixvodex.media.activity.PickFromInternetArtwork;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.activity.VideoActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.setting.DataHolderNew;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Has only static members; all popup state sits in the single popupWindow field, so a newly built
 * menu replaces whatever that field held before.
 */
public class MediaPopupMenus {

    /**
     * Shared by every builder and every row handler; handlers dismiss through this field rather
     * than a local copy, so once a newer popup has replaced it they act on the newer one. It is
     * set to null only when a builder finds it still showing.
     */
    static PopupWindow   popupWindow;
    /**
     * Closes the current popup only if it exists and is on screen, returning true in that case and
     * false otherwise, so a caller can tell whether anything was closed. The field keeps pointing
     * at the dismissed window, and the dismissal still fires its listener, which posts the close
     * event.
     */
    public static boolean dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            return true;
        }

        return false;
    }

    /**
     * Asks for a new playlist name and, on Apply, creates the playlist and fills it with the ids
     * of listMusics in list order. The dialog cannot be cancelled by back or an outside touch, so
     * Close and a successful Apply are the only ways out, and both hide the keyboard first.
     */
    private static void showAddToPlaylistDialog(final Activity activity, final ArrayList<AudioData> listMusics) {
        final App application = (App) activity.getApplication();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        LayoutInflater inflater = activity.getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.dialog_simple, null);
        builder.setView(dialogView);

        final EditText edt = dialogView.findViewById(R.id.edt);
        TextView btnClose = dialogView.findViewById(R.id.close);
        TextView btnApply = dialogView.findViewById(R.id.done);

        ((TextView) dialogView.findViewById(R.id.title)).setText("");
        ((TextView)dialogView.findViewById(R.id.done)).setText(activity.getString(R.string.apply));

        // The dialog is created and shown before the listeners are attached; the buttons belong to
        // the custom view, not to the dialog's own button bar, so they must call dismiss
        // themselves.
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard that was forced open at the end of the method before the
                // dialog goes away, so it does not stay up over the activity.
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows a toast and leaves the dialog open for another try; text
                // made only of spaces is not empty to TextUtils.isEmpty and is accepted as a name.
                if (TextUtils.isEmpty(edt.getText().toString())) {
                    Toast.makeText(activity, activity.getString(R.string.error_entry_empty), Toast.LENGTH_SHORT).show();
                } else {
                    Playlist playlist = new Playlist();
                    playlist.setName(edt.getText().toString());
                    // insert returns the new row id, which is stored on the object together with
                    // the DAO, so the playlist carries both before addIds is called on it.
                    playlist.id = application.database.playlistDao().insert(playlist);

                    playlist.dao = application.database.playlistDao();
                    // The playlist is appended to the list that loadAll returns; it already has
                    // its database id at this point because insert ran first.
                    ArrayList<Playlist> list = Playlist.loadAll(playlist.dao, activity);
                    list.add(playlist);

                    // Copies song ids in list order; an empty listMusics gives a zero-length
                    // array, so the playlist is still created, just with no songs.
                    int size = listMusics.size();
                    long[] ids = new long[size];
                    for (int i = 0; i < size; i++) {
                        ids[i] = listMusics.get(i).getId();
                    }

                    playlist.addIds(ids);
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
                    dialog.dismiss();
                    // The toast reads the text field again after dismiss; the field still holds
                    // the typed name, so the message shows it.
                    Toast.makeText(activity, activity.getString(R.string.created_playlist) + " " + edt.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Focuses the name field and forces the keyboard up as soon as the dialog appears, which
        // is why both exits above hide it explicitly.
        edt.requestFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Row handler that adds every song of one MusicFolder to an existing playlist chosen from a
     * list. It keeps the activity and folder given when the menu was built, and reads the folder's
     * song list only at the moment of the pick.
     */
    private static class AddToPlaylistClickListener implements View.OnClickListener {

        private final AppBaseActivity activity;
        private final MusicFolder musicFolder;

        AddToPlaylistClickListener(AppBaseActivity activity, MusicFolder musicFolder) {
            this.activity = activity;
            this.musicFolder = musicFolder;
        }

        @Override
        public void onClick(View v) {
            // Closes the menu first so that only the picker dialog is on screen.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

            // The adapter shows the playlists returned by getUserPlaylists with the flag true;
            // ArrayAdapter shows each item through its toString.
            ArrayAdapter<Playlist> adapter = new ArrayAdapter<>(activity, R.layout.select_dialog_item_material, Playlist.getUserPlaylists(null, activity, true));
            dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The playlist list is fetched again on tap and indexed by the tapped
                    // position; if it has shrunk since the dialog opened, a position past its end
                    // is ignored instead of throwing.
                    if (Playlist.getUserPlaylists(null, activity, true).size() <= which) {
                        return;
                    }

                    Playlist playlist = Playlist.getUserPlaylists(null, activity, true).get(which);
                    // Collects ids in the folder's order, e.g. songs with ids 12, 7 and 30 become
                    // {12, 7, 30}, and passes them to addIds in one call.
                    ArrayList<AudioData> songs = musicFolder.getAudioList();
                    long[] ids = new long[songs.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = songs.get(i).getId();
                    }
                    playlist.addIds(ids);
                    Toast.makeText(activity, activity.getString(R.string.added_to) + " " + playlist.name,
                            Toast.LENGTH_SHORT).show();
                }
            });

            dialogBuilder.setCancelable(true);
            dialogBuilder.create().show();
        }
    }

    /**
     * Menu for one listening-history entry: delete that entry, or after a confirmation clear the
     * whole history, then tell the listener. The popup is dismissed before either action, and the
     * DAO calls run inside the click handlers on the UI thread.
     */
    public static void showFolderPopup(final Activity a, final HistoryEntity entity, View moreView, FolderMenuListener listener) {
        // Closes a popup still on screen before this one is built; a popup that was already
        // dismissed keeps its reference until the new window is assigned further down.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        // App comes from a cast of getApplication, so the activity must run under this app's App
        // class or the cast throws ClassCastException.
        final App application = (App) a.getApplication();
        LayoutInflater inflater = a.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_folder, null);
        int iconColor = ContextCompat.getColor(a, R.color.white);
        ((ImageView)popupView.findViewById(R.id.folder_delete_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.folder_delete_all_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((TextViewExt)popupView.findViewById(R.id.folder_title)).setTextColor(iconColor);
        ((TextViewExt)popupView.findViewById(R.id.folder_delete_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.folder_delete_all_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.folder_cancel)).setTextColor(iconColor);

        popupView.findViewById(R.id.folder_layout_span).setBackgroundColor(ContextCompat.getColor(a, R.color.background_dialog));
        popupView.findViewById(R.id.folder_divider1).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));
        popupView.findViewById(R.id.folder_divider2).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));

        ((TextViewExt)popupView.findViewById(R.id.folder_title)).setText(entity.getTitle());
        // The view fills the whole window, so a touch anywhere outside a row lands here and closes
        // the menu; rows with their own listeners take their touches first.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupView.findViewById(R.id.folder_delete_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Deletes only this entity's row, with no confirmation, and calls onItemDeleted
                // right after.
                application.database.historyDao().delete(entity);
                if (listener != null) listener.onItemDeleted();
            }
        });

        popupView.findViewById(R.id.folder_delete_all_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Clearing the whole history needs a second, non-cancelable confirmation; the
                // negative button only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setTitle(a.getString(R.string.label_confirm));
                builder.setMessage(a.getString(R.string.title_dialog_confirm));
                builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removes every history row, then calls the listener's deleteAll; nothing
                        // happens if the user chose the negative button.
                        application.database.historyDao().deleteAll();
                        if (listener != null) listener.deleteAll();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
        popupView.findViewById(R.id.folder_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // Built at full window size; this is what lets the background handler above catch every
        // touch that misses a row.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationDialog);
        // Shown centred in moreView's window; moreView only supplies the window, so its own
        // position on screen does not affect placement.
        popupWindow.showAtLocation(moreView, Gravity.CENTER, 0, 0);
        // The dismiss listener is attached after showing; every way of closing the menu (a row,
        // Cancel, the background or dismissPopup) ends up posting the close event here, pairing
        // with the open event posted last.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().post(new ImageRequest("action_list_file_close_popup"));
            }
        });
        // The open event is posted only after the popup is on screen, as an ImageRequest carrying
        // the action name.
        EventBus.getDefault().post(new ImageRequest("action_list_file_open_popup"));
    }

    /**
     * Menu for a whole video folder with play, share and delete rows. Play replaces the app's
     * shared playlist with the folder's videos, share sends the content URI of every video, and
     * delete removes every MediaStore video whose file sits directly in the folder's path.
     */
    public static void showVideoFolderPopup(final Activity a, final VideoFolder videoFolder, View moreView, FileDeleteListener listener) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        final App application = (App) a.getApplication();
        LayoutInflater inflater = a.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_file, null);
        int iconColor = ContextCompat.getColor(a, R.color.white);
        ((ImageView)popupView.findViewById(R.id.file_play_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.file_share_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.file_delete_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((TextViewExt)popupView.findViewById(R.id.file_title)).setTextColor(iconColor);
        ((TextViewExt)popupView.findViewById(R.id.file_play_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.file_share_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.file_delete_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.file_cancel)).setTextColor(iconColor);

        popupView.findViewById(R.id.file_layout_span).setBackgroundColor(ContextCompat.getColor(a, R.color.background_dialog));
        popupView.findViewById(R.id.file_divider1).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));
        popupView.findViewById(R.id.file_divider2).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));

        ((TextViewExt)popupView.findViewById(R.id.file_title)).setText(videoFolder.getName());
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupView.findViewById(R.id.file_play_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // App's playlist is cleared and refilled in place before VideoActivity starts; the
                // activity receives only the index 0, not the list itself.
                application.getPlaylists().clear();
                application.getPlaylists().addAll(videoFolder.getVideos());
                Intent intent = new Intent(a, VideoActivity.class);
                intent.putExtra("position", 0);
                a.startActivity(intent);
            }
        });

        popupView.findViewById(R.id.file_share_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    Intent intent = new Intent();
                    // Sends all videos in one ACTION_SEND_MULTIPLE intent with a wildcard type and
                    // no chooser; any failure, such as no app able to receive it, is swallowed.
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                    intent.setType("*/*");
                    ArrayList<Uri> files = new ArrayList<Uri>();
                    for(VideoItem item : videoFolder.getVideos()) {
                        // URIs are built from MediaStore ids rather than file paths, e.g. id 42
                        // gives the external video content URI with /42 appended.
                        files.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                item.getId()));
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    a.startActivity(intent);
                }
                catch (Exception ex) {}
            }
        });

        popupView.findViewById(R.id.file_delete_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setTitle(a.getString(R.string.label_confirm));
                builder.setMessage(a.getString(R.string.title_dialog_confirm));
                builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Column order matters: the loop reads index 0 as _ID and index 1 as
                            // DATA, so reordering this projection breaks both the folder match and
                            // the delete.
                            final String[] mProjection = {
                                    MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DATA,
                                    MediaStore.Video.Media.ALBUM,
                                    MediaStore.Video.Media.ARTIST,
                                    MediaStore.Video.Media.DISPLAY_NAME,
                                    MediaStore.Video.Media.DURATION,
                                    MediaStore.Video.Media.SIZE,
                                    MediaStore.Video.Media.DATE_ADDED
                            };

                            // Queries every external video, newest first; the folder filter is
                            // applied in Java on each row, not in the query.
                            String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
                            final Cursor cursor = a.getContentResolver().query(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    mProjection, null, null,
                                    sortOrder);
                            if (cursor != null) {
                                // App's shared playlist is emptied as soon as a cursor is
                                // obtained, even if no video in the folder turns out to match.
                                application.getPlaylists().clear();

                                try {
                                if (cursor.moveToFirst()) {
                                    do {
                                        // Matches by exact parent directory: a file at
                                        // /sdcard/Movies/a.mp4 has the parent /sdcard/Movies, so
                                        // videos in subfolders of the folder path are left alone.
                                        String dir = new File(cursor.getString(1)).getParent();
                                        if (videoFolder.getPath().equals(dir)) {
                                            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                                            PendingIntent pendingIntent = null;
                                            try {
                                                // Tries the direct MediaStore delete first; when the
                                                // platform refuses, the catch turns the failure into
                                                // a request for the user's confirmation.
                                                a.getContentResolver().delete(uri, null, null);
                                            } catch (Exception ex) {
                                                AppLog.exception("delete", ex);

                                                // On Android 11 (R) and later a delete request is
                                                // built for this one URI; on Android 10 (Q) only a
                                                // RecoverableSecurityException carries a usable
                                                // action; on older versions no request is made and
                                                // only the file deletion below remains.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                    ArrayList<Uri> urisToModify = new ArrayList<>();
                                                    urisToModify.add(uri);
                                                    pendingIntent = MediaStore.createDeleteRequest(a.getContentResolver(), urisToModify);
                                                }
                                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                    if (ex instanceof RecoverableSecurityException) {
                                                        RecoverableSecurityException exception = (RecoverableSecurityException) ex;
                                                        pendingIntent = exception.getUserAction().getActionIntent();
                                                    }
                                                }

                                                if (pendingIntent != null) {
                                                    IntentSender sender = pendingIntent.getIntentSender();
                                                    try {
                                                        // Launches the system confirmation with
                                                        // requestCodeDelete; inside this loop, each failing
                                                        // video can launch its own request.
                                                        a.startIntentSenderForResult(sender, AppBaseActivity.requestCodeDelete, null, 0, 0, 0);
                                                    } catch (IntentSender.SendIntentException ex1) {
                                                        AppLog.exception("delete 1", ex);
                                                    }
                                                }
                                            }

                                            // Runs whether or not the MediaStore delete worked:
                                            // removes the file through its canonical path, which
                                            // resolves links and relative parts, then through the
                                            // stored path if the file still exists. Any failure
                                            // here is ignored.
                                            try {
                                                File file = new File(cursor.getString(1));
                                                if (file.exists()) {
                                                    file.getCanonicalFile().delete();
                                                }
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }
                                            catch (Exception ex) {}
                                        }
                                    } while (cursor.moveToNext());
                                }
                                } finally {
                                // The cursor is closed in finally, so an exception while handling
                                // one row still releases it; a failure in close itself is ignored.
                                try {
                                    cursor.close();
                                } catch (Exception ex) {

                                }
                                }
                            }
                        } catch (Exception ex) {

                        }

                        // The refresh event and onDelete run right after the loop, whether or not
                        // anything was deleted and without waiting for the answer to any system
                        // delete request.
                        EventBus.getDefault().post(new ImageRequest("action_gen_new_data"));
                        if (listener != null) {
                            listener.onDelete();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });

        popupView.findViewById(R.id.file_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationDialog);
        popupWindow.showAtLocation(moreView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().post(new ImageRequest("action_list_file_close_popup"));
            }
        });
        EventBus.getDefault().post(new ImageRequest("action_list_file_open_popup"));
    }

    /**
     * Menu for one video: its play row is relabelled and starts OverlayService instead of the
     * player, share opens a chooser, and delete removes the video from MediaStore and disk after a
     * confirmation.
     */
    public static void showVideoPopup(final Activity a, final VideoItem videoItem, View moreView, FileDeleteListener listener) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        final App application = (App) a.getApplication();
        LayoutInflater inflater = a.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_file, null);
        int iconColor = ContextCompat.getColor(a, R.color.white);
        ((ImageView)popupView.findViewById(R.id.file_play_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.file_share_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.file_delete_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((TextViewExt)popupView.findViewById(R.id.file_title)).setTextColor(iconColor);
        ((TextViewExt)popupView.findViewById(R.id.file_play_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.file_share_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.file_delete_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.file_cancel)).setTextColor(iconColor);

        popupView.findViewById(R.id.file_layout_span).setBackgroundColor(ContextCompat.getColor(a, R.color.background_dialog));
        popupView.findViewById(R.id.file_divider1).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));
        popupView.findViewById(R.id.file_divider2).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));

        ((TextViewExt)popupView.findViewById(R.id.file_title)).setText(videoItem.getDisplayName());
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        ((TextViewExt)popupView.findViewById(R.id.file_play_txt)).setText("Popup");
        // From Android 6 (M) on, overlay playback needs the draw-over-apps permission: without it
        // RequestDrawPermission is opened and nothing plays; below 6 the service starts directly.
        popupView.findViewById(R.id.file_play_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(a)) {
                        AppLog.debug("start service overlay");
                        // The service receives this video's index in App's shared playlist, not
                        // the video itself; if the video is not in that list, indexOf returns -1
                        // and nothing is started. current is passed as 0 with the position.
                        int pos = application.getPlaylists().indexOf(videoItem);
                        if (pos >= 0) {
                            Intent intent = new Intent(a, OverlayService.class);
                            intent.putExtra("position", pos);
                            intent.putExtra("current", 0);
                            a.startService(intent);
                        }
                    } else {
                        Intent intent = new Intent(a, RequestDrawPermission.class);
                        a.startActivity(intent);
                    }
                }
                else {
                    AppLog.debug("start service overlay");
                    int pos = application.getPlaylists().indexOf(videoItem);
                    if (pos >= 0) {
                        Intent intent = new Intent(a, OverlayService.class);
                        intent.putExtra("position", pos);
                        intent.putExtra("current", 0);
                        a.startService(intent);
                    }
                }
            }
        });

        popupView.findViewById(R.id.file_share_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    // Shares one video through a system chooser with its MediaStore URI and a MIME
                    // type guessed from the display name's extension; an extension the guesser
                    // does not know yields a null type.
                    ShareCompat.IntentBuilder
                            .from(a)
                            .setStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    videoItem.getId()))
                            .setType(URLConnection.guessContentTypeFromName(videoItem.getDisplayName()))
                            .startChooser();
                }
                catch (Exception ex) {}
            }
        });

        popupView.findViewById(R.id.file_delete_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setTitle(a.getString(R.string.label_confirm));
                builder.setMessage(a.getString(R.string.title_dialog_confirm));
                builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Same two-step delete as the folder menu, for one video: MediaStore
                            // first, a system confirmation on failure, then the file by path.
                            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoItem.getId());
                            PendingIntent pendingIntent = null;
                            try {
                                a.getContentResolver().delete(uri, null, null);
                            } catch (Exception ex) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    ArrayList<Uri> urisToModify = new ArrayList<>();
                                    urisToModify.add(uri);
                                    pendingIntent = MediaStore.createDeleteRequest(a.getContentResolver(), urisToModify);
                                }
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (ex instanceof RecoverableSecurityException) {
                                        RecoverableSecurityException exception = (RecoverableSecurityException) ex;
                                        pendingIntent = exception.getUserAction().getActionIntent();
                                    }
                                }

                                if (pendingIntent != null) {
                                    IntentSender sender = pendingIntent.getIntentSender();
                                    try {
                                        a.startIntentSenderForResult(sender, AppBaseActivity.requestCodeDelete, null, 0, 0, 0);
                                    } catch (IntentSender.SendIntentException ex1) {
                                        AppLog.exception("delete 1", ex);
                                    }
                                }
                            }

                            // File removal runs even when a confirmation request was just
                            // launched, so the file can be gone before the user answers that
                            // request.
                            try {
                                File file = new File(videoItem.getPath());
                                if (file.exists()) {
                                    file.getCanonicalFile().delete();
                                }
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            catch (Exception ex) {}

                        } catch (Exception ex) {

                        }

                        EventBus.getDefault().post(new ImageRequest("action_gen_new_data"));
                        if (listener != null) {
                            listener.onDelete();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });

        popupView.findViewById(R.id.file_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationDialog);
        popupWindow.showAtLocation(moreView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().post(new ImageRequest("action_list_file_close_popup"));
            }
        });
        EventBus.getDefault().post(new ImageRequest("action_list_file_open_popup"));
    }

    /**
     * Menu for one song in a list. Toggling the favourite updates the star in place and keeps the
     * menu open, while every other row closes it. bCurrent changes only the delete row, which then
     * calls onPlaySong instead of deleting.
     */
    public static void showSongPopup(final AppBaseActivity a, AudioData audioData, View moreView, SongMenuListener listener,
                                     boolean bCurrent) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
        // activity and a refer to the same object; both names are used in the handlers below.
        final AppBaseActivity activity = a;
        final App application = (App) a.getApplication();

        LayoutInflater inflater = a.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_song_menu, null);

        int iconColor = ContextCompat.getColor(a, R.color.white);
        ((ImageView)popupView.findViewById(R.id.song_fv_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_next_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_add_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_queue_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_artwork_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_goto_folder_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_goto_album_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_information_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_set_ringtone_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_share_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.song_delete_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);

        ((TextView)popupView.findViewById(R.id.song_title)).setTextColor(iconColor);
        ((TextView)popupView.findViewById(R.id.song_fv_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_next_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_add_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_queue_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_artwork_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_goto_folder_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_goto_album_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_information_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_set_ringtone_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_share_txt)).setTextColor(Color.WHITE);
        ((TextView)popupView.findViewById(R.id.song_delete_txt)).setTextColor(Color.WHITE);

        ((TextView)popupView.findViewById(R.id.song_cancel)).setTextColor(iconColor);
        ((LinearLayout)popupView.findViewById(R.id.song_layout_span)).setBackgroundColor(ContextCompat.getColor(a, R.color.background_dialog));
        popupView.findViewById(R.id.song_divider1).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));
        popupView.findViewById(R.id.song_divider2).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));
        ImageView fvImg = ((ImageView)popupView.findViewById(R.id.song_fv_img));

        final TextView title = ((TextViewExt)popupView.findViewById(R.id.song_title));
        // Favourite state comes from one string of song ids returned by the DAO, joined by a fixed
        // two-character separator; the split yields decimal id strings compared with this song's
        // id as text. E.g. ids 4 and 17 split into "4" and "17", so song 17 shows the filled star.
        // A null or empty string means no favourites.
        String listIdStr = application.database.playlistDao().getIdList();
        if (!TextUtils.isEmpty(listIdStr)) {
            List<String> listIds = Arrays.asList(listIdStr.split("\u00a5\u00a5"));
            if (listIds.contains(audioData.getId()+"")) {
                fvImg.setImageResource(R.drawable.ic_star);
            } else {
                fvImg.setImageResource(R.drawable.ic_star_off);
            }
        }
        else {
            fvImg.setImageResource(R.drawable.ic_star_off);
        }

        title.setText(audioData.getDisplayName());
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // This row does not dismiss directly; showArtworkPopup closes this popup when it replaces
        // it.
        popupView.findViewById(R.id.song_artwork_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlbumArtworkClick(audioData, a, moreView, listener, v);
            }
        });
        // Re-reads the id string on each tap so repeated toggles see the current state, then finds
        // the favourite playlist by comparing names with the localized list_favorite string and
        // adds or removes the id there. The toast and star change even if no playlist has that
        // name.
        popupView.findViewById(R.id.song_fv_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String listIdStr = application.database.playlistDao().getIdList();
                if (!TextUtils.isEmpty(listIdStr)) {
                    List<String> listIds = Arrays.asList(listIdStr.split("\u00a5\u00a5"));
                    if (listIds.contains(audioData.getId()+"")) {
                        ArrayList<Playlist> list = Playlist.loadAll(application.database.playlistDao(), a);
                        for (Playlist  playlist : list) {
                            if (playlist.getName().equals(activity.getString(R.string.list_favorite))) {
                                playlist.removeId(audioData.getId());
                                break;
                            }
                        }
                        Toast.makeText(a, a.getString(R.string.song_remove_from_favorite), Toast.LENGTH_SHORT).show();
                        fvImg.setImageResource(R.drawable.ic_star_off);
                    } else {
                        ArrayList<Playlist> list = Playlist.loadAll(application.database.playlistDao(), a);
                        for (Playlist  playlist : list) {
                            if (playlist.getName().equals(activity.getString(R.string.list_favorite))) {
                                playlist.addId(audioData.getId());
                                break;
                            }
                        }
                        Toast.makeText(a, a.getString(R.string.song_set_to_favorite), Toast.LENGTH_SHORT).show();
                        fvImg.setImageResource(R.drawable.ic_star);
                    }
                }
                else {
                    ArrayList<Playlist> list = Playlist.loadAll(application.database.playlistDao(), a);
                    for (Playlist  playlist : list) {
                        if (playlist.getName().equals(activity.getString(R.string.list_favorite))) {
                            playlist.addId(audioData.getId());
                            break;
                        }
                    }
                    Toast.makeText(a, a.getString(R.string.song_set_to_favorite), Toast.LENGTH_SHORT).show();
                    fvImg.setImageResource(R.drawable.ic_star);
                }
            }
        });
        popupView.findViewById(R.id.song_add_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

                // Lists user playlists with the flag false, while the folder menu passes true; the
                // tap handler fetches the list again and ignores positions past its end.
                ArrayAdapter<Playlist> adapter = new ArrayAdapter<>(activity, R.layout.select_dialog_item_material, Playlist.getUserPlaylists(null, a, false));
                dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Playlist.getUserPlaylists(null, a, false).size() <= which) {
                            return;
                        }

                        Playlist playlist = Playlist.getUserPlaylists(null, a, false).get(which);
                        playlist.addId(audioData.getId());
                        Toast.makeText(a, a.getString(R.string.added_to) + " " + playlist.name,
                                Toast.LENGTH_SHORT).show();
                    }
                });

                dialogBuilder.setCancelable(true);
                dialogBuilder.create().show();
            }
        });
        popupView.findViewById(R.id.song_queue_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    // Appends this song after the last queue entry and keeps the queue position,
                    // so the current song does not change: queue {5, 8, 9} becomes {5, 8, 9, 3}
                    // for song 3. An empty queue only shows a toast.
                    if (PlaybackControl.getQueue().length > 0) {
                        int len = PlaybackControl.getQueue().length+1;
                        long[] ids = new long[len];
                        for (int i = 0; i < len; i++) {
                            if (i < PlaybackControl.getQueue().length) {
                                ids[i] = PlaybackControl.getQueue()[i];
                            }
                            else {
                                ids[i] = audioData.getId();
                            }
                        }
                        PlaybackControl.setQueue(a, ids, PlaybackControl.getQueuePosition());
                        Toast.makeText(a, a.getString(R.string.added_to_queue), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(a, a.getString(R.string.empty_queue), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex){}
            }
        });
        popupView.findViewById(R.id.song_next_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    // Inserts the song right after the current position: queue {5, 8, 9} at
                    // position 0 becomes {5, 3, 8, 9} for song 3, and at position 2 the song is
                    // appended. The position passed back is unchanged, so the same song stays
                    // current.
                    if (PlaybackControl.getQueue() != null && PlaybackControl.getQueue().length > 0) {
                        ArrayList<Long> ids = new ArrayList<>();
                        for (long id : PlaybackControl.getQueue()) {
                            ids.add(id);
                        }
                        ids.add(PlaybackControl.getQueuePosition()+1, audioData.getId());
                        int len = ids.size();

                        long[] idL = new long[len];
                        for (int i = 0; i < len; i++) {
                            idL[i] = ids.get(i);
                        }
                        PlaybackControl.setQueue(a, idL, PlaybackControl.getQueuePosition());
                        Toast.makeText(a, a.getString(R.string.added_to_queue), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(a, a.getString(R.string.empty_queue), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex){}
            }
        });

        popupView.findViewById(R.id.song_information_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // InformationActivity receives only the song id, under the key id.
                Intent intent = new Intent(a, InformationActivity.class);
                intent.putExtra("id", audioData.getId());
                a.startActivity(intent);
            }
        });

        popupView.findViewById(R.id.song_set_ringtone_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // From Android 6 (M) on, setting the default ringtone needs the write-settings
                // permission; without it the user is offered the system settings screen for this
                // package, and the handler returns without copying anything.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(activity)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.noti));
                        builder.setMessage(activity.getString(R.string.permission_allow_modify));
                        builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });
                        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own
                                // task.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                        return;
                    }

                }

                // After the permission check a second, non-cancelable dialog asks before copying;
                // the copy and the MediaStore write both run on the UI thread inside the OK
                // handler.
                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setTitle(a.getString(R.string.ringtone_title));
                builder.setMessage(a.getString(R.string.alert_download_ringtone));
                builder.setNegativeButton(a.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                builder.setPositiveButton(a.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The target folder under external storage is created if it is
                            // missing; if mkdirs fails, the copy below fails and ends in its
                            // IOException handler.
                            File dest = new File(Environment.getExternalStorageDirectory(),
                                    "/myRingtonFolder/Audio/");
                            if (!dest.exists()) {
                                dest.mkdirs();
                            }
                            String path=Environment.getExternalStorageDirectory().getAbsolutePath()+
                                    "/myRingtonFolder/Audio/";

                            Random rand = new Random();
                            // The name is the app name, then a random int, then .mp3; nextInt can
                            // be negative, so a name may hold a minus sign, e.g. the app name
                            // followed by -42.mp3. The extension is .mp3 whatever the source
                            // format.
                            String fileName = a.getString(com.inmobi.ads.R.string.app_name) + rand.nextInt() + ".mp3";
                            final File file = new File(path + "/" , fileName);

                            byte[] buffer = new byte[1024];
                            try (FileInputStream fileInputStream =
                                        new FileInputStream(new File(audioData.getData()));
                                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                // Copies in 1 KB chunks until read returns -1 at end of file. If
                                // the copy fails, the ringtone is not set.
                                int bytesRead = fileInputStream.read(buffer);
                                while (bytesRead != -1) {
                                    fileOutputStream.write(buffer, 0, bytesRead);
                                    bytesRead = fileInputStream.read(buffer);
                                }
                                // These closes repeat what try-with-resources does; closing a file
                                // stream a second time has no effect.
                                fileOutputStream.close();
                                fileInputStream.close();
                            } catch (IOException e) {
                                AppLog.exception("ringtone", e);
                                return;
                            }

                            // The new MediaStore row describes the copy: path and size come from
                            // the copied file; title, artist and MIME type come from the source
                            // song; and it is flagged as ringtone and notification sound but not
                            // as alarm or music.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE, audioData.getDisplayName());
                            values.put(MediaStore.MediaColumns.MIME_TYPE, audioData.getCodec());
                            values.put(MediaStore.MediaColumns.SIZE, file.length());
                            values.put(MediaStore.Audio.AudioColumns.ARTIST, audioData.getArtist());
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                            // The table URI is chosen from the source song's path (internal or
                            // external audio), and the inserted row becomes the default ringtone
                            // in both RingtoneManager and Settings.System. If insert returns null,
                            // newUri.toString throws and the Throwable handler logs it.
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioData.getData());

                            Uri newUri = a.getContentResolver().insert(uri, values);

                            try {
                                RingtoneManager.setActualDefaultRingtoneUri(a,
                                        RingtoneManager.TYPE_RINGTONE, newUri);
                                Settings.System.putString(a.getContentResolver(),
                                        Settings.System.RINGTONE, newUri.toString());

                                Toast.makeText(a, a.getString(R.string.set_ringtone_successfully),
                                        Toast.LENGTH_SHORT).show();
                            }
                            catch (Throwable ex) {
                                AppLog.error("error set ring tone: " + ex.getMessage());
                            }
                        }
                        catch (Exception ex) {}
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
        // Shares only if the file still exists on disk; the share itself uses the MediaStore URI,
        // with the MIME type guessed from the file name.
        popupView.findViewById(R.id.song_share_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    File file = new File(audioData.getData());
                    if (file.exists()) {
                        ShareCompat.IntentBuilder
                                .from(a)
                                .setStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        audioData.getId()))
                                .setType(URLConnection.guessContentTypeFromName(file.getName()))
                                .startChooser();
                    }
                }
                catch (Exception ex) {
                }
            }
        });
        popupView.findViewById(R.id.song_delete_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // For the current song the delete row does not delete anything: it calls
                // onPlaySong and shows no dialog.
                if (bCurrent) {
                    if (listener != null) {
                        listener.onPlaySong();
                    }
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(a.getString(R.string.label_confirm));
                    builder.setMessage(a.getString(R.string.title_dialog_confirm));
                    builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {}
                    });
                    builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletes through MediaStore, then the file, then DataHolderNew's
                            // in-memory copy, and only after that notifies the listener and posts
                            // the refresh event, so both see the song already gone from
                            // DataHolderNew.
                            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioData.getId());
                            PendingIntent pendingIntent = null;
                            try {
                                a.getContentResolver().delete(uri, null, null);
                            } catch (Exception ex) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    ArrayList<Uri> urisToModify = new ArrayList<>();
                                    urisToModify.add(uri);
                                    pendingIntent = MediaStore.createDeleteRequest(a.getContentResolver(), urisToModify);
                                }
                                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (ex instanceof RecoverableSecurityException) {
                                        RecoverableSecurityException exception = (RecoverableSecurityException) ex;
                                        pendingIntent = exception.getUserAction().getActionIntent();
                                    }
                                }

                                if (pendingIntent != null) {
                                    IntentSender sender = pendingIntent.getIntentSender();
                                    try {
                                        a.startIntentSenderForResult(sender, AppBaseActivity.requestCodeDelete, null, 0, 0, 0);
                                    } catch (IntentSender.SendIntentException ex1) {
                                        AppLog.exception("delete 1", ex);
                                    }
                                }
                            }

                            try {
                                File file = new File(audioData.getData());
                                if (file.exists()) {
                                    file.getCanonicalFile().delete();
                                }
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            catch (Exception ex) {}

                            DataHolderNew.delete(audioData);

                            if (listener != null) {
                                listener.onDelete();
                            }

                            EventBus.getDefault().post(new ImageRequest("action_gen_new_data"));
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        });

        popupView.findViewById(R.id.song_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupView.findViewById(R.id.song_goto_folder_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    // ListMusicActivityNew gets type 1 with the song's parent directory as the
                    // name, e.g. /sdcard/Music/a.mp3 gives /sdcard/Music; the album row below
                    // passes type 3 with the album name, matching the folder and album type codes
                    // used elsewhere in this class.
                    Intent intent  = new Intent(a, ListMusicActivityNew.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("name", new File(audioData.getData()).getParent());
                    a.startActivity(intent);
                }
                catch (Exception ex) {}
            }
        });

        popupView.findViewById(R.id.song_goto_album_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    Intent intent  = new Intent(a, ListMusicActivityNew.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("name", audioData.getAlbum());
                    a.startActivity(intent);
                }
                catch (Exception ex) {}
            }
        });

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationDialog);
        popupWindow.showAtLocation(moreView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().post(new ImageRequest("action_list_file_close_popup"));
            }
        });
        EventBus.getDefault().post(new ImageRequest("action_list_file_open_popup"));
    }

    /**
     * Menu for a group of songs whose kind (folder, artist or album) comes from
     * musicFolder.getType(). The favourite row is hidden when hideLaySong is true or when no
     * favourite list with the matching id2 exists. Play, queue, both add rows, share, artwork and
     * delete all act on the group's whole audio list.
     */
    public static void showGroupPopupWithFlag(boolean hideLaySong, final AppBaseActivity a, final MusicFolder musicFolder,
                                              View moreView, GroupMenuListener listener) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        final App application = (App) a.getApplication();

        LayoutInflater inflater = a.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_folder_menu, null);

        int iconColor = ContextCompat.getColor(a, R.color.white);
        ((ImageView)popupView.findViewById(R.id.group_fv_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.group_play_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.group_queue_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.group_add_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.group_add_to_playlist_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.group_artwork_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.group_share_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.group_delete_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);

        ((TextViewExt)popupView.findViewById(R.id.group_title)).setTextColor(iconColor);
        ((TextViewExt)popupView.findViewById(R.id.group_fv_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.group_play_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.group_queue_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.group_add_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.group_add_to_playlist_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.group_artwork_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.group_share_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.group_delete_txt)).setTextColor(Color.WHITE);

        ((TextViewExt)popupView.findViewById(R.id.group_cancel)).setTextColor(iconColor);
        popupView.findViewById(R.id.group_layout_span).setBackgroundColor(ContextCompat.getColor(a, R.color.background_dialog));
        popupView.findViewById(R.id.group_divider1).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));
        popupView.findViewById(R.id.group_divider2).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));

        // The artwork row is forced visible; its handler derives an artwork id and a search query
        // from the group type.
        popupView.findViewById(R.id.group_artwork_lay).setVisibility(View.VISIBLE);
        popupView.findViewById(R.id.group_artwork_lay).setOnClickListener(v -> onGroupArtworkClick(musicFolder, a, moreView, listener, v));

        popupView.findViewById(R.id.group_share_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                    intent.setType("*/*");
                    ArrayList<Uri> files = new ArrayList<Uri>();
                    // Shares every song of the group as a MediaStore audio URI in one
                    // send-multiple intent, without a chooser.
                    for(AudioData item : musicFolder.getAudioList()) {
                        files.add(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                item.getId()));
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    a.startActivity(intent);
                }
                catch (Exception ex) {}
            }
        });

        final TextView title = ((TextViewExt)popupView.findViewById(R.id.group_title));
        final LinearLayout fvLay = ((LinearLayout)popupView.findViewById(R.id.group_fv_lay));
        final ImageView fvImg = ((ImageView)popupView.findViewById(R.id.group_fv_img));

        // group type 1 = folder, 2 = artist, otherwise album; favourite lists: -3 folders, -1 artists, -2 albums
        long id = -2;
        if (musicFolder.getType() == 1) {
            id = -3;
        } else if (musicFolder.getType() == 2) {
            id = -1;
        }

        // Finds the favourite list whose id2 matches the group type; pFV stays null if none
        // exists, and the favourite row is then hidden.
        Playlist pFV = null;
        ArrayList<Playlist> list = Playlist.loadAll(application.database.playlistDao(), a);
        for (Playlist playlist : list) {
            if (playlist.getId2() == id) {
                pFV = playlist;
                break;
            }
        }

        if (pFV != null && !hideLaySong) {
            // Group favourites are stored by group name through the ext-item methods, not by song
            // ids.
            if (pFV.containsExtItem(a, musicFolder.getName())) {
                fvImg.setImageResource(R.drawable.ic_star);
            } else {
                fvImg.setImageResource(R.drawable.ic_star_off);
            }
            fvLay.setVisibility(View.VISIBLE);

            // The handler looks the favourite list up again instead of reusing pFV, so it works on
            // the lists as they are at tap time. The menu stays open and only the star changes.
            fvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long id = -2;
                    if (musicFolder.getType() == 1) {
                        id = -3;
                    } else if (musicFolder.getType() == 2) {
                        id = -1;
                    }

                    Playlist pFV1 = null;
                    ArrayList<Playlist> list = Playlist.loadAll(application.database.playlistDao(), a);
                    for (Playlist playlist : list) {
                        if (playlist.getId2() == id) {
                            pFV1 = playlist;
                            break;
                        }
                    }

                    final Playlist pFV = pFV1;
                    if (pFV != null) {
                        if (pFV.containsExtItem(a, musicFolder.getName())) {
                            fvImg.setImageResource(R.drawable.ic_star_off);
                            pFV.removeExtItem(a, musicFolder.getName());

                            // The toast text follows the id: -1 for artist, -2 for album, anything
                            // else for folder.
                            if (id == -1) {
                                Toast.makeText(a, a.getString(R.string.artist_remove_from_favorite), Toast.LENGTH_SHORT).show();
                            }
                            else if (id == -2) {
                                Toast.makeText(a, a.getString(R.string.album_remove_from_favorite), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(a, a.getString(R.string.folder_remove_from_favorite), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            fvImg.setImageResource(R.drawable.ic_star);
                            pFV.addExtItem(a, musicFolder.getName());

                            if (id == -1) {
                                Toast.makeText(a, a.getString(R.string.artist_set_to_favorite), Toast.LENGTH_SHORT).show();
                            }
                            else if (id == -2) {
                                Toast.makeText(a, a.getString(R.string.album_set_to_favorite), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(a, a.getString(R.string.folder_set_to_favorite), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // onPlayGroup is called after every toggle, adding and removing alike, but
                        // only when the favourite list was found.
                        if (listener != null) {
                            listener.onPlayGroup();
                        }
                    }
                }
            });
        }
        else {
            fvLay.setVisibility(View.GONE);
        }

        title.setText(musicFolder.getName());
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupView.findViewById(R.id.group_play_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    // Plays the whole group from its first song and records the group's type, name
                    // and first song id in Setting, e.g. songs 12, 7, 30 play from 12 and
                    // setCurrentSong(12). For an empty group ids[0] throws after playAll has run,
                    // the exception is swallowed, and Setting is left unchanged.
                    int len = musicFolder.getAudioList().size();
                    long[] ids = new long[len];
                    for (int i = 0; i < len; i++) {
                        ids[i] = (musicFolder.getAudioList().get(i)).getId();
                    }
                    PlaybackControl.playAll(a, ids, 0);

                    Setting setting = Setting.getInstance(application.database.settingDao());
                    setting.setCurrentFolderType(musicFolder.getType());
                    setting.setCurrentFolderName(musicFolder.getName());
                    setting.setCurrentSong(ids[0]);
                }
                catch (Exception ex){}
            }
        });
        popupView.findViewById(R.id.group_queue_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    // Appends the group after the existing queue: with queue {4, 7} and songs 10
                    // and 11 the length is 4, indices 0 and 1 copy the queue, and index 2 reads
                    // song 2 - 2 = 0. The queue position is kept.
                    int len = musicFolder.getAudioList().size()+PlaybackControl.getQueue().length;
                    long[] ids = new long[len];
                    for (int i = 0; i < len; i++) {
                        if (i < PlaybackControl.getQueue().length) {
                            ids[i] = PlaybackControl.getQueue()[i];
                        }
                        else {
                            ids[i] = (musicFolder.getAudioList().get(i-PlaybackControl.getQueue().length)).getId();
                        }
                    }
                    PlaybackControl.setQueue(a, ids, PlaybackControl.getQueuePosition());
                    Toast.makeText(a, a.getString(R.string.added_to_queue), Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex){}
            }
        });
        // Of the two add rows, this one appends the songs to an existing playlist; the next one
        // creates a new playlist from them.
        popupView.findViewById(R.id.group_add_lay).setOnClickListener(new AddToPlaylistClickListener(a, musicFolder));
        popupView.findViewById(R.id.group_add_to_playlist_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                showAddToPlaylistDialog(a, musicFolder.getAudioList());
            }
        });
        popupView.findViewById(R.id.group_delete_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(a);
                builder.setTitle(a.getString(R.string.label_confirm));
                builder.setMessage(a.getString(R.string.title_dialog_confirm));
                builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                });
                builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // From Android 11 (R) on, one system delete request covers all the group's
                        // URIs, and no direct MediaStore or file deletion is attempted; the
                        // request is launched with requestCodeDelete.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            Uri uri;
                            ArrayList<Uri> urisToModify = new ArrayList<>();
                            for(AudioData item : musicFolder.getAudioList()) {
                                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.getId());
                                urisToModify.add(uri);
                            }

                            PendingIntent pendingIntent = MediaStore.createDeleteRequest(a.getContentResolver(), urisToModify);
                            try {
                                IntentSender sender = pendingIntent.getIntentSender();
                                a.startIntentSenderForResult(sender, AppBaseActivity.requestCodeDelete, null, 0, 0, 0);
                            } catch (IntentSender.SendIntentException ex1) {
                                AppLog.exception("delete 1", ex1);
                            }
                        }
                        else {
                            // Below Android 11 (R) each song is deleted on its own: MediaStore
                            // first, the RecoverableSecurityException action on Android 10 (Q),
                            // then the file through its canonical and stored paths.
                            for(AudioData item : musicFolder.getAudioList()) {
                                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.getId());
                                PendingIntent pendingIntent = null;
                                try {
                                    a.getContentResolver().delete(uri, null, null);
                                } catch (Exception ex) {
                                    AppLog.exception("delete", ex);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        ArrayList<Uri> urisToModify = new ArrayList<>();
                                        urisToModify.add(uri);
                                        pendingIntent = MediaStore.createDeleteRequest(a.getContentResolver(), urisToModify);
                                    }
                                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        if (ex instanceof RecoverableSecurityException) {
                                            RecoverableSecurityException exception = (RecoverableSecurityException) ex;
                                            pendingIntent = exception.getUserAction().getActionIntent();
                                        }
                                    }

                                    if (pendingIntent != null) {
                                        IntentSender sender = pendingIntent.getIntentSender();
                                        try {
                                            a.startIntentSenderForResult(sender, AppBaseActivity.requestCodeDelete, null, 0, 0, 0);
                                        } catch (IntentSender.SendIntentException ex1) {
                                            AppLog.exception("delete 1", ex1);
                                        }
                                    }
                                }

                                try {
                                    File file = new File(item.getData());
                                    if (file.exists()) {
                                        file.getCanonicalFile().delete();
                                    }
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                catch (Exception ex) {}
                            }
                        }
                        // On both branches DataHolderNew forgets the group and the listener is
                        // told right away, before any system request has been answered.
                        DataHolderNew.delete(musicFolder);

                        EventBus.getDefault().post(new ImageRequest("action_gen_new_data"));
                        if (listener != null) {
                            listener.onDelete();
                        }
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });

        popupView.findViewById(R.id.group_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationDialog);
        popupWindow.showAtLocation(moreView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().post(new ImageRequest("action_list_file_close_popup"));
            }
        });
        EventBus.getDefault().post(new ImageRequest("action_list_file_open_popup"));
    }

    /**
     * Menu for one playlist. Regular playlists play and queue their stored song ids, while the
     * favourite lists with id2 -1, -2 and -3 store names that are expanded into songs through
     * DataHolderNew's artist, album or folder maps. hideRemove hides only the reload row.
     */
    public static void showPlaylistPopup(boolean hideRemove, AppBaseActivity a, Playlist item, View moreView, PlaylistMenuListener listener) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
        final Playlist playlist = item;

        final App application = (App)a.getApplication();

        LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_menu_playlist, null);
        int iconColor = ContextCompat.getColor(a, R.color.white);
        ((ImageView)popupView.findViewById(R.id.playlist_play_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.playlist_add_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.playlist_edit_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.playlist_artwork_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.playlist_reload_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.playlist_remove_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);

        ((TextViewExt)popupView.findViewById(R.id.playlist_title)).setTextColor(iconColor);
        ((TextViewExt)popupView.findViewById(R.id.playlist_play_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.playlist_add_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.playlist_delete_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.playlist_artwork_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.playlist_reload_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.playlist_remove_txt)).setTextColor(Color.WHITE);

        ((TextViewExt)popupView.findViewById(R.id.playlist_cancel)).setTextColor(iconColor);

        popupView.findViewById(R.id.playlist_layout_span).setBackgroundColor(ContextCompat.getColor(a, R.color.background_dialog));
        popupView.findViewById(R.id.playlist_divider1).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));
        popupView.findViewById(R.id.playlist_divider2).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));

        // The text of playlist_delete_txt is relabelled per list below, while the rows hidden for
        // built-in lists are the reload and remove rows.
        final TextView txtRemoveTxt = ((TextView)popupView.findViewById(R.id.playlist_delete_txt));
        LinearLayout layReload = ((LinearLayout)popupView.findViewById(R.id.playlist_reload_lay));
        final LinearLayout layRemoveTxt = ((LinearLayout)popupView.findViewById(R.id.playlist_remove_lay));
        // Default label, replaced below for the three favourite lists.
        txtRemoveTxt.setText(a.getString(R.string.delete));

        // built-in playlists: 1 = player view, -1 = favourite artists, -2 = favourite albums, -3 = favourite folders
        if (playlist.getId2() == 1L
            || playlist.getId2() == -1L
            || playlist.getId2() == -2L
            || playlist.getId2() == -3L) {
            layReload.setVisibility(View.GONE);
            layRemoveTxt.setVisibility(View.GONE);

            if (playlist.getId2() == -1L) {
                txtRemoveTxt.setText(a.getString(R.string.remove_all_favorite));
            }
            else if (playlist.getId2() == -2L) {
                txtRemoveTxt.setText(a.getString(R.string.all_album_remove_from_favorite));
            }
            else if (playlist.getId2() == -3L) {
                txtRemoveTxt.setText(a.getString(R.string.all_folder_remove_from_favorite));
            }
        }
        else {
            layReload.setVisibility(View.VISIBLE);
            layRemoveTxt.setVisibility(View.VISIBLE);
        }

        // Applied after the built-in check, so it can only add to what is hidden, never reveal a
        // row.
        if (hideRemove) {
            layReload.setVisibility(View.GONE);
        }

        popupView.findViewById(R.id.playlist_play_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    long[] playedIds;
                    // Regular playlists and id2 1 play their stored ids directly; only -1, -2 and
                    // -3 take the name-expansion path.
                    if (playlist.getId2() != -1L
                            && playlist.getId2() != -2L
                            && playlist.getId2() != -3L) {
                        playedIds = playlist.getIds();
                        PlaybackControl.playAll(a, playedIds, 0);
                    }
                    else {
                        ArrayList<String> names = playlist.getExtItemNames(a);

                        HashMap<String, ArrayList<AudioData>> map;
                        if (playlist.getId2() == -1L) {
                            map = DataHolderNew.getListMusicByArtist();
                        }
                        else if (playlist.getId2() == -2L) {
                            map = DataHolderNew.getListMusicByAlbum();
                        }
                        else {
                            map = DataHolderNew.getListMusicByFolder();
                        }

                        ArrayList<AudioData> listItems = new ArrayList<>();
                        // Songs are gathered in the HashMap's iteration order, not in the order of
                        // the stored names, and a name with no matching key adds nothing. E.g.
                        // favourites Rock and Jazz against the keys Jazz, Pop and Rock collect the
                        // songs of Jazz and Rock in whatever order the map yields.
                        for (Map.Entry<String, ArrayList<AudioData>> entry : map.entrySet()) {
                            if (names.contains(entry.getKey())) {
                                listItems.addAll(entry.getValue());
                            }
                        }

                        int len = listItems.size();
                        long[] ids = new long[len];
                        for (int i = 0; i < len; i++) {
                            ids[i] = listItems.get(i).getId();
                        }

                        PlaybackControl.playAll(a, ids, 0);
                        playedIds = ids;
                    }

                    // Setting records folder type 0, the playlist's id2 as text for the folder
                    // name (e.g. -2 becomes "-2"), and the first played id; for an empty playlist
                    // playedIds[0] throws, the exception is swallowed, and Setting is left
                    // unchanged.
                    Setting setting = Setting.getInstance(application.database.settingDao());
                    setting.setCurrentFolderType(0L);
                    setting.setCurrentFolderName(playlist.getId2()+"");
                    setting.setCurrentSong(playedIds[0]);
                }
                catch (Exception ex){}
            }
        });

        popupView.findViewById(R.id.playlist_add_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                try {
                    // Requires a non-empty queue, otherwise only a toast is shown. The playlist's
                    // songs are appended after the queue with the position kept, using the same
                    // expansion for favourite lists as the play row.
                    if (PlaybackControl.getQueue() == null || PlaybackControl.getQueue().length <= 0) {
                        Toast.makeText(a, a.getString(R.string.empty_queue), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (playlist.getId2() != -1L
                            && playlist.getId2() != -2L
                            && playlist.getId2() != -3L) {
                        // E.g. queue {4, 7} and playlist ids {9} give {4, 7, 9}; getIds is called
                        // again for each index past the queue.
                        int len = playlist.getIds().length + PlaybackControl.getQueue().length;
                        long[] ids = new long[len];
                        for (int i = 0; i < len; i++) {
                            if (i < PlaybackControl.getQueue().length) {
                                ids[i] = PlaybackControl.getQueue()[i];
                            }
                            else {
                                ids[i] = playlist.getIds()[i - PlaybackControl.getQueue().length];
                            }
                        }
                        PlaybackControl.setQueue(a, ids, PlaybackControl.getQueuePosition());
                    }
                    else {
                        ArrayList<String> names = playlist.getExtItemNames(a);

                        HashMap<String, ArrayList<AudioData>> map;
                        if (playlist.getId2() == -1L) {
                            map = DataHolderNew.getListMusicByArtist();
                        }
                        else if (playlist.getId2() == -2L) {
                            map = DataHolderNew.getListMusicByAlbum();
                        }
                        else {
                            map = DataHolderNew.getListMusicByFolder();
                        }

                        ArrayList<AudioData> listItems = new ArrayList<>();
                        for (Map.Entry<String, ArrayList<AudioData>> entry : map.entrySet()) {
                            if (names.contains(entry.getKey())) {
                                listItems.addAll(entry.getValue());
                            }
                        }

                        int len = listItems.size() + PlaybackControl.getQueue().length;
                        long[] ids = new long[len];
                        for (int i = 0; i < len; i++) {
                            if (i < PlaybackControl.getQueue().length) {
                                ids[i] = PlaybackControl.getQueue()[i];
                            }
                            else {
                                ids[i] = listItems.get(i-PlaybackControl.getQueue().length).getId();
                            }
                        }

                        PlaybackControl.setQueue(a, ids, PlaybackControl.getQueuePosition());
                    }

                    Toast.makeText(a, a.getString(R.string.added_to_queue), Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex){
                    AppLog.error("error add playing list: " + ex.getMessage());
                }
            }
        });

        popupView.findViewById(R.id.playlist_edit_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (listener != null) {
                    // The edit row does nothing itself; it passes the playlist's database id to
                    // onPlayItem.
                    listener.onPlayItem(playlist.id);
                }
            }
        });

        popupView.findViewById(R.id.playlist_artwork_lay).setOnClickListener(v -> onPlaylistArtworkClick(playlist, a, moreView, listener, v));

        layRemoveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Removal is confirmed in a separate dialog once the menu has closed.
                confirmRemovePlaylist(playlist, a, listener);
            }
        });

        layReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Reload has no local effect; it only calls onRefresh.
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });

        ((TextView)popupView.findViewById(R.id.playlist_title)).setText(playlist.name);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupView.findViewById(R.id.playlist_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationDialog);

        popupWindow.showAtLocation(moreView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().post(new ImageRequest("action_list_file_close_popup"));
            }
        });
        EventBus.getDefault().post(new ImageRequest("action_list_file_open_popup"));
    }

    /**
     * Playlist artwork is keyed by id2 as text and searched by the playlist name, e.g. id2 7 gives
     * the artwork id 7.
     */
    private static void onPlaylistArtworkClick(Playlist playlist, AppBaseActivity a,
                                               View moreView, PlaylistMenuListener listener2, View v) {
        String query = playlist.getName();
        showArtworkPopup(a, playlist.getId2()+"", query, moreView, listener2);
    }

    /**
     * Builds an artwork id and search query from the group type: 2 for artist, 3 for album, and
     * anything else is treated as a folder path.
     */
    private static void onGroupArtworkClick(MusicFolder musicFolder, AppBaseActivity a,
                                            View moreView, GroupMenuListener listener2, View v) {
        if (musicFolder.getType() == 2) {
            String query = "artist " + musicFolder.getName();
            showArtworkPopup(a, "artist_"+musicFolder.getName(), query, moreView, listener2);
        }
        else if (musicFolder.getType() == 3) {
            String query = "album " + musicFolder.getName();
            showArtworkPopup(a, "album_"+musicFolder.getName(), query, moreView, listener2);
        }
        else {
            // For folders the query uses only the last path segment, while the id keeps the whole
            // path with slashes replaced: /storage/Music/Rock gives the query folder Rock and the
            // id folder__storage_Music_Rock.
            String folderName = new File(musicFolder.getName()).getName();
            String query = "folder " + folderName;
            showArtworkPopup(a, "folder_"+musicFolder.getName().replaceAll("/", "_"), query, moreView, listener2);
        }
    }

    private static void onAlbumArtworkClick(AudioData audioData2, AppBaseActivity a, View moreView,
                                            SongMenuListener listener2, View v) {
        // Song artwork is keyed by the song id and searched as album plus the album name, falling
        // back to the display name when the album is null or empty.
        String query = !TextUtils.isEmpty(audioData2.getAlbum()) ? audioData2.getAlbum() : audioData2.getDisplayName();
        showArtworkPopup(a, audioData2.getId()+"", "album " + query, moreView, listener2);
    }

    /**
     * Lets the user clear or replace the artwork stored under id: delete removes the stored image
     * file, and the three pickers launch activities for a result after storing id in
     * AppBaseActivity.pendingArtworkId. listener is typed Object and dispatched by instanceof, so
     * any of the three listener kinds, or null, can be passed.
     */
    public static void showArtworkPopup(AppBaseActivity a, String id, String query,View moreView, Object listener) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        LayoutInflater inflater = a.getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_artwork, null);

        ((TextViewExt)popupView.findViewById(R.id.artwork_title)).setTextColor(ContextCompat.getColor(a, R.color.white));

        ((TextViewExt)popupView.findViewById(R.id.artwork_delete_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.artwork_select_from_internet_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.artwork_select_from_internet_free_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.artwork_select_from_camera_txt)).setTextColor(Color.WHITE);

        ((TextViewExt)popupView.findViewById(R.id.artwork_cancel)).setTextColor(ContextCompat.getColor(a, R.color.white));
        popupView.findViewById(R.id.artwork_layout_span).setBackgroundColor(ContextCompat.getColor(a, R.color.background_dialog));
        popupView.findViewById(R.id.artwork_divider1).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));
        popupView.findViewById(R.id.artwork_divider2).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupView.findViewById(R.id.artwork_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupView.findViewById(R.id.artwork_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // The image is read from files/img/ext_<id>.png in app storage, e.g. id album_Blue
                // gives ext_album_Blue.png; deleting a file that does not exist is ignored.
                File imageFile = new File(a.getFilesDir().getPath() + "/img/ext_" + id + ".png");
                imageFile.delete();

                // A listener implementing several of these interfaces receives each matching call;
                // playlist listeners are told through onPlay.
                if (listener != null) {
                    if (listener instanceof SongMenuListener) {
                        ((SongMenuListener) listener).onArtworkChanged();
                    }

                    if (listener instanceof GroupMenuListener) {
                        ((GroupMenuListener) listener).onArtworkChanged();
                    }

                    if (listener instanceof PlaylistMenuListener) {
                        ((PlaylistMenuListener) listener).onPlay();
                    }
                }
            }
        });

        popupView.findViewById(R.id.artwork_select_from_internet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // pendingArtworkId is static and overwritten by each launch, so only the most
                // recent pick can be pending.
                AppBaseActivity.pendingArtworkId = id;
                Intent intent = new Intent(a, PickFromInternetArtwork.class);
                intent.putExtra("q", query);
                // The plain internet row opens the picker with ads set to false and no ad step.
                intent.putExtra("ads", false);
                a.startActivityForResult(intent, AppBaseActivity.requestCodeInternetArtwork);
            }
        });

        popupView.findViewById(R.id.artwork_select_from_internet_free).setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            AppBaseActivity.pendingArtworkId = id;
            Intent intent = new Intent(a, PickFromInternetArtwork.class);
            intent.putExtra("q", query);
            intent.putExtra("ads", true);
            try {
                // Records whether playback was running before the ad is shown. It is cleared again
                // as soon as the picker is launched.
                if (MediaPlaybackService.instance != null) {
                    a.wasPlaying = PlaybackControl.isPlaying();
                }
                else {
                    a.wasPlaying = false;
                }
            }
            catch (Exception ex) {
            }

            // With an ad manager present, the picker opens only on reward or on ad failure;
            // onAdClosed only logs, so closing the ad without a reward opens nothing. Without a
            // manager the startWithAd fallback is used at once.
            if (RewardedAdManager.getInstance() != null) {
                RewardedAdManager.getInstance().showRewardedAd(new RewardListener() {
                    @Override
                    public void onRewarded() {
                        AppLog.info("onUserRewarded");

                        a.startActivityForResult(intent, AppBaseActivity.requestCodeInternetArtwork);
                        a.wasPlaying = false;
                    }

                    @Override
                    public void onFailed() {
                        AppLog.info("onFailed");

                        // When startWithAd returns false, the picker is launched directly here.
                        if (!a.startWithAd(intent, false)) {
                            a.startActivityForResult(intent, AppBaseActivity.requestCodeInternetArtwork);
                            a.wasPlaying = false;
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        AppLog.debug("onAdHidden");
                    }
                });
            } else {
                if (!a.startWithAd(intent, false)) {
                    a.startActivityForResult(intent, AppBaseActivity.requestCodeInternetArtwork);
                    a.wasPlaying = false;
                }
            }
        });

        popupView.findViewById(R.id.artwork_select_from_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                AppBaseActivity.pendingArtworkId = id;
                // Opens a chooser for any image content through ACTION_GET_CONTENT; the result
                // returns under requestCodePickImage.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                a.startActivityForResult(Intent.createChooser(intent, "Select Picture"), AppBaseActivity.requestCodePickImage);
            }
        });
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationDialog);

        popupWindow.showAtLocation(moreView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().post(new ImageRequest("action_list_file_close_popup"));
            }
        });
        EventBus.getDefault().post(new ImageRequest("action_list_file_open_popup"));
    }

    /**
     * After a non-cancelable confirmation, deletes the playlist row through the DAO, calls
     * onRemove and posts the refresh event; the negative button only closes the dialog.
     */
    private static void confirmRemovePlaylist(Playlist playlist, Activity a, PlaylistMenuListener listener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(a.getString(R.string.label_confirm));
        builder.setMessage(a.getString(R.string.title_dialog_confirm));
        builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });
        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                App application = (App)a.getApplication();
                // The delete and the calls after it run on the UI thread inside the dialog's click
                // handler.
                application.database.playlistDao().delete(playlist);
                ArrayList<Playlist> list = Playlist.loadAll(application.database.playlistDao(), a);
                for (Playlist p : list) {
                    if (p.getId2() == playlist.getId2()) {
                        Playlist.loadAll(application.database.playlistDao(), a).remove(p);
                        break;
                    }
                }
                if (listener2 != null) {
                    listener2.onRemove();
                }

                EventBus.getDefault().post(new ImageRequest("action_gen_new_data"));
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Menu for the song now playing. Artwork and share read App.currentAudio, while folder, album
     * and ringtone look the song up by PlaybackControl.getCurrentAudioId in
     * DataHolderNew.getListMusicById, and information passes that id as it is. These handlers sit
     * in try blocks, so a failed lookup is caught.
     */
    public static void showSongMenuPopup(final AppBaseActivity a, View moreView, SongMenuListener listener) {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

        final App application = (App) a.getApplication();
        LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_song_menu_current, null);

        int iconColor = ContextCompat.getColor(a, R.color.white);
        ((ImageView)popupView.findViewById(R.id.current_extra_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.current_add_to_playlist_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.current_drive_mode_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.current_goto_folder_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.current_goto_album_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.current_artwork_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.current_information_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.current_share_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView)popupView.findViewById(R.id.current_set_ringtone_img)).setColorFilter(iconColor, android.graphics.PorterDuff.Mode.SRC_IN);

        ((TextViewExt)popupView.findViewById(R.id.current_extra_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.current_add_to_playlist_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.current_drive_mode_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.current_goto_folder_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.current_goto_album_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.current_artwork_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.current_information_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.current_share_txt)).setTextColor(Color.WHITE);
        ((TextViewExt)popupView.findViewById(R.id.current_set_ringtone_txt)).setTextColor(Color.WHITE);

        ((TextViewExt)popupView.findViewById(R.id.current_cancel)).setTextColor(iconColor);
        popupView.findViewById(R.id.current_layout_span).setBackgroundColor(ContextCompat.getColor(a, R.color.background_dialog));
        popupView.findViewById(R.id.current_divider).setBackgroundColor(ContextCompat.getColor(a, R.color.color_item_bkg));

        popupView.findViewById(R.id.current_artwork_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Falls back to the display name when the album is empty; a null currentAudio
                    // throws here and the exception is logged.
                    String query = !TextUtils.isEmpty(application.currentAudio.getAlbum()) ? application.currentAudio.getAlbum() : application.currentAudio.getDisplayName();
                    showArtworkPopup(a, application.currentAudio.getId()+"", "album " + query, moreView, listener);
                }
                catch (Exception ex) {
                    AppLog.exception("artwork", ex);
                }
            }
        });

        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupView.findViewById(R.id.current_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        popupView.findViewById(R.id.current_extra_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Closes the menu and hands the activity to AppContextHolder.open.
                AppContextHolder.open(a);
            }
        });

        popupView.findViewById(R.id.current_share_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    File file = new File(application.currentAudio.getData());
                    if (file.exists()) {
                        ShareCompat.IntentBuilder
                                .from(a)
                                .setStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        application.currentAudio.getId()))
                                .setType(URLConnection.guessContentTypeFromName(file.getName()))
                                .startChooser();
                    }
                }
                catch (Exception ex) {}
            }
        });

        popupView.findViewById(R.id.current_add_to_playlist_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    ArrayList<AudioData> listItems = new ArrayList<>();
                    // Maps each queued id to its AudioData by a linear scan of listMusicAllSorted,
                    // keeping queue order and skipping ids no longer in the library; e.g. queue
                    // {5, 99} with 99 absent yields only song 5. The result seeds a new playlist.
                    for (long id : PlaybackControl.getQueue()) {
                        for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
                            if (audioData.getId() == id) {
                                listItems.add(audioData);
                                break;
                            }
                        }
                    }

                    showAddToPlaylistDialog(a, listItems);
                }
                catch (Exception ex) {}
            }
        });

        popupView.findViewById(R.id.current_drive_mode_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                Intent intent = new Intent(a, DriveModeActivity.class);
                a.startActivity(intent);
            }
        });

        popupView.findViewById(R.id.current_goto_folder_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    Intent intent  = new Intent(a, ListMusicActivityNew.class);
                    intent.putExtra("type", 1);
                    // The folder name is the parent directory of the playing song's file, found by
                    // id; a null lookup throws and is swallowed.
                    intent.putExtra("name", new File(DataHolderNew.getListMusicById().get(PlaybackControl.getCurrentAudioId()).getData()).getParent());
                    a.startActivity(intent);
                }
                catch (Exception ex) {}
            }
        });

        popupView.findViewById(R.id.current_goto_album_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    Intent intent  = new Intent(a, ListMusicActivityNew.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("name", DataHolderNew.getListMusicById().get(PlaybackControl.getCurrentAudioId()).getAlbum());
                    a.startActivity(intent);
                }
                catch (Exception ex) {}
            }
        });

        popupView.findViewById(R.id.current_information_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                try {
                    Intent intent  = new Intent(a, InformationActivity.class);
                    intent.putExtra("id", PlaybackControl.getCurrentAudioId());
                    a.startActivity(intent);
                }
                catch (Exception ex) {}
            }
        });

        popupView.findViewById(R.id.current_set_ringtone_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(a)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(a);
                        builder.setTitle(a.getString(R.string.noti));
                        builder.setMessage(a.getString(R.string.permission_allow_modify));
                        builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });
                        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + a.getPackageName()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                a.startActivity(intent);
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                        return;
                    }
                }

                try {
                    // The song is resolved once, when the dialog is built, so OK copies the song
                    // that was playing at tap time even if playback moves on meanwhile.
                    AudioData audioData2 = DataHolderNew.getListMusicById().get(PlaybackControl.getCurrentAudioId());
                    AlertDialog.Builder builder = new AlertDialog.Builder(a);
                    builder.setTitle(a.getString(R.string.ringtone_title));
                    builder.setMessage(a.getString(R.string.alert_download_ringtone));
                    builder.setNegativeButton(a.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setPositiveButton(a.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Unlike the list menu, copies go into a subfolder named after the
                                // app, and the file name is a bare random number, e.g. -42.mp3.
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                        "/myRingtonFolder/Audio/" + a.getString(com.inmobi.ads.R.string.app_name) + "/";

                                File dest = new File(path);
                                if (!dest.exists()) {
                                    dest.mkdirs();
                                }

                                Random rand = new Random();
                                File file = new File(path, rand.nextInt() + ".mp3");

                                byte[] buffer = new byte[1024];
                                try (FileInputStream fileInputStream =
                                            new FileInputStream(new File(audioData2.getData()));
                                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                    int bytesRead = fileInputStream.read(buffer);
                                    while (bytesRead != -1) {
                                        fileOutputStream.write(buffer, 0, bytesRead);
                                        bytesRead = fileInputStream.read(buffer);
                                    }
                                    fileOutputStream.close();
                                    fileInputStream.close();
                                } catch (Exception e) {
                                    AppLog.exception("rington", e);
                                    return;
                                }

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                                values.put(MediaStore.MediaColumns.TITLE, audioData2.getDisplayName());
                                values.put(MediaStore.MediaColumns.MIME_TYPE, audioData2.getCodec());
                                values.put(MediaStore.MediaColumns.SIZE, file.length());
                                values.put(MediaStore.Audio.AudioColumns.ARTIST, audioData2.getArtist());
                                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                                Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioData2.getData());
                                Uri newUri = a.getContentResolver().insert(uri, values);

                                try {
                                    RingtoneManager.setActualDefaultRingtoneUri(a,
                                            RingtoneManager.TYPE_RINGTONE, newUri);
                                    Settings.System.putString(a.getContentResolver(),
                                            Settings.System.RINGTONE, newUri.toString());
                                    Toast.makeText(a, a.getString(R.string.set_ringtone_successfully),
                                            Toast.LENGTH_SHORT).show();
                                }
                                catch (Throwable ex) {
                                    AppLog.error("error set ring tone: " + ex.getMessage());
                                }
                            }
                            catch (Exception ex) {
                                AppLog.exception("rington", ex);
                            }
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                }
                catch (Exception ex) {}
            }
        });

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.AnimationDialog);

        popupWindow.showAtLocation(moreView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EventBus.getDefault().post(new ImageRequest("action_list_file_close_popup"));
            }
        });
        EventBus.getDefault().post(new ImageRequest("action_list_file_open_popup"));
    }

    /**
     * Shows the group menu with the favourite row allowed; it still stays hidden when no matching
     * favourite list exists.
     */
    public static void showGroupPopup(final AppBaseActivity a, final MusicFolder musicFolder,
                                      View moreView, GroupMenuListener listener) {
        showGroupPopupWithFlag(false, a, musicFolder, moreView, listener);
    }

    /**
     * Callbacks from the playlist and artwork menus: onPlay after artwork is deleted, onRemove
     * after a playlist is removed, onPlayItem with the playlist's database id from the edit row,
     * and onRefresh from the reload row.
     */
    public interface PlaylistMenuListener {
        void onPlay();
        void onRemove();
        void onPlayItem(long id);
        void onRefresh();
    }

    /**
     * Callbacks from the group and artwork menus: onArtworkChanged after artwork is deleted,
     * onPlayGroup after a favourite toggle, and onDelete after the group is deleted.
     */
    public interface GroupMenuListener {
        void onArtworkChanged();
        void onPlayGroup();
        void onDelete();
    }

    /**
     * Callbacks from the song, current-song and artwork menus: onArtworkChanged after artwork is
     * deleted, onPlaySong from the delete row when bCurrent is set, and onDelete after a song is
     * deleted.
     */
    public interface SongMenuListener {
        void onArtworkChanged();
        void onPlaySong();
        void onDelete();
    }

    /**
     * Callbacks from the history menu: onItemDeleted after one entry is removed, and deleteAll
     * after the whole history is cleared.
     */
    public interface FolderMenuListener {
        void onItemDeleted();
        void deleteAll();
    }

    /**
     * Called by both video menus once their delete has run, without waiting for any system
     * confirmation.
     */
    public interface FileDeleteListener {
        void onDelete();
    }
}
