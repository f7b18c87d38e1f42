/*
 * Shows the listening history as a list: it is loaded from the app database on a background task
 * and handed to a RecentAdapter that shares the items list with this view. Tapping an entry queues
 * every history song and starts at the tapped one. A shuffle button plays one random entry, and
 * both record the current song and a folder type of 4 in the Setting store. The row popup reports
 * one deleted entry or a delete-all, which this view mirrors in its list. Scrolling down slides
 * the shuffle button away, scrolling up brings it back, and raw touches on the list are forwarded
 * to the HomeFragment.
 */
package app.playback.ui;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.R;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.view.IVFilterColor;

import app.data.HistoryEntity;
import app.data.Setting;
import app.home.HomeFragment;
import app.media.util.PlaybackControl;
import app.settings.MediaPopupMenus;
import app.ui.adapter.ItemActionListener;
import app.ui.adapter.RecentAdapter;
import util.AppLog;
import util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * History view - RecentAdapter + LoadHistoryTask.
 */
public class HistoryView extends AudioListView {

    private RecyclerView recyclerView;
    private IVFilterColor shuffleButton;
    private TextView emptyView;
    /**
     * The same list object is given to the adapter, so it is changed in place with clear, addAll
     * and remove and never reassigned, each change followed by notifyDataSetChanged.
     */
    private ArrayList<HistoryEntity> items = new ArrayList<>();
    private RecentAdapter adapter;
    private App app;
    /**
     * Receives each touch event on the list; its handleTouch result decides whether the event is
     * consumed.
     */
    private HomeFragment touchListener;
    /**
     * Set while the shuffle button is sliding and cleared in onAnimationEnd; while true,
     * animateButton ignores new requests.
     */
    private boolean animating = false;
    private Setting historyRepository;

    public HistoryView(Context context, HomeFragment touchListener) {
        super(context);
        this.touchListener = touchListener;
        initViews();
    }

    private void initViews() {
        app = (App) getContext().getApplicationContext();
        historyRepository = Setting.getInstance(app.database.settingDao());

        View view = LinearLayout.inflate(getContext(), R.layout.item_panel_history, null);
        addView(view, new LinearLayout.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT));

        shuffleButton = view.findViewById(2131363148);
        recyclerView = view.findViewById(2131363149);
        emptyView = view.findViewById(R.id.text_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecentAdapter(getContext(), items, new ItemActionListener() {
            @Override
            public void onItemClick(int i) {
                // Positions at or past the end of items are ignored.
                if (i < items.size()) {
                    HistoryEntity entity = items.get(i);
                    try {
                        ArrayList<String> paths = new ArrayList<>();
                        for (int j = 0; j < items.size(); j++) {
                            paths.add(items.get(j).getId());
                        }
                        // Each entity id is a numeric string: for ids "12", "7", "30" and a tap on
                        // position 1 this gives {12, 7, 30} with start index 1, so song 7 plays
                        // first and the queue goes on to 30. A non-numeric id throws
                        // NumberFormatException, which is logged and nothing plays.
                        long[] ids = new long[paths.size()];
                        int id = 0;
                        for (int j = 0; j < ids.length; j++) {
                            ids[j] = Long.parseLong(paths.get(j));
                            // The start index is found by id rather than by position, so if the
                            // same id appears twice the last occurrence wins.
                            if (paths.get(j).equals(entity.getId())) {
                                id = j;
                            }
                        }

                    PlaybackControl.playAll(getMyActivity(), ids, id);
                    historyRepository.setCurrentSong(ids[id]);
                    // Folder type 4 is the value this view records for history playback; the
                    // shuffle button records the same.
                    historyRepository.setCurrentFolderType((long) 4);
                    } catch (Exception e) {
                        AppLog.error("history " + e.getMessage());
                    }
                }
            }

            @Override
            public void onItemRemove(int i) {
                HistoryEntity entity = items.get(i);
                // Casts the context to MainActivityNew, so the view must be hosted by that
                // activity for the menu to open.
                MediaPopupMenus.showFolderPopup((MainActivityNew) getContext(), entity, recyclerView,
                        new MediaPopupMenus.FolderMenuListener() {
                            @Override
                            public void onItemDeleted() {
                                // Removes the entity captured when the menu opened rather than the
                                // position, then shows the empty text if nothing is left.
                                items.remove(entity);
                                adapter.notifyDataSetChanged();
                                if (items.size() == 0) {
                                    emptyView.setVisibility(VISIBLE);
                                } else {
                                    emptyView.setVisibility(GONE);
                                }
                            }

                            @Override
                            public void deleteAll() {
                                items.clear();
                                adapter.notifyDataSetChanged();
                                if (items.size() == 0) {
                                    emptyView.setVisibility(VISIBLE);
                                } else {
                                    emptyView.setVisibility(GONE);
                                }
                            }
                        });
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A positive dy is a scroll toward later items and hides the button; zero or
                // negative dy shows it.
                if (dy > 0) {
                    animateButton(false);
                } else {
                    animateButton(true);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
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

        shuffleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // nextInt throws IllegalArgumentException when items is empty, and the catch
                    // swallows it, so the button does nothing with no history.
                    int i = new Random().nextInt(items.size());
                    HistoryEntity item = items.get(i);
                    // Queues only the picked song, using its audio data id rather than the entity
                    // id string that onItemClick parses.
                    PlaybackControl.playAll(getMyActivity(), new long[]{item.getAudioData().getId()}, 0);
                    historyRepository.setCurrentFolderType((long) 4);
                    historyRepository.setCurrentSong(item.getAudioData().getId());
                } catch (Exception e) {
                }
            }
        });
        shuffleButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorTextWhite));

        // Starts the first load only after the views and adapter exist, since onPostExecute
        // touches both.
        loadHistory();
    }

    /**
     * Slides the shuffle button by 68 dp over 400 ms: show returns it to translation 0 and hide
     * moves it down. Each direction runs only from the opposite resting state, so repeated scroll
     * callbacks do not restart the animation.
     */
    private void animateButton(boolean show) {
        if (animating)
            return;
        if (show) {
            if (shuffleButton.getTranslationY() != 0) {
                animating = true;
                shuffleButton.animate().translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The flag is reset only here, so animateButton stays blocked until this
                        // end callback arrives.
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        } else {
            if (shuffleButton.getTranslationY() == 0) {
                animating = true;
                shuffleButton.animate().translationY(DateUtils.dpToPx(getContext(), 68)).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
            }
        }
    }

    public void loadHistory() {
        // Each call starts a new AsyncTask; if loads overlap, the one that finishes last decides
        // what items holds.
        new LoadHistoryTask().execute();
    }

    class LoadHistoryTask extends AsyncTask<Void, Void, ArrayList<HistoryEntity>> {

        @Override
        protected ArrayList<HistoryEntity> doInBackground(Void... voids) {
            ArrayList<HistoryEntity> list = new ArrayList<>();
            try {
                // Runs off the main thread; any failure leaves the empty list, which onPostExecute
                // then shows as the empty state.
                list = new ArrayList<>(Arrays.asList(app.database.historyDao().getAll()));
            } catch (Exception e) {
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<HistoryEntity> list) {
            super.onPostExecute(list);
            try {
                // Runs on the main thread, refilling the shared list in place so the adapter sees
                // the new rows, then toggles the empty text by the new size.
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();

                if (items.size() == 0) {
                    emptyView.setVisibility(VISIBLE);
                } else {
                    emptyView.setVisibility(GONE);
                }
            } catch (Exception e) {
            }
        }
    }
}
