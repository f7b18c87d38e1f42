/*
 * Shows the current playback queue as a reorderable, selectable list and drives the playback
 * service from it. onCreate looks up each queued id in the sorted library list to build
 * playingList, which is given to PlayingAdapter. It then wires the transport buttons, drag
 * reordering, bulk delete and save-as-playlist to PlaybackControl calls. Selecting any row
 * switches the toolbar into a selection mode, and setupBackButton undoes it. Repeat and shuffle
 * modes are read from and written to the Setting record and sent on to the service. Play, pause,
 * next and previous broadcasts are received only between onStart and onStop, and they keep the
 * play icon and the highlighted row in step with the service.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnolor.base.model.BaseTypeface;
import com.alnolor.base.view.TextViewExt;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;

import util.AppLog;

import app.theme.ThemeActivity;

import app.playback.ui.QueueView;
import app.ui.adapter.PlayingAdapter;
import app.ui.adapter.PlayingAdapterListener;

import java.util.ArrayList;

import app.media.util.PlaybackControl;

import app.data.Playlist;
import app.data.Setting;

import app.media.ImageUtils;
import app.media.SwipeMoveCallback;

import model.PlayingItem;

public class PlayingListActicity extends ThemeActivity {

    private ImageView backButton;
    private TextView deleteButton;
    private ImageView playPauseButton, prevButton, nextButton;
    private TextViewExt addPlaylistButton;
    private ImageView repeatButton, shuffleButton;
    private TextView titleText;

    private RecyclerView recyclerView;
    private PlayingAdapter adapter;
    /**
     * Assigned near the end of onCreate, after the adapter listener that uses it is built.
     * onStartDrag reads the field when a drag begins, so it is set by the time any drag can start.
     */
    private ItemTouchHelper touchHelper;

    /**
     * These are declared final with literal initializers, so they are constant expressions that
     * can be case labels. The switches below match on them by value: the repeat switch uses the
     * shuffle-named constants and the shuffle switch uses the repeat-named ones. Both sets cover
     * 0, 1 and 2.
     */
    private final int repeatOffMode = 0;
    private final int repeatOneMode = 1;
    private final int repeatAllMode = 2;
    private final int shuffleOffMode = 0;
    private final int shuffleOnMode = 1;
    private final int shuffleAllMode = 2;

    private App app;
    /**
     * Stays null when Setting.getInstance throws. In that case the repeat and shuffle buttons get
     * neither an icon nor a click listener.
     */
    private Setting settings;

    /**
     * Rows shown by the adapter, in queue order. The same list object is passed to PlayingAdapter,
     * and every change made here is followed by a notify or an adapter call.
     */
    private ArrayList<PlayingItem> playingList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) application;
        try {
            settings = Setting.getInstance(app.database.settingDao());
        } catch (Exception e) {
            AppLog.error("error get setting: " + e.getMessage());
        }

        setContentView(R.layout.activity_playing_list);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());
        recyclerView = findViewById(R.id.recycler_view);
        playPauseButton = (ImageView) findViewById(R.id.button_play_pause);
        prevButton = findViewById(R.id.button_prev);
        nextButton = findViewById(R.id.button_next);
        backButton = findViewById(R.id.back_button);
        deleteButton = (TextView) findViewById(R.id.delete_button);
        addPlaylistButton = findViewById(R.id.add_playlist_button);
        repeatButton = findViewById(R.id.button_repeat);
        shuffleButton = findViewById(R.id.button_shuffle);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // Callbacks from the rows: toggling selection, tapping a row to play it, and starting a
        // drag from a handle.
        adapter = new PlayingAdapter(context, playingList, new PlayingAdapterListener() {
            @Override
            public void onSelectionToggle(int index) {
                // Flips this row's selection and redraws every row before the toolbar state is
                // worked out again.
                playingList.get(index).setSelected(!playingList.get(index).isSelected());
                adapter.notifyDataSetChanged();
                // While any track is selected the toolbar works in selection mode
                boolean isChooseOne = false;
                // The scan stops at the first selected row, because one selected row is enough to
                // enter selection mode.
                for (PlayingItem item : playingList) {
                    if (item.isSelected()) {
                        isChooseOne = true;
                        backButton.setImageResource(R.drawable.action_back_gone_icon_normal);
                        // In selection mode the back button no longer navigates. Instead it marks
                        // every row as selected.
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (PlayingItem i : playingList) {
                                    i.setSelected(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                        titleText.setText(getString(R.string.tracks_selected));
                        // Tapping the title clears every selection and restores the normal toolbar
                        // through setupBackButton.
                        titleText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (PlayingItem i : playingList) {
                                    i.setSelected(false);
                                }
                                adapter.notifyDataSetChanged();
                                setupBackButton();
                            }
                        });
                        deleteButton.setVisibility(View.VISIBLE);
                        addPlaylistButton.setVisibility(View.GONE);
                        break;
                    }
                }
                // Nothing is selected any more, for example after the last selected row was
                // unticked, so the normal toolbar returns.
                if (!isChooseOne)
                    setupBackButton();
            }

            @Override
            public void onItemClick(int i) {
                try {
                    // The row index goes through QueueView.toQueuePosition before it is sent to
                    // the service. The highlight moves only if neither call throws.
                    PlaybackControl.setQueuePosition(PlayingListActicity.this, QueueView.toQueuePosition(playingList, i));
                    adapter.setCurrentPosition(i);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppLog.error("error set new currentPosition: " + e.getMessage());
                }
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                touchHelper.startDrag(viewHolder);
            }
        });

        // Stays 0 when no service instance exists. In that case playingList stays empty and the
        // play icon keeps its layout default.
        int currentPosition = 0;
        try {
            if (MediaPlaybackService.instance != null) {
                long[] lis = PlaybackControl.getQueue();
                // Each queued id is matched by a linear search of the library list, and ids with
                // no match are skipped. Example: queue [5, 9, 7] with 9 missing from the library
                // gives two rows, 5 and 7. Track 7 is then row 1 but queue position 2.
                for (long l : lis) {
                    for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
                        if (audioData.getId() == l) {
                            playingList.add(new PlayingItem(audioData, false));
                            break;
                        }
                    }
                }
                currentPosition = PlaybackControl.getQueuePosition();
                // The initial icon and the adapter's playing flag are taken from the service.
                // After this the play and pause receivers keep them current.
                if (PlaybackControl.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.ic_play_next_signout_song);
                    adapter.setPlaying(true);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_play_next_play_song);
                    adapter.setPlaying(false);
                }
            }
        } catch (Exception e) {
            AppLog.error("error gen current list audioData: " + e.getMessage());
        }
        // The current position is set before setAdapter, so the first bind already highlights the
        // playing row. scrollToPosition then brings that row into view.
        updateTitle();
        adapter.setCurrentPosition(currentPosition);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(currentPosition);
        SwipeMoveCallback callback = new SwipeMoveCallback(new SwipeMoveCallback.SwipeListener() {
            @Override
            public void onMove(int fromPosition, int position) {
                try {
                    // The service queue is reordered first. The current position is then read back
                    // from the service, because moving a row past or onto the playing track
                    // changes that track's index. Only after that is the adapter row moved. If any
                    // step throws, the rest are skipped.
                    PlaybackControl.moveQueueItem(PlayingListActicity.this, fromPosition, position);
                    adapter.setCurrentPosition(PlaybackControl.getQueuePosition());
                    adapter.moveItem(fromPosition, position);
                } catch (Exception e) {
                    AppLog.error("error move item: " + e.getMessage());
                }
            }

            // Swipes are ignored; rows are removed only through the delete button.
            @Override
            public void onItemSwiped(int position) {
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The playing track's id is read before any row is removed. An empty queue or
                    // an out-of-range position throws here, which skips the whole delete, though
                    // the toolbar is still restored below.
                    long currentId = PlaybackControl.getQueue()[PlaybackControl.getQueuePosition()];
                    // The index steps back after each removal so the row that shifted into that
                    // slot is checked too. Example: [a, b, c, d] with b and c selected: at i=1, b
                    // is removed, i becomes 0, then at i=1 c is removed, leaving [a, d].
                    for (int i = 0; i < playingList.size(); i++) {
                        if (playingList.get(i).isSelected()) {
                            playingList.remove(i);
                            i--;
                        }
                    }
                    // Rebuild the queue from the remaining tracks, keeping the current track
                    if (playingList.size() > 0) {
                        // Stays -1 when the playing track was itself among the removed rows.
                        int currentPosition = -1;
                        long[] lis = new long[playingList.size()];
                        for (int i = 0; i < playingList.size(); i++) {
                            lis[i] = playingList.get(i).getAudioData().getId();
                            if (lis[i] == currentId)
                                currentPosition = i;
                        }
                        adapter.setCurrentPosition(currentPosition);
                        // Replaces the whole service queue with the remaining ids in display
                        // order.
                        PlaybackControl.setQueue(PlayingListActicity.this, lis, currentPosition);
                    } else {
                        // When every track was removed, the service queue is left holding only
                        // the former current track, while the shown list stays empty.
                        long[] lis = new long[1];
                        lis[0] = currentId;
                        PlaybackControl.setQueue(PlayingListActicity.this, lis, 0);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    AppLog.error("error delete playinglist " + e.getMessage());
                }
                // This is outside the try, so selection mode ends even when the delete failed.
                setupBackButton();
            }
        });

        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is not changed here. It follows the play and pause broadcasts handled
                // by playReceiver and pauseReceiver.
                if (PlaybackControl.isPlaying())
                    PlaybackControl.pause(PlayingListActicity.this);
                else
                    PlaybackControl.play(PlayingListActicity.this);
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call is skipped whenever ImageUtils.tryAcquireTap returns false. The next
                // button below uses the same check.
                if (ImageUtils.tryAcquireTap())
                    PlaybackControl.previous(PlayingListActicity.this);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ImageUtils.tryAcquireTap())
                    PlaybackControl.next(PlayingListActicity.this);
            }
        });
        if (settings != null) {
            // Value 0 shows the disabled loop icon, and 1 or 2 show the loop-all icon. Any other
            // value leaves the layout's icon.
            switch (settings.repeatMode) {
                case shuffleOffMode:
                    repeatButton.setImageResource(R.drawable.ic_player_loop_disable);
                    break;
                case shuffleOnMode:
                case shuffleAllMode:
                    repeatButton.setImageResource(R.drawable.ic_player_loop_all);
                    break;
            }
            repeatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is a two-state cycle: 0 goes to 1, and 1 or 2 go back to 0. The stored
                    // setting, icon and toast change before the service call. A failing service
                    // call is ignored, so they stay changed even if the service did not accept the
                    // new mode.
                    switch (settings.repeatMode) {
                        case shuffleOffMode:
                            repeatButton.setImageResource(R.drawable.ic_player_loop_all);
                            settings.setRepeatMode(shuffleOnMode);
                            Toast.makeText(context, getString(R.string.repeat_on), Toast.LENGTH_SHORT).show();
                            try {
                                PlaybackControl.setRepeatMode(PlayingListActicity.this, 1);
                            } catch (Exception ex) {
                            }
                            break;
                        case shuffleOnMode:
                        case shuffleAllMode:
                            repeatButton.setImageResource(R.drawable.ic_player_loop_disable);
                            settings.setRepeatMode(shuffleOffMode);
                            Toast.makeText(context, getString(R.string.repeat_off), Toast.LENGTH_SHORT).show();
                            try {
                                PlaybackControl.setRepeatMode(PlayingListActicity.this, 0);
                            } catch (Exception ex) {
                            }
                            break;
                    }
                    // Widgets are refreshed after either branch. The shuffle handler below does
                    // not do this.
                    app.updateWidgets();
                }
            });

            // Three icons, one for each stored shuffle value 0, 1 and 2.
            switch (settings.shuffleMode) {
                case repeatOffMode:
                    shuffleButton.setImageResource(R.drawable.ic_player_shuffle_disable);
                    break;
                case repeatOneMode:
                    shuffleButton.setImageResource(R.drawable.ic_player_shuffle_on);
                    break;
                case repeatAllMode:
                    shuffleButton.setImageResource(R.drawable.ic_player_shuffle_all);
                    break;
            }
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cycles 0 → 1 → 2 → 0. Each step writes the setting first and then tells the
                    // service, ignoring any failure from the service.
                    switch (settings.shuffleMode) {
                        case repeatOffMode:
                            shuffleButton.setImageResource(R.drawable.ic_player_shuffle_on);
                            Toast.makeText(context, getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show();
                            settings.setShuffleMode(repeatOneMode);
                            try {
                                PlaybackControl.setShuffleMode(PlayingListActicity.this, 1);
                            } catch (Exception ex) {
                            }
                            break;
                        case repeatOneMode:
                            shuffleButton.setImageResource(R.drawable.ic_player_shuffle_all);
                            Toast.makeText(context, getString(R.string.shuffle_all), Toast.LENGTH_SHORT).show();
                            settings.setShuffleMode(repeatAllMode);
                            try {
                                PlaybackControl.setShuffleMode(PlayingListActicity.this, 2);
                            } catch (Exception ex) {
                            }
                            break;
                        case repeatAllMode:
                            shuffleButton.setImageResource(R.drawable.ic_player_shuffle_disable);
                            Toast.makeText(context, getString(R.string.shuffle_off), Toast.LENGTH_SHORT).show();
                            settings.setShuffleMode(repeatOffMode);
                            try {
                                PlaybackControl.setShuffleMode(PlayingListActicity.this, 0);
                            } catch (Exception ex) {
                            }
                            break;
                    }
                }
            });
        }

        backButton.setImageResource(R.drawable.back_icon_normal);
        // Opens a dialog that saves every row of the queue as a new named playlist.
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog cannot be cancelled, so only the cancel and ok buttons close it, and
                // both hide the keyboard first.
                builder.setCancelable(false);
                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_playlist, null);
                builder.setView(dialogView);

                final EditText input = (EditText) dialogView.findViewById(R.id.input);
                TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
                TextView ok = (TextView) dialogView.findViewById(R.id.ok);
                TextView numberTitleTracks = (TextView) dialogView.findViewById(R.id.num_track);
                numberTitleTracks.setText("");
                ok.setText(getString(R.string.ok));

                final AlertDialog dialog = builder.create();
                dialog.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an empty name a toast is shown and the dialog stays open.
                        if (TextUtils.isEmpty(input.getText().toString()))
                            Toast.makeText(context, getString(R.string.input_your_name_app), Toast.LENGTH_SHORT).show();
                        else {
                            final Playlist playlist = new Playlist();
                            playlist.setName(input.getText().toString());
                            // The id returned by insert is stored on the new playlist before its
                            // tracks are added.
                            playlist.id = app.database.playlistDao().insert(playlist);
                            // The assignment inside the argument stores the dao on the new
                            // playlist and also passes it to loadAll. The new playlist is then
                            // appended to the collection that loadAll returns.
                            Playlist.loadAll(playlist.dao = app.database.playlistDao(), context).add(playlist);
                            // Ids of every row in display order. The add button is hidden during
                            // selection mode, so this is always the whole list, not only the
                            // selected rows.
                            long[] listId = new long[playingList.size()];
                            for (int i = 0; i < playingList.size(); i++)
                                listId[i] = playingList.get(i).getAudioData().getId();
                            playlist.addIds(listId);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.dismiss();
                            Toast.makeText(context, getString(R.string.created_playlist) + " " + input.getText().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is forced open when the dialog appears. This is why both dialog
                // buttons hide it explicitly before dismissing.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered through LocalBroadcastManager, so only intents sent the same way inside this
        // process arrive, not system-wide broadcasts with these action strings. This is paired
        // with unregistering in onStop.
        LocalBroadcastManager.getInstance(context).registerReceiver(playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
        LocalBroadcastManager.getInstance(context).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
        LocalBroadcastManager.getInstance(context).registerReceiver(nextReceiver, new IntentFilter("com.android.music.musicservicecommand.next"));
        LocalBroadcastManager.getInstance(context).registerReceiver(previousReceiver, new IntentFilter("com.android.music.musicservicecommand.previous"));
    }

    /**
     * Leaves selection mode: the back button navigates again, the title shows the track count,
     * delete is hidden and add-playlist is shown.
     */
    private void setupBackButton() {
        backButton.setImageResource(R.drawable.back_icon_normal);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        updateTitle();
        deleteButton.setVisibility(View.GONE);
        addPlaylistButton.setVisibility(View.VISIBLE);
    }

    private void updateTitle() {
        // Uses the size of the whole list, not the number of selected rows. Example: 12 rows
        // replace "xxxxxx" in tracks_playing with "12".
        int sizeSelected = playingList.size();
        titleText.setText(getString(R.string.tracks_playing).replace("xxxxxx", sizeSelected + ""));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception from unregistering is swallowed, so onStop always completes.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(playReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(pauseReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(nextReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(previousReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Created when the activity is constructed, so the receivers already exist when onStart
     * registers them. The null checks cover a broadcast arriving before the views or adapter are
     * set up in onCreate.
     */
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playPauseButton != null)
                playPauseButton.setImageResource(R.drawable.ic_play_next_signout_song);
            if (adapter != null) {
                adapter.setPlaying(true);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playPauseButton != null)
                playPauseButton.setImageResource(R.drawable.ic_play_next_play_song);
            if (adapter != null) {
                adapter.setPlaying(false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Next and previous only move the highlight to the service's current queue position. Failures,
     * such as no running service, are ignored. The play icon is left unchanged.
     */
    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                adapter.setCurrentPosition(PlaybackControl.getQueuePosition());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };

    private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                adapter.setCurrentPosition(PlaybackControl.getQueuePosition());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };
}
