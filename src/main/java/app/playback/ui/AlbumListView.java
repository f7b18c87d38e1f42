/*
 * Shows music grouped by album as a two-column grid and plays from it. On creation and after a
 * pull-to-refresh, AlbumLoadTask turns DataHolderNew's album map into MusicFolder entries sorted
 * by name in allItems. It then sets Playlist.favoriteAlbumsDirty and calls refreshList(true). That
 * call reorders allItems on a background executor so albums in the playlist whose getId2() is -2
 * come first, then copies the result into displayedItems on the UI thread. A floating shuffle
 * button slides out of view while scrolling down and returns while scrolling up; tapping it starts
 * random playback.
 */
package app.playback.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.ListMusicActivityNew;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.view.IVFilterColor;

import app.data.Playlist;
import app.data.Setting;
import app.home.HomeFragment;
import app.media.ImageUtils;
import app.media.util.PlaybackControl;
import model.MusicFolder;
import app.settings.MediaPopupMenus;
import app.ui.adapter.AlbumListAdapter;
import app.ui.adapter.FolderMenuListener;
import util.AppExecutor;
import util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

public class AlbumListView extends AudioListView {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private IVFilterColor shuffleButton;
    private AlbumListAdapter adapter;
    private App app;
    private TextViewExt emptyView;
    /**
     * The list shown by the grid. It is the same object passed to AlbumListAdapter, so it is only
     * ever cleared and refilled, never reassigned.
     */
    private ArrayList<MusicFolder> displayedItems = new ArrayList<>();
    /**
     * Every album from the last load, sorted by name without regard to case. refreshList(true)
     * derives displayedItems from it.
     */
    private ArrayList<MusicFolder> allItems = new ArrayList<>();
    /**
     * True while a shuffle-button slide runs. toggleButton ignores calls until onAnimationEnd
     * resets it, so a scroll cannot start a second slide over the first.
     */
    private boolean animating = false;
    /**
     * May be null. When set, it receives every touch on the grid and decides whether the touch is
     * consumed.
     */
    private HomeFragment touchListener;

    public AlbumListView(Context context, int maxIndex, HomeFragment listener) {
        super(context);
        // maxIndex selects the shuffle branch: 4 plays all songs, and 1 to 3 plays a random group.
        // It is also set as each folder's type and sent as the "type" extra when a folder opens.
        this.maxIndex = maxIndex;

        touchListener = listener;

        // setup runs from the constructor, so the first album load starts as soon as the view is
        // created.
        setup();
    }

    private void setup() {
        app = (App) getContext().getApplicationContext();
        // The layout is inflated with no parent and then added at match-parent size, so it fills
        // this view.
        rootView = LinearLayout.inflate(getContext(), R.layout.audiolistview_uicompat, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, params);

        shuffleButton = rootView.findViewById(R.id.iv_shuffle);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        emptyView = rootView.findViewById(R.id.empty_view);

        refreshLayout = rootView.findViewById(R.id.refresher);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading needs both read and write external storage permission. Without them
                // the spinner is stopped and the current list stays.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    // DataHolderNew is rebuilt first, and the album task starts only in its
                    // onLoaded callback. post moves that start onto the UI thread, where
                    // AsyncTask.execute must be called.
                    DataHolderNew.load(getContext(), app.database, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlbumLoadTask().execute();
                                }
                            });
                        }
                    });

                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any downward scroll (dy > 0) hides the button. A dy of 0 or less shows it.
                if (dy > 0) {
                    toggleButton(false);
                } else {
                    toggleButton(true);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the fragment's result lets it consume the event. With no fragment, the
                // grid handles touches as usual.
                if (touchListener != null)
                    return touchListener.handleTouch(event);
                return false;
            }
        });

        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ImageUtils.tryAcquireTap() refuses, the tap does nothing.
                if (!ImageUtils.tryAcquireTap()) return;
                // Any exception is caught here and the tap ends without playing. This includes
                // Random.nextInt(0) throwing IllegalArgumentException when there are no songs or
                // the chosen group has no tracks.
                try {
                    Setting setting = Setting.getInstance(app.database.settingDao());
                    switch (maxIndex) {
                        case 4:
                            // Shuffle over all songs
                            long[] array = new long[DataHolderNew.listMusicAllSorted.size()];

                            for (int i = 0; i < array.length; i++)
                                array[i] = DataHolderNew.listMusicAllSorted.get(i).getId();

                            // Example: with 10 songs, nextInt(10) gives a start index from 0 to 9.
                            // The whole sorted list is queued and playback begins at that index.
                            int index = new Random().nextInt(array.length);
                            PlaybackControl.playAll(getMyActivity(), array, index);
                            // Folder type 4 and the starting song id are stored in the setting as
                            // the current playback source.
                            setting.setCurrentFolderType(4);
                            setting.setCurrentSong(array[index]);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            // Pick a random group, then a random track inside it
                            if (displayedItems.size() > 0) {
                                // Two independent draws are made. For example, with 5 albums
                                // nextInt(5) picks one, then a second Random picks a start track
                                // within that album's list, and the whole list is queued.
                                int groupIndex = new Random().nextInt(displayedItems.size());
                                array = new long[displayedItems.get(groupIndex).getAudioList().size()];

                                for (int i = 0; i < array.length; i++)
                                    array[i] = displayedItems.get(groupIndex).getAudioList().get(i).getId();

                                int trackIndex = new Random().nextInt(array.length);
                                PlaybackControl.playAll(getMyActivity(), array, trackIndex);

                                // Whichever of 1, 2 or 3 maxIndex holds, folder type 3 is recorded
                                // along with the album name and the starting song id.
                                setting.setCurrentFolderType(3);
                                setting.setCurrentFolderName(displayedItems.get(groupIndex).getName());
                                setting.setCurrentSong(array[trackIndex]);
                            }
                            break;
                    }

                } catch (Exception e) {
                }

            }
        });


        adapter = new AlbumListAdapter(getContext(), displayedItems, new FolderMenuListener() {
            @Override
            public void onFolderOpened(MusicFolder folder) {
                Intent intent = new Intent(getContext(), ListMusicActivityNew.class);
                // The receiving activity gets the grouping type and the folder name, and uses them
                // to list the folder's songs.
                intent.putExtra("type", maxIndex);
                intent.putExtra("name", folder.getName());
                try {
                    // If the hosting activity reports that it handled the start, nothing more
                    // happens. If it returns false or throws, the intent is started directly from
                    // the context.
                    boolean replaced = getMyActivity().tryStartActivity(intent);
                    if (replaced)
                        return;
                } catch (Exception e) {
                }
                getContext().startActivity(intent);
            }

            @Override
            public void onFolderMenu(MusicFolder folder) {
                // The cast requires this view to live inside MainActivityNew; any other host
                // throws ClassCastException here.
                MediaPopupMenus.showGroupPopup((MainActivityNew) getContext(), folder, recyclerView, new MediaPopupMenus.GroupMenuListener() {
                    @Override
                    public void onArtworkChanged() {
                        // Artwork changes and group playback only need the cells redrawn, because
                        // the list contents are unchanged.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onPlayGroup() {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDelete() {
                    }
                });
            }
        });

        recyclerView.setAdapter(adapter);

        shuffleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_icon));


        // The first load does not refresh DataHolderNew, so it uses whatever album map is already
        // held there.
        new AlbumLoadTask().execute();
    }

    private void toggleButton(boolean show) {
        // A call made during a running slide is dropped, not queued.
        if (animating) return;
        if (show) {
            // Showing starts only when the button is away from its rest position, and hiding only
            // when it is exactly at 0. Repeated scroll events in one direction therefore start at
            // most one slide.
            if (shuffleButton.getTranslationY() != 0) {
                animating = true;
                shuffleButton.animate().translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        } else {
            if (shuffleButton.getTranslationY() == 0) {
                animating = true;
                // Hiding moves the button 68 dp down over 400 ms. DateUtils.dpToPx converts the 68
                // dp to pixels for this screen.
                shuffleButton.animate().translationY(DateUtils.dpToPx(getContext(), 68)).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        }
    }

    /**
     * Builds the folder list off the UI thread and publishes it on the UI thread. Each run
     * replaces allItems completely.
     */
    class AlbumLoadTask extends AsyncTask<Void, Void, ArrayList<MusicFolder>> {
        @Override
        protected ArrayList<MusicFolder> doInBackground(Void... voids) {
            ArrayList<MusicFolder> results = new ArrayList<>();
            try {
                // Each map entry becomes one folder, with the key as its name and the value as its
                // tracks.
                for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByAlbum().entrySet()) {
                    MusicFolder folder = new MusicFolder(entry.getKey(), entry.getValue());
                    folder.setType(maxIndex);
                    results.add(folder);
                }

                // Names are compared without regard to case, giving for example "abba", "Beatles",
                // "cream". refreshList keeps this order for albums that are not in the playlist.
                Collections.sort(results, new Comparator<MusicFolder>() {
                    @Override
                    public int compare(MusicFolder o1, MusicFolder o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
            } catch (Exception e) {
            }

            // If an exception occurs, whatever was collected so far is returned and shown as
            // usual. It may be unsorted or empty.
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<MusicFolder> musicFolders) {
            super.onPostExecute(musicFolders);
            refreshLayout.setRefreshing(false);
            allItems.clear();
            allItems.addAll(musicFolders);
            // The dirty flag is set before refreshList(true), which otherwise returns at once, so
            // every fresh load goes through the reorder.
            Playlist.favoriteAlbumsDirty = true;

            refreshList(true);

            // The empty view follows allItems rather than displayedItems, because displayedItems
            // may still be rebuilding at this point.
            if (allItems.size() == 0)
                emptyView.setVisibility(VISIBLE);
            else
                emptyView.setVisibility(GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows for every load, including the first one and loadAlbums calls, not
            // only for pulls.
            refreshLayout.setRefreshing(true);
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Reloads from DataHolderNew's current data without refreshing it first, unlike a
     * pull-to-refresh.
     */
    public void loadAlbums() {
        new AlbumLoadTask().execute();
    }

    @Override
    public void refreshList(boolean fromData) {
        try {
            if (fromData) {
                // The flag is cleared before the work starts, so calls arriving while a reorder
                // runs return at once instead of queuing duplicates.
                if (!Playlist.favoriteAlbumsDirty) return;
                Playlist.favoriteAlbumsDirty = false;
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<MusicFolder> rebuilt = new ArrayList<>();
                        try {
                            // The new order is built in rebuilt. displayedItems is cleared and
                            // refilled from it in place on the UI thread, not replaced.
                            Playlist album = null;
                            for (Playlist pl : Playlist.loadAll(app.database.playlistDao(), getContext())) {
                                // Only the first playlist whose getId2() is -2 is used. Without
                                // one, the name order is kept.
                                if (pl.getId2() == -2L) {
                                    album = pl;
                                    break;
                                }
                            }

                            // Albums contained in that playlist are moved to the front
                            if (album != null) {
                                for (MusicFolder folder : allItems) {
                                    // Each match is inserted at index 0, so matches end up ahead
                                    // of the rest in reverse name order. Example: sorted A, B, C,
                                    // D with B and D in the playlist builds [A], then [B, A], then
                                    // [B, A, C], then [D, B, A, C].
                                    if (album.containsExtItem(getContext(), folder.getName()))
                                        rebuilt.add(0, folder);
                                    else
                                        rebuilt.add(folder);
                                }
                            } else {
                                rebuilt.addAll(allItems);
                            }
                        } catch (Exception e) {
                        }

                        // The refill and redraw are posted to the UI thread after the rebuild,
                        // even if the rebuild threw.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                displayedItems.clear();
                                displayedItems.addAll(rebuilt);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

            } else {
                // Without fromData, the list contents are left alone and the dirty flag is neither
                // checked nor changed.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {

        }
    }
}
