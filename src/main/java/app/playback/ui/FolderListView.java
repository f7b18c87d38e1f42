/*
 * Lists music folders built from DataHolderNew's songs-by-folder map and lets the user open,
 * long-press or shuffle them. FolderLoadTask builds and sorts the folders off the UI thread, then
 * refills the shared folders list on the UI thread and notifies the single FolderAdapter created
 * in initView. Both reload and notifyAdapterChanged start a new task, and pull-to-refresh calls
 * reload. The shuffle button plays a random song from a random folder, and it slides out of view
 * on downward scrolls; the animating flag keeps the slides from overlapping.
 */
package app.playback.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.ListMusicActivityNew;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.IVFilterColor;

import app.data.Setting;
import app.home.HomeFragment;
import app.media.EdgeSpacingDecoration;
import app.media.ImageUtils;
import model.MusicFolder;
import app.media.util.PlaybackControl;
import app.settings.MediaPopupMenus;
import app.ui.adapter.FolderActionListener;
import app.ui.adapter.FolderAdapter;
import util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class FolderListView extends AudioListView {
    private RecyclerView recyclerView;
    private TextViewExt emptyView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created once in initView over the folders list. Later loads mutate that list in place, so
     * this adapter picks up new data through notifyDataSetChanged.
     */
    private FolderAdapter folderAdapter;
    /**
     * Shared between the adapter, the load task, the delete callback and the shuffle button; it is
     * mutated only on the UI thread.
     */
    private ArrayList<MusicFolder> folders = new ArrayList<>();
    private App app;
    private IVFilterColor filterButton;
    private boolean animating = false;
    private HomeFragment touchListener;

    public FolderListView(Context context, HomeFragment touchListener) {
        super(context);
        this.touchListener = touchListener;
        initView();
    }

    /**
     * Builds the folder list in doInBackground, then swaps it into folders in onPostExecute. Each
     * reload creates a new instance, because an AsyncTask can run only once.
     */
    class FolderLoadTask extends AsyncTask<Void, Void, ArrayList<MusicFolder>> {
        @Override
        protected ArrayList<MusicFolder> doInBackground(Void... voids) {
            ArrayList<MusicFolder> allFolder = new ArrayList<>();
            try {
                // Reads the already loaded DataHolderNew map; the media library itself is not
                // rescanned here.
                Iterator<Map.Entry<String, ArrayList<AudioData>>> entries = DataHolderNew.getListMusicByFolder().entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, ArrayList<AudioData>> entry = entries.next();
                    MusicFolder songFolder = new MusicFolder(entry.getKey(), entry.getValue());
                    // Marks every folder with type 1, the same value passed to FolderAdapter and
                    // to the folder screen's intent.
                    songFolder.setType(1);
                    allFolder.add(songFolder);
                }
                Collections.sort(allFolder, new Comparator<MusicFolder>() {
                    @Override
                    public int compare(MusicFolder o1, MusicFolder o2) {
                        // Sorts by name ignoring case, so "rock" and "Rock" compare equal and
                        // "alpha" comes before "Beta".
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
            }
            catch (Exception ignored) {
                // On any failure, returns the folders collected so far, which are unsorted and may
                // be partial.
                return allFolder;
            }
            return allFolder;
        }

        @Override
        protected void onPostExecute(ArrayList<MusicFolder> musicFolders) {
            super.onPostExecute(musicFolders);
            try {
                // Stops the spinner before swapping the data, whatever the result.
                swipeRefresh.setRefreshing(false);
                // The contents are replaced rather than the list reassigned, because the adapter
                // holds this list instance.
                folders.clear();
                folders.addAll(musicFolders);
                folderAdapter.notifyDataSetChanged();
                if (folders.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skips the spinner update if the views are not yet bound.
            if (swipeRefresh == null || emptyView == null)
                return;
            swipeRefresh.setRefreshing(true);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        app = (App) getContext().getApplicationContext();
        // Inflates the same layout as the library view; the views below are looked up inside it.
        View contentView = LinearLayout.inflate(getContext(), R.layout.view_list_audio, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(contentView, params);
        filterButton = contentView.findViewById(R.id.button_shuffle);
        recyclerView = contentView.findViewById(R.id.recview);
        emptyView = contentView.findViewById(R.id.empty_view);
        swipeRefresh = contentView.findViewById(R.id.swipe_refresh_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(getContext()));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only rebuilds from the cached map; it reloads no media, and no
                // permission check is made.
                reload();
            }
        });

        // The third argument, 1, is the folder type that this view works with.
        folderAdapter = new FolderAdapter(getContext(), folders, 1,
                new FolderActionListener() {
                    @Override
                    public void onFolderClicked(MusicFolder folder) {
                        if (recyclerView != null) {
                            // Hides the soft keyboard before leaving the list.
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                        }
                        Intent intent = new Intent(getContext(), ListMusicActivityNew.class);
                        // The target screen receives the type 1 and the folder name as extras.
                        intent.putExtra("type", 1);
                        intent.putExtra("name", folder.getName());
                        try {
                            // If the activity helper reports success, this click is done. If it
                            // returns false or throws, the intent is started directly from the
                            // context.
                            if (getMyActivity().tryStartActivity(intent)) return;
                        } catch (Exception ignored) {

                        }
                        getContext().startActivity(intent);
                    }

                    @Override
                    public void onFolderLongClicked(MusicFolder folder) {
                        if (recyclerView != null) {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                        }
                        // The cast requires the hosting context to be MainActivityNew.
                        MediaPopupMenus.showGroupPopup((MainActivityNew) getContext(), folder, recyclerView, new MediaPopupMenus.GroupMenuListener() {
                            @Override
                            public void onArtworkChanged() {
                                if (folderAdapter != null) {
                                    folderAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onPlayGroup() {
                                if (folderAdapter != null) {
                                    folderAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onDelete() {
                                try {
                                    // Removes the folder only from this view's list; the list is
                                    // then redrawn.
                                    folders.remove(folder);
                                } catch (Exception ignored) {

                                }
                                if (folderAdapter != null) {
                                    folderAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
        recyclerView.setAdapter(folderAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down
                if (dy > 0) {
                    // A dy of 0 falls into the else branch and shows the button.
                    slideFilterButton(false);
                }

                // Scrolling up
                else {
                    slideFilterButton(true);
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
                if (touchListener != null) {
                    return touchListener.handleTouch(event);
                }
                return false;
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every failure is swallowed, including nextInt(0) when the chosen folder has no
                // songs, so nothing plays in that case.
                if (ImageUtils.tryAcquireTap()) {
                    try {
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        // Shuffle: pick a random folder, then a random song in it
                        if (folders.size() > 0) {
                            Random random = new Random();
                            // Two random picks are made. For example, with 3 folders, index is a
                            // value from 0 to 2; if that folder holds 5 songs, position is a value
                            // from 0 to 4.
                            int index = random.nextInt(folders.size());
                            final int len = folders.get(index).getAudioList().size();
                            long[] listAll = new long[len];
                            for (int i = 0; i < len; i++) {
                                AudioData childItem = folders.get(index).getAudioList().get(i);
                                listAll[i] = childItem.getId();
                            }
                            random = new Random();
                            int position = random.nextInt(listAll.length);
                            PlaybackControl.playAll(getMyActivity(), listAll, position);
                            // Records folder type 1, the folder name and the starting song id
                            // after playback begins.
                            setting.setCurrentFolderType(1L);
                            setting.setCurrentFolderName(folders.get(index).getName());
                            setting.setCurrentSong(listAll[position]);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        filterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.green_700));
        // Starts the first load only after the adapter and all listeners are set.
        reload();
    }

    /**
     * Slides the shuffle button to 0 or down by 68 dp over 400 ms. A request is ignored while
     * animating is true or when the button is already on the requested side.
     */
    private void slideFilterButton(boolean visible) {
        if (animating) {
            return;
        }
        if (visible) {
            if (filterButton.getTranslationY() != 0) {
                animating = true;
                filterButton.animate()
                        .translationY(0)
                        .setDuration(400)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The flag is cleared only when an animation ends, which releases
                                // the next slide request.
                                animating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .start();
            }
        } else {
            if (filterButton.getTranslationY() == 0) {
                animating = true;
                filterButton.animate()
                        .translationY(DateUtils.dpToPx(getContext(), 68))
                        .setDuration(400)
                        .setListener(new Animator.AnimatorListener() {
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
                        })
                        .start();
            }
        }
    }

    /**
     * Starts a new background load each time, so two calls can run two loads, and each refills the
     * list when it finishes.
     */
    public void reload() {
        new FolderLoadTask().execute();
    }

    public void notifyAdapterChanged() {
        // Does the same as reload: it rebuilds the folder list instead of only redrawing it.
        FolderLoadTask task = new FolderLoadTask();
        task.execute();
    }


}
