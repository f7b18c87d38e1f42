/*
 * Shows the whole music library as a sorted, scrollable list with pull-to-refresh and a shuffle
 * button. The constructor stores the view type in the inherited maxIndex and then calls initView,
 * which inflates the layout, wires the listeners and calls reload. reload rebuilds the list only
 * when maxIndex is 4, through sortAndBindAdapter. sortAndBindAdapter copies the library into
 * audioList, orders it by the saved sort setting and binds a fresh ArtistListAdapter. audioList is
 * shared by the adapter, the delete callback and both getters. The animating flag keeps the
 * button's slide animations from overlapping.
 */
package app.playback.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.view.IVFilterColor;

import app.data.Setting;
import app.home.HomeFragment;
import app.media.EdgeSpacingDecoration;
import app.media.ImageUtils;
import app.media.util.PlaybackControl;
import app.settings.AppSettings;
import app.settings.MediaPopupMenus;
import app.ui.adapter.ArtistActionListener;
import app.ui.adapter.ArtistListAdapter;
import util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.Random;

public class AudioListView2 extends AudioListView {
    /**
     * Found in the inflated layout by initView; it must be set before sortAndBindAdapter binds an
     * adapter to it.
     */
    private RecyclerView recyclerView;
    private TextViewExt emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private IVFilterColor filterButton;
    private LinearLayoutManager layoutManager;
    private App app;
    /**
     * True while a slide of filterButton is running; slideFilterButton ignores requests until
     * onAnimationEnd clears it.
     */
    private boolean animating = false;
    /**
     * Replaced with a new instance on each sortAndBindAdapter call; it stays null until the first
     * bind, which is why the callers check it.
     */
    private ArtistListAdapter adapter;
    /**
     * Live list backing the adapter; it is cleared and refilled in place, so the same instance is
     * handed out by the getters.
     */
    private ArrayList<AudioData> audioList = new ArrayList<>();
    /**
     * Receives every touch on the list; it may be null, in which case touches are not consumed.
     */
    private HomeFragment touchListener;

    public AudioListView2(Context context, int type, HomeFragment touchListener) {
        super(context);
        // The type is kept in maxIndex, and reload and the shuffle button only act when it equals
        // 4.
        this.maxIndex = type;
        this.touchListener = touchListener;
        initView();
    }

    /**
     * Refills audioList from DataHolderNew and re-sorts it, then binds a new adapter and toggles
     * the empty view. It must run on the UI thread, after initView has found recyclerView and
     * emptyView.
     */
    private void sortAndBindAdapter() {
        audioList.clear();
        audioList.addAll(DataHolderNew.getListMusicAllSorted());
        // Sort codes: 0 is name A to Z and 1 is name Z to A, both ignoring case. 2 and 3 are
        // duration ascending and descending, 4 and 5 are date added ascending and descending, and
        // 6 and 7 are size ascending and descending. Any other value keeps the order returned by
        // getListMusicAllSorted.
        switch (AppSettings.getInstance2().getSort()) {
            case 0:
                Collections.sort(audioList, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData audioData, AudioData audioData2) {
                        // A null display name makes requireNonNull throw NullPointerException,
                        // which ends the sort.
                        return Objects.requireNonNull(audioData.getDisplayName()).compareToIgnoreCase(Objects.requireNonNull(audioData2.getDisplayName()));
                    }
                });
                break;
            case 1:
                Collections.sort(audioList, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData audioData, AudioData audioData2) {
                        // The arguments are swapped relative to case 0, which reverses the order.
                        return Objects.requireNonNull(audioData2.getDisplayName()).compareToIgnoreCase(Objects.requireNonNull(audioData.getDisplayName()));
                    }
                });
                break;
            case 2:
                Collections.sort(audioList, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData audioData, AudioData audioData2) {
                        // Compares numerically rather than by subtraction. For example, durations
                        // 3000 and 5000 return -1, so the 3000 track comes first.
                        if (audioData.getDuration() == audioData2.getDuration())
                            return 0;
                        else if (audioData.getDuration() < audioData2.getDuration()) {
                            return -1;
                        }
                        return 1;
                    }
                });
                break;
            case 3:
                Collections.sort(audioList, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData audioData, AudioData audioData2) {
                        if (audioData.getDuration() == audioData2.getDuration())
                            return 0;
                        else if (audioData.getDuration() < audioData2.getDuration()) {
                            // The return values are flipped relative to case 2, so longer tracks
                            // come first.
                            return 1;
                        }
                        return -1;
                    }
                });
                break;
            case 4:
                Collections.sort(audioList, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData audioData, AudioData audioData2) {
                        if (audioData.getDateAdd() == audioData2.getDateAdd())
                            return 0;
                        else if (audioData.getDateAdd() < audioData2.getDateAdd()) {
                            return -1;
                        }
                        return 1;
                    }
                });
                break;
            case 5:
                Collections.sort(audioList, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData audioData, AudioData audioData2) {
                        if (audioData.getDateAdd() == audioData2.getDateAdd())
                            return 0;
                        else if (audioData.getDateAdd() < audioData2.getDateAdd()) {
                            return 1;
                        }
                        return -1;
                    }
                });
                break;
            case 6:
                Collections.sort(audioList, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData audioData, AudioData audioData2) {
                        if (audioData.getSize() == audioData2.getSize())
                            return 0;
                        else if (audioData.getSize() < audioData2.getSize()) {
                            return -1;
                        }
                        return 1;
                    }
                });
                break;
            case 7:
                Collections.sort(audioList, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData audioData, AudioData audioData2) {
                        if (audioData.getSize() == audioData2.getSize())
                            return 0;
                        else if (audioData.getSize() < audioData2.getSize()) {
                            return 1;
                        }
                        return -1;
                    }
                });
                break;
        }

        // A new adapter is bound over the same audioList each time, so the callbacks below always
        // act on the current list.
        adapter = new ArtistListAdapter(getContext(), audioList, new ArtistActionListener() {
            @Override
            public void onSongClicked(AudioData audioData) {
                // Passes the song to every registered selection listener, together with the view
                // type and an empty string.
                for (AudioSelectionListener listener : listeners) {
                    listener.onAudioSelected(audioData, maxIndex, "");
                }
            }

            @Override
            public void onSongMenu(AudioData audioData) {
                // The cast requires the hosting context to be MainActivityNew; any other context
                // throws ClassCastException here.
                MediaPopupMenus.showSongPopup((MainActivityNew) getContext(), audioData, recyclerView, new MediaPopupMenus.SongMenuListener() {
                    @Override
                    public void onDelete() {
                        // Removes the song only from this view's list and redraws it.
                        audioList.remove(audioData);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onArtworkChanged() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onPlaySong() {

                    }
                }, false);
            }

            @Override
            public void onArtistOpened() {

            }
        });
        recyclerView.setAdapter(adapter);
        // The empty view is shown only when the sorted list has no songs.
        if (audioList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        app = (App) getContext().getApplicationContext();
        // The layout must be inflated and added before any findViewById call below.
        rootView = LinearLayout.inflate(getContext(), R.layout.view_list_audio, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(rootView, params);
        filterButton = rootView.findViewById(R.id.button_shuffle);
        recyclerView = rootView.findViewById(R.id.recview);
        emptyView = rootView.findViewById(R.id.empty_view);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        layoutManager = new LinearLayoutManager(getContext());

        // Lets RecyclerView skip re-measuring itself when item contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(getContext()));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reload the media library only when storage access is granted
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    DataHolderNew.load(getContext(), app.database, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            // post queues the rebuild on this view's UI thread, because onLoaded
                            // may arrive on another thread. reload runs before the spinner stops,
                            // so the fresh list is in place when it disappears.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    reload();
                                    swipeRefresh.setRefreshing(false);
                                }
                            });
                        }
                    });
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down
                if (dy > 0) {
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
                    // The fragment's return value decides whether the list consumes the touch.
                    return touchListener.handleTouch(event);
                }
                return false;
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when tryAcquireTap returns true. The exception handler below swallows
                // any failure, including Random.nextInt(0) when the library is empty, so nothing
                // plays in that case.
                if (ImageUtils.tryAcquireTap())
                {
                    try {
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        // Shuffle: start playback at a random song of the whole library
                        if (maxIndex == 4) {
                            int len = DataHolderNew.listMusicAllSorted.size();
                            long[] listAll = new long[len];
                            for (int i = 0; i < len; i++) {
                                AudioData childItem = DataHolderNew.listMusicAllSorted.get(i);
                                listAll[i] = childItem.getId();
                            }
                            Random random = new Random();
                            int position = random.nextInt(listAll.length);
                            PlaybackControl.playAll(getMyActivity(), listAll, position);
                            // Records folder type 4 and the starting song id in Setting after
                            // playback is started.
                            setting.setCurrentFolderType(4L);
                            setting.setCurrentSong(listAll[position]);
                        }
                    }
                    catch (Exception ignored) {}
                }

            }
        });
        filterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.green_700));
        // Runs last, so the list is built only after every view and listener is in place.
        reload();
    }

    /**
     * Slides the shuffle button back to 0 or down by 68 dp over 400 ms. A call is dropped while
     * animating is true, or when the button already sits at the target side.
     */
    private void slideFilterButton(boolean visible) {
        if (animating) {
            return;
        }
        if (visible) {
            // Any non-zero offset counts as hidden, so showing always returns the button to 0.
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
                                // The flag is cleared only here, so every later slide request
                                // waits until this animation ends.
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
            // Hiding starts only from the fully shown position 0.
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
     * Only type 4 rebuilds; for other types, reload leaves the list as it is.
     */
    public void reload() {
        if (maxIndex == 4) {
            sortAndBindAdapter();
        }
    }

    /**
     * Redraws the current list without re-sorting or reloading it; before the first bind, adapter
     * is null and nothing happens.
     */
    public void notifyAdapterChanged() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Returns the live list itself, so callers see and affect later changes.
     */
    public ArrayList<AudioData> getListAudio() {
        return audioList;
    }

    /**
     * Returns the same instance as getListAudio.
     */
    public ArrayList<AudioData> getListAudioNormal() {
        return audioList;
    }
}
