/*
 * Lets the user pick which library songs belong to one user playlist. onCreate finds the playlist
 * by the id passed in the intent. It wraps every song of DataHolderNew.listMusicAllSorted in a
 * PlayingItem, pre-selected when the playlist already holds that song, and shows displayedSongs in
 * a RecyclerView. allSongs is the master list whose selection flags are saved; displayedSongs is a
 * filtered view over the same PlayingItem objects, refilled by the search box directly or through
 * SearchSongTask. Tapping the counter writes the selected songs back to the playlist and closes
 * the screen.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import app.ui.adapter.SongAdapter;
import app.ui.adapter.SongSelectListener;

import app.theme.ThemeActivity;

import app.media.ImageUtils;

import app.data.Playlist;

import util.DateUtils;

import model.PlayingItem;

import java.util.ArrayList;

public class AddSongActivity extends ThemeActivity {

    /**
     * Master list, one PlayingItem per library song in library order; the selection state kept in
     * these objects is what gets saved.
     */
    private ArrayList<PlayingItem> allSongs = new ArrayList<>();
    /**
     * Rows the adapter shows; it holds the same PlayingItem instances as allSongs, so selecting a
     * filtered row also marks it in allSongs.
     */
    private ArrayList<PlayingItem> displayedSongs = new ArrayList<>();

    private RecyclerView songList;
    private Playlist playlist;
    private SongAdapter songAdapter;
    private RelativeLayout rootLayout;
    private TextView selectedCountView;
    private AppCompatCheckBox selectAllCheckBox;
    private TextView titleText;
    private ImageView searchIcon;
    private AppCompatEditText searchInput;
    /**
     * Filter currently running, or null; cancelled and replaced on each new non-empty query.
     */
    private SearchSongTask searchTask = null;

    /**
     * Counts selections over allSongs rather than displayedSongs, so songs hidden by a search
     * still count; e.g. 3 selected with one filtered out still shows 3.
     */
    private void updateSelectedCount() {
        int count = 0;
        for (PlayingItem item : allSongs) {
            if (item.isSelected())
                count++;
        }
        // The string resource carries the token "xxxxxx", which is replaced by the count.
        selectedCountView.setText(getString(R.string.u_song_home).replace("xxxxxx", count + ""));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hiding the keyboard is best effort; any failure is ignored.
        try {
            searchInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(songList.getWindowToken(), 0);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_song);
        rootLayout = findViewById(R.id.rl_content);
        songList = findViewById(R.id.rv_list_song);
        // Stays 1 only when reading the extras throws, e.g. when the intent has no extras at all;
        // a Bundle without the key returns 0 from getLong.
        long id = 1;
        try {
            id = getIntent().getExtras().getLong("playlistId");
        } catch (Exception ignored) {
        }

        // Linear scan of the user playlists for the one whose getId2() matches; the first match
        // wins.
        ArrayList<Playlist> pa = Playlist.getUserPlaylists(app.database.playlistDao(), this, false);
        for (Playlist p : pa) {
            if (p.getId2() == id) {
                playlist = p;
                break;
            }
        }
        // With no matching playlist the method returns before any list, counter or search view is
        // bound.
        if (playlist == null) {
            return;
        }
        // Reloads the playlist's songs so the pre-selection below reflects its current contents.
        playlist.refreshAudioList();


        for (AudioData songInfo : DataHolderNew.listMusicAllSorted) {
            // Membership test relies on the list's contains, that is on AudioData equality.
            if (playlist.getAudioList().contains(songInfo)) {
                allSongs.add(new PlayingItem(songInfo, true));
            } else {
                allSongs.add(new PlayingItem(songInfo, false));
            }
        }


        titleText = findViewById(R.id.toolbar_title);
        titleText.setTypeface(BaseTypeface.getInstance().getRegular());
        titleText.setText(playlist.getName());
        displayedSongs.clear();
        displayedSongs.addAll(allSongs);
        // The callback branches on the item's current selection: a selected row gets a flying
        // artwork animation before the counter refreshes, and a deselected row refreshes the
        // counter at once.
        songAdapter = new SongAdapter(context, displayedSongs, new SongSelectListener() {
            @Override
            public void onSongSelected(PlayingItem song, float fromX, float fromY, float offsetX, float offsetY) {
                if (song.isSelected()) {
                    ImageView imageView = new ImageView(context);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.noti_artwork_size), getResources().getDimensionPixelSize(R.dimen.noti_artwork_size));

                    ImageUtils.loadAlbumArt(context, song.getAudioData(), imageView, getResources().getDimensionPixelSize(R.dimen.noti_artwork_size));
                    imageView.setX(fromX + offsetX);
                    imageView.setY(fromY + offsetY + DateUtils.dpToPx(context, 56));

                    // The temporary view is added to rootLayout and removed when the animation
                    // ends, so the count changes only after the 600 ms flight.
                    rootLayout.addView(imageView, layoutParams);
                    // fly the artwork towards the counter, then refresh it
                    imageView.animate().translationX(selectedCountView.getX()).translationY(selectedCountView.getY()).alpha(0.0f).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Removing the view here keeps rootLayout from gaining one leftover
                            // ImageView per selection.
                            rootLayout.removeView(imageView);
                            updateSelectedCount();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                } else {
                    updateSelectedCount();
                }

            }
        });
        songList.setLayoutManager(new LinearLayoutManager(context));
        songList.setAdapter(songAdapter);
        ((ImageView) findViewById(R.id.toolbar_back_imv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Bound after the adapter is created; the adapter callback reads it only on user taps,
        // after onCreate has set it.
        selectedCountView = findViewById(R.id.tv_selected_count);
        selectedCountView.setTypeface(BaseTypeface.getInstance().getMedium());
        selectedCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the playlist contents from every selected item in allSongs, in library
                // order, whatever the current search filter shows.
                ArrayList<AudioData> songInfos = new ArrayList<>();
                for (PlayingItem item : allSongs) {
                    if (item.isSelected()) {
                        songInfos.add(item.getAudioData());
                    }
                }
                playlist.setAudioList(songInfos);
                Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the caller the playlist changed; onBackPressed then closes the
                // screen.
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }
        });
        // Initial count reflects the pre-selected songs.
        updateSelectedCount();
        selectAllCheckBox = findViewById(R.id.checkbox_select_all);
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Select-all only touches the rows currently shown, so with a search active only
                // the matches change, while the count still sums over allSongs.
                for (PlayingItem item : displayedSongs) {
                    if (b) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                songAdapter.notifyDataSetChanged();
                updateSelectedCount();
            }
        });
        searchInput = findViewById(R.id.search_input);
        searchIcon = findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus of the search field decides whether the icon opens search and raises the
                // keyboard or closes it.
                if (searchInput.hasFocus()) {
                    searchInput.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    searchInput.clearFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(songList.getWindowToken(), 0);
                } else {
                    searchInput.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);

                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            }
        });
        // Losing focus clears the text, which through the TextWatcher restores the full list.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    searchIcon.setImageResource(R.drawable.sp_close_circle);
                    searchInput.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);


                } else {
                    searchIcon.setImageResource(R.drawable.sp_magnify);
                    searchInput.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    searchInput.setText("");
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
                String s = searchInput.getText().toString();
                // The query is normalized with the same flags that SearchSongTask uses for song
                // names, so the substring match compares like with like.
                s = DateUtils.normalize(s, true, true);

                // An empty query shows every song synchronously and cancels any pending search so
                // its late result cannot replace the full list.
                if (s.isEmpty()) {
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    displayedSongs.clear();
                    displayedSongs.addAll(allSongs);
                    songAdapter.notifyDataSetChanged();

                } else {
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    // A new task per change, since an AsyncTask runs only once; the previous one
                    // is cancelled first so only the latest query's result is shown.
                    searchTask = new SearchSongTask();
                    searchTask.execute(s);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard's search action only closes the keyboard; filtering already
                // happened while typing.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(songList.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Filters allSongs by normalized display name on a background thread and swaps the matches
     * into displayedSongs on the main thread.
     */
    class SearchSongTask extends AsyncTask<String, Void, ArrayList<PlayingItem>> {

        @Override
        protected ArrayList<PlayingItem> doInBackground(String... key) {

            ArrayList<PlayingItem> playingItems = new ArrayList<>();
            for (PlayingItem song : allSongs) {
                String name = DateUtils.normalize(song.getAudioData().getDisplayName(), true, true);
                // Substring match of the normalized query against the normalized name; e.g. a
                // query "lo" matches a name "hello".
                if (name.contains(key[0])) {
                    playingItems.add(song);
                }
            }
            return playingItems;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(ArrayList<PlayingItem> items) {
            super.onPostExecute(items);

            // The adapter's list is changed in place, so notifyDataSetChanged is needed for the
            // rows to update.
            displayedSongs.clear();
            displayedSongs.addAll(items);
            songAdapter.notifyDataSetChanged();
        }
    }
}
