/*
 * Shows the music library grouped by folder, with a text filter, pull-to-refresh and a bottom bar
 * that plays a random song. LoadFoldersTask builds MusicFolder entries from DataHolderNew's folder
 * map in the background and sorts them by name. On the main thread it fills folders, moving
 * folders in the favorite playlist to the front, then copies everything into filteredFolders,
 * which is the list the adapter shows. SearchFoldersTask replaces filteredFolders with the folders
 * whose names match the typed key. A load starts at creation, after a successful pull-to-refresh
 * reload, and on an "action_gen_new_data" event.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.theme.ThemeActivity;
import app.settings.MediaPopupMenus;
import app.ui.adapter.FolderAdapter;
import app.ui.adapter.FolderActionListener;
import app.data.Playlist;
import app.data.Setting;
import app.media.ImageRequest;
import app.media.ImageUtils;
import app.media.EdgeSpacingDecoration;
import app.media.util.PlaybackControl;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.view.IVFilterColor;

import util.DateUtils;

import org.greenrobot.eventbus.Subscribe;

import model.MusicFolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

public class FolderActivity extends ThemeActivity {
    private App app;
    private AppCompatEditText searchEdit;

    private RecyclerView recyclerView;
    private TextViewExt emptyText;
    private SwipeRefreshLayout swipeRefresh;
    private FolderAdapter adapter;
    /**
     * Full set of loaded folders in display order. Searches take a snapshot of it, and random play
     * picks from it rather than from the filtered list.
     */
    private ArrayList<MusicFolder> folders = new ArrayList<>();
    /**
     * The adapter is built with this same list instance, so it is only changed in place with
     * clear/addAll and never reassigned; assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<MusicFolder> filteredFolders = new ArrayList<>();
    private IVFilterColor filterColorView;
    /**
     * Read from the intent extra "favoritePlaylist". When true, a load keeps only the folders
     * whose names appear in the favorite playlist.
     */
    private boolean favoritePlaylistOnly = false;
    /**
     * Set while the filter bar slides and cleared in onAnimationEnd, so scroll events during a
     * slide do not start a competing animation.
     */
    private boolean filterBarAnimating = false;
    private TextViewExt searchTitle;
    /**
     * Latest search started; it is cancelled before a new search starts or when the key becomes
     * empty.
     */
    private SearchFoldersTask searchTask = null;
    private ImageView searchIcon;
    private View overlayView;

    /**
     * Slides the bottom filter bar fully into view (translationY 0) or 68dp down out of view, over
     * 400 ms. Both branches check the current translation first, so repeated calls in the same
     * direction start nothing.
     */
    private void animateFilterBar(boolean show) {
        if (filterBarAnimating) return; // prevent rapid retrigger

        if (show) {
            // Any non-zero offset counts as hidden, including an offset left partway by an
            // interrupted slide.
            if (filterColorView.getTranslationY() != 0) {
                filterBarAnimating = true;
                filterColorView.animate()
                        .translationY(0)
                        .setDuration(400)
                        .setListener(new Animator.AnimatorListener() {
                            @Override public void onAnimationStart(Animator a) {}
                            @Override public void onAnimationEnd(Animator a) { filterBarAnimating = false; }
                            @Override public void onAnimationCancel(Animator a) {}
                            @Override public void onAnimationRepeat(Animator a) {}
                        })
                        .start();
            }
        } else {
            // Only a fully shown bar is slid down.
            if (filterColorView.getTranslationY() == 0) {
                filterBarAnimating = true;
                filterColorView.animate()
                        .translationY(DateUtils.dpToPx(context, 68))
                        .setDuration(400)
                        .setListener(new Animator.AnimatorListener() {
                            @Override public void onAnimationStart(Animator a) {}
                            @Override public void onAnimationEnd(Animator a) { filterBarAnimating = false; }
                            @Override public void onAnimationCancel(Animator a) {}
                            @Override public void onAnimationRepeat(Animator a) {}
                        })
                        .start();
            }
        }
    }


    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        // Only rebinds the existing rows; the folder lists are not reloaded.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<IVFilterColor> getFilterColors() {
        // A new one-element list is built on each call, holding only the bottom filter bar.
        ArrayList<IVFilterColor> list = new ArrayList<>();
        list.add(filterColorView);
        return list;
    }

    @Override
    public void onBackPressed() {
        // An open media popup takes the back press; the screen stays open.
        if(MediaPopupMenus.dismissPopup()){
            return;
        }

        // Any failure while hiding the keyboard is ignored so back navigation still goes ahead.
        try {
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
        } catch (Exception e) {
        }

        super.onBackPressed();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // application and context are not declared here; they come from ThemeActivity.
        app = (App) application;
        setContentView(R.layout.activity_folder_new);

        overlayView = findViewById(R.id.overlayPlayBackControl);



        try {
            // getExtras() returns null when the intent has no extras. The catch then leaves the
            // flag false.
            favoritePlaylistOnly = getIntent().getExtras().getBoolean("favoritePlaylist", false);
        } catch (Exception e) {
        }

        searchEdit = findViewById(R.id.searchEt);
        searchTitle = findViewById(R.id.searchTitle);
        searchIcon = findViewById(R.id.searchIcon);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon works as a toggle: with focus it closes the field, otherwise it
                // opens the field and forces the keyboard up. The focus listener below also
                // switches visibility and the icon, so each path ends in the same state.
                if (searchEdit.hasFocus()) {
                    // Currently has focus -> clear & hide
                    searchEdit.setVisibility(View.GONE);
                    searchTitle.setVisibility(View.VISIBLE);
                    searchEdit.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                } else {
                    // Currently hidden/no focus -> show & focus
                    searchEdit.setVisibility(View.VISIBLE);
                    searchTitle.setVisibility(View.GONE);
                    searchEdit.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

// Keep icon state synced with focus
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus is lost, for example after the IME search action, the field is hidden
                // but its text and the current filter stay in place.
                if (hasFocus) {
                    searchIcon.setImageResource(R.drawable.ic_close_24);
                    searchEdit.setVisibility(View.VISIBLE);
                    searchTitle.setVisibility(View.GONE);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_search_24);
                    searchEdit.setVisibility(View.GONE);
                    searchTitle.setVisibility(View.VISIBLE);
                }
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text changes made while the field is not focused do not filter the list.
                if (searchEdit.isFocused()) {
                    // Folder names go through the same DateUtils.normalize call in
                    // SearchFoldersTask, so the key and the names are compared in the same form.
                    String key = DateUtils.normalize(searchEdit.getText().toString(), true, true);
                    // An empty key cancels the pending search, because a cancelled AsyncTask skips
                    // onPostExecute and so cannot overwrite the list. The full list is then
                    // restored right away on the main thread.
                    if (key.isEmpty()) {
                        if (searchTask != null && !searchTask.isCancelled())
                            searchTask.cancel(true);
                        filteredFolders.clear();
                        filteredFolders.addAll(folders);
                        adapter.notifyDataSetChanged();
                        if (filteredFolders.size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                    } else {
                        // Each edit cancels the previous search before starting a new one. Only a
                        // task that has not been cancelled delivers its result, so results from
                        // older keys are dropped.
                        if (searchTask != null && !searchTask.isCancelled())
                            searchTask.cancel(true);
                        searchTask = new SearchFoldersTask();
                        searchTask.execute(key);
                    }
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key closes the keyboard and drops focus, and the event is consumed.
                // Other actions return false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        filterColorView = findViewById(R.id.filter);
        emptyText = findViewById(R.id.empty_list);
        recyclerView = findViewById(R.id.listmusic);
        swipeRefresh = findViewById(R.id.refresh);



        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(context));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading needs both read and write storage permission. If either is missing,
                // the spinner is stopped and nothing is reloaded.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    DataHolderNew.load(context, app.database, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            // AsyncTask.execute must be called on the main thread, so the load is
                            // posted there from the DataHolderNew callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new LoadFoldersTask(FolderActivity.this).execute();
                                }
                            });
                        }
                    });
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        adapter = new FolderAdapter(context, filteredFolders, 1, new FolderActionListener() {
            @Override
            public void onFolderClicked(MusicFolder folder) {
                if (recyclerView != null) {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }

                // Type 1 matches the type given to every folder in LoadFoldersTask and the folder
                // type stored in Setting by random play.
                Intent intent = new Intent(context, ListMusicActivityNew.class);
                intent.putExtra("type", 1);
                intent.putExtra("name", folder.getName());
                startActivity(intent);
            }

            @Override
            public void onFolderLongClicked(final MusicFolder folder) {
                if (recyclerView != null) {
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }

                MediaPopupMenus.showGroupPopup(FolderActivity.this, folder, recyclerView, new MediaPopupMenus.GroupMenuListener() {
                    @Override
                    public void onArtworkChanged() {
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onPlayGroup() {
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDelete() {
                        // The folder is removed by equals() from both lists. Any exception is
                        // ignored and the adapter is still refreshed.
                        try {
                            folders.remove(folder);
                            filteredFolders.remove(folder);
                        } catch (Exception e) {
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                });

            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy of 0 falls into the show branch, as scrolling up does.
                if (dy > 0) {
                    // Scrolling DOWN -> hide filter bar
                    animateFilterBar(false);
                } else {
                    // Scrolling UP -> show filter bar
                    animateFilterBar(true);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        filterColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ImageUtils.tryAcquireTap() returns false, the tap is ignored.
                if(!ImageUtils.tryAcquireTap()){
                    return;
                }

                try{
                    Setting setting = Setting.getInstance(app.database.settingDao());
                    if (folders.size() > 0) {
                        // Play a random song from a random folder
                        Random r = new Random();
                        // Example: with 5 folders, folderIndex is 0..4; if that folder holds 12
                        // tracks, list has 12 ids and index is 0..11. A folder with no tracks
                        // makes nextInt(0) throw; the catch swallows it and nothing plays.
                        int folderIndex = r.nextInt(folders.size());
                        long[] list = new long[folders.get(folderIndex).getAudioList().size()];
                        for (int i = 0; i < list.length; i++) {
                            list[i] = folders.get(folderIndex).getAudioList().get(i).getId();
                        }
                        int index = r.nextInt(list.length);
                        PlaybackControl.playAll(FolderActivity.this, list, index);
                        // After playback starts, the folder type, folder name and chosen song id
                        // are stored in Setting.
                        setting.setCurrentFolderType(1L);
                        setting.setCurrentFolderName(folders.get(folderIndex).getName());
                        setting.setCurrentSong(list[index]);
                    }
                }catch (Exception e){
                }
            }


        });

        // First load. The list stays empty until onPostExecute delivers the folders.
        new LoadFoldersTask(this).execute();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest event) {
        // The base class handles the event first. Keys that match no case here are ignored, and
        // exceptions are swallowed.
        super.onMessageEvent(event);
        try {
            switch (event.getKey()) {
                case "action_gen_new_data":
                    new LoadFoldersTask(this).execute();
                    break;

                case "action_list_file_open_popup":
                    // The overlay becomes visible when the fade-in starts so the fade can be seen.
                    // On close it is set to GONE only after the fade-out ends.
                    overlayView.animate()
                            .setDuration(400)
                            .alpha(1f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator a) {
                                    overlayView.setVisibility(View.VISIBLE);
                                }
                                @Override public void onAnimationEnd(Animator a) { }
                                @Override public void onAnimationCancel(Animator a) { }
                                @Override public void onAnimationRepeat(Animator a) { }
                            })
                            .start();
                    break;

                case "action_list_file_close_popup":
                    overlayView.animate()
                            .setDuration(400)
                            .alpha(0f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator a) { }
                                @Override public void onAnimationEnd(Animator a) {
                                    overlayView.setVisibility(View.GONE);
                                }
                                @Override public void onAnimationCancel(Animator a) { }
                                @Override public void onAnimationRepeat(Animator a) { }
                            })
                            .start();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * This is an inner class, so besides the weak reference it also reads the enclosing activity's
     * fields directly (swipeRefresh, emptyText, app, context, favoritePlaylistOnly, folders).
     */
    class LoadFoldersTask extends AsyncTask<Void, Void, ArrayList<MusicFolder>> {
        private WeakReference<FolderActivity> activityReference;

        public LoadFoldersTask(FolderActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the background work: the spinner shows and the empty
            // message hides until results arrive.
            swipeRefresh.setRefreshing(true);
            emptyText.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<MusicFolder> doInBackground(Void... voids) {
            ArrayList<MusicFolder> result = new ArrayList<>();
            try {
                // Each map key becomes a folder name, and the key's audio list becomes that
                // folder's tracks.
                HashMap<String, ArrayList<AudioData>> map = DataHolderNew.getListMusicByFolder();
                if (favoritePlaylistOnly) {
                    Playlist favoritePlaylist = null;
                    java.util.List<Playlist> pls = Playlist.loadAll(app.database.playlistDao(), context);
                    for (Playlist p : pls) {
                        if (p.getId2() == -3) {
                            favoritePlaylist = p;
                            break;
                        }
                    }

                    // If no playlist with getId2() of -3 is found in favorites-only mode, result
                    // stays empty and the empty message is shown.
                    if (favoritePlaylist != null) {
                        ArrayList<String> folderNames = favoritePlaylist.getExtItemNames(context);
                        for (java.util.Map.Entry<String, ArrayList<AudioData>> entry : map.entrySet()) {
                            if (folderNames.contains(entry.getKey())) {
                                MusicFolder folder = new MusicFolder(entry.getKey(), entry.getValue());
                                folder.setType(1);
                                result.add(folder);
                            }
                        }
                    }
                } else {
                    for (java.util.Map.Entry<String, ArrayList<AudioData>> entry : map.entrySet()) {
                        MusicFolder folder = new MusicFolder(entry.getKey(), entry.getValue());
                        folder.setType(1);
                        result.add(folder);
                    }
                }

                // Case-insensitive name order; for example "b", "A", "c" become "A", "b", "c".
                Collections.sort(result, new Comparator<MusicFolder>() {
                    @Override
                    public int compare(MusicFolder o1, MusicFolder o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
            } catch (Exception ex) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<MusicFolder> folders) {
            super.onPostExecute(folders);
            // If the activity has been collected, the results are dropped.
            if (activityReference == null || activityReference.get() == null) return;
            FolderActivity activity = activityReference.get();

            activity.swipeRefresh.setRefreshing(false);

            Playlist favoritePlaylist = null;
            // The playlists are loaded again here, on the main thread, to pick out favorite
            // folders for ordering.
            java.util.List<Playlist> pls = Playlist.loadAll(app.database.playlistDao(), context);
            for (Playlist p : pls) {
                if (p.getId2() == -3) {
                    favoritePlaylist = p;
                    break;
                }
            }

            if (favoritePlaylist == null) {
                activity.folders.clear();
                activity.folders.addAll(folders);
            } else {
                // Folders in the favorite playlist go first
                activity.folders.clear();
                for (MusicFolder folder : folders) {
                    if (favoritePlaylist.containsExtItem(FolderActivity.this, folder.getName())) {
                        // Inserting each favorite at index 0 reverses the favorites among
                        // themselves. Sorted A, B, C with A and C in favorites becomes C, A, B.
                        activity.folders.add(0, folder);
                    } else {
                        activity.folders.add(folder);
                    }
                }
            }

            // The filter is reset to the full list, so search text still in the field is no longer
            // applied until it is edited again.
            activity.filteredFolders.clear();
            activity.filteredFolders.addAll(FolderActivity.this.folders);

            activity.adapter.notifyDataSetChanged();

            if (activity.folders.size() == 0) {
                activity.emptyText.setVisibility(View.VISIBLE);
            } else {
                activity.emptyText.setVisibility(View.GONE);
            }
        }
    }


    class SearchFoldersTask extends AsyncTask<String, Void, ArrayList<MusicFolder>> {
        private ArrayList<MusicFolder> source;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A copy is taken on the main thread so the background loop never iterates folders
            // while a reload changes it.
            source = new ArrayList<>(folders);
            emptyText.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<MusicFolder> doInBackground(String... strings) {
            ArrayList<MusicFolder> temps = new ArrayList<>();
            for (MusicFolder folder : source) {
                // Only the last path segment is matched: for "/sdcard/Music/Rock", only "Rock" is
                // normalized and checked.
                String name = new File(folder.getName()).getName();
                name = DateUtils.normalize(name, true, true);
                // strings[0] is the key already normalized by the text watcher. A substring match
                // is enough to keep the folder.
                if (name.contains(strings[0])) {
                    temps.add(folder);
                }
            }

            return temps;
        }

        @Override
        protected void onPostExecute(ArrayList<MusicFolder> temps) {
            super.onPostExecute(temps);
            // Runs only if the task was not cancelled. It replaces the shown list and toggles the
            // empty message on the result count.
            filteredFolders.clear();
            filteredFolders.addAll(temps);
            adapter.notifyDataSetChanged();

            if (filteredFolders.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }
}
