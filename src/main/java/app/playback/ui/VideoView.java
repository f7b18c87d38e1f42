/*
 * Lists the device's videos grouped into folders, read from MediaStore on a background task and
 * shown through a VideoFolderAdapter backed by videoFolders. A load runs on creation, on
 * swipe-to-refresh and on refresh(). Each load shows the spinner, builds a fresh folder list off
 * the main thread and then replaces videoFolders in place. Tapping a folder opens
 * SelectVideoConvert with style 1 and the folder path, the convert button opens it with no extras,
 * and the folder menu can drop a folder from the list. Touch events on the list are forwarded to
 * the HomeFragment.
 */
package app.playback.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.SelectVideoConvert;

import app.home.HomeFragment;
import app.media.EdgeSpacingDecoration;
import app.settings.MediaPopupMenus;
import app.ui.adapter.VideoFolderAdapter;
import app.ui.adapter.VideoFolderListener;
import model.VideoFolder;
import model.VideoItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Video view - VideoFolderAdapter + LoadVideosTask.
 */
public class VideoView extends AudioListView {

    private RecyclerView recyclerView;
    /**
     * Shared with VideoFolderAdapter and changed only in place, each change followed by
     * notifyDataSetChanged.
     */
    private ArrayList<VideoFolder> videoFolders = new ArrayList<>();
    private VideoFolderAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextViewExt emptyView;
    private HomeFragment touchListener;

    public VideoView(Context context, HomeFragment touchListener) {
        super(context);
        this.touchListener = touchListener;
        initViews();
    }

    private void initViews() {
        View view = LinearLayout.inflate(getContext(), R.layout.fragment_video, null);
        addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));

        recyclerView = view.findViewById(2131363405);
        emptyView = view.findViewById(R.id.tv_empty);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        view.findViewById(R.id.btn_video_to_audio).setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), SelectVideoConvert.class)));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(getContext()));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVideos();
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

        adapter = new VideoFolderAdapter(getContext(), videoFolders, new VideoFolderListener() {
            @Override
            public void onFolderClick(VideoFolder videoFolder) {
                final Intent intent = new Intent(getContext(), SelectVideoConvert.class);
                intent.putExtra("style", 1);
                intent.putExtra("path", videoFolder.getPath());
                try {
                    // When tryStartActivity returns true the start is handled; on false or an
                    // exception the context starts the intent directly.
                    if (getMyActivity().tryStartActivity(intent))
                        return;
                } catch (Exception ignored) {
                }
                getContext().startActivity(intent);
            }

            @Override
            public void onFolderMenu(final VideoFolder videoFolder) {
                // Casts the context to Activity, so the view must be hosted by one for the menu to
                // open; onDelete removes the folder object from the list and redraws.
                MediaPopupMenus.showVideoFolderPopup((Activity) getContext(), videoFolder, recyclerView, new MediaPopupMenus.FileDeleteListener() {
                    @Override
                    public void onDelete() {
                        try {
                            videoFolders.remove(videoFolder);
                        } catch (Exception ignored) {
                        }
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);

        loadVideos();
    }

    /**
     * Each call starts its own task; when loads overlap, the last to finish decides what
     * videoFolders holds.
     */
    public void loadVideos() {
        new LoadVideosTask().execute();
    }

    class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoFolder>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Runs on the main thread before the query, so the spinner shows for loads started
                // from code too, not only from a swipe.
                refreshLayout.setRefreshing(true);
                emptyView.setVisibility(GONE);
            } catch (Exception e) {
            }
        }

        @Override
        protected ArrayList<VideoFolder> doInBackground(Void... voids) {
            ArrayList<VideoFolder> list = new ArrayList<>();
            try {
                // Cursor columns are read by position: 0 id, 1 file path, 2 album, 3 artist, 4
                // display name, 5 duration, 6 size.
                String[] projection = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATE_ADDED};
                Cursor cursor = getContext().getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Audio.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    try {
                    if (cursor.moveToFirst()) {
                        do {
                            // The file's parent directory is the grouping key: for /x/a.mp4 and
                            // /x/b.mp4 the path /x is compared with each existing folder's
                            // getPath(). A null file path throws here, which ends the scan with
                            // the folders gathered so far.
                            File file = new File(cursor.getString(1));
                            String path = file.getParent();

                            boolean getFolderVid = false;
                            // Linear search over the folders built so far, so the scan costs rows
                            // times folders.
                            for (VideoFolder folder : list) {
                                if (folder.getPath().equals(path)) {
                                    VideoItem videoItem = new VideoItem(cursor.getLong(0), cursor.getString(1),
                                            cursor.getString(2), cursor.getString(3),
                                            cursor.getString(4), cursor.getLong(5),
                                            cursor.getLong(6));
                                    try {
                                        // The content URI is the video collection URI with the row
                                        // id appended; if this fails the item is still added,
                                        // without a URI.
                                        videoItem.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoItem.getId()));
                                    } catch (Exception e) {
                                    }
                                    folder.getVideos().add(videoItem);
                                    getFolderVid = true;
                                }
                            }

                            if (!getFolderVid) {
                                // A path with no matching folder starts a new VideoFolder, built
                                // from the video's file path and holding just this video.
                                VideoFolder vid = new VideoFolder(cursor.getString(1));
                                VideoItem videoItem = new VideoItem(cursor.getLong(0), cursor.getString(1),
                                        cursor.getString(2), cursor.getString(3),
                                        cursor.getString(4), cursor.getLong(5),
                                        cursor.getLong(6));
                                try {
                                    videoItem.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoItem.getId()));
                                } catch (Exception e) {
                                }
                                vid.getVideos().add(videoItem);
                                list.add(vid);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                    } finally {
                        // Closed in finally so the cursor is released even when a row throws.
                        cursor.close();
                    }
                }
            } catch (Exception ignored) {
            }
            // On any failure the folders gathered so far, possibly none, are returned.
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoFolder> o) {
            super.onPostExecute(o);
            try {
                // Stops the spinner, then swaps in the new folders and shows the empty text when
                // none were found.
                refreshLayout.setRefreshing(false);

                videoFolders.clear();
                videoFolders.addAll(o);
                adapter.notifyDataSetChanged();

                if (videoFolders.size() == 0) {
                    emptyView.setVisibility(VISIBLE);
                } else {
                    emptyView.setVisibility(GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    public void refresh() {
        // Does the same as loadVideos, starting another independent load.
        new LoadVideosTask().execute();
    }
}
