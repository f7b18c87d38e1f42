/*
 * Lists the device's videos, optionally limited to one folder, and opens the chosen one in
 * VideoActivity or VideoConverter depending on the "style" extra. loadVideos queries the media
 * store on a background executor. Back on the main thread it replaces the app-wide playlist and
 * copies it into videoItems, the list the adapter shows. Typing in the search box starts a
 * SearchTask that filters a snapshot of the playlist off the main thread and writes the matches
 * back into videoItems. The loader and the search task both change videoItems only on the main
 * thread.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;

import util.AppExecutor;
import util.AppLog;
import util.DateUtils;

import app.theme.ThemeActivity;

import app.ui.adapter.VideoActionListener;
import app.ui.adapter.VideoListAdapter;

import org.greenrobot.eventbus.Subscribe;

import model.VideoItem;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.settings.MediaPopupMenus;

import org.greenrobot.eventbus.ThreadMode;

import app.media.ImageRequest;

public class SelectVideoConvert extends ThemeActivity {
    private ProgressBar progressBar;
    private TextView emptyText;
    private VideoListAdapter adapter;
    private App app;
    /**
     * Empty means no folder filter. It is compared as an exact string with each video's parent
     * directory, so a trailing separator would match nothing.
     */
    private String folderPath = "";
    private TextView titleText;
    private ImageView searchButton;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private View popupFill;
    /**
     * The same list object is handed to the adapter for its whole life, so every update clears it
     * and refills it instead of replacing it.
     */
    private ArrayList<VideoItem> videoItems = new ArrayList<>();
    /**
     * 1 selects the VideoActivity mode and the alternate title. Any other value, including the
     * default 0 when the extra is missing, opens VideoConverter.
     */
    private int style = 0;
    /**
     * Holds the most recent search so that a newer keystroke or a finished load can cancel it
     * before starting another.
     */
    private SearchTask searchTask = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_convert);
        app = (App) application;
        popupFill = findViewById(R.id.popup_fill);
        // A missing extras bundle throws here and is swallowed, leaving style 0 and no folder
        // filter. A missing "path" key gives null, which TextUtils.isEmpty also treats as no
        // filter.
        try {
            style = getIntent().getExtras().getInt("style");
            folderPath = getIntent().getExtras().getString("path");
        } catch (Exception e) {
        }
        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.tvEmpty);
        // The final argument passes the style-1 mode to the adapter.
        adapter = new VideoListAdapter(context, videoItems, new VideoActionListener() {
            @Override
            public void onItemClick(int position) {
                // A click can arrive for a position the list no longer has after a search or
                // delete shrank it, so such clicks are ignored.
                if (videoItems.size() > position) {
                    if (style == 1) {
                        VideoItem videoItem = videoItems.get(position);
                        Intent intent = new Intent(context, VideoActivity.class);
                        // The index sent is the item's position in the app-wide playlist, not in
                        // the shown list. For example, if a search shows only the playlist's third
                        // video, clicking row 0 sends 2. indexOf gives -1 if the item is no longer
                        // in the playlist.
                        intent.putExtra("position", app.getPlaylists().indexOf(videoItem));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, VideoConverter.class);
                        intent.putExtra("videoItem", (Serializable) videoItems.get(position));
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemMoreClick(final VideoItem videoItem) {
                MediaPopupMenus.showVideoPopup(SelectVideoConvert.this, videoItem, recyclerView,
                        new MediaPopupMenus.FileDeleteListener() {
                            @Override
                            public void onDelete() {
                                try {
                                    // The item is removed from both lists so that neither keeps
                                    // the deleted file. A SearchTask already running still holds
                                    // its own copy.
                                    app.getPlaylists().remove(videoItem);
                                    videoItems.remove(videoItem);
                                } catch (Exception e) {

                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        }, style == 1);
        recyclerView = findViewById(R.id.rv_convert);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        titleText = findViewById(R.id.tvTitle);
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());
        if (style == 1) {
            titleText.setText(getString(R.string.text_chon_video_to_khong_mat));
        }
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        searchButton = findViewById(R.id.iv_search);
        searchInput = findViewById(R.id.et_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether the input is on screen serves as the search's open or closed state, so
                // the one button toggles between the two.
                if (searchInput.isShown()) {
                    closeSearch();
                } else {
                    openSearch();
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
                // A cancelled AsyncTask does not run onPostExecute, so an older search that
                // finishes late cannot overwrite the results of a newer one.
                if (searchTask != null && !searchTask.isCancelled()) {
                    searchTask.cancel(true);
                }
                searchTask = new SearchTask(SelectVideoConvert.this);
                // The query and every display name pass through DateUtils.normalize with the same
                // arguments, so they are compared in the same form.
                searchTask.execute(DateUtils.normalize(searchInput.getText().toString(), true, true));
            }
        });

        loadVideos();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest event) {
        try {
            // Keys other than these two are ignored.
            switch (event.getKey()) {
                case "action_list_file_open_popup":
                    // Opening fades the overlay to full opacity over 400 ms and makes it visible
                    // as the fade starts. Closing fades it out and hides it only when the fade
                    // ends, so it stays visible for the whole animation.
                    popupFill.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            popupFill.setVisibility(View.VISIBLE);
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
                    popupFill.animate().setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            popupFill.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void closeSearch() {
        // Clearing the text fires afterTextChanged, which starts a SearchTask for the cleared
        // query.
        searchInput.setText("");
        searchInput.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        searchButton.setImageResource(R.drawable.ic_heath_search_border);
    }

    public void openSearch() {
        // As in closeSearch, clearing the text here also starts a search for the empty input.
        searchInput.setText("");
        searchInput.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        searchInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though focus was requested from code rather than by
        // a touch.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchButton.setImageResource(R.drawable.ic_helath_close_border);
    }

    @SuppressLint("Recycle")
    private void loadVideos() {

        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query waits 400 ms. An interrupt only cuts the wait short.
                    Thread.sleep(400);
                } catch (Exception e) {
                }
                // The order of these columns fixes the indexes read below: 0 id, 1 path, 2 album,
                // 3 artist, 4 display name, 5 duration, 6 size. DATE_ADDED is only used for
                // sorting.
                String[] projection = {MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.VideoColumns.DATE_ADDED};

                String sortOrder = MediaStore.Video.VideoColumns.DATE_ADDED
                        + " DESC";
                Cursor c = getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        sortOrder);

                final ArrayList<VideoItem> loaded = new ArrayList<>();
                // An empty cursor still counts as found, so a query that succeeds with no videos
                // clears the playlist.
                final boolean found = c != null;
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            String path = c.getString(1);
                            // A path without a separator has a null parent, which matches only
                            // when no folder filter is set.
                            String parentPath = new File(path).getParent();
                            // Keep only videos of the requested folder, or all when none is given
                            if (TextUtils.isEmpty(folderPath) || folderPath.equals(parentPath)) {
                                VideoItem videoItem = new VideoItem(
                                        c.getLong(0),
                                        c.getString(1),
                                        c.getString(2),
                                        c.getString(3),
                                        c.getString(4),
                                        c.getLong(5),
                                        c.getLong(6)
                                );
                                try {
                                    // If building the content URI fails, the item is still added
                                    // without it.
                                    videoItem.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoItem.getId()));
                                } catch (Exception e) {
                                }
                                loaded.add(videoItem);
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have closed during the query, so its views are left
                        // alone.
                        if (isDestroyed()) {
                            return;
                        }
                        // The playlist is replaced only when the query returned a cursor. On a
                        // null cursor the previous playlist is kept and shown.
                        if (found) {
                            app.getPlaylists().clear();
                            app.getPlaylists().addAll(loaded);
                        }
                        // The shown list is a separate list holding the same items as the
                        // playlist.
                        videoItems.clear();
                        videoItems.addAll(app.getPlaylists());
                        // A search started during the load saw the old playlist, so it is run again.
                        if (searchTask != null) {
                            searchTask.cancel(true);
                            // The new task's constructor copies the playlist, which now holds the
                            // freshly loaded items.
                            searchTask = new SearchTask(SelectVideoConvert.this);
                            searchTask.execute(DateUtils.normalize(searchInput.getText().toString(), true, true));
                        }
                        // The empty message follows the full loaded list, not the result of any
                        // search that is running.
                        if (videoItems.size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                        progressBar.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * A background filter over a snapshot of the app playlist. It holds the activity only weakly
     * so that its result can be dropped once the activity is gone.
     */
    class SearchTask extends AsyncTask<String, Void, ArrayList<VideoItem>> {
        private WeakReference<SelectVideoConvert> activityRef;

        private ArrayList<VideoItem> playlist;

        SearchTask(SelectVideoConvert selectVideoConvert) {
            activityRef = new WeakReference<>(selectVideoConvert);
            // The playlist is copied here on the main thread, so the loader replacing the app
            // playlist later does not disturb a search that is already running.
            playlist = new ArrayList<>(app.getPlaylists());
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(String... strings) {
            ArrayList<VideoItem> results = new ArrayList<>();
            try {
                // A copy of the playlist taken on the main thread is read here. Any exception
                // ends the loop and returns the matches found so far.
                for (VideoItem videoItem : playlist) {
                    // Items without a display name match every query.
                    if (TextUtils.isEmpty(videoItem.getDisplayName())) {
                        results.add(videoItem);
                    } else {
                        String name = DateUtils.normalize(videoItem.getDisplayName(), true, true);
                        // Matching is substring containment on the normalized forms. For example,
                        // a query normalized to "cat" matches a name normalized to "my cat.mp4".
                        if (name.contains(strings[0])) {
                            results.add(videoItem);
                        }
                    }
                }
            } catch (Exception e) {
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videoItems) {
            super.onPostExecute(videoItems);
            // This runs on the main thread and only when the task was not cancelled.
            SelectVideoConvert activity = activityRef.get();
            if (activity != null) {
                AppLog.info("mainActivity còn nguyên");
                activity.videoItems.clear();
                activity.videoItems.addAll(videoItems);
                activity.adapter.notifyDataSetChanged();
            } else {
                AppLog.error("mất cmn mainActivity rồi");
                // activity is destroyed. don't manipulate with data!
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
