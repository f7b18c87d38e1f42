/*
 * Searches the music library as the user types and shows the matches as sections of one list:
 * songs, playlists, albums, artists and play-history entries, each matched as a substring of the
 * normalized text. onCreate starts a background load of album groups, artist groups and history
 * into source lists, then wires the views. Each text change cancels the running SearchTask and
 * starts a new one. Its onPostExecute refills the result lists and orders the sections by the tab
 * the screen was opened from. While the field is empty, the list shows recent keywords, which are
 * read from and written to a JSON file in app storage on the shared executor.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import app.theme.ThemeActivity;

import app.ui.adapter.LibraryAdapter;
import app.ui.adapter.LibraryListener;
import app.ui.adapter.SearchHistoryAdapter;
import app.ui.adapter.SearchListener;

import org.greenrobot.eventbus.Subscribe;

import model.MusicFolder;
import model.SearchHistory;

import app.settings.MediaPopupMenus;

import section.MediaSection;

import util.AppExecutor;
import util.DateUtils;

import app.media.util.PlaybackControl;

import app.data.HistoryEntity;
import app.data.Playlist;
import app.data.Setting;

import app.media.ImageRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Two adapters take turns on resultList: recentAdapter while the field is empty, and resultAdapter
 * once a search completes. A refresh only shows whichever one is currently attached.
 */
public class SearchActivityNew extends ThemeActivity {
    private LibraryAdapter resultAdapter;
    private SearchHistoryAdapter recentAdapter;
    private RecyclerView resultList;
    private ImageView backButton;
    private ImageView clearButton;
    private View resultsOverlay;
    private AppCompatEditText searchInput;

    /**
     * Full source sets for album, artist and history matching. The background loader in onCreate
     * fills them while SearchTask may read them on another thread, so both sides lock on the list
     * object itself.
     */
    private ArrayList<MusicFolder> albumList = new ArrayList<>();
    private ArrayList<MusicFolder> artistList = new ArrayList<>();
    private ArrayList<HistoryEntity> historyList = new ArrayList<>();

    /**
     * Index of the tab that opened the screen, read from the "position" extra. Values 1 to 4 put
     * playlists, albums, artists or recent first; 0 and any other value use the default order with
     * songs first.
     */
    private int tabPosition = 0;
    /**
     * Keywords shown by recentAdapter; loadRecentSearches replaces the whole content on the UI
     * thread.
     */
    private ArrayList<String> recentSearches = new ArrayList<>();
    /**
     * Displayed matches, changed only on the UI thread. The section objects hold these same list
     * instances, so clearing and refilling them updates the sections without rebuilding them.
     */
    private ArrayList<AudioData> songResults = new ArrayList<>();
    private ArrayList<Playlist> playlistResults = new ArrayList<>();
    private ArrayList<MusicFolder> albumResults = new ArrayList<>();
    private ArrayList<MusicFolder> artistResults = new ArrayList<>();
    private ArrayList<HistoryEntity> historyResults = new ArrayList<>();

    /**
     * Section headers with ids 0 to 4, created once in onCreate and re-added to the adapter in the
     * order chosen for each search.
     */
    private MediaSection songSection;
    private MediaSection playlistSection;
    private MediaSection albumSection;
    private MediaSection artistSection;
    private MediaSection historySection;
    /**
     * Latest search in flight. It is replaced on every non-empty text change and cancelled when
     * the text changes again or is emptied.
     */
    private SearchTask searchTask = null;

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        // Redraws the current results when the base activity reports changed data; the null check
        // covers a call made before the adapter exists.
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An open popup menu takes the back press and nothing else happens. Otherwise the keyboard is
     * hidden before the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (MediaPopupMenus.dismissPopup()) {
            return;
        }
        if (resultList != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(resultList.getWindowToken(), 0);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The load runs off the UI thread and starts before the views are wired, so a search typed
        // early sees only the groups added so far. Each map is handled in its own try, so a
        // failure in the album pass does not stop the artist pass.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String s : DataHolderNew.getListMusicByAlbum().keySet()) {
                        MusicFolder musicFolder = new MusicFolder();
                        musicFolder.setName(s);
                        musicFolder.setAudioList((ArrayList) DataHolderNew.getListMusicByAlbum().get(s));
                        // Album groups are typed 3 and artist groups 2. The delete handler in
                        // onGroupMenuClicked uses 2 to pick the source list, and the type is
                        // passed on to ListMusicActivityNew.
                        musicFolder.setType(3);
                        synchronized (albumList) {
                            albumList.add(musicFolder);
                        }
                    }
                } catch (Exception e) {

                }
                try {
                    for (String s : DataHolderNew.getListMusicByArtist().keySet()) {
                        MusicFolder musicFolder = new MusicFolder();
                        musicFolder.setName(s);
                        musicFolder.setAudioList((ArrayList) DataHolderNew.getListMusicByArtist().get(s));
                        musicFolder.setType(2);
                        synchronized (artistList) {
                            artistList.add(musicFolder);
                        }
                    }
                } catch (Exception e) {

                }
                // History rows come from the database DAO in the same background run, outside any
                // try; the add holds the list's lock because SearchTask reads it under that lock.
                HistoryEntity[] loadedHistory = app.database.historyDao().getAll();
                synchronized (historyList) {
                    historyList.addAll(Arrays.asList(loadedHistory));
                }
            }
        });

        // Without extras tabPosition stays 0, which selects the default section order.
        if (getIntent().getExtras() != null) {
            tabPosition = getIntent().getExtras().getInt("position", 0);
        }
        resultsOverlay = findViewById(R.id.results_overlay);
        resultList = (RecyclerView) findViewById(R.id.result_list);
        resultList.setLayoutManager(new LinearLayoutManager(context));
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(@NonNull RecyclerView recyclerView, int i, int i2) {
            }

            // Every scroll state change hides the keyboard, so dragging the results makes room for
            // them.
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(resultList.getWindowToken(), 0);
            }
        });
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Tapping a recent keyword puts it in the field with the cursor at its end. When the field
        // has focus, that text change starts a search through the text watcher below, just as
        // typing would.
        recentAdapter = new SearchHistoryAdapter(context, recentSearches, new SearchListener() {
            @Override
            public void onKeywordClicked(String keyword) {
                if (resultList != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(resultList.getWindowToken(), 0);
                }
                try {
                    searchInput.setText(keyword);
                    searchInput.setSelection(keyword.length());
                } catch (Exception e) {

                }
            }
        });
        // One listener handles every row kind in the results. Most handlers hide the keyboard,
        // then save the current non-empty text as a recent keyword before they play or navigate.
        resultAdapter = new LibraryAdapter(this);
        resultAdapter.setListener(new LibraryListener() {
            @Override
            public void onTrackClicked(AudioData track) {
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    saveRecentSearch(searchInput.getText().toString());
                }
                // The queue is all song matches in displayed order, starting at the tapped one.
                // For example, matches with ids 5, 9 and 14 and a tap on 9 play [5, 9, 14] from
                // index 1. If the track is no longer in songResults, indexOf yields -1 and that
                // value is passed on as is.
                long[] trackIds = new long[songResults.size()];
                for (int i = 0; i < trackIds.length; i++) {
                    trackIds[i] = songResults.get(i).getId();
                }
                try {
                    PlaybackControl.playAll(SearchActivityNew.this, trackIds, songResults.indexOf(track));
                    // Records the tapped song and folder type 4 as current playback state; an
                    // exception from playback or settings is caught, and the screen stays as it
                    // is.
                    Setting setting = Setting.getInstance(app.database.settingDao());
                    setting.setCurrentSong(track.getId());
                    setting.setCurrentFolderType(4L);
                } catch (Exception e) {
                }
            }

            @Override
            public void onTrackMenuClicked(AudioData track) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(resultList.getWindowToken(), 0);
                MediaPopupMenus.showSongPopup(SearchActivityNew.this, track, resultList, new MediaPopupMenus.SongMenuListener() {
                    @Override
                    public void onPlaySong() {
                    }

                    @Override
                    public void onDelete() {
                        try {
                            // Removes the song only from the displayed matches; the next search
                            // rebuilds songResults from the library data.
                            songResults.remove(track);
                            resultAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onArtworkChanged() {
                        // Artwork changes leave the lists untouched, so only the rows are redrawn.
                        if (resultAdapter != null) {
                            resultAdapter.notifyDataSetChanged();
                        }
                    }
                }, false);
            }

            @Override
            public void onGroupClicked(MusicFolder group) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(resultList.getWindowToken(), 0);
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    saveRecentSearch(searchInput.getText().toString());
                }
                // Opens the group's track list by type and name, using the type values set in
                // onCreate.
                Intent intent = new Intent(SearchActivityNew.this, ListMusicActivityNew.class);
                intent.putExtra("type", group.getType());
                intent.putExtra("name", group.getName());
                startActivity(intent);
            }

            @Override
            public void onGroupMenuClicked(MusicFolder group) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(resultList.getWindowToken(), 0);
                MediaPopupMenus.showGroupPopup(SearchActivityNew.this, group, resultList, new MediaPopupMenus.GroupMenuListener() {
                    @Override
                    public void onArtworkChanged() {
                        if (resultAdapter != null) {
                            resultAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onDelete() {
                        try {
                            // type 2 is an artist, anything else an album
                            if (group.getType() == 2) {
                                // Removing the group from the source list as well keeps later
                                // searches on this screen from matching the deleted group again.
                                artistList.remove(group);
                                artistResults.remove(group);
                            } else {
                                albumList.remove(group);
                                albumResults.remove(group);
                            }
                            resultAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onPlayGroup() {
                    }
                });
            }

            @Override
            public void onPlaylistClicked(Playlist playlist) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(resultList.getWindowToken(), 0);
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    saveRecentSearch(searchInput.getText().toString());
                }
                if (playlist != null) {
                    // Ids -1, -2 and -3 open the artist, album and folder screens with the
                    // favoritePlaylist flag. Any other id opens ListMusicActivityNew with type 0
                    // and the id as a decimal string in "name". A null playlist opens nothing.
                    if (playlist.getId2() == -1L) {
                        Intent intent = new Intent(SearchActivityNew.this, ArtistActivity.class);
                        intent.putExtra("favoritePlaylist", true);
                        startActivity(intent);
                    } else if (playlist.getId2() == -2L) {
                        Intent intent = new Intent(SearchActivityNew.this, AlbumActivity.class);
                        intent.putExtra("favoritePlaylist", true);
                        startActivity(intent);
                    } else if (playlist.getId2() == -3L) {
                        Intent intent = new Intent(SearchActivityNew.this, FolderActivity.class);
                        intent.putExtra("favoritePlaylist", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SearchActivityNew.this, ListMusicActivityNew.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("name", playlist.getId2() + "");
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onRecentClicked(HistoryEntity history) {
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    saveRecentSearch(searchInput.getText().toString());
                }
                try {
                    // History ids are strings and are parsed to longs for the queue. The start
                    // index is the last position whose id equals the tapped entry's, or 0 if none
                    // matches; for example, ids "12", "40" and "7" with "40" tapped play [12, 40,
                    // 7] from index 1. A non-numeric id throws and is caught, so nothing plays.
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < historyResults.size(); i++) {
                        arrayList.add(historyResults.get(i).getId());
                    }
                    long[] listIds = new long[arrayList.size()];
                    int uid = 0;
                    for (int i = 0; i < listIds.length; i++) {
                        listIds[i] = Long.parseLong(arrayList.get(i));
                        if (arrayList.get(i).equals(history.getId())) {
                            uid = i;
                        }
                    }
                    PlaybackControl.playAll(SearchActivityNew.this, listIds, uid);
                    Setting setting = Setting.getInstance(app.database.settingDao());
                    // The current song is taken from the queue at the chosen index, so it matches
                    // the track playback starts from.
                    setting.setCurrentSong(listIds[uid]);
                    setting.setCurrentFolderType(4L);
                } catch (Exception e) {
                }
            }

            @Override
            public void onRecentMenuClicked(HistoryEntity history) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(resultList.getWindowToken(), 0);
                MediaPopupMenus.showFolderPopup(SearchActivityNew.this, history, resultList, new MediaPopupMenus.FolderMenuListener() {
                    @Override
                    public void onItemDeleted() {
                        try {
                            // Deleting one entry drops it from both the source and displayed
                            // lists; deleteAll empties both, so later searches on this screen find
                            // no history.
                            historyList.remove(history);
                            historyResults.remove(history);
                            resultAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void deleteAll() {
                        try {
                            historyList.clear();
                            historyResults.clear();
                            resultAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onPlaylistMenuClicked(Playlist playlist) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(resultList.getWindowToken(), 0);
                MediaPopupMenus.showPlaylistPopup(true, SearchActivityNew.this, playlist, resultList, new MediaPopupMenus.PlaylistMenuListener() {
                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onPlayItem(long playlistId) {
                        // Ids -1, -2 and -3 open AddItem234Activity and every other id opens
                        // AddSongActivity. Each receives the id as the "playlistId" extra.
                        if (playlistId == -1 || playlistId == -2 || playlistId == -3) {
                            Intent intent = new Intent(SearchActivityNew.this, AddItem234Activity.class);
                            intent.putExtra("playlistId", playlistId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SearchActivityNew.this, AddSongActivity.class);
                            intent.putExtra("playlistId", playlistId);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onPlay() {
                        if (resultAdapter != null) {
                            resultAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onRemove() {
                        try {
                            // Removed only from the displayed list. SearchTask reloads playlists
                            // through Playlist.loadAll on each search, so the next search shows
                            // whatever that call returns.
                            playlistResults.remove(playlist);
                            resultAdapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
        // Each section points at its results list instance, not a copy. Those fields must only be
        // cleared and refilled, never reassigned, or the sections stop reflecting new matches.
        songSection = new MediaSection(getString(R.string.songs), 0);
        songSection.songs = songResults;
        playlistSection = new MediaSection(getString(R.string.playlists), 1);
        playlistSection.playlists = playlistResults;
        albumSection = new MediaSection(getString(R.string.albums), 2);
        albumSection.items = albumResults;
        artistSection = new MediaSection(getString(R.string.artists), 3);
        artistSection.items = artistResults;
        historySection = new MediaSection(getString(R.string.recent), 4);
        historySection.histories = historyResults;
        clearButton = (ImageView) findViewById(R.id.clear_button);
        // When the field already has focus, emptying it goes through the text watcher's empty
        // branch, which cancels any search and brings back the recent keywords. Focus and the
        // keyboard are then requested so typing can resume at once.
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                searchInput.setText("");
                searchInput.requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(2, 1);
            }
        });
        searchInput = (AppCompatEditText) findViewById(R.id.search_input);
        // The clear button's icon follows focus. Losing focus also clears the text, but
        // afterTextChanged ignores edits on an unfocused field, so that clearing neither searches
        // nor reloads the recent list.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean z) {
                if (z) {
                    clearButton.setImageResource(R.drawable.img_search_close);
                } else {
                    clearButton.setImageResource(R.drawable.img_arrow_back);
                    searchInput.setText("");
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Only edits made while the field has focus drive the list.
                if (searchInput.isFocused()) {
                    // Empty text cancels any search and switches back to recent keywords. A
                    // cancelled AsyncTask never runs onPostExecute, so a late result cannot
                    // replace the recent list.
                    if (searchInput.getText().toString().isEmpty()) {
                        if (searchTask != null) {
                            searchTask.cancel(true);
                        }
                        loadRecentSearches();
                        return;
                    }
                    // The normalized text is the keyword every SearchTask check compares against.
                    // Cancelling the previous task means only the newest task's result reaches the
                    // list.
                    String search = DateUtils.normalize(searchInput.getText().toString(), true, true);
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    searchTask = new SearchTask();
                    searchTask.execute(search);
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is consumed, by returning true. It hides the keyboard and
                // saves the text but starts no new search, because typing already did. Other
                // actions return false so default handling continues.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(resultList.getWindowToken(), 0);
                    if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                        saveRecentSearch(searchInput.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        // Fills the list with recent keywords before any typing. The keyboard is raised up front
        // only when the orientation value is 1.
        loadRecentSearches();
        if (getResources().getConfiguration().orientation == 1) {
            searchInput.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(2, 1);
        }
    }

    /**
     * Runs on the main thread after the base class has handled the event. The open key fades
     * resultsOverlay in over 400 ms and makes it visible as the fade starts. The close key fades
     * it out and sets it to GONE only when the fade ends, so the fade stays visible. Other keys,
     * including "action_gen_new_data", change nothing here, and exceptions are ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest requestImage) {
        super.onMessageEvent(requestImage);
        try {
            switch (requestImage.getKey()) {
                case "action_list_file_open_popup": {
                    resultsOverlay.animate()
                            .setDuration(400)
                            .alpha(1.0f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    resultsOverlay.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            })
                            .start();
                    break;
                }
                case "action_list_file_close_popup": {
                    resultsOverlay.animate()
                            .setDuration(400)
                            .alpha(0.0f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    resultsOverlay.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            })
                            .start();
                    break;
                }
                case "action_gen_new_data": {
                    break;
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Redraws results on return to this screen, so rows changed by screens opened from here show
     * current data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the executor: it creates the file with an empty SearchHistory if absent, reads it,
     * removes every copy of the keyword, inserts the keyword at the front and writes the file
     * back. For example, ["rock", "jazz", "rock"] with "rock" becomes ["rock", "jazz"]. An empty
     * keyword only removes empty entries, and any error ends the update silently.
     */
    private void saveRecentSearch(String keyword) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(getFilesDir().getPath() + "/searchRecent.txt");
                    if (!file.exists()) {
                        SearchHistory history = new SearchHistory();
                        DateUtils.writeFile(file, new Gson().toJson(history));
                    }
                    SearchHistory model = new Gson().fromJson(DateUtils.readFile(file), SearchHistory.class);
                    // drop every earlier copy so the keyword moves to the front
                    int i = 0;
                    // The index advances only when nothing was removed, because a removal shifts
                    // the next entry into slot i. Advancing anyway would skip adjacent duplicates.
                    while (i < model.getKeywords().size()) {
                        if (keyword.equals(model.getKeywords().get(i))) {
                            model.getKeywords().remove(i);
                            continue;
                        }
                        i++;
                    }
                    if (!TextUtils.isEmpty(keyword)) {
                        model.getKeywords().add(0, keyword);
                    }
                    DateUtils.writeFile(file, new Gson().toJson(model));
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Reads the keywords on the executor and hands them to the UI thread. A missing or unreadable
     * file yields an empty list, which still clears the keywords on screen.
     */
    private void loadRecentSearches() {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> keywords = new ArrayList<>();
                try {
                    File file = new File(getFilesDir().getPath() + "/searchRecent.txt");
                    if (file.exists()) {
                        SearchHistory model = new Gson().fromJson(DateUtils.readFile(file), SearchHistory.class);
                        keywords.addAll(model.getKeywords());
                    }
                } catch (Exception e) {

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refilled in place because recentAdapter was built over this same list
                        // instance.
                        recentSearches.clear();
                        recentSearches.addAll(keywords);
                        // Puts recentAdapter back on the list if search results were showing;
                        // otherwise the adapter is only notified.
                        if (!(resultList.getAdapter() instanceof SearchHistoryAdapter)) {
                            resultList.setAdapter(recentAdapter);
                        }
                        recentAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Returns a map from "songs", "playlists", "albums", "artists" and "histories" to their
     * matches. A key is present only when it has at least one match. Each category runs in its own
     * try, so an error in one leaves the others intact.
     */
    class SearchTask extends AsyncTask<String, Void, HashMap<String, ArrayList>> {
        /**
         * Cancellation is not checked here, so a cancelled task still scans everything; its result
         * is simply not delivered.
         */
        @Override
        protected HashMap<String, ArrayList> doInBackground(String... keywords) {
            HashMap<String, ArrayList> arrayListHashMap = new HashMap<>();
            try {
                ArrayList<AudioData> songList = new ArrayList<>();
                for (AudioData audioData : DataHolderNew.getListMusicAllSorted()) {
                    // A plain String.contains test: a song matches when its search name contains
                    // the keyword's exact characters at any position.
                    if (audioData.getSearchNameExt().contains(keywords[0])) {
                        songList.add(audioData);
                    }
                }
                if (songList.size() > 0) {
                    arrayListHashMap.put("songs", songList);
                }
            } catch (Exception e) {
            }
            try {
                ArrayList<Playlist> playlistList = new ArrayList<>();
                // Playlists are loaded fresh for each search, unlike albums and artists, which
                // come from the lists built in onCreate.
                for (Playlist playlist : Playlist.loadAll(null, SearchActivityNew.this)) {
                    if (playlist.getSortKey().contains(keywords[0])) {
                        playlistList.add(playlist);
                    }
                }
                if (playlistList.size() > 0) {
                    arrayListHashMap.put("playlists", playlistList);
                }
            } catch (Exception e) {
            }

            try {
                ArrayList<MusicFolder> folderList = new ArrayList<>();
                // Iterated under the same lock as the loader in onCreate, so a search running
                // while groups are still being added never sees the list change mid-loop.
                synchronized (albumList) {
                    for (MusicFolder musicFolder : albumList) {
                        if (musicFolder.getTitle().contains(keywords[0])) {
                            folderList.add(musicFolder);
                        }
                    }
                }
                if (folderList.size() > 0) {
                    arrayListHashMap.put("albums", folderList);
                }
            } catch (Exception e) {
            }
            try {
                ArrayList<MusicFolder> folderList = new ArrayList<>();
                synchronized (artistList) {
                    for (MusicFolder musicFolder : artistList) {
                        if (musicFolder.getTitle().contains(keywords[0])) {
                            folderList.add(musicFolder);
                        }
                    }
                }
                if (folderList.size() > 0) {
                    arrayListHashMap.put("artists", folderList);
                }
            } catch (Exception e) {
            }
            try {
                ArrayList<HistoryEntity> historyList = new ArrayList<>();
                // The local historyList shadows the field, so the field is named through
                // SearchActivityNew.this here.
                synchronized (SearchActivityNew.this.historyList) {
                    for (HistoryEntity history : SearchActivityNew.this.historyList) {
                        if (history.getFormattedTitle().contains(keywords[0])) {
                            historyList.add(history);
                        }
                    }
                }
                if (historyList.size() > 0) {
                    arrayListHashMap.put("histories", historyList);
                }
            } catch (Exception e) {
            }
            return arrayListHashMap;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread, and only for a task that was not cancelled. Each results list is
         * cleared even when its key is absent, so a category with no matches becomes empty instead
         * of keeping old rows.
         */
        @Override
        protected void onPostExecute(HashMap<String, ArrayList> arrayListHashMap) {
            super.onPostExecute(arrayListHashMap);
            songResults.clear();
            if (arrayListHashMap.get("songs") != null && arrayListHashMap.get("songs").size() > 0) {
                songResults.addAll(arrayListHashMap.get("songs"));
            }
            playlistResults.clear();
            if (arrayListHashMap.get("playlists") != null && arrayListHashMap.get("playlists").size() > 0) {
                playlistResults.addAll(arrayListHashMap.get("playlists"));
            }

            albumResults.clear();
            if (arrayListHashMap.get("albums") != null && arrayListHashMap.get("albums").size() > 0) {
                albumResults.addAll(arrayListHashMap.get("albums"));
            }
            artistResults.clear();
            if (arrayListHashMap.get("artists") != null && arrayListHashMap.get("artists").size() > 0) {
                artistResults.addAll(arrayListHashMap.get("artists"));
            }
            historyResults.clear();
            if (arrayListHashMap.get("histories") != null && arrayListHashMap.get("histories").size() > 0) {
                historyResults.addAll(arrayListHashMap.get("histories"));
            }
            // Sections are rebuilt for each search and only non-empty ones are added, so a search
            // with no matches at all shows an empty list.
            resultAdapter.sections.clear();
            // the section of the tab the search was opened from comes first
            switch (tabPosition) {
                // Case 0 and any value outside 1 to 4 land here, giving songs, playlists, albums,
                // artists, recent. Each other case moves its own section to the front and keeps
                // the rest in that order; for example, tabPosition 2 gives albums, songs,
                // playlists, artists, recent.
                default:
                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }

                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    break;
                case 1:
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }
                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    break;
                case 2:
                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }

                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    break;
                case 3:
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }
                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    break;
                case 4:
                    if (historyResults.size() > 0) {
                        resultAdapter.sections.add(historySection);
                    }
                    if (songResults.size() > 0) {
                        resultAdapter.sections.add(songSection);
                    }
                    if (playlistResults.size() > 0) {
                        resultAdapter.sections.add(playlistSection);
                    }
                    if (albumResults.size() > 0) {
                        resultAdapter.sections.add(albumSection);
                    }
                    if (artistResults.size() > 0) {
                        resultAdapter.sections.add(artistSection);
                    }
                    break;
            }
            // The first completed search after the field was emptied switches resultList from the
            // keywords to the results. Later searches only notify the adapter.
            if (!(resultList.getAdapter() instanceof LibraryAdapter)) {
                resultList.setAdapter(resultAdapter);
            }
            resultAdapter.notifyDataSetChanged();
        }
    }
}
