/*
 * Lists the device's videos grouped by the folder that holds them and opens a chosen folder in
 * SelectVideoConvert. onCreate builds the adapter over the videoFolders list and starts
 * loadVideoFolders. That method queries MediaStore on AppExecutor, groups rows into a local list,
 * and swaps the result into videoFolders on the UI thread. The adapter's delete callback edits the
 * same list. onMessageEvent fades an overlay view in or out when popup events arrive.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;

import app.settings.MediaPopupMenus;
import app.theme.ThemeActivity;

import app.media.ImageRequest;

import util.AppExecutor;

import org.greenrobot.eventbus.Subscribe;

import model.VideoFolder;
import model.VideoItem;

import app.ui.adapter.VideoFolderAdapter;
import app.ui.adapter.VideoFolderListener;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class ListVideoActivity extends ThemeActivity {
    private RecyclerView recyclerView;
    private TextView titleText;
    /**
     * This list was given to the adapter at construction. Loads and deletes change its contents in
     * place and then notify the adapter, rather than replacing the list.
     */
    private ArrayList<VideoFolder> videoFolders = new ArrayList<>();
    private VideoFolderAdapter adapter;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Overlay whose alpha and visibility are driven by the popup events in onMessageEvent.
     */
    private View popupView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_video);
        this.popupView = findViewById(R.id.w_popup);
        this.progressBar = findViewById(R.id.w_progress);
        this.emptyText = findViewById(R.id.empty_tv);
        adapter = new VideoFolderAdapter(context, videoFolders, new VideoFolderListener() {
            @Override
            public void onFolderClick(VideoFolder obj) {
                // Opens the folder in SelectVideoConvert with style 1 and the folder's path as
                // extras.
                Intent intent = new Intent(context, SelectVideoConvert.class);
                intent.putExtra("style", 1);
                intent.putExtra("path", obj.getPath());
                startActivity(intent);
            }

            @Override
            public void onFolderMenu(VideoFolder obj) {
                // Shows the folder menu anchored to the list. After a delete, the folder is
                // dropped from the list, which is a no-op if it is already absent, and the whole
                // list is redrawn.
                MediaPopupMenus.showVideoFolderPopup(context, obj, recyclerView, new MediaPopupMenus.FileDeleteListener() {
                    @Override
                    public void onDelete() {
                        try {
                            videoFolders.remove(obj);
                        } catch (Exception e) {
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        recyclerView = findViewById(R.id.folder_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        titleText = findViewById(R.id.title_tv);
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Started last, so the adapter, list and views all exist by the time the background result
        // is posted back.
        loadVideoFolders();
    }

    /**
     * Delivered on the main thread, so the view animations can run directly. Keys other than the
     * two popup actions fall through the switch untouched, and any exception is swallowed.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest event) {
        try {
            switch (event.getKey()) {
                case "action_list_file_open_popup":
                    // Fades the overlay to fully opaque over 400 ms and makes it visible as the
                    // fade begins, so the fade is seen.
                    popupView.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            popupView.setVisibility(View.VISIBLE);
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
                    }).start();
                    break;
                case "action_list_file_close_popup":
                    // Fades the overlay out over 400 ms and sets it GONE only when the fade ends,
                    // so it leaves the layout and stops taking touches once transparent.
                    popupView.animate().setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            popupView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("Recycle")
    private void loadVideoFolders() {
        // Runs off the UI thread. The result is built in the local folders list and reaches
        // videoFolders only in the UI step, so the adapter never sees a half-built list.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<VideoFolder> folders = new ArrayList<>();
                try {
                    String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.ALBUM,
                            MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED};
                    // Rows come newest first, so the videos in each folder are ordered newest
                    // first and folders appear in the order of their newest video.
                    Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                // group videos by the folder that contains them
                                String parent = new File(cursor.getString(1)).getParent();
                                // Each row is compared with every folder found so far and is added
                                // to each folder whose path equals its parent directory. For
                                // example, /sdcard/Movies/a.mp4 matches a folder whose path is
                                // /sdcard/Movies.
                                boolean isAdded = false;
                                for (VideoFolder folder : folders) {
                                    if (folder.getPath().equals(parent)) {
                                        // Cursor columns follow the projection: 0 id, 1 data path,
                                        // 2 album, 3 artist, 4 display name, 5 duration, 6 size.
                                        // DATE_ADDED is used only for sorting and is not read.
                                        VideoItem video = new VideoItem(cursor.getLong(0), cursor.getString(1),
                                                cursor.getString(2), cursor.getString(3), cursor.getString(4),
                                                cursor.getLong(5), cursor.getLong(6)
                                        );
                                        try {
                                            // Builds the video's content URI by appending its id
                                            // to the external video collection; for example, id 17
                                            // gives .../video/media/17.
                                            Uri contentUri = ContentUris.withAppendedId(
                                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getId());
                                            video.setUri(contentUri);
                                        } catch (Exception e) {
                                        }
                                        folder.getVideos().add(video);
                                        isAdded = true;
                                    }
                                }
                                // No folder matched, so a new folder is created from this row's
                                // path with this video as its first entry.
                                if (!isAdded) {
                                    VideoFolder folder = new VideoFolder(cursor.getString(1));
                                    VideoItem first = new VideoItem(cursor.getLong(0), cursor.getString(1),
                                            cursor.getString(2), cursor.getString(3), cursor.getString(4),
                                            cursor.getLong(5), cursor.getLong(6)
                                    );
                                    first.setUri(ContentUris.withAppendedId(
                                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, first.getId()));
                                    folder.getVideos().add(first);
                                    folders.add(folder);
                                }
                            } while (cursor.moveToNext());
                        }
                        // Closed after the last row has been read.
                        cursor.close();
                    }
                } catch (Exception ignored) {
                }
                // Posted even after a failure, so the screen shows whatever was grouped before the
                // error, or the empty state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the activity was destroyed while the query ran, so
                        // no views of a dead activity are touched.
                        if (isDestroyed()) return;
                        progressBar.setVisibility(View.GONE);
                        videoFolders.clear();
                        videoFolders.addAll(folders);
                        adapter.notifyDataSetChanged();
                        // The empty message shows only when no folder was found, and it is hidden
                        // again after a non-empty load.
                        if (videoFolders.size() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }
}
