/*
 * Shows the device's music grouped by artist in a two-column grid, filtered either to every artist
 * or, when launched with the "favoritePlaylist" extra, to the artists named in the favourites
 * playlist. LoadArtistsTask builds MusicFolder entries from DataHolderNew's artist map off the UI
 * thread and fills both the full list and the displayed list. Typing in the search bar runs
 * SearchArtistsTask against a snapshot of the full list, and only its latest run is allowed to
 * publish results into the displayed list. Item taps open ListMusicActivityNew for that artist,
 * and item menus go through MediaPopupMenus. EventBus messages fade the overlay behind a popup and
 * trigger reloads.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.Context;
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

import app.data.Playlist;
import app.data.Setting;
import app.media.ImageRequest;
import app.media.ImageUtils;
import app.media.util.PlaybackControl;
import app.settings.MediaPopupMenus;
import app.theme.ThemeActivity;
import app.ui.adapter.ArtistAdapter;
import app.ui.adapter.FolderMenuListener;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.IVFilterColor;

import util.DateUtils;

import org.greenrobot.eventbus.Subscribe;

import model.MusicFolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Both list fields are only read or written on the main thread, apart from the snapshot copy the
 * search task takes and the outer fields the load task reads in its background step.
 */
public class ArtistActivity extends ThemeActivity {
    private RecyclerView recyclerView;
    private TextViewExt emptyView;
    private TextViewExt headerText;

    private IVFilterColor shuffleButton;

    /**
     * Full set of artists from the last load; search results are always drawn from this list,
     * never from the filtered one.
     */
    private ArrayList<MusicFolder> artists = new ArrayList<>();
    /**
     * The same list instance is handed to ArtistAdapter, so it must be cleared and refilled in
     * place; reassigning the field would leave the adapter showing a stale list.
     */
    private ArrayList<MusicFolder> filteredArtists = new ArrayList<>();

    private ArtistAdapter adapter;


    /**
     * Must be set before LoadArtistsTask runs, because its background step reads this flag to
     * choose between all artists and favourites only.
     */
    private boolean isFavoriteMode = false;

    private AppCompatEditText searchInput;
    private View overlayView;
    private ImageView favoriteButton;
    private ImageView searchIcon;

    /**
     * Blocks a new shuffle-button animation while one is running; it is cleared only in
     * onAnimationEnd.
     */
    private boolean isAnimating = false;

    /**
     * Holds the most recent search so the next keystroke or an empty query can cancel it; a
     * cancelled AsyncTask skips onPostExecute, so an older search cannot overwrite newer results.
     */
    private SearchArtistsTask searchTask = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artist);
        overlayView = findViewById(R.id.overlay);
        searchInput = findViewById(R.id.search_input);
        headerText = findViewById(R.id.header_text);
        searchIcon = findViewById(R.id.settings_icon);
        favoriteButton = findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a second instance of this activity in favourites mode instead of filtering
                // this one in place; onCreate reads the extra below.
                Intent intent = new Intent(ArtistActivity.this, ArtistActivity.class);
                intent.putExtra("favoritePlaylist", true);
                startActivity(intent);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the visibility of the search bar
                if (searchInput.hasFocus()) {
                    // Hides the bar while it is focused; clearFocus then also fires the focus
                    // listener, which restores the search icon and repeats these visibility
                    // changes.
                    searchInput.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.VISIBLE);  // Show favorite button
                    headerText.setVisibility(View.VISIBLE);  // Show header text

                    searchInput.clearFocus();
                    // Hide the keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The token comes from the recycler view, which shares this window, so any
                    // view in the activity would work here.
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                } else {
                    // Show the search input bar
                    searchInput.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.GONE);  // Hide favorite button
                    headerText.setVisibility(View.GONE);  // Hide header text

                    // Show keyboard and focus the input field
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // requestFocus alone does not open the soft keyboard, so it is forced open
                    // here.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        // Add focus listener to detect when the edit text gains or loses focus
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus listener also handles focus lost through the IME search action or a
                // tap elsewhere, keeping the icon and the header/favourite swap in step with the
                // bar.
                if (!hasFocus) {
                    // If the edit text loses focus, hide the search input
                    searchIcon.setImageResource(R.drawable.ic_search);
                    searchInput.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.VISIBLE);  // Show favorite button
                    headerText.setVisibility(View.VISIBLE);  // Show header text
                } else {
                    // When the search bar gains focus, show the close icon
                    searchIcon.setImageResource(R.drawable.ic_close);
                    searchInput.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.GONE);  // Hide favorite button
                    headerText.setVisibility(View.GONE);  // Hide header text
                }
            }
        });
        // Set up the TextWatcher to monitor changes in the search input
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text changes while the bar is unfocused are ignored, so a programmatic setText
                // with no focus leaves the list untouched.
                if (searchInput.isFocused()) {
                    // Only proceed if the search input is focused
                    String query = DateUtils.normalize(searchInput.getText().toString(), true, true);

                    // If the search query is empty, restore the full list
                    if (query.isEmpty()) {
                        // The in-flight search is cancelled so it cannot replace the restored full
                        // list when it finishes.
                        if (searchTask != null) {
                            searchTask.cancel(true);
                        }
                        // An empty query is handled synchronously: the full list is copied back
                        // without a background task.
                        filteredArtists.clear();
                        filteredArtists.addAll(artists);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(filteredArtists.size() == 0 ? View.VISIBLE : View.GONE);
                    } else {
                        // If there's a search query, check if a task is running and cancel it
                        if (searchTask != null && !searchTask.isCancelled()) {
                            // A search is started for each non-empty edit, so typing "ab" cancels
                            // the search for "a" before launching the one for "ab".
                            searchTask.cancel(true);  // Cancel the previous task if it's not finished
                        }

                        searchTask = new SearchArtistsTask();
                        searchTask.execute(query);
                    }
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Clearing focus hides the bar through the focus listener, but the text and
                    // the current filtered results stay as they are.
                    searchInput.clearFocus();
                    // Hide the keyboard when the user presses "Search"
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shuffleButton = findViewById(R.id.shuffleButton);
        emptyView = findViewById(R.id.emptyView);
        recyclerView = findViewById(R.id.artistRecyclerView);
        // Two columns, so the adapter's items wrap two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));  // Grid layout with 2 columns

        adapter = new ArtistAdapter(context, filteredArtists, new FolderMenuListener() {
            @Override
            public void onFolderOpened(MusicFolder musicFolder) {
                // The keyboard is closed before leaving so it does not stay open over the next
                // screen.
                if (recyclerView != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.
                            getWindowToken(), 0);
                }

                Intent intent = new Intent(context, ListMusicActivityNew.class);
                // Type 2 matches the type given to every artist folder in LoadArtistsTask and the
                // folder type the shuffle button records.
                intent.putExtra("type", 2);
                intent.putExtra("name", musicFolder.getName());

                startActivity(intent);

            }

            @Override
            public void onFolderMenu(MusicFolder musicFolder) {
                if (recyclerView != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recyclerView.
                            getWindowToken(), 0);
                }

                // The listener is rebuilt for each menu, so onDelete below captures the exact
                // folder the menu was opened for.
                MediaPopupMenus.showGroupPopup(ArtistActivity.this, musicFolder,
                        recyclerView, new MediaPopupMenus.GroupMenuListener() {
                            @Override
                            public void onArtworkChanged() {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onPlayGroup() {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onDelete() {
                                try {
                                    // Removed from both lists so a later search, which reads the
                                    // full list, does not bring the deleted artist back;
                                    // ArrayList.remove(Object) matches by equals and does nothing
                                    // when the item is absent.
                                    artists.remove(musicFolder);
                                    filteredArtists.remove(musicFolder);
                                } catch (Exception e) {

                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        });

        // The adapter is attached before the first load, so it starts empty and is filled when
        // LoadArtistsTask posts its result.
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A zero or negative dy counts as scrolling up, so the initial onScrolled call
                // with dy 0 asks to show the button.
                if (dy > 0) {
                    // Scrolling down, hide the shuffle button with animation
                    animateSearchBar(false);
                } else {
                    // Scrolling up, show the shuffle button with animation
                    animateSearchBar(true);
                }
            }
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when ImageUtils.tryAcquireTap() returns true; otherwise the tap is
                // dropped.
                if (ImageUtils.tryAcquireTap()) {
                    try {
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        // The random pick draws from the full list, not the filtered one, so an
                        // active search does not narrow the shuffle.
                        if (artists.size() > 0) {
                            // With 5 artists, rand is one of 0 to 4, and the same index is reused
                            // for the audio ids and the recorded folder name.
                            int rand = new Random().nextInt(artists.size());

                            long[] mAudios = new long[artists.get(rand).getAudioList().size()];
                            for (int i = 0; i < mAudios.length; i++) {
                                mAudios[i] = artists.get(rand).getAudioList().get(i).getId();
                            }

                            // An artist with an empty audio list makes nextInt(0) throw
                            // IllegalArgumentException; the catch below swallows it and nothing
                            // plays.
                            int song = new Random().nextInt(mAudios.length);
                            PlaybackControl.playAll(ArtistActivity.this, mAudios, song);

                            // Playback is started first and the current folder type, name and song
                            // are recorded afterwards.
                            setting.setCurrentFolderType(2L);
                            setting.setCurrentFolderName(artists.get(rand).getName());
                            setting.setCurrentSong(mAudios[song]);
                        }
                    } catch (Exception ignored) {

                    }
                }
            }
        });

        // A plain launch with no extras makes getExtras() return null, so getBoolean throws
        // NullPointerException; the catch leaves isFavoriteMode false.
        try {
            Bundle data = getIntent().getExtras();
            isFavoriteMode = data.getBoolean("favoritePlaylist", false);
            if (isFavoriteMode) {
                headerText.setText(getString(R.string.favoriteArtists));
            }
        } catch (Exception ignored) {

        }

        // Started after the mode is read, so the background step sees the right flag.
        new LoadArtistsTask(this).execute();  // Load artists asynchronously
    }

    /**
     * Slides the shuffle button 68 dp down when hiding and back to 0 when showing, over 400 ms.
     * Each direction only starts from the opposite resting position: hiding requires translation 0
     * and showing requires a non-zero translation. This way a run of scroll events starts at most
     * one animation, and the isAnimating flag drops any requests that arrive mid-slide.
     */
    private void animateSearchBar(boolean show) {
        if (isAnimating) {
            return; // Prevent multiple animations
        }

        if (show) {
            // Move the shuffle button back into place
            if (shuffleButton.getTranslationY() != 0) {  // Only if it is currently moved away
                isAnimating = true;
                shuffleButton.animate().translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {}
                    @Override public void onAnimationEnd(Animator animation) {
                        isAnimating = false; // Reset flag when done
                    }
                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                }).start();
            }
        } else {
            // Move the shuffle button out of view
            if (shuffleButton.getTranslationY() == 0) {  // Only if it is currently in place
                isAnimating = true;
                shuffleButton.animate().translationY(DateUtils.dpToPx(context, 68)).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {}
                    @Override public void onAnimationEnd(Animator animation) {
                        isAnimating = false; // Reset flag when done
                    }
                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                }).start();
            }
        }
    }

    /**
     * Rebinds the visible items without reloading the lists, so the content stays the same and
     * only the drawing is redone.
     */
    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Overrides the ThemeActivity hook with a list holding only the shuffle button.
     */
    @Override
    public ArrayList<IVFilterColor> getFilterColors() {
        ArrayList<IVFilterColor> list = new ArrayList<>();
        list.add(shuffleButton);

        return list;
    }

    @Override
    public void onBackPressed() {
        // An open media popup consumes the back press, so the activity stays until a second press.
        if (MediaPopupMenus.dismissPopup()) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recyclerView.
                    getWindowToken(), 0);
        } catch (Exception e) {
        }

        // The keyboard-hiding step is wrapped in try/catch so a failure there cannot stop the
        // activity from closing.
        super.onBackPressed();
    }

    /**
     * Inner (non-static) class: doInBackground reads the outer isFavoriteMode and context fields
     * directly, while onPostExecute reaches the activity only through the weak reference and stops
     * if it has been collected.
     */
    class LoadArtistsTask extends AsyncTask<Void, Void, ArrayList<MusicFolder>> {
        // Weak reference to the activity
        private WeakReference<ArtistActivity> activityRef;

        public LoadArtistsTask(ArtistActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<MusicFolder> doInBackground(Void... voids) {
            // Each run builds a fresh list, so a reload triggered by "action_gen_new_data" never
            // mixes with the previous result.
            ArrayList<MusicFolder> temp = new ArrayList<>();
            if (isFavoriteMode) {
                List<Playlist> playlists = Playlist.loadAll(app.database.playlistDao(), context);
                Playlist playlist = null;
                // The loop stops at the first playlist whose getId2() is -1; when none matches,
                // favourites mode yields an empty list and the empty view is shown.
                for (Playlist p : playlists) {
                    // The favourites playlist has the id -1
                    if (p.getId2() == -1L) {
                        playlist = p;
                        break;
                    }
                }
                if (playlist != null) {
                    // An artist appears when its map key equals one of the playlist's item names
                    // exactly (List.contains uses equals). Names in the playlist with no matching
                    // artist key are skipped.
                    ArrayList<String> list = playlist.getExtItemNames(ArtistActivity.this);
                    Map<String, ArrayList<AudioData>> map = DataHolderNew.getListMusicByArtist();
                    for (Map.Entry<String, ArrayList<AudioData>> entry : map.entrySet()) {
                        if (list.contains(entry.getKey())) {
                            MusicFolder folder = new MusicFolder(entry.getKey(), entry.getValue());
                            folder.setType(2);
                            temp.add(folder);
                        }
                    }
                }

            } else {
                // Only this branch sorts; favourites keep whatever order the map iterates in.
                Map<String, ArrayList<AudioData>> map = DataHolderNew.getListMusicByArtist();
                for (Map.Entry<String, ArrayList<AudioData>> entry : map.entrySet()) {
                    MusicFolder folder = new MusicFolder(entry.getKey(), entry.getValue());
                    folder.setType(2);

                    temp.add(folder);
                }
                // Sort artists by name
                Collections.sort(temp, new Comparator<MusicFolder>() {
                    // Case-insensitive, so "abba" and "ABBA Gold" sort next to "Abba" instead of
                    // after all capitalised names.
                    @Override
                    public int compare(MusicFolder o1, MusicFolder o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
            }
            return temp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The empty view is hidden while loading so "no artists" does not flash before the
            // result arrives.
            emptyView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(ArrayList<MusicFolder> result) {
            super.onPostExecute(result);

            if (activityRef != null) {
                ArtistActivity activity = activityRef.get();
                if (activity == null) return;

                // Both lists are replaced and the filter is reset to the full list, so any search
                // text still in the bar no longer matches what is shown until the next edit.
                activity.artists.clear();
                activity.artists.addAll(result);
                activity.filteredArtists.clear();
                activity.filteredArtists.addAll(activity.artists);
                activity.adapter.notifyDataSetChanged();

                // The empty state is decided only from the displayed list after the reset.
                if (activity.filteredArtists.size() == 0) {
                    activity.emptyView.setVisibility(View.VISIBLE);
                } else {
                    activity.emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Filters and sorts a copy of the full artist list for one normalized query. The copy is taken
     * on the main thread and the matching runs in the background.
     */
    class SearchArtistsTask extends AsyncTask<String, Void, ArrayList<MusicFolder>> {
        /**
         * Overwritten in onPreExecute before doInBackground runs, so the initial empty list is
         * never searched.
         */
        private ArrayList<MusicFolder> source = new ArrayList<>();

        @Override
        protected ArrayList<MusicFolder> doInBackground(String... queries) {
            // Only the first argument is used; the caller always passes one query already
            // normalized with the same flags as the names below.
            String query = queries[0];
            ArrayList<MusicFolder> temp = new ArrayList<>();

            // Searching the artists in background
            for (MusicFolder artist : source) {
                // Names are normalized with the same call and flags as the query, so both sides of
                // the contains check are in the same form.
                String artistName = DateUtils.normalize(artist.getName(),
                        true, true);
                // Substring match: a query "ar" keeps both "Carla" and "Mars" if their normalized
                // names contain it.
                if (artistName.contains(query)) {
                    temp.add(artist);
                }
            }

            // Sort the filtered results by name
            Collections.sort(temp, new Comparator<MusicFolder>() {
                // The sort runs after filtering, so it only costs as much as the number of
                // matches.
                @Override
                public int compare(MusicFolder o1, MusicFolder o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            return temp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyView.setVisibility(View.GONE); // Hide empty view until search results are ready
            // Snapshot taken on the main thread so the background loop never iterates artists
            // while a delete or reload changes it.
            source = new ArrayList<>(artists);
        }

        @Override
        protected void onPostExecute(ArrayList<MusicFolder> result) {
            super.onPostExecute(result);

            // Update the filtered list with the search results
            filteredArtists.clear();
            // Runs only for a search that was not cancelled, so the displayed list reflects the
            // latest query.
            filteredArtists.addAll(result);

            adapter.notifyDataSetChanged();

            if (filteredArtists.size() == 0) {
                emptyView.setVisibility(View.VISIBLE); // Show empty view if no results
            } else {
                emptyView.setVisibility(View.GONE); // Hide empty view if results exist
            }
        }
    }

    /**
     * Handles three keys: two fade the popup overlay in or out, and one reloads the artists. Other
     * keys do nothing, and any exception, including a null key in the switch, is swallowed.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest data) {
        super.onMessageEvent(data);
        try {
            switch (data.getKey()) {
                case "action_list_file_open_popup": {
                    // The overlay is made visible at animation start so the fade-in can be seen,
                    // and it goes from its current alpha to 1 over 400 ms.
                    overlayView.animate()
                            .setDuration(400L)
                            .alpha(1f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    overlayView.setVisibility(View.VISIBLE);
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
                    // Visibility is set to GONE only at the end, after the fade to alpha 0 has
                    // finished, so the overlay does not vanish abruptly.
                    overlayView.animate()
                            .setDuration(400L)
                            .alpha(0f)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    overlayView.setVisibility(View.GONE);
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
                    // Reloads from DataHolderNew with the current mode, replacing both lists as a
                    // fresh load does.
                    new LoadArtistsTask(this).execute();
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
}
