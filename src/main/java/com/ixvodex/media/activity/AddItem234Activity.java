/*
 * Lets the user tick library groups for one system playlist and save them. onCreate finds the
 * playlist from the intent extra and builds one MusicFolder per artist, album or folder group,
 * sorted by name. It then passes displayedItems to CategoryAdapter. Ticks live on the MusicFolder
 * objects shared by both lists, so search filtering only changes which rows show, never their
 * state. The counter view shows the tick count and also saves the ticks when tapped. The search
 * box only filters while it has focus; losing focus empties the query and restores the full list.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.app.Activity;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.data.Playlist;
import app.media.ImageUtils;
import app.theme.ThemeActivity;
import app.ui.adapter.CategoryAdapter;
import app.ui.adapter.CategorySelectListener;
import model.MusicFolder;
import util.DateUtils;

/**
 * Edits the members of a system playlist: -1 favourite artists, -2 favourite albums, -3
 * favourite folders. Every artist/album/folder of the library is listed with a tick (initial
 * ticks = the names stored in the playlist's ext items); tapping the counter stores the ticked
 * names with saveExtItems. The playlist is chosen by the long extra "playlistId". Same screen
 * shape as AddSongActivity.
 */
public class AddItem234Activity extends ThemeActivity {

    /**
     * allItems keeps the selection state; displayedItems is the search-filtered list handed to the
     * adapter and shares the same objects.
     */
    private ArrayList<MusicFolder> allItems = new ArrayList<>();
    private ArrayList<MusicFolder> displayedItems = new ArrayList<>();

    private RecyclerView itemList;
    private Playlist playlist;
    private CategoryAdapter itemAdapter;
    private RelativeLayout rootLayout;
    /**
     * Shows the tick count and also acts as the save button; it is assigned late in onCreate, so
     * updateSelectedCount may only run after that point.
     */
    private TextView selectedCountView;
    private AppCompatCheckBox selectAllCheckBox;
    private TextView titleText;
    private ImageView searchIcon;
    private AppCompatEditText searchInput;

    /**
     * Counts over allItems, so ticked names hidden by a search still count.
     */
    private void updateSelectedCount() {
        int count = 0;
        for (MusicFolder item : allItems) {
            if (item.isSelected())
                count++;
        }
        selectedCountView.setText(count + " " + getString(R.string.selected));
    }

    @Override
    public void onBackPressed() {
        // The screen closes first and the keyboard is hidden afterwards. When onCreate returned
        // early, searchInput is still null and the resulting exception is swallowed here.
        super.onBackPressed();
        try {
            searchInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(itemList.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_song);
        rootLayout = findViewById(R.id.rl_content);
        itemList = findViewById(R.id.rv_list_song);
        // A missing extras bundle throws inside the try and leaves id at 0, which is then matched
        // against getId2 like any other id.
        long id = 0;
        try {
            id = getIntent().getExtras().getLong("playlistId");
        } catch (Exception ignored) {
        }

        // getUserPlaylists leaves the system playlists out, so they are looked up in loadAll.
        for (Playlist p : Playlist.loadAll(app.database.playlistDao(), this)) {
            if (p.getId2() == id) {
                playlist = p;
                break;
            }
        }
        // With no matching playlist the screen keeps only its layout.
        if (playlist == null) {
            return;
        }

        // -1 artists (type 2), -2 albums (type 3), -3 folders (type 1), as in MusicFolder.
        HashMap<String, ArrayList<AudioData>> groups;
        int type;
        // Only -1 and -2 are tested; any other matched id, -3 or not, takes the folder branch and
        // lists folders as type 1.
        if (id == -1) {
            groups = DataHolderNew.getListMusicByArtist();
            type = 2;
        } else if (id == -2) {
            groups = DataHolderNew.getListMusicByAlbum();
            type = 3;
        } else {
            groups = DataHolderNew.getListMusicByFolder();
            type = 1;
        }
        // Each group name is ticked if it appears in the stored list. Stored names with no
        // matching group in the current library get no row at all.
        ArrayList<String> storedNames = playlist.getExtItemNames(this);
        for (Map.Entry<String, ArrayList<AudioData>> entry : groups.entrySet()) {
            MusicFolder folder = new MusicFolder(entry.getKey(), entry.getValue());
            folder.setType(type);
            folder.setSelected(storedNames.contains(entry.getKey()));
            allItems.add(folder);
        }
        // The groups come from a HashMap with no fixed order, so they are sorted here; ignoring
        // case puts "abba" before "Beatles" instead of after it.
        Collections.sort(allItems, new Comparator<MusicFolder>() {
            @Override
            public int compare(MusicFolder o1, MusicFolder o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        titleText = findViewById(R.id.toolbar_title);
        titleText.setTypeface(BaseTypeface.getInstance().getRegular());
        titleText.setText(playlist.getName());
        // displayedItems starts as a full copy of allItems. The filter later clears and refills
        // this same list object, which is the one handed to CategoryAdapter, rather than replacing
        // it.
        displayedItems.clear();
        displayedItems.addAll(allItems);
        itemAdapter = new CategoryAdapter(this, displayedItems, new CategorySelectListener() {
            @Override
            public void onCategorySelected(MusicFolder category, float clickX, float clickY, float imageX, float imageY) {
                // Ticking flies the group's first artwork towards the counter, which updates when
                // the animation ends; unticking updates it at once.
                if (category.isSelected() && category.getAudioList().size() > 0) {
                    // The flying artwork is a temporary view added to rootLayout; it is removed
                    // again in onAnimationEnd.
                    final ImageView imageView = new ImageView(AddItem234Activity.this);
                    int size = getResources().getDimensionPixelSize(R.dimen.noti_artwork_size);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);

                    ImageUtils.loadAlbumArt(AddItem234Activity.this, category.getAudioList().get(0), imageView, size);
                    imageView.setX(clickX + imageX);
                    // The start point is the click position plus the image offset inside the row,
                    // moved down by a further 56 dp.
                    imageView.setY(clickY + imageY + DateUtils.dpToPx(AddItem234Activity.this, 56));

                    rootLayout.addView(imageView, layoutParams);
                    // The image moves to the counter's position and fades to fully transparent
                    // over 600 ms.
                    imageView.animate().translationX(selectedCountView.getX()).translationY(selectedCountView.getY()).alpha(0.0f).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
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
                    // Unticking lands here, and so does ticking a group with no tracks, since it
                    // has no first artwork to fly.
                    updateSelectedCount();
                }
            }
        });
        itemList.setLayoutManager(new LinearLayoutManager(this));
        itemList.setAdapter(itemAdapter);
        ((ImageView) findViewById(R.id.toolbar_back_imv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        selectedCountView = findViewById(R.id.tv_selected_count);
        selectedCountView.setTypeface(BaseTypeface.getInstance().getMedium());
        selectedCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the stored names with the ticked ones of allItems, including those
                // hidden by the current search.
                ArrayList<String> names = new ArrayList<>();
                for (MusicFolder item : allItems) {
                    if (item.isSelected()) {
                        names.add(item.getName());
                    }
                }
                // The stored names are replaced, not merged. Names loaded earlier that had no row
                // are not in allItems, so this save drops them.
                playlist.saveExtItems(AddItem234Activity.this, names);
                Toast.makeText(AddItem234Activity.this, "Success", Toast.LENGTH_SHORT).show();
                // The result is set before closing so the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }
        });
        // This first call shows the count of ticks restored from storedNames.
        updateSelectedCount();
        selectAllCheckBox = findViewById(R.id.checkbox_select_all);
        // Checking ticks every shown row, and unchecking unticks every shown row, including rows
        // ticked one by one before. Rows hidden by the search keep their state but still count in
        // the total.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Acts only on the rows shown.
                for (MusicFolder item : displayedItems) {
                    item.setSelected(b);
                }
                itemAdapter.notifyDataSetChanged();
                updateSelectedCount();
            }
        });
        searchInput = findViewById(R.id.search_input);
        searchIcon = findViewById(R.id.search_icon);
        // Focus decides the mode. With focus, a tap closes the search and clearFocus runs the
        // focus listener, which also empties the query. Without focus, a tap opens the search box
        // and raises the keyboard.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (searchInput.hasFocus()) {
                    searchInput.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    searchInput.clearFocus();
                    imm.hideSoftInputFromWindow(itemList.getWindowToken(), 0);
                } else {
                    searchInput.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    searchInput.requestFocus();
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The focus listener updates the icon and visibility itself, so focus lost any
                // other way, such as the search key, resets the screen the same way.
                if (b) {
                    searchIcon.setImageResource(R.drawable.sp_close_circle);
                    searchInput.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                } else {
                    searchIcon.setImageResource(R.drawable.sp_magnify);
                    searchInput.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    // Clearing the text restores the full list through the watcher.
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
                // The lists are short (one row per artist/album/folder), so filtering runs here.
                String s = DateUtils.normalize(searchInput.getText().toString(), true, true);
                displayedItems.clear();
                for (MusicFolder item : allItems) {
                    if (s.isEmpty() || item.getTitle().contains(s)) {
                        displayedItems.add(item);
                    }
                }
                // The whole list is redrawn because the filtered rows can change anywhere in the
                // list.
                itemAdapter.notifyDataSetChanged();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed. Its clearFocus runs the focus
                // listener, so the query is emptied and the full list returns.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(itemList.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }
}
