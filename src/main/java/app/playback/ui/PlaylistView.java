/*
 * Shows the user's playlists and lets the user open, create, rename and shuffle-play them. Tapping
 * a playlist starts an activity chosen by its getId2 value. The row menu's callbacks redraw the
 * list, remove a playlist, reopen it for renaming or report its id to the IdSelectListener. The
 * add button and the rename option share one dialog, which inserts new playlists through the
 * playlist DAO or renames an existing one with persistAsync, editing the playlists list the
 * adapter also holds. The shuffle button picks a random non-empty playlist and a random song in
 * it, and records that choice in the Setting store.
 */
package app.playback.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.R;
import com.ixvodex.media.activity.AlbumActivity;
import com.ixvodex.media.activity.ArtistActivity;
import com.ixvodex.media.activity.FolderActivity;
import com.ixvodex.media.activity.ListMusicActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.view.IVFilterColor;

import app.data.Playlist;
import app.data.Setting;
import app.home.HomeFragment;
import app.media.EdgeSpacingDecoration;
import app.media.ImageUtils;
import app.media.util.PlaybackControl;
import app.settings.MediaPopupMenus;
import app.ui.adapter.PlaylistActionListener;
import app.ui.adapter.PlaylistAdapter;
import util.AppLog;

import java.util.ArrayList;
import java.util.Random;

public class PlaylistView extends AudioListView {

    private RecyclerView recyclerView;
    /**
     * Shared with PlaylistAdapter and changed only in place, so additions, removals and reloads
     * here are followed by notifyDataSetChanged.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    private PlaylistAdapter adapter;
    private ImageView newPlaylistButton;
    private IVFilterColor shuffleButton;
    private App app;
    private HomeFragment touchListener;
    /**
     * Receives playlist ids chosen from the row menu or from the dialog's add-and-play button.
     */
    private IdSelectListener listener;

    public PlaylistView(Context context, IdSelectListener listener, HomeFragment touchListener) {
        super(context);
        this.listener = listener;
        this.touchListener = touchListener;
        initViews();
    }

    private void initViews() {
        app = (App) getContext().getApplicationContext();

        // Assigns the inherited rootView field, not a local variable.
        rootView = LinearLayout.inflate(getContext(), R.layout.item_panel_playlist, null);
        addView(rootView, new LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));

        shuffleButton = rootView.findViewById(2131362625);
        recyclerView = rootView.findViewById(2131362626);
        newPlaylistButton = rootView.findViewById(R.id.iv_add_list);

        // The first fill passes a null DAO to Playlist.loadAll, while refresh passes the
        // database's playlist DAO.
        playlists.addAll(Playlist.loadAll(null, getContext()));
        adapter = new PlaylistAdapter(getContext(), playlists, new PlaylistActionListener() {
            @Override
            public void onPlaylistClicked(Playlist item) {
                if (item != null) {
                    Intent intent;
                    // getId2 values -1, -2 and -3 open ArtistActivity, AlbumActivity and
                    // FolderActivity with favoritePlaylist set to true. Any other value opens
                    // ListMusicActivityNew with type 0.
                    if (item.getId2() == -1) {
                        intent = new Intent(getContext(), ArtistActivity.class);
                        intent.putExtra("favoritePlaylist", true);
                        try {
                            // When tryStartActivity returns true the start is handled there; on
                            // false or an exception control falls through to the plain
                            // startActivity after the branches.
                            if (getMyActivity().tryStartActivity(intent))
                                return;
                        } catch (Exception ignored) {
                        }
                    } else if (item.getId2() == -2) {
                        intent = new Intent(getContext(), AlbumActivity.class);
                        intent.putExtra("favoritePlaylist", true);
                        try {
                            if (getMyActivity().tryStartActivity(intent))
                                return;
                        } catch (Exception ignored) {
                        }
                    } else if (item.getId2() == -3) {
                        intent = new Intent(getContext(), FolderActivity.class);
                        intent.putExtra("favoritePlaylist", true);
                        try {
                            if (getMyActivity().tryStartActivity(intent))
                                return;
                        } catch (Exception ignored) {
                        }
                    } else {
                        intent = new Intent(getContext(), ListMusicActivityNew.class);
                        intent.putExtra("type", 0);
                        // The name extra carries the playlist's id as a string, not its name, so
                        // id 42 is sent as "42".
                        intent.putExtra("name", "" + item.id);
                        try {
                            if (getMyActivity().tryStartActivity(intent))
                                return;
                        } catch (Exception ignored) {
                        }
                    }
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onPlaylistMenu(View v, Playlist item) {
                if (item == null) return;
                // Anchors the popup on the list; the callbacks below act on the item captured
                // here.
                MediaPopupMenus.showPlaylistPopup(false, getMyActivity(), item, recyclerView, new MediaPopupMenus.PlaylistMenuListener() {
                    @Override
                    public void onPlay() {
                        AppLog.info("notifyData -----------------");
                        // Only redraws the list; playlists itself is not changed.
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onRemove() {
                        // Removes the same Playlist object from the adapter's list.
                        playlists.remove(item);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onPlayItem(long id) {
                        // Reports the playlist's own id to the listener, whatever id the popup
                        // passes in.
                        if (listener != null) listener.onIdSelected(item.id);
                    }

                    @Override
                    public void onRefresh() {
                        // Passes the playlist itself, so saving in the dialog renames it instead
                        // of creating a new one.
                        showPlaylistDialog(item, item.name);
                    }
                });
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Resets position and label fields inherited from AudioListView.
        currentIndex = 0;
        maxIndex = 0;
        label = "";

        newPlaylistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No playlist and an empty name open the dialog in create mode with the add title.
                showPlaylistDialog(null, "");
            }
        });

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchListener != null) {
                    return touchListener.handleTouch(event);
                }
                return false;
            }
        });

        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ImageUtils.tryAcquireTap returns false the click is dropped without playing
                // anything.
                if (!ImageUtils.tryAcquireTap()) {
                    return;
                }
                try {
                    Setting prefs = Setting.getInstance(app.database.settingDao());
                    // Works on a copy of the playlists that have songs, so the picked indexes
                    // refer to a fixed list even if playlists changes.
                    ArrayList<Playlist> list = new ArrayList<>();
                    for (Playlist item : playlists) {
                        if (item.getIds().length > 0) list.add(item);
                    }
                    if (list.size() > 0) {

                        // For playlists with 0, 5 and 2 songs, list holds the last two; indexPlist
                        // is 0 or 1, and indexMusic falls in 0..4 or 0..1 for the chosen one.
                        int indexPlist = new Random().nextInt(list.size());
                        // Only playlists with songs are in list, so nextInt gets a positive bound.
                        int indexMusic = new Random().nextInt(list.get(indexPlist).getIds().length);
                        PlaybackControl.playAll(getMyActivity(), list.get(indexPlist).getIds(), indexMusic);
                        // Stores folder type 0, the playlist's getId2 as the folder name and the
                        // started song id, matching what playAll was given.
                        prefs.setCurrentFolderType((long) 0);
                        prefs.setCurrentFolderName("" + list.get(indexPlist).getId2());
                        prefs.setCurrentSong(list.get(indexPlist).getIds()[indexMusic]);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        shuffleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorTextWhite));
    }

    /**
     * Builds one dialog for both creating (playlist null) and renaming (playlist given). name
     * prefills the field and picks the title, so an empty name shows the add title even when
     * renaming.
     */
    private void showPlaylistDialog(Playlist playlist, String name) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        // Back press and outside touches do not close it; only the exit button or a successful
        // save does.
        builder.setCancelable(false);
        View dialogView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_add_playlist, null);
        builder.setView(dialogView);
        EditText inputName = dialogView.findViewById(R.id.et_playListName);
        inputName.setText(name);
        TextView title = dialogView.findViewById(R.id.tv_title_dialog);
        if (name.equals("")) {
            title.setText(getContext().getString(R.string.add_to_play_list));
        } else {
            title.setText(getContext().getString(R.string.rename_title));
        }

        TextView btnAddPlay = dialogView.findViewById(R.id.btn_add_play);

        btnAddPlay.setText(getContext().getString(R.string.adds_play));

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        dialogView.findViewById(R.id.img_exit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(inputName.getWindowToken(), 0);
                // Hides the keyboard that was forced open at the end of this method before
                // dismissing.
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.btn_add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name keeps the dialog open with a toast; no playlist is created or
                // renamed.
                if (TextUtils.isEmpty(inputName.getText().toString())) {
                    Toast.makeText(getContext(),
                            getContext().getString(R.string.msg_empty_input_playlist),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (playlist == null) {
                    final Playlist p = new Playlist();
                    p.name = inputName.getText().toString();
                    // insert returns the new row id, which becomes the playlist's id before it is
                    // logged, listed and shown.
                    p.id = app.database.playlistDao().insert(p);
                    AppLog.debug("add playlist ---------- " + p.id);
                    p.dao = app.database.playlistDao();
                    // Also appends to the list returned by Playlist.loadAll(null, ...), then to
                    // this view's own list for the adapter.
                    Playlist.loadAll(null, getContext()).add(p);
                    playlists.add(p);
                } else {
                    playlist.name = inputName.getText().toString();
                    // Renaming edits the object already in playlists, so notifyDataSetChanged
                    // alone redraws it, while persistAsync stores the new name.
                    playlist.persistAsync();
                }

                adapter.notifyDataSetChanged();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(inputName.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.btn_add_play).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(inputName.getText().toString())) {
                    Toast.makeText(getContext(),
                            getContext().getString(R.string.msg_empty_input_playlist),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saves the same way as the add button, and also keeps the new or renamed
                // playlist's id for the listener.
                long id;
                if (playlist == null) {
                    final Playlist p = new Playlist();
                    p.name = inputName.getText().toString();
                    p.id = app.database.playlistDao().insert(p);
                    p.dao = app.database.playlistDao();
                    Playlist.loadAll(null, getContext()).add(p);
                    id = p.id;
                    playlists.add(p);
                } else {
                    playlist.name = inputName.getText().toString();
                    playlist.persistAsync();
                    id = playlist.id;
                }

                adapter.notifyDataSetChanged();

                if (listener != null) {
                    listener.onIdSelected(id);
                }

                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(inputName.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        // Focuses the field and forces the soft keyboard open; each path that closes the dialog
        // hides it again.
        inputName.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Reloads the playlists through the database DAO into the shared list; a failure while loading
     * is ignored.
     */
    public void refresh() {
        try {
            playlists.clear();
            playlists.addAll(Playlist.loadAll(app.database.playlistDao(), getContext()));
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }
}
