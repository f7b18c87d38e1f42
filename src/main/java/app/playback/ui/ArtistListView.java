/*
 * Shows music grouped by artist as a two-column grid and plays from it. ArtistLoadTask turns
 * DataHolderNew's artist map into MusicFolder entries sorted by name in allItems. It runs on
 * creation, after a pull-to-refresh, through loadArtists, and when an ImageRequest event with key
 * action_gen_new_data arrives. It then sets Playlist.favoriteArtistsDirty and calls
 * refreshList(true). That call copies allItems, moves artists found in the playlist whose getId2()
 * is -1 to the front on a background executor, and fills displayedItems, the adapter's list, on
 * the UI thread. The shuffle button slides away while scrolling down and plays a random artist
 * when tapped.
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
import android.view.inputmethod.InputMethodManager;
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
import app.media.ImageRequest;
import app.media.ImageUtils;
import app.media.util.PlaybackControl;
import model.MusicFolder;
import app.settings.MediaPopupMenus;
import app.ui.adapter.ArtistAdapter;
import app.ui.adapter.FolderMenuListener;
import util.AppExecutor;
import util.DateUtils;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

public class ArtistListView extends AudioListView {
    private App app;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ArtistAdapter adapter;
    private TextViewExt emptyView;
    private IVFilterColor shuffleButton;
    /**
     * The same object handed to ArtistAdapter. It is cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<MusicFolder> displayedItems = new ArrayList<>();
    /**
     * All artists from the last load, sorted by name. refreshList(true) works on a copy of it.
     */
    private ArrayList<MusicFolder> allItems = new ArrayList<>();
    /**
     * True while a shuffle-button slide runs. toggleButton ignores calls until onAnimationEnd
     * clears it.
     */
    private boolean animating = false;
    /**
     * May be null. When set, it receives every grid touch and decides whether the touch is
     * consumed.
     */
    private HomeFragment touchListener;

    public ArtistListView(Context context, HomeFragment listener) {
        super(context);

        touchListener = listener;

        // No grouping index is taken here, and every folder this view builds or opens uses type 2.
        setup();
    }

    private void setup() {
        // The layout is inflated without a parent and added at match-parent size so it fills this
        // view.
        View view = LinearLayout.inflate(getContext(), R.layout.audiolistview_uicompat, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);

        app = (App) getContext().getApplicationContext();

        shuffleButton = view.findViewById(R.id.iv_shuffle);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refresher);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading requires both read and write external storage permission. Otherwise
                // the spinner stops and the current list stays.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    // The artist task starts only after DataHolderNew reports it has loaded. post
                    // puts that start on the UI thread, which AsyncTask.execute requires.
                    DataHolderNew.load(getContext(), app.database, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    new ArtistLoadTask().execute();
                                }
                            });
                        }
                    });

                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });


        adapter = new ArtistAdapter(getContext(), displayedItems, new FolderMenuListener() {
            @Override
            public void onFolderOpened(MusicFolder folder) {
                if (ArtistListView.this.recyclerView != null) {
                    // Before an artist opens, any soft keyboard on this window is closed using the
                    // grid's window token. This step is skipped while the grid field is null.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ArtistListView.this.recyclerView.getWindowToken(), 0);
                }

                Intent intent = new Intent(getContext(), ListMusicActivityNew.class);
                // Type 2 is fixed here, matching the type ArtistLoadTask sets on each folder.
                intent.putExtra("type", 2);
                intent.putExtra("name", folder.getName());
                try {
                    // If the hosting activity handles the start, the method returns. If it returns
                    // false or throws, the intent is started from the context instead.
                    boolean replaced = getMyActivity().tryStartActivity(intent);
                    if (replaced)
                        return;
                } catch (Exception e) {
                }
                getContext().startActivity(intent);
            }

            @Override
            public void onFolderMenu(MusicFolder folder) {
                if (ArtistListView.this.recyclerView != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ArtistListView.this.recyclerView.getWindowToken(), 0);
                }
                // This cast only works when the view is hosted by MainActivityNew; any other host
                // throws ClassCastException.
                MediaPopupMenus.showGroupPopup((MainActivityNew) getContext(), folder, recyclerView, new MediaPopupMenus.GroupMenuListener() {
                    @Override
                    public void onArtworkChanged() {
                        // These callbacks only redraw the cells; the artist list itself is
                        // unchanged.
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

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A positive dy (scrolling down) hides the button. Zero or negative dy shows it.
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
                // The fragment's return value decides whether the grid still receives the touch.
                // With no fragment, the touch passes through.
                if (touchListener != null)
                    return touchListener.handleTouch(event);
                return false;
            }
        });

        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ImageUtils.tryAcquireTap() refuses, the tap is ignored.
                if (!ImageUtils.tryAcquireTap()) return;
                // A failure here is swallowed. For example, an artist with no tracks makes
                // nextInt(0) throw IllegalArgumentException, and nothing plays.
                try {
                    Setting setting = Setting.getInstance(app.database.settingDao());
                    // Pick a random artist, then a random track of that artist
                    if (displayedItems.size() > 0) {
                        // Example: with 8 artists, nextInt(8) picks one, and a second nextInt over
                        // its track count picks the start track. The artist's whole track list is
                        // queued.
                        int groupIndex = new Random().nextInt(displayedItems.size());
                        long[] array = new long[displayedItems.get(groupIndex).getAudioList().size()];

                        for (int i = 0; i < array.length; i++)
                            array[i] = displayedItems.get(groupIndex).getAudioList().get(i).getId();

                        int trackIndex = new Random().nextInt(array.length);
                        PlaybackControl.playAll(getMyActivity(), array, trackIndex);

                        // The setting stores folder type 2, the artist name and the starting song
                        // id as the current playback source.
                        setting.setCurrentFolderType(2);
                        setting.setCurrentFolderName(displayedItems.get(groupIndex).getName());
                        setting.setCurrentSong(array[trackIndex]);
                    }
                } catch (Exception ignored) {

                }
            }
        });

        shuffleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_icon));

        // The first load reads the artist map already held by DataHolderNew, without reloading it.
        new ArtistLoadTask().execute();
    }

    private void toggleButton(boolean show) {
        // A call made while a slide is running is dropped.
        if (animating) return;
        if (show) {
            // The button slides back only when it is displaced, and slides out only when it sits
            // exactly at 0. This limits each scroll direction to one animation.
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
                // The button moves 68 dp, converted to pixels by DateUtils.dpToPx, downward over
                // 400 ms.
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
     * Builds artist folders in the background and hands them to the UI thread. Each run fully
     * replaces allItems.
     */
    class ArtistLoadTask extends AsyncTask<Void, Void, ArrayList<MusicFolder>> {
        @Override
        protected ArrayList<MusicFolder> doInBackground(Void... voids) {
            ArrayList<MusicFolder> results = new ArrayList<>();
            try {
                // One folder is made per map entry, named by the key and holding the value's
                // tracks.
                for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByArtist().entrySet()) {
                    MusicFolder folder = new MusicFolder(entry.getKey(), entry.getValue());
                    // Each folder is marked type 2, the same value sent when opening it and
                    // recorded when shuffling.
                    folder.setType(2);
                    results.add(folder);
                }

                // Sorting ignores case, so "adele", "Bowie", "cher" stay in that order. Artists
                // not in the playlist keep this order after the reorder.
                Collections.sort(results, new Comparator<MusicFolder>() {
                    @Override
                    public int compare(MusicFolder o1, MusicFolder o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
            } catch (Exception e) {
            }

            // If an exception occurs, the folders gathered so far are returned, possibly unsorted
            // or none at all.
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<MusicFolder> musicFolders) {
            super.onPostExecute(musicFolders);
            refreshLayout.setRefreshing(false);
            allItems.clear();
            allItems.addAll(musicFolders);
            // Setting the flag first guarantees that the following refreshList(true) does not
            // return early.
            Playlist.favoriteArtistsDirty = true;

            refreshList(true);

            // The empty view reflects allItems, since displayedItems is refilled later on the UI
            // thread.
            if (allItems.size() == 0)
                emptyView.setVisibility(VISIBLE);
            else
                emptyView.setVisibility(GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner appears for every load, not only for pull-to-refresh.
            refreshLayout.setRefreshing(true);
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Starts a load from DataHolderNew's current data without refreshing DataHolderNew itself.
     */
    public void loadArtists() {
        new ArtistLoadTask().execute();
    }

    @Override
    public void refreshList(boolean fromData) {
        try {
            if (fromData) {
                if (!Playlist.favoriteArtistsDirty) return;
                // Clearing the flag before the background work makes later calls return
                // immediately until the next load sets it again.
                Playlist.favoriteArtistsDirty = false;
                // The copy is taken on the calling thread, before the executor runs, so the loop
                // below never iterates allItems while a later load clears and refills it.
                final ArrayList<MusicFolder> source = new ArrayList<>(allItems);
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<MusicFolder> ordered = new ArrayList<>();
                        try {
                            // displayedItems is cleared and refilled in place on the UI thread, not replaced.
                            Playlist artist = null;
                            for (Playlist pl : Playlist.loadAll(app.database.playlistDao(), getContext())) {
                                // Only the first playlist whose getId2() is -1 is used. If there
                                // is none, the name order is kept.
                                if (pl.getId2() == -1L) {
                                    artist = pl;
                                    break;
                                }
                            }

                            // Artists contained in that playlist are moved to the front
                            if (artist != null) {
                                for (MusicFolder folder : source) {
                                    // Matches are inserted at index 0 and so end up reversed ahead
                                    // of the rest. Example: sorted A, B, C with A and C in the
                                    // playlist builds [A], then [A, B], then [C, A, B].
                                    if (artist.containsExtItem(getContext(), folder.getName()))
                                        ordered.add(0, folder);
                                    else
                                        ordered.add(folder);
                                }
                            } else {
                                ordered.addAll(source);
                            }
                        } catch (Exception e) {
                            // On an exception the partial order is discarded and the full copy
                            // sorted by name is used, so every artist still appears.
                            ordered.clear();
                            ordered.addAll(source);
                        }

                        // The redraw is posted to the UI thread even if the reorder threw; the
                        // unordered list is shown then.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                displayedItems.clear();
                                displayedItems.addAll(ordered);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

            } else {
                // Without fromData, only the cells are redrawn; the dirty flag and the lists are
                // untouched.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Delivered on the main thread. Only the key "action_gen_new_data" starts a reload; any other
     * key does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest message) {
        // A null key makes the string switch throw a NullPointerException, which this catch
        // absorbs.
        try {
            switch (message.getKey()) {
                case "action_gen_new_data":
                    new ArtistLoadTask().execute();
                    break;
            }
        } catch (Exception e) {
        }
    }
}
