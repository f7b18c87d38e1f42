/*
 * Shows the tracks of one playlist, folder, artist or album, chosen by the "type" and "name"
 * intent extras, and lets the user play, shuffle, favorite and edit that list while controlling
 * playback from a bottom bar. onCreate resolves the source into tracks, copies it into
 * visibleTracks (the list the adapter renders) and wires the buttons and row callbacks, which edit
 * both lists together so the shown count stays in step. Between onStart and onStop, a Handler
 * message with what 1 reschedules itself to push playback position into the bottom bar, and four
 * local broadcast receivers refresh the bar on play, pause, next and previous. Playback always
 * starts through PlaybackControl.playAll with an id array and a start index, and the source that
 * was started is written into the Setting held by lastPlayed.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alnolor.base.model.BaseTypeface;
import com.ixvodex.media.R;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.HomeBottomBarCenter;
import com.ixvodex.media.view.IVFilterColor;

import app.ui.adapter.AudioActionListener;
import app.ui.adapter.AudioListAdapter;
import app.core.AppContextHolder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.data.Playlist;
import app.data.Setting;
import com.bumptech.glide.request.RequestOptions;
import app.media.ImageRequest;
import app.media.ImageUtils;
import app.media.TopSpacingDecoration;
import model.MusicFolder;
import app.media.util.PlaybackControl;
import app.settings.MediaPopupMenus;
import app.theme.ThemeActivity;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import util.AppLog;
import util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the fields activity and app, which are not declared here and so come from ThemeActivity,
 * along with the overridden hooks onDataRefresh, getFilterColors and onMessageEvent.
 */
public class ListMusicActivityNew extends ThemeActivity {
    private ImageView artworkView;
    private RecyclerView recyclerView;
    private HomeBottomBarCenter bottomBar;
    /**
     * Floating shuffle control: tapping it plays the full list from a random index, and scroll
     * direction slides it off or back on screen.
     */
    private IVFilterColor filterBar;
    private AudioListAdapter adapter;
    private ImageView optionButton;
    private ImageView playPauseButton;
    private TextView countText;
    private TextView titleText;
    private ImageView playAllButton;
    private ImageView favoriteButton;
    /**
     * Overlay from layout id loading_layer, faded in or out by the popup open and close events
     * handled in onMessageEvent.
     */
    private View popupOverlay;

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateArtwork();
    }

    @Override
    public ArrayList<IVFilterColor> getFilterColors() {
        ArrayList<IVFilterColor> filters = new ArrayList<>();
        filters.add(filterBar);
        return filters;
    }

    /**
     * List-type codes compared with the "type" extra: 0 playlist, 1 folder, 2 artist; album lists
     * use the bare literal 3 in the code below.
     */
    private final int typeFolder = 1;
    private final int typeArtist = 2;
    private final int typePlaylist = 0;
    private final int stateFolderOpen = 1;
    private final int stateArtistOpen = 2;
    private final int stateNone = 0;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // refreshBottomBar returns 1000 on every path, so the tick repeats each second
                // even while the service is absent.
                long delayed = refreshBottomBar();
                scheduleRefresh(delayed);
            } else if (msg.what == 2) {
                // The dialog is not cancelable, so the only way out is OK, which finishes the
                // activity.
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.ops))
                        .setMessage(getString(R.string.this_playlist_is_too_long))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                activity.finish();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };

    /**
     * The raw "name" extra, kept unchanged as the key for the shared track maps, the favorites
     * entries, the artwork files and the folder name saved in Setting, while displayName may be
     * rewritten for the title.
     */
    private String listKey;
    private int listType = typePlaylist;
    /**
     * Label placed before the track count; with prefix P and 12 visible tracks the count reads "P
     * - 12 " plus the item_tracks string, and with an empty prefix it is just "12 " plus that
     * string.
     */
    private String headerPrefix = "";
    private String displayName = "";
    /**
     * Full resolved list of the source; play-all and shuffle build their queues from it.
     */
    private ArrayList<AudioData> tracks = new ArrayList<>();
    /**
     * The exact list instance handed to the adapter, so in-place removals followed by
     * notifyDataSetChanged are shown; row taps build their queue from it.
     */
    private ArrayList<AudioData> visibleTracks = new ArrayList<>();
    /**
     * True while the shuffle bar slide runs; animateFilterBar ignores calls until onAnimationEnd
     * clears it.
     */
    private boolean filterAnimating = false;
    /**
     * When true, scheduleRefresh drops the next tick instead of queuing it.
     */
    private boolean paused = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_music);
        artworkView = findViewById(R.id.iv_artwork);
        favoriteButton = findViewById(R.id.iv_favorite);
        popupOverlay = findViewById(R.id.loading_layer);
        filterBar = findViewById(R.id.main_filter);
        // Setting loaded before any click can fire, since row taps and play-all write the playing
        // source into it.
        lastPlayed = Setting.getInstance(app.database.settingDao());
        countText = findViewById(R.id.tv_count_song);
        recyclerView = findViewById(R.id.recycler_view);
        titleText = findViewById(R.id.tv_title);
        bottomBar = findViewById(R.id.bottom_bar);
        playPauseButton = findViewById(R.id.iv_play);
        optionButton = findViewById(R.id.iv_option);
        playAllButton = findViewById(R.id.iv_play_all);
        // Without extras there is no list to resolve, so the screen finishes and returns before
        // the extras are read.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        listType = getIntent().getExtras().getInt("type");
        displayName = getIntent().getExtras().getString("name");
        // For a playlist the key is the numeric id as text and is parsed below; for the other
        // types it is the map key itself.
        listKey = displayName;
        // Any exception while resolving the source (an unparsable id, no matching playlist, a key
        // absent from the shared maps) is swallowed here, so the screen still opens with whatever
        // tracks were added before the failure.
        try {
            if (listType == typePlaylist) {
                headerPrefix = getString(R.string.playlist);
                // The literal "$$$" key skips the lookup, leaving tracks empty and playlist null.
                if (!listKey.equals("$$$")) {
                    // Finds the stored playlist whose getId2 equals the parsed key; if none
                    // matches, playlist stays null and the next access throws into the catch
                    // below.
                    long playListId = Long.parseLong(listKey);
                    ArrayList<Playlist> l = Playlist.loadAll(app.database.playlistDao(), activity);
                    for (Playlist p : l) {
                        if(p.getId2() == playListId) {
                            playlist = p;
                            break;
                        }
                    }
                    tracks.addAll(playlist.getAudioList());
                    // The title shows the playlist's name instead of its id string.
                    displayName = playlist.name;
                    // Runs after playlist is set, so updateArtwork takes the playlist branch.
                    updateArtwork();
                }
            } else if (listType == typeFolder) {
                headerPrefix = getString(R.string.folder);
                // Folder tracks come from the shared map keyed by listKey; the title keeps only
                // the last path segment, e.g. "/sdcard/Music/Rock" is shown as "Rock".
                tracks.addAll(DataHolderNew.listMusicByFolder.get(listKey));
                displayName = new File(displayName).getName();
                // musicSource describes this folder for updateArtwork, where type 1 selects the
                // folder icon branch.
                musicSource = new MusicFolder();
                musicSource.setName(listKey);
                musicSource.setAudioList(DataHolderNew.listMusicByFolder.get(listKey));
                musicSource.setType(1);
                // Looks for the favorites playlist with id2 -3, the one the favorite button uses
                // for folders; the heart is shown only when it exists, filled when listKey is
                // already stored in it.
                Playlist pThis = null;
                ArrayList<Playlist> l = Playlist.loadAll(app.database.playlistDao(), this);
                for (Playlist p : l) {
                    if(p.getId2()==-3) {
                        pThis = p;
                        break;
                    }
                }
                if(pThis!=null) {
                    favoriteButton.setVisibility(View.VISIBLE);
                    if(pThis.containsExtItem(this, listKey)) {
                        favoriteButton.setImageResource(R.drawable.ic_fav_1);
                    } else {
                        favoriteButton.setImageResource(R.drawable.ic_fav_0);
                    }
                } else {
                    favoriteButton.setVisibility(View.GONE);
                }
                updateArtwork();
            } else if (listType == typeArtist) {
                headerPrefix = getString(R.string.artist);
                // Artist lists follow the folder pattern with listMusicByArtist, type 2 and
                // favorites id -1; the title keeps the raw artist name.
                tracks.addAll(DataHolderNew.listMusicByArtist.get(listKey));
                musicSource = new MusicFolder();
                musicSource.setName(listKey);
                musicSource.setAudioList(DataHolderNew.listMusicByArtist.get(listKey));
                musicSource.setType(2);
                Playlist pThis = null;
                ArrayList<Playlist> l = Playlist.loadAll(app.database.playlistDao(), this);
                for (Playlist p : l) {
                    if(p.getId2()==-1) {
                        pThis = p;
                        break;
                    }
                }
                if(pThis!=null) {
                    favoriteButton.setVisibility(View.VISIBLE);
                    if(pThis.containsExtItem(this, listKey)) {
                        favoriteButton.setImageResource(R.drawable.ic_fav_1);
                    } else {
                        favoriteButton.setImageResource(R.drawable.ic_fav_0);
                    }
                } else {
                    favoriteButton.setVisibility(View.GONE);
                }
                updateArtwork();
            } else if (listType == 3) {
                // Type 3 is the album list, following the same pattern with the album maps, type 3
                // and favorites id -2.
                headerPrefix = getString(R.string.album);
                tracks.addAll(DataHolderNew.listMusicByAlbum.get(listKey));
                musicSource = new MusicFolder();
                musicSource.setName(listKey);
                musicSource.setAudioList(DataHolderNew.getListMusicByAlbum().get(listKey));
                musicSource.setType(3);
                Playlist pThis = null;
                ArrayList<Playlist> l = Playlist.loadAll(app.database.playlistDao(), this);
                for (Playlist p : l) {
                    if(p.getId2()==-2) {
                        pThis = p;
                        break;
                    }
                }
                if(pThis!=null) {
                    favoriteButton.setVisibility(View.VISIBLE);
                    if(pThis.containsExtItem(this, listKey)) {
                        favoriteButton.setImageResource(R.drawable.ic_fav_1);
                    } else {
                        favoriteButton.setImageResource(R.drawable.ic_fav_0);
                    }
                } else {
                    favoriteButton.setVisibility(View.GONE);
                }
                updateArtwork();
            }
        } catch (Exception e) {
        }
        // The visible list starts as a copy of the resolved tracks; later removals are applied to
        // both lists.
        visibleTracks.addAll(tracks);

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites apply only to folder, artist and album lists; on a playlist the tap
                // does nothing.
                if(listType != typeArtist && listType != 3 && listType != typeFolder) return;
                Playlist pThis = null;
                // Maps the list type to the favorites playlist id: folder -3, artist -1, album -2,
                // the same ids checked in onCreate.
                long idThis = -1;
                if(listType == typeFolder) {
                    idThis = -3;
                } else  if(listType == typeArtist) {
                    idThis = -1;
                } else {
                    idThis = -2;
                }
                ArrayList<Playlist> l = Playlist.loadAll(app.database.playlistDao(), ListMusicActivityNew.this);
                for (Playlist p : l) {
                    if(p.getId2()==idThis) {
                        pThis = p;
                        break;
                    }
                }
                // If no favorites playlist with that id exists the tap changes nothing, matching
                // the hidden button.
                if(pThis!=null) {
                    if(pThis.containsExtItem(ListMusicActivityNew.this, listKey)) {
                        //đã có nó trong favorite list, cần remove đi
                        favoriteButton.setImageResource(R.drawable.ic_fav_0);
                        pThis.removeExtItem(ListMusicActivityNew.this, listKey);
                        if(idThis==-1) {
                            Toast.makeText(activity, getString(R.string.removed_from_the_favorite_list_as_an_artist),Toast.LENGTH_SHORT).show();
                        } else if(idThis==-2) {
                            Toast.makeText(activity, getString(R.string.removed_from_the_favorite_list_as_an_album),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, getString(R.string.removed_from_the_favorite_list_as_a_folder),Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Not yet a favorite: shows the filled icon, stores listKey and announces
                        // it with a message chosen by the same id.
                        favoriteButton.setImageResource(R.drawable.ic_fav_1);
                        pThis.addExtItem(ListMusicActivityNew.this, listKey);
                        if(idThis==-1) {
                            Toast.makeText(activity, getString(R.string.added_as_an_artist_to_the_favorite_list),Toast.LENGTH_SHORT).show();
                        } else if(idThis==-2) {
                            Toast.makeText(activity, getString(R.string.added_as_an_album_to_the_favorite_list),Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, getString(R.string.added_as_a_folder_to_the_favorite_list),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Setup adapter
        adapter = new AudioListAdapter(listType, activity, visibleTracks, new AudioActionListener() {
            @Override
            public void onItemClick(AudioData audio) {
                try {
                    // Builds an id queue from the visible rows and finds the tapped row; e.g. ids
                    // [7, 4, 9] with a tap on 4 gives index 1. With duplicate ids the last match
                    // wins, and with no match playback starts at index 0.
                    final int n = visibleTracks.size();
                    long[] s = new long[n];
                    int index = 0;
                    for (int i = 0; i < n; i++) {
                        s[i] = visibleTracks.get(i).getId();
                        if(s[i] == audio.getId()) {
                            index = i;
                        }
                    }
                    PlaybackControl.playAll(ListMusicActivityNew.this, s, index);
                    // Saves listKey rather than displayName, since the title may differ from the
                    // key used by the shared maps.
                    lastPlayed.setCurrentFolderName(listKey);
                    lastPlayed.setCurrentFolderType(listType);
                    lastPlayed.setCurrentSong(s[index]);
                } catch (Exception e) {
                }
            }

            @Override
            public void onMoreClick(AudioData audio) {
                // Opens the song menu anchored to the list; the last argument tells the menu
                // whether this list is a playlist.
                MediaPopupMenus.showSongPopup(ListMusicActivityNew.this, audio, recyclerView, new MediaPopupMenus.SongMenuListener() {
                    @Override
                    public void onArtworkChanged() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onPlaySong() {
                        // On a stored playlist only, this callback takes the song out of the
                        // playlist at its index, then out of both in-memory lists, and refreshes
                        // the rows and count; other list types are left unchanged.
                        if(listType==typePlaylist && !listKey.equals("$$$")) {
                            int i =playlist.getAudioList().indexOf(audio);
                            playlist.removeAt(i);
                            visibleTracks.remove(audio);
                            tracks.remove(audio);
                            adapter.notifyDataSetChanged();
                            try {
                                countText.setText((headerPrefix.isEmpty() ? "" : headerPrefix + " - ") + visibleTracks.size() + " " + getString(R.string.item_tracks));
                            } catch (Exception e2) {
                            }
                        }
                    }

                    @Override
                    public void onDelete() {
                        // Drops the song from both lists whatever the list type, then refreshes
                        // the rows and the count.
                        try {
                            visibleTracks.remove(audio);
                            tracks.remove(audio);
                            adapter.notifyDataSetChanged();
                            countText.setText((headerPrefix.isEmpty() ? "" : headerPrefix + " - ") + visibleTracks.size() + " " + getString(R.string.item_tracks));
                        } catch (Exception e2) {
                        }
                    }
                }, listType == typePlaylist);
            }

            @Override
            public void onArtistClick(AudioData audio) {
                // Tapping an artist opens another instance of this screen with type 2 and the
                // artist name, except on an artist list, where it would only reopen the same kind
                // of screen.
                if (listType != typeArtist) {
                    Intent intent = new Intent(activity, ListMusicActivityNew.class);
                    intent.putExtra("type", typeArtist);
                    intent.putExtra("name", audio.getArtist());
                    startActivity(intent);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new TopSpacingDecoration(activity));
        recyclerView.setAdapter(adapter);

        titleText.setText(displayName);
        // Count text, e.g. with prefix P and 5 tracks: "P - 5 " followed by the item_tracks
        // string.
        if(visibleTracks != null) {
            countText.setText((headerPrefix.isEmpty() ? "" : headerPrefix + " - ") + visibleTracks.size() + " " + getString(R.string.item_tracks));
        }
        titleText.setTypeface(BaseTypeface.getInstance().getMedium());
        countText.setTypeface(BaseTypeface.getInstance().getRegular());

        try {
            if (MediaPlaybackService.instance != null) {
                if (PlaybackControl.isPlaying()) {
                    // A running service that is playing shows app.currentAudio at once.
                    // Otherwise the bar animation is reset.
                    bottomBar.setAudioData(app.currentAudio, true, true);
                } else {
                    bottomBar.resetAnimation();
                }
            } else {
                bottomBar.resetAnimation();
            }
        } catch (Exception e) {
        }
        // The option icon skips to the next track, acting only when ImageUtils.tryAcquireTap
        // returns true.
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageUtils.tryAcquireTap()) {
                    PlaybackControl.next(ListMusicActivityNew.this);
                }
            }
        });
        // Toggles playback when the service exists; otherwise only resets the bar animation.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageUtils.tryAcquireTap()) {
                    try {
                        if (MediaPlaybackService.instance != null) {
                            PlaybackControl.togglePlayback(ListMusicActivityNew.this);
                        } else {
                            bottomBar.resetAnimation();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The top bar and the bottom bar both open PlayerActivity.
        findViewById(R.id.top_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, PlayerActivity.class));
            }
        });
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, PlayerActivity.class));
            }
        });
        // Queues the full tracks list, not the visible rows, from index 0 and records the first
        // id; an empty list does nothing.
        playAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageUtils.tryAcquireTap()) {
                    if(tracks!=null && tracks.size() > 0) {
                        try {
                            final int n = tracks.size();
                            long[] s = new long[n];
                            for (int i = 0; i < n; i++) {
                                s[i] = tracks.get(i).getId();
                            }
                            PlaybackControl.playAll(ListMusicActivityNew.this, s, 0);
                            lastPlayed.setCurrentFolderName(listKey);
                            lastPlayed.setCurrentFolderType(listType);
                            lastPlayed.setCurrentSong(s[0]);
                        }
                        catch (Exception ignored) {}
                    }
                }
            }
        });
        // A downward scroll (dy > 0) hides the shuffle bar; any other scroll event, dy 0 included,
        // shows it. animateFilterBar ignores calls that would not change its state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if(dy>0) {
                    animateFilterBar(false);
                } else {
                    animateFilterBar(true);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Shuffle: queues all tracks and starts at a random index in [0, n), e.g. n 10 may start
        // at 6. It reads Setting afresh instead of using lastPlayed but records the same three
        // values.
        filterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageUtils.tryAcquireTap()) {
                    try {
                        Setting setting = Setting.getInstance(app.database.settingDao());
                        // The empty check has to come before random.nextInt, which throws for a
                        // bound of 0.
                        if(tracks==null || tracks.size() <= 0) return;
                        final int n = tracks.size();
                        long[] s = new long[n];
                        for (int i = 0; i < n; i++) {
                            s[i] = tracks.get(i).getId();
                        }
                        final Random random = new Random();
                        final int sec = random.nextInt(n);
                        PlaybackControl.playAll(ListMusicActivityNew.this, s, sec);
                        setting.setCurrentFolderType(listType);
                        setting.setCurrentFolderName(listKey);
                        setting.setCurrentSong(s[sec]);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread through EventBus. After the base handling it fades the overlay over
     * 400 ms for the popup open and close keys and ignores every other key; a null key throws
     * inside the switch and is logged by the catch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(ImageRequest event) {
        super.onMessageEvent(event);
        try {
            String action = event.getKey();
            switch (action) {
                case "action_list_file_open_popup":
                    // The overlay is made visible when the fade-in starts, so its rising alpha can
                    // be seen.
                    popupOverlay.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            popupOverlay.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAnimationEnd(Animator animator) {}
                        @Override
                        public void onAnimationCancel(Animator animator) {}
                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    }).start();
                    break;
                case "action_list_file_close_popup":
                    // The overlay is hidden only when the fade-out ends, so it stays visible while
                    // fading.
                    popupOverlay.animate().setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {}
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            popupOverlay.setVisibility(View.GONE);
                        }
                        @Override
                        public void onAnimationCancel(Animator animator) {}
                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    }).start();
                    break;
            }
        } catch (Exception e){
            AppLog.log("error event bus playerActivity result: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MediaPlaybackService.instance != null) {
            updateBottomBar(true);
        }
        if(adapter!=null) adapter.notifyDataSetChanged();
    }

    /**
     * Replaces any pending tick with one delayed by delay ms, so at most one what-1 message is
     * queued at a time; nothing is queued while paused is true.
     */
    private void scheduleRefresh(long delay) {
        if (paused) {
            return;
        }
        final Message message = uiHandler.obtainMessage(1);
        uiHandler.removeMessages(1);
        uiHandler.sendMessageDelayed(message, delay);
    }
    /**
     * When the service exists, pushes the current position and duration into the bar; errors are
     * swallowed, and the 1000 returned on every path is the delay for the next tick.
     */
    private long refreshBottomBar() {
        try {
            if (MediaPlaybackService.instance == null) return 1000;
            bottomBar.setProgress(PlaybackControl.getPosition(), PlaybackControl.getDuration());
        } catch (Exception e) {
        }
        return 1000;
    }
    /**
     * Set only for folder, artist and album lists; it stays null for playlists, which ends
     * updateArtwork after the playlist branch.
     */
    private MusicFolder musicSource;
    /**
     * Chooses the header image. A playlist uses its cover path if set, else its thumbnail bitmap,
     * else the album art of its first song id, or of its own id when it has no songs. Folder,
     * artist and album sources are handled by type below.
     */
    private void updateArtwork() {
        if(artworkView==null) return;
        if(playlist!=null) {
            if (TextUtils.isEmpty(playlist.getCoverPath())) {
                Bitmap bitmap = playlist.getThumbnail(this);
                if (bitmap != null && !bitmap.isRecycled()) {
                    RequestOptions mainOption = RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0));
                    Glide.with(this)
                            .load(bitmap)
                            .apply(mainOption)
                            .into(artworkView);
                } else {
                    if(playlist.getIds().length > 0) {
                        ImageUtils.loadAlbumThumbnail(this, playlist.getIds()[0], artworkView, true);
                    } else {
                        ImageUtils.loadAlbumThumbnail(this, playlist.getId2(), artworkView, true);
                    }
                }
            } else {
                // A custom cover skips both Glide caches, so an image replaced at the same path is
                // loaded again rather than served from cache.
                Glide.with(this)
                        .load(playlist.getCoverPath())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ImageUtils.cornerRadius(), 0)))
                        .into(artworkView);
            }
        }
        if(musicSource == null) return;
        // Folders show a fixed icon tinted with pink_music.
        if (musicSource.getType() == 1) {
            artworkView.setImageResource(R.drawable.ic_folder_cover);
            artworkView.setColorFilter(ContextCompat.getColor(this, R.color.pink_music), PorterDuff.Mode.SRC_IN);
        } else if (musicSource.getType() == 2) {
            // Artist art prefers a user image at files/img/ext_artist_<key>.png, loaded without
            // caches, and otherwise uses the path from getFolderArtByArtist; both load
            // albumThumbnailFile(listKey) as a thumbnail shown while the main image loads.
            String fPath = AppContextHolder.getContext().getFilesDir().getPath() + "/img/ext_artist_" + listKey + ".png";
            File f = new File(fPath);
            if (f.exists()) {
                Glide.with(this)
                        .load(f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .thumbnail(Glide.with(this).load(ImageUtils.albumThumbnailFile(listKey)))
                        .into(artworkView);
            } else {
                Glide.with(this)
                        .load(DataHolderNew.getFolderArtByArtist().get(listKey))
                        .thumbnail(Glide.with(this).load(ImageUtils.albumThumbnailFile(listKey)))
                        .into(artworkView);
            }
        } else if (musicSource.getType() == 3) {
            // Album art follows the artist logic with the ext_album_<key>.png file and
            // getFolderArtByAlbum.
            String fPath = AppContextHolder.getContext().getFilesDir().getPath() + "/img/ext_album_" + listKey + ".png";
            File f = new File(fPath);
            if (f.exists()) {
                Glide.with(this)
                        .load(f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .thumbnail(Glide.with(this).load(ImageUtils.albumThumbnailFile(listKey)))
                        .into(artworkView);
            } else {
                Glide.with(this)
                        .load(DataHolderNew.getFolderArtByAlbum().get(listKey))
                        .thumbnail(Glide.with(this).load(ImageUtils.albumThumbnailFile(listKey)))
                        .into(artworkView);
            }
        }
    }

    /**
     * Slides the shuffle bar to translationY 0 to show it, or down by DateUtils.dpToPx(activity,
     * 68) plus the top bar height to hide it, each over 400 ms. Calls are ignored while a slide
     * runs or when the bar is already on the requested side, so a burst of scroll events starts at
     * most one animation.
     */
    private void animateFilterBar(final boolean show) {
        if (filterAnimating) return;
        if (show) {
            if (filterBar.getTranslationY() == 0) return;
            filterAnimating = true;
            filterBar.animate()
                    .translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }).start();
        } else {
            if (filterBar.getTranslationY() != 0) return;
            filterAnimating = true;
            filterBar.animate()
                    .translationY(DateUtils.dpToPx(activity, 68) + findViewById(R.id.top_bar).getHeight()).setDuration(400).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterAnimating = false;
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

    /**
     * With no service, or with nothing playing, the bar animation is reset, and a missing service
     * also ends the method. Otherwise it shows the song found in listMusicById by
     * PlaybackControl.getCurrentAudioId. If that throws it retries with lastPlayed.currentSong,
     * and if that throws too it only resets the animation.
     */
    private void updateBottomBar(boolean isStartingPlayback) {
        try {
            if (MediaPlaybackService.instance == null || bottomBar == null) {
                bottomBar.resetAnimation();
                return;
            }
            if (!PlaybackControl.isPlaying()) {
                bottomBar.resetAnimation();
            }
        } catch (Exception e) {
            return;
        }
        try {
            AudioData currentMusic = DataHolderNew.listMusicById.get(PlaybackControl.getCurrentAudioId());
            bottomBar.setAudioData(currentMusic, isStartingPlayback, PlaybackControl.isPlaying());
        } catch (Exception e) {
            try {
                AudioData currentMusic = DataHolderNew.listMusicById.get(lastPlayed.currentSong);
                bottomBar.setAudioData(currentMusic, isStartingPlayback, PlaybackControl.isPlaying());
            } catch (Exception ex) {
                try {
                    bottomBar.resetAnimation();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 123 reloads both lists from the stored playlist and refreshes the count and
        // rows; when playlist is null (non-playlist lists or the "$$$" key) nothing happens.
        if (requestCode == 123) {
            if (playlist != null) {
                tracks.clear();
                tracks.addAll(playlist.getAudioList());
                visibleTracks.clear();
                visibleTracks.addAll(tracks);
                try{
                    countText.setText((headerPrefix.isEmpty() ? "" : headerPrefix + " - ") + visibleTracks.size() + " " + getString(R.string.item_tracks));
                }
                catch (Exception e){
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Set only for a stored playlist opened with a numeric key; null for the "$$$" key and for
     * folder, artist and album lists.
     */
    private Playlist playlist;
    /**
     * Setting obtained in onCreate; row taps and play-all write the playing source here, and
     * updateBottomBar reads currentSong as a fallback.
     */
    private Setting lastPlayed;
    @Override
    public void onBackPressed() {
        if (MediaPopupMenus.dismissPopup()) return;
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        paused = false;
        long delayed = refreshBottomBar();
        scheduleRefresh(delayed);
        // Registered with LocalBroadcastManager, so only intents sent through that manager in this
        // process reach them.
        LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, new IntentFilter("com.android.music.musicservicecommand.play"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(pauseReceiver, new IntentFilter("com.android.music.musicservicecommand.pause"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(nextReceiver, new IntentFilter("com.android.music.musicservicecommand.next"));
        LocalBroadcastManager.getInstance(activity).registerReceiver(previousReceiver, new IntentFilter("com.android.music.musicservicecommand.previous"));
    }
    /**
     * Each of the four receivers just refreshes the bottom bar with isStartingPlayback false; they
     * differ only in the action they are registered for.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBottomBar(false);
        }
    };
    private BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBottomBar(false);
        }
    };
    private BroadcastReceiver nextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBottomBar(false);
        }
    };
    private BroadcastReceiver previousReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBottomBar(false);
        }
    };
    @Override
    protected void onStop() {
        paused = false;
        uiHandler.removeMessages(1);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(pauseReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(nextReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(previousReceiver);
        super.onStop();
    }
}
