/*
 * Shows the library's albums as a two-column grid: either all of them sorted by name, or only
 * those named by the favorites playlist when the intent sets favoritePlaylist. onCreate builds
 * allAlbums from DataHolderNew.getListMusicByAlbum() and copies it into displayedAlbums, which the
 * AlbumListAdapter renders. A search box filters by normalized name through SearchAlbumTask. A
 * floating shuffle button plays a random song from a random shown album and slides out of view
 * while the grid scrolls down. Opening an album launches ListMusicActivityNew, the album menu goes
 * through MediaPopupMenus, and EventBus events fade the popup overlay in and out.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.IVFilterColor;

import app.ui.adapter.AlbumListAdapter;
import app.ui.adapter.FolderMenuListener;

import app.theme.ThemeActivity;

import app.media.ImageRequest;
import app.media.ImageUtils;

import app.data.Playlist;
import app.data.Setting;

import org.greenrobot.eventbus.Subscribe;

import model.MusicFolder;

import app.media.util.PlaybackControl;

import app.settings.MediaPopupMenus;

import util.AppLog;
import util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

public class AlbumActivity extends ThemeActivity {
    private AppCompatEditText searchInput;
    private TextViewExt titleView;
    private ImageView searchIcon;
    private RecyclerView albumList;
    private TextViewExt emptyView;
    private AlbumListAdapter albumAdapter;
    /**
     * Set from the intent extra favoritePlaylist; decides which albums allAlbums holds.
     */
    private boolean favoritesOnly = false;
    /**
     * Overlay faded in and out by onMessageEvent.
     */
    private View popupView;
    private IVFilterColor shuffleButton;


    /**
     * Every album this screen may show; displayedAlbums is the filtered subset the adapter
     * renders, holding the same MusicFolder objects.
     */
    private ArrayList<MusicFolder> allAlbums = new ArrayList<>();
    private ArrayList<MusicFolder> displayedAlbums = new ArrayList<>();
    private SearchAlbumTask searchTask = null;
    /**
     * Makes toggleFilterBar ignore calls while a slide is running; it is cleared only in
     * onAnimationEnd.
     */
    private boolean filterAnimating = false;

    /**
     * Slides the shuffle button to translationY 0 to show it or 68 dp down to hide it. Each
     * direction starts only from the opposite resting state, so the stream of scroll callbacks in
     * one direction triggers at most one animation.
     */
    private void toggleFilterBar(boolean show) {
        if (filterAnimating)
            return;
        if (show) {
            if (shuffleButton.getTranslationY() != 0) {
                filterAnimating = true;
                shuffleButton.animate().translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        filterAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        } else {
            if (shuffleButton.getTranslationY() == 0) {
                filterAnimating = true;
                shuffleButton.animate().translationY(DateUtils.dpToPx(context, 68)).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        filterAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        }
    }

    /**
     * Redraws the grid when the base activity reports refreshed data; the null check covers calls
     * made while onCreate has not built the adapter.
     */
    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        if (albumAdapter != null)
            albumAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the views handed to the theme base class through getFilterColors, here only the
     * shuffle button.
     */
    @Override
    public ArrayList<IVFilterColor> getFilterColors() {
        ArrayList<IVFilterColor> list = new ArrayList<>();
        list.add(shuffleButton);
        return list;
    }

    @Override
    public void onBackPressed() {

        // An open popup menu consumes the back press: it is dismissed and the screen stays.
        if (MediaPopupMenus.dismissPopup())
            return;

        // Keyboard hiding is best effort; failures are swallowed so back navigation still goes
        // ahead.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(albumList.getWindowToken(), 0);

        } catch (Exception ignored) {

        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        popupView = findViewById(R.id.root_popup);
        searchInput = findViewById(R.id.album_search_input);
        titleView = findViewById(R.id.album_title);
        searchIcon = findViewById(R.id.album_search_icon);
        albumList = findViewById(R.id.rv_list_album);
        emptyView = findViewById(R.id.tv_empty_view);
        shuffleButton = findViewById(R.id.shuffle_button);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search field focus decides whether the icon closes search and hides the
                // keyboard, or opens it and raises the keyboard.
                if (searchInput.hasFocus()) {
                    searchInput.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    searchInput.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                } else {
                    searchInput.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);

                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            }
        });
        // Losing focus swaps the field back to the title but keeps the typed text and the current
        // filter.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    searchIcon.setImageResource(R.drawable.sp_close_circle);
                    searchInput.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);

                } else {
                    searchIcon.setImageResource(R.drawable.sp_magnify);
                    searchInput.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reacts only while the field has focus, so text changes made while it is
                // unfocused do not filter the grid.
                if (searchInput.isFocused()) {
                    String query = searchInput.getText().toString();
                    query = DateUtils.normalize(query, true, true);
                    // An empty query restores allAlbums synchronously and cancels any running
                    // search so its result cannot replace the full list.
                    if (query.isEmpty()) {
                        if (searchTask != null && !searchTask.isCancelled()) {
                            searchTask.cancel(true);
                        }
                        displayedAlbums.clear();
                        displayedAlbums.addAll(allAlbums);
                        albumAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(displayedAlbums.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        if (searchTask != null && !searchTask.isCancelled()) {
                            searchTask.cancel(true);
                        }
                        // A new task per change, since an AsyncTask runs only once; the previous
                        // one is cancelled first.
                        searchTask = new SearchAlbumTask();
                        searchTask.execute(query);
                    }
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(albumList.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        albumList.setLayoutManager(layoutManager);
        albumList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) hides the shuffle button; any other delta, including 0,
                // shows it.
                if (dy > 0) {
                    toggleFilterBar(false);
                } else {
                    toggleFilterBar(true);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ImageUtils.tryAcquireTap())
                    try {
                        // Any failure here, such as nextInt(0) throwing for an album with an empty
                        // audio list, is swallowed and the tap does nothing.
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        if (displayedAlbums.size() > 0) {
                            // play a random song of a random album
                            int index = new Random().nextInt(displayedAlbums.size());
                            // Collects the song ids of the picked album; e.g. an album of 4 songs
                            // gives 4 ids, and position is then drawn from 0 to 3.
                            long[] ids = new long[displayedAlbums.get(index).getAudioList().size()];
                            for (int i = 0; i < ids.length; i++) {
                                ids[i] = displayedAlbums.get(index).getAudioList().get(i).getId();
                            }

                            int position = new Random().nextInt(ids.length);
                            PlaybackControl.playAll(AlbumActivity.this, ids, position);
                            // Records what is playing: folder type 3, the same type given to every
                            // album folder on this screen, the album name and the chosen song id.
                            setting.setCurrentFolderType(3);
                            setting.setCurrentFolderName(displayedAlbums.get(index).getName());
                            setting.setCurrentSong(ids[position]);
                        }
                    } catch (Exception ignored) {

                    }
            }
        });
        // Missing extras leave favoritesOnly false, so all albums are shown.
        try {
            favoritesOnly = getIntent().getExtras().getBoolean("favoritePlaylist", false);
        } catch (Exception ignored) {

        }
        try {
            // Favorites mode keeps only albums whose name appears in the item names of the
            // playlist whose getId2() is -2; if no such playlist exists, allAlbums stays empty.
            if (favoritesOnly) {
                Playlist favoritesPlaylist = null;
                ArrayList<Playlist> playlists = Playlist.loadAll(app.database.playlistDao(), context);
                for (Playlist playlist : playlists) {
                    if (playlist.getId2() == -2) {
                        favoritesPlaylist = playlist;
                        break;
                    }
                }
                if (favoritesPlaylist != null) {
                    ArrayList<String> albumNames = favoritesPlaylist.getExtItemNames(context);
                    // Albums in this branch keep the map's iteration order; only the full list is
                    // sorted.
                    for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByAlbum().entrySet()) {
                        if (albumNames.contains(entry.getKey())) {
                            MusicFolder musicFolder = new MusicFolder(entry.getKey(), entry.getValue());
                            musicFolder.setType(3);
                            allAlbums.add(musicFolder);
                        }

                    }
                }
            } else {
                for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByAlbum().entrySet()) {
                    MusicFolder musicFolder = new MusicFolder(entry.getKey(), entry.getValue());
                    musicFolder.setType(3);
                    allAlbums.add(musicFolder);
                }
                // Case-insensitive name order for the full list.
                Collections.sort(allAlbums, new Comparator<MusicFolder>() {
                    @Override
                    public int compare(MusicFolder musicFolder, MusicFolder musicFolder1) {
                        return musicFolder.getName().compareToIgnoreCase(musicFolder1.getName());
                    }
                });
            }
            // The adapter receives displayedAlbums itself, so later in-place changes to that list
            // need only notifyDataSetChanged.
            albumAdapter = new AlbumListAdapter(this, displayedAlbums, new FolderMenuListener() {
                @Override
                public void onFolderOpened(MusicFolder musicFolder) {
                    Intent intentListFile = new Intent(context,
                            ListMusicActivityNew.class);
                    // Type 3 matches the type set on each MusicFolder here, and the album name is
                    // passed along with it.
                    intentListFile.putExtra("type",
                            3);
                    intentListFile.putExtra("name", musicFolder.getName());
                    startActivity(intentListFile);
                }

                @Override
                public void onFolderMenu(MusicFolder musicFolder) {
                    MediaPopupMenus.showGroupPopup(AlbumActivity.this, musicFolder, albumList, new MediaPopupMenus.GroupMenuListener() {
                        @Override
                        public void onArtworkChanged() {
                            if (albumAdapter != null) {
                                albumAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onPlayGroup() {
                            if (albumAdapter != null) {
                                albumAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onDelete() {
                            try {
                                // A deleted album is dropped from both lists so it does not come
                                // back when the search is cleared.
                                allAlbums.remove(musicFolder);
                                displayedAlbums.remove(musicFolder);
                            } catch (Exception ignored) {
                            }
                            if (albumAdapter != null)
                                albumAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            albumList.setAdapter(albumAdapter);
            // Filled after setAdapter; the notify call makes the grid pick up the rows.
            displayedAlbums.addAll(allAlbums);
            albumAdapter.notifyDataSetChanged();
            if (displayedAlbums.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure while building the list is logged, and the screen keeps whatever was set
            // up before it.
            AppLog.logException("createListAlbum", e);
        }
    }

    /**
     * Handles ImageRequest events on the main thread by key: the open key fades popupView in, and
     * the close key fades it out; other keys reach only the base class.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest event) {
        super.onMessageEvent(event);
        try {
            String key = event.getKey();
            switch (key) {
                case "action_list_file_open_popup":
                    popupView.animate().setDuration(400).alpha(1f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Made visible when the fade starts so the rising alpha can be seen.
                            popupView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                    break;
                case "action_list_file_close_popup":
                    popupView.animate().setDuration(400).alpha(0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Set to GONE after the fade so the transparent overlay no longer
                            // takes space or receives touches.
                            popupView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                case "action_gen_new_data":
                    break;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Filters a snapshot of allAlbums by normalized name off the main thread and publishes the
     * sorted matches into displayedAlbums.
     */
    class SearchAlbumTask extends AsyncTask<String, Void, ArrayList<MusicFolder>> {
        /**
         * Copy taken when the task is constructed on the main thread, so the background loop
         * iterates this copy and later changes to allAlbums, such as onDelete, do not reach it.
         */
        private final ArrayList<MusicFolder> sourceAlbums = new ArrayList<>(allAlbums);

        @Override
        protected ArrayList<MusicFolder> doInBackground(String... key) {

            ArrayList<MusicFolder> musicFolders = new ArrayList<>();
            for (MusicFolder folder : sourceAlbums) {
                String name = DateUtils.normalize(folder.getName(), true, true);
                // Substring match of the normalized query against the normalized album name.
                if (name.contains(key[0])) {
                    musicFolders.add(folder);
                }
            }
            // Matches are sorted case-insensitively, so searches in favorites mode return name
            // order even though the unfiltered favorites list is not sorted.
            Collections.sort(musicFolders, new Comparator<MusicFolder>() {
                @Override
                public int compare(MusicFolder musicFolder, MusicFolder musicFolder1) {
                    return musicFolder.getName().compareToIgnoreCase(musicFolder1.getName());
                }
            });
            return musicFolders;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides the empty message while the search runs; onPostExecute sets it again from the
            // result size.
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(ArrayList<MusicFolder> folders) {
            super.onPostExecute(folders);

            // The adapter's list is replaced in place, and the empty message shows only when no
            // album matched.
            displayedAlbums.clear();
            displayedAlbums.addAll(folders);
            albumAdapter.notifyDataSetChanged();
            if (displayedAlbums.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        }
    }
}
