/*
 * Shows the playback queue as a reorderable list and keeps it in step with the playback service.
 * reloadPlayingList maps each queue id to an AudioData from DataHolderNew.listMusicAllSorted and
 * skips ids that have no match, so list rows and queue positions can differ; toQueuePosition
 * converts between them. Local broadcasts for play, pause, next and previous update the adapter's
 * playing flag and current row. Selecting rows switches the header into a selection mode, where
 * selected tracks can be deleted from the queue. The add button saves all listed tracks as a new
 * playlist. Receivers are registered in the constructor, so the owner must call
 * unregisterReceivers when the view is discarded.
 */
package app.playback.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.BaseTypeface;
import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.music.italy.R;

import app.data.Playlist;
import app.media.SwipeMoveCallback;
import app.media.util.PlaybackControl;
import model.PlayingItem;
import app.ui.adapter.PlayingAdapter;
import app.ui.adapter.PlayingAdapterListener;
import util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class QueueView extends RelativeLayout {
    public QueueView(Context context) {
        super(context);
        initViews();
    }

    private App app;
    private TextView titleText;
    private ImageView clearButton;
    private TextView deleteButton;
    private TextViewExt addButton;
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;

    /**
     * The rows behind the adapter, in queue order. Every mutation below is followed by
     * notifyDataSetChanged or an adapter move call.
     */
    private ArrayList<PlayingItem> items = new ArrayList<>();
    private PlayingAdapter adapter;

    /**
     * Replaces the "xxxxxx" placeholder in the title string with the row count. With no playback
     * service, the previous title stays.
     */
    private void updateTitle() {
        if (MediaPlaybackService.instance != null)
            titleText.setText(getContext().getString(R.string.total_queue).replace("xxxxxx", items.size() + ""));
    }

    /**
     * The order matters: deleteButton and addButton must be found before setupList, which attaches
     * listeners to them. recyclerView must exist before reloadPlayingList sets the adapter.
     */
    private void initViews() {
        addView(inflate(getContext(), R.layout.app_layout_queue, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        app = (App) getContext().getApplicationContext();
        titleText = findViewById(R.id.tv_playingtitle);
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());
        recyclerView = findViewById(R.id.rv_playingList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Marks the list's size as independent of its content, so content changes do not trigger a
        // full relayout of the RecyclerView.
        recyclerView.setHasFixedSize(true);

        clearButton = findViewById(R.id.imb_clear);
        deleteButton = findViewById(R.id.tv_playingdelete);
        addButton = findViewById(R.id.tv_addplaylist);
        setupList();
        // These stay registered until unregisterReceivers is called.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(nextReceiver, new IntentFilter("com.android.music.musicservicecommand.next"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(previousReceiver, new IntentFilter("com.android.music.musicservicecommand.previous"));
    }

    /**
     * Leaves selection mode: the select-all icon is removed, the title shows the queue count
     * again, and the add button replaces delete.
     */
    private void resetControls() {
        clearButton.setImageDrawable(null);
        updateTitle();
        deleteButton.setVisibility(GONE);
        addButton.setVisibility(VISIBLE);
    }

    /**
     * Only the adapter's playing flag changes. The current row is left as it is.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.setPlaying(true);
                adapter.notifyDataSetChanged();
            }
        }
    };
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.setPlaying(false);
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Reads the new position from the service. An adapter that is not set, or a failing lookup, is
     * ignored by the catch.
     */
    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                adapter.setCurrentPosition(PlaybackControl.getQueuePosition());
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    };
    private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                adapter.setCurrentPosition(PlaybackControl.getQueuePosition());
                adapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Builds the adapter over items, loads the queue, and wires the drag, delete and
     * add-to-playlist controls. touchHelper is created near the end, which is fine because
     * onStartDrag only fires on a user drag after setup.
     */
    public void setupList() {
        adapter = new PlayingAdapter(getContext(), items, new PlayingAdapterListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // The service needs a queue index, not a list row. For example, with queue
                    // [10,20,30] and no library match for 20, the list shows [10,30], so row 1
                    // maps to queue position 2.
                    PlaybackControl.setQueuePosition(getContext(), toQueuePosition(items, position));
                    adapter.setCurrentPosition(position);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppLog.log("error set new currentPosition: " + e.getMessage());
                }
            }

            @Override
            public void onSelectionToggle(int position) {
                // Flips the row's selection, then rescans to decide whether selection mode is on.
                items.get(position).setSelected(!items.get(position).isSelected());
                adapter.notifyDataSetChanged();
                boolean hasSelected = false;
                // The first selected row found switches the header into selection mode. The
                // select-all icon selects every row, and tapping the title clears all selections.
                for (PlayingItem playingItem : items) {
                    if (playingItem.isSelected()) {
                        hasSelected = true;
                        clearButton.setImageResource(R.drawable.ic_select_all_white_24dp);
                        clearButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (PlayingItem i : items) {
                                    i.setSelected(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                        titleText.setText(getContext().getString(R.string.selected));
                        titleText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (PlayingItem i : items) {
                                    i.setSelected(false);
                                }
                                adapter.notifyDataSetChanged();
                                resetControls();
                            }
                        });
                        deleteButton.setVisibility(VISIBLE);
                        addButton.setVisibility(GONE);
                        // The mode only needs setting once, so the scan stops at the first
                        // selected row.
                        break;
                    }
                }
                // No row is selected after the toggle, so the header goes back to normal mode.
                if (!hasSelected) {
                    resetControls();
                }
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                touchHelper.startDrag(viewHolder);
            }
        });
        // Fills items and attaches the adapter before the drag helper is created.
        reloadPlayingList();
        // Swiping is not acted on. Only moves change the queue.
        SwipeMoveCallback callback = new SwipeMoveCallback(new SwipeMoveCallback.SwipeListener() {
            @Override
            public void onMove(int fromPosition, int toPosition) {
                try {
                    // Moves the item in the service's queue first, so the current position read
                    // next already reflects the move. Then the row is moved in the adapter.
                    PlaybackControl.moveQueueItem(getContext(), fromPosition, toPosition);
                    adapter.setCurrentPosition(PlaybackControl.getQueuePosition());
                    adapter.moveItem(fromPosition, toPosition);
                } catch (Exception e) {
                    AppLog.log("error move item: " + e.getMessage());
                }
            }

            @Override
            public void onItemSwiped(int position) {
            }
        });

        // Removes every selected row, sends the remaining ids to the service as the new queue, and
        // then leaves selection mode, even if an error occurs.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    long[] playingIds;
                    // The current track id is read before removal, so the new position can be
                    // found by id afterward. It throws if the queue position is outside the queue,
                    // and then only a log line is written.
                    long currentId = PlaybackControl.getQueue()[PlaybackControl.getQueuePosition()];
                    // The index advances only when nothing is removed, because removal shifts
                    // later rows down. For example, [A*,B*,C] removes A at 0, then B at 0, keeps C
                    // and ends.
                    int i = 0;
                    while (i < items.size()) {
                        if (items.get(i).isSelected()) {
                            items.remove(i);
                        } else i++;
                    }
                    // The new position is the index of the track that was playing. It stays -1 if
                    // that track was deleted, and -1 is then passed to both the adapter and the
                    // service.
                    if (items.size() > 0) {
                        playingIds = new long[items.size()];
                        int newPosition = -1;
                        for (int j = 0; j < items.size(); j++) {
                            playingIds[j] = items.get(j).getAudioData().getId();
                            // If the same id appears more than once, the last match wins.
                            if (playingIds[j] == currentId) {
                                newPosition = j;
                            }
                        }
                        adapter.setCurrentPosition(newPosition);
                        PlaybackControl.setQueue(getContext(), playingIds, newPosition);
                    } else {
                        // Deleting every row does not empty the service queue. It is reset to the
                        // playing track alone, while the list shows no rows.
                        playingIds = new long[1];
                        playingIds[0] = currentId;
                        PlaybackControl.setQueue(getContext(), playingIds, 0);
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppLog.log("error delete playinglist " + e.getMessage());
                }
                // Runs even after a failed delete, so the header always returns to normal mode.
                resetControls();
            }
        });
        // Attaching the helper enables drag reordering. Drags start through onStartDrag.
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // add playing queue to playlist
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a dialog that asks for a name and saves the listed tracks as a new
                // playlist. The dialog can only be closed with its own buttons.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setCancelable(false);

                View newPlaylistInput = inflate(getContext(), R.layout.app_dialog_new_playlist, null);
                dialog.setView(newPlaylistInput);
                final EditText nameInput = newPlaylistInput.findViewById(R.id.et_playlistname);
                TextView cancelButton = newPlaylistInput.findViewById(R.id.tv_cancel);
                TextView confirmButton = newPlaylistInput.findViewById(R.id.tv_confirm);
                ((TextView) newPlaylistInput.findViewById(R.id.tv_head)).setText("");
                confirmButton.setText(getContext().getString(R.string.choose));

                final AlertDialog alert = dialog.create();
                alert.show();

                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                        alert.dismiss();
                    }
                });

                confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name only shows a toast and leaves the dialog open.
                        if (TextUtils.isEmpty(nameInput.getText().toString())) {
                            Toast.makeText(getContext(), getContext().getString(R.string.enterataitem_message), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Playlist p = new Playlist();
                        p.setName(nameInput.getText().toString());

                        // insert database khi playlist đã được tạo thành công
                        p.id = app.database.playlistDao().insert(p);

                        // load playlist đã tạo
                        List<Playlist> arr = Playlist.loadAll(p.dao = app.database.playlistDao(), getContext());
                        arr.add(p);

                        // Only rows in the list are saved, so queue ids with no library match are
                        // not added to the playlist.
                        int size = items.size();
                        long[] tmp = new long[size];
                        for (int i = 0; i < size; i++) {
                            tmp[i] = items.get(i).getAudioData().getId();
                        }
                        // Ids are added after the playlist has its database id from insert and its
                        // dao set above.
                        p.addIds(tmp);
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                        alert.dismiss();
                        Toast.makeText(getContext(), getContext().getString(R.string.created) + " " + nameInput.getText().toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
                // Focuses the name field and forces the soft keyboard open. Both buttons hide it
                // again.
                nameInput.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    /** The queue position of the list row at itemPosition; the list skips queue ids missing from the library. */
    public static int toQueuePosition(ArrayList<PlayingItem> items, int itemPosition) {
        // Walks the queue with two cursors: q counts queue entries and k counts list rows matched
        // in order. This relies on items being the queue with some ids removed. If no row matches
        // itemPosition, the row index itself is returned.
        int q = 0, k = 0;
        for (long id : PlaybackControl.getQueue()) {
            // A queue entry counts as a row only when it equals the next unmatched row's id.
            // Skipped ids advance q but not k.
            if (k < items.size() && items.get(k).getAudioData().getId() == id) {
                if (k == itemPosition) return q;
                k++;
            }
            q++;
        }
        // Reached when the walk never meets row itemPosition, for example when the list is out of
        // step with the queue.
        return itemPosition;
    }

    /**
     * Must be called by the owner before the view is dropped, so LocalBroadcastManager does not
     * keep the four receivers and this view alive. Errors are ignored.
     */
    public void unregisterReceivers() {
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(pauseReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(nextReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(previousReceiver);
        } catch (Exception ignored) {
        }
    }


    /**
     * Rebuilds the rows from the service queue, syncs the play flag and current row, reattaches
     * the adapter and scrolls to the current position. With no service or no queue, the list ends
     * up empty and the position is 0.
     */
    public void reloadPlayingList() {
        try {
            int currentPosition = 0;
            // Cleared first, so a failure partway through leaves only the rows built so far.
            items.clear();
            try {
                if (MediaPlaybackService.instance != null && PlaybackControl.getQueue() != null) {
                    for (long id : PlaybackControl.getQueue()) {
                        // Linear scan of the library for each queue id. The first matching
                        // AudioData is used, and ids with no match produce no row.
                        for (AudioData audio : DataHolderNew.listMusicAllSorted) {
                            if (audio.getId() == id) {
                                items.add(new PlayingItem(audio, false));
                                break;
                            }
                        }
                    }
                    // This is a queue position, used directly as a list row below. It matches only
                    // when no queue ids were skipped.
                    currentPosition = PlaybackControl.getQueuePosition();
                    if (PlaybackControl.isPlaying()) {
                        adapter.setPlaying(true);
                    } else {
                        adapter.setPlaying(false);
                    }
                }
            } catch (Exception e) {
                AppLog.log("error gen current list audioData: " + e.getMessage());
            }
            updateTitle();
            // Setting the adapter again on every reload makes the RecyclerView rebind all rows
            // from the rebuilt items.
            adapter.setCurrentPosition(currentPosition);
            recyclerView.setAdapter(adapter);
            // Brings the current track into view. An out-of-range position is caught by the outer
            // catch.
            recyclerView.scrollToPosition(currentPosition);
        } catch (Exception ignored) {
        }
    }
}
