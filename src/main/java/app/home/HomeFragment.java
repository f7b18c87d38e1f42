/*
 * Hosts the main library screen: a seven-page pager of song, playlist, album, artist, folder,
 * video and favorite lists, with a mini player bar and menu, sort and search buttons. onCreateView
 * inflates the layout once and keeps it, and onViewCreated wires the adapter and listeners once,
 * guarded by a flag. Picking a song builds a queue of audio ids from the page the pick came from
 * and hands it to PlaybackControl. A handler loop updates the player bar's progress every second
 * between onStart and onStop. EventBus events refresh pages, fade an overlay or switch tabs.
 */
package app.home;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.AddItem234Activity;
import com.ixvodex.media.activity.AddSongActivity;
import com.ixvodex.media.activity.AlbumActivity;
import com.ixvodex.media.activity.ArtistActivity;
import com.ixvodex.media.activity.FolderActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.activity.SearchActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.ControlPlayer;
import com.ixvodex.media.view.VPFixed;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppSettings;
import app.settings.MediaPopupMenus;

import org.greenrobot.eventbus.ThreadMode;

import app.media.util.PlaybackControl;

import app.data.FavoriteEntity;
import app.data.Playlist;

import app.media.ImageRequest;
import app.media.ThemePreferences;

import app.playback.ui.AlbumListView;
import app.playback.ui.ArtistListView;
import app.playback.ui.AudioListView;
import app.playback.ui.AudioListView2;
import app.playback.ui.Callback;
import app.playback.ui.FolderListView;
import app.playback.ui.HistoryView;
import app.playback.ui.IdSelectListener;
import app.playback.ui.OnPlayerClickListener;
import app.playback.ui.PlaylistView;
import app.playback.ui.VideoView;

import util.AppLog;

public class HomeFragment extends PlaybackFragment {

    /**
     * Holds the seven page views, which are built once and reused, so its getters hand back the
     * same page objects for the fragment's life.
     */
    private HomePagerAdapter pagerAdapter;
    /**
     * A fresh wrapper is made on each onCreateView; rootView is placed inside it.
     */
    private FrameLayout contentLayout;
    /**
     * Inflated once and kept across view recreations, so the view fields below keep pointing at
     * the same widgets.
     */
    private View rootView;
    private VPFixed viewPager;
    private ControlPlayer controlPlayer;
    private ImageView menuButton;
    private ImageView sortButton;
    private ImageView searchButton;
    private TabLayout tabLayout;
    /**
     * Starts hidden or shown per the layout; only onMessageEvent fades it in and out.
     */
    private View overlayView;
    /**
     * Set in onCreate; the selection listener and refresh read the current audio, database and
     * repository through it.
     */
    private App application;

    private final int MSG_UPDATE_PROGRESS = 1;
    private final int MSG_SHOW_ERROR = 2;

    /**
     * Runs on the thread that creates the fragment. The progress message re-posts itself, so one
     * message keeps the player bar ticking until paused stops it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_PROGRESS) {
                // updateProgress always returns 1000, so the loop runs at one tick per second.
                long delay = updateProgress();
                scheduleUpdate(delay);
            } else if (msg.what == MSG_SHOW_ERROR) {
                // The dialog cannot be cancelled, and its only button finishes the host activity,
                // so the user has no way to stay on this screen.
                new AlertDialog.Builder(getMainActivity())
                        .setTitle(getString(R.string.app_error))
                        .setMessage(getString(R.string.message_app_error))
                        .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getMainActivity().finish();
                            }
                        }).setCancelable(false).show();

            }
        }
    };

    /**
     * Set once and never cleared, so a second onViewCreated on the reused rootView skips re-wiring
     * the adapter and listeners.
     */
    private boolean viewCreated = false;
    /**
     * True between onStop and onStart; while set, scheduleUpdate posts nothing, so the progress
     * loop stops.
     */
    private boolean paused = false;
    private int currentTab = 0;
    private float lastAlpha = -1f;

    /**
     * Clearing pending ticks before sending keeps at most one progress message queued, even when
     * onStart and a running tick both call this.
     */
    private void scheduleUpdate(long delay) {
        if (!paused) {
            Message msg = handler.obtainMessage(MSG_UPDATE_PROGRESS);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Pushes position and duration to the player bar only while the service instance exists. Any
     * failure is ignored, so one bad read only skips that tick.
     */
    private long updateProgress() {
        try {
            if (MediaPlaybackService.instance != null) {
                controlPlayer.setProgress(PlaybackControl.getPosition(), PlaybackControl.getDuration());
            }
        } catch (Exception ex) {
        }
        return 1000L;
    }

    /**
     * Syncs the player bar with the playback state: when no service exists it shows an empty bar
     * at 0 of 1000. Otherwise it resets when not playing and then loads the current audio with the
     * playing flag.
     */
    @Override
    public void refresh() {
        try {
            if (controlPlayer != null) {
                if (MediaPlaybackService.instance != null) {
                    if (!PlaybackControl.isPlaying()) {
                        controlPlayer.reset();
                    }
                    try {
                        controlPlayer.setAudioData(application.currentAudio, false, PlaybackControl.isPlaying());
                    } catch (Exception e) {
                        // If loading the current audio fails, the bar falls back to the same empty
                        // state used when no service runs.
                        controlPlayer.reset();
                        controlPlayer.setProgress(0L, 1000L);
                    }
                } else {
                    controlPlayer.reset();
                    controlPlayer.setProgress(0L, 1000L);
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged, so playback events never crash the screen.
            AppLog.log("updateInformation fragmentHome " + ex.getMessage());
        }
    }

    /**
     * All four playback callbacks below just resync the player bar through refresh.
     */
    @Override
    public void onNext() {
        refresh();
    }

    @Override
    public void onPauseCommand() {
        refresh();
    }

    @Override
    public void onPrevious() {
        refresh();
    }

    @Override
    public void onPlay() {
        refresh();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Because rootView is reused, the same view can come back here; the flag below keeps
        // listeners from stacking up.
        super.onViewCreated(view, savedInstanceState);
        if (viewCreated)
            return;
        viewCreated = true;
        // The listener turns a picked song into a queue: audioSource chooses where the ids come
        // from, and sourceKey names the list within that source.
        pagerAdapter = new HomePagerAdapter(getContext(), new AudioListView.AudioSelectionListener() {
            @Override
            public void onAudioSelected(@NonNull AudioData audioData, int audioSource, @NonNull String sourceKey) {
                try {
                    long[] mAllAudio = null;
                    switch (audioSource) {
                        case 0: {
                            // "$$$" stands for the favorites list
                            if (!sourceKey.equals("$$$")) {
                                List<Playlist> playlists = Playlist.loadAll(application.database.playlistDao(), getContext());
                                for (Playlist playlist : playlists) {
                                    // The first playlist whose id matches ends the search. If none
                                    // matches, mAllAudio stays null and the single-song fallback
                                    // below is used.
                                    if (playlist.getId2() == Long.parseLong(sourceKey)) {
                                        int n = playlist.getAudioList().size();
                                        mAllAudio = new long[n];
                                        for (int i = 0; i < n; i++) {
                                            mAllAudio[i] = playlist.getAudioList().get(i).getId();
                                        }
                                        break;
                                    }
                                }
                            } else {
                                int n = FavoriteEntity.favorites.size();
                                mAllAudio = new long[n];
                                for (int i = 0; i < n; i++) {
                                    mAllAudio[i] = FavoriteEntity.favorites.get(i).getId();
                                }
                            }
                        }
                        break;
                        // Sources 2, 3 and 1 look up the artist, album and folder maps by
                        // sourceKey. A missing key leaves mAllAudio null.
                        case 2: {
                            if (DataHolderNew.listMusicByArtist.get(sourceKey) != null) {
                                final int count = DataHolderNew.listMusicByArtist.get(sourceKey).size();
                                mAllAudio = new long[count];
                                for (int i = 0; i < count; ++i) {
                                    mAllAudio[i] = DataHolderNew.listMusicByArtist.get(sourceKey).get(i).getId();
                                }
                            }
                        }
                        break;
                        case 3: {
                            if (DataHolderNew.listMusicByAlbum.get(sourceKey) != null) {
                                final int count = DataHolderNew.listMusicByAlbum.get(sourceKey).size();
                                mAllAudio = new long[count];
                                for (int i = 0; i < count; ++i) {
                                    mAllAudio[i] = DataHolderNew.listMusicByAlbum.get(sourceKey).get(i).getId();
                                }
                            }
                        }
                        break;
                        case 1: {
                            if (DataHolderNew.listMusicByFolder.get(sourceKey) != null) {
                                final int count = DataHolderNew.listMusicByFolder.get(sourceKey).size();
                                mAllAudio = new long[count];
                                for (int i = 0; i < count; ++i) {
                                    mAllAudio[i] = DataHolderNew.listMusicByFolder.get(sourceKey).get(i).getId();
                                }
                            }
                        }
                        break;
                        // Source 4 takes the queue from the song page's current list, so the queue
                        // follows that page's order.
                        case 4: {
                            ArrayList<AudioData> sAll = pagerAdapter.getSongPage().getListAudioNormal();
                            int n = sAll.size();
                            mAllAudio = new long[n];

                            for (int i = 0; i < n; i++) {
                                mAllAudio[i] = sAll.get(i).getId();
                            }
                        }
                        break;
                    }

                    // Index is the position of the picked id in the queue. For example, with ids
                    // [11, 42, 7] and a pick with id 7, the index is 2. An id that is not in the
                    // queue leaves it at 0, so playback starts at the first song.
                    int index = 0;
                    if (mAllAudio != null && mAllAudio.length > 0) {
                        try {
                            for (int i = 0; i < mAllAudio.length; i++) {
                                if (mAllAudio[i] == audioData.getId()) {
                                    index = i;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // An empty or missing queue becomes a one-song queue holding just the
                        // picked audio.
                        mAllAudio = new long[]{audioData.getId()};
                        index = 0;
                    }

                    // Playback starts before the repository records the source key, source index
                    // and audio id. An exception here skips those writes.
                    PlaybackControl.playAll(getMainActivity(), mAllAudio, index != -1 ? index : 0);
                    application.repository.setSourceKey(sourceKey);
                    application.repository.setSourceIndex(audioSource);

                    application.repository.setAudioId(audioData.getId());
                } catch (Exception e) {
                    AppLog.log("error onClick fragment Home: " + e.getMessage());
                }
            }
        }, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {

                // Every page switch reloads the new page, with hasAction true; only the album and
                // artist pages use that flag.
                pagerAdapter.refreshPage(index, true);

                // The sort button shows only on the song, album, artist and folder tabs. Songs get
                // the sort icon with no tint. The other three get the accent-tinted favorite icon,
                // which opens that group's favorites screen.
                if (index == pagerAdapter.getSongTabIndex() || index == pagerAdapter.getAlbumTabIndex()
                        || index == pagerAdapter.getArtistTabIndex() || index == pagerAdapter.getFolderTabIndex()) {
                    sortButton.setVisibility(View.VISIBLE);
                    if (index == pagerAdapter.getSongTabIndex()) {
                        sortButton.setImageResource(R.drawable.status_order);
                        sortButton.clearColorFilter();
                    } else {
                        sortButton.setImageResource(R.drawable.ic_favorite_outline_24dp);
                        sortButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccentLight), PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    sortButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Called after setAdapter so the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        controlPlayer.setControlPlayerListener(new OnPlayerClickListener() {
            @Override
            public void onPlayerClick() {
                Intent intent = new Intent(getContext(), PlayerActivity.class);
                startActivity(intent);
                // The slide-up transition is only applied while the fragment is still attached to
                // an activity.
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.nothing);
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().toggleDrawer();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SearchActivityNew.class);
                // The search screen receives the page index from toPageIndex, not the raw tab. For
                // example, tab 6 (favorites) becomes 4, and tabs 4 and 5 become 0.
                intent.putExtra("position", pagerAdapter.toPageIndex(viewPager.getCurrentItem()));
                startActivity(intent);
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the album, artist and folder tabs this button opens that group's screen with
                // favoritePlaylist set. Any other tab gets the song sort popup.
                if (viewPager.getCurrentItem() == pagerAdapter.getAlbumTabIndex()) {
                    Intent intent = new Intent(getContext(), AlbumActivity.class);
                    intent.putExtra("favoritePlaylist", true);
                    startActivity(intent);
                } else if (viewPager.getCurrentItem() == pagerAdapter.getArtistTabIndex()) {
                    Intent intent = new Intent(getContext(), ArtistActivity.class);
                    intent.putExtra("favoritePlaylist", true);
                    startActivity(intent);
                } else if (viewPager.getCurrentItem() == pagerAdapter.getFolderTabIndex()) {
                    Intent intent = new Intent(getContext(), FolderActivity.class);
                    intent.putExtra("favoritePlaylist", true);
                    startActivity(intent);
                } else {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                    // Even sort codes (0, 2, 4, 6) inflate menu_songs_sort_up and odd codes
                    // inflate menu_songs_sort_down. The items below set codes in pairs: title 0/1,
                    // duration 2/3, date added 4/5, size 6/7 (AudioListView2's orders).
                    if (AppSettings.getInstance2().getSort() == 0 || AppSettings.getInstance2().getSort() == 2 || AppSettings.getInstance2().getSort() == 4 || AppSettings.getInstance2().getSort() == 6) {
                        popupMenu.getMenuInflater().inflate(R.menu.menu_songs_sort_up, popupMenu.getMenu());
                    } else {
                        popupMenu.getMenuInflater().inflate(R.menu.menu_songs_sort_down, popupMenu.getMenu());
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // A menu item not listed here leaves the sort code as it was, but the
                            // song page is still reloaded.
                            switch (menuItem.getItemId()) {
                                case R.id.item_di_title:
                                    AppSettings.getInstance2().setSort(0);
                                    break;
                                case R.id.item_lam_title:
                                    AppSettings.getInstance2().setSort(1);
                                    break;
                                case R.id.item_di_date:
                                    AppSettings.getInstance2().setSort(2);
                                    break;
                                case R.id.item_lam_date:
                                    AppSettings.getInstance2().setSort(3);
                                    break;
                                case R.id.item_di_artist:
                                    AppSettings.getInstance2().setSort(4);
                                    break;
                                case R.id.item_lam_artist:
                                    AppSettings.getInstance2().setSort(5);
                                    break;
                                case R.id.item_album_artist_di:
                                    AppSettings.getInstance2().setSort(6);
                                    break;
                                case R.id.item_album_artist_lam:
                                    AppSettings.getInstance2().setSort(7);
                                    break;
                            }
                            // Reload failures are ignored; the new sort code is already stored and
                            // applies on the next load.
                            try {
                                pagerAdapter.getSongPage().reload();
                            } catch (Exception e) {
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Refreshes the song, album, artist and playlist pages in that order; the folder, video and
     * favorite pages are left alone. Because one try wraps all four, a failure stops the later
     * refreshes.
     */
    public void reloadPages() {
        try {
            pagerAdapter.getSongPage().notifyAdapterChanged();
            pagerAdapter.getAlbumPage().refreshList(false);
            pagerAdapter.getArtistPage().refreshList(false);
            pagerAdapter.getPlaylistPage().refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when it consumed the back press by moving to the first tab. On the first tab it
     * returns false, so the caller handles back.
     */
    public boolean handleBackPressed() {
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
            return true;
        }
        return false;
    }

    /**
     * Always returns false, so this fragment never takes a touch event.
     */
    public boolean handleTouch(MotionEvent ev) {
        return false;
    }

    /**
     * Returns true when a popup was shown. Keys are checked in the fixed order menu, sort, search,
     * and the first whose shouldShowTutorial returns true is used. The search popup passes no
     * callback, so nothing runs after it.
     */
    public boolean showPendingTip() {
        // getString and the tutorial view need an attached fragment, so a detached one reports
        // that no tip was shown.
        if (!isAdded()) return false;
        // Tips appear only when the main activity is a MainActivityNew.
        if (getMainActivity() instanceof MainActivityNew) {
            // Each tip chains to the next one once dismissed
            if (ThemePreferences.getInstance().shouldShowTutorial("fragment_home_menu")) {
                getMainActivity().getTutorialView().show(menuButton, getString(R.string.tut_menu), "fragment_home_menu", new Callback() {
                    @Override
                    public void onFinish() {
                        showPendingTip();
                    }
                });
                return true;
            } else if (ThemePreferences.getInstance().shouldShowTutorial("fragment_home_sort")) {
                getMainActivity().getTutorialView().show(sortButton, getString(R.string.tut_sort), "fragment_home_sort", new Callback() {
                    @Override
                    public void onFinish() {
                        showPendingTip();
                    }
                });
                return true;
            } else if (ThemePreferences.getInstance().shouldShowTutorial("fragment_home_search")) {
                getMainActivity().getTutorialView().show(searchButton, getString(R.string.tut_search), "fragment_home_search", null);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds all seven pages up front and hands out the same view objects. Positions are fixed: 0
     * songs, 1 playlists, 2 albums, 3 artists, 4 folders, 5 videos, 6 favorites. getPageTitle,
     * instantiateItem, refreshPage and the tab index getters all depend on that order.
     */
    class HomePagerAdapter extends PagerAdapter {

        private AudioListView2 songPage;
        private AlbumListView albumPage;
        private ArtistListView artistPage;
        private PlaylistView playlistPage;
        private FolderListView folderPage;
        private VideoView genrePage;
        private HistoryView favoritePage;

        private Context context;

        /**
         * context is stored for page titles and for the playlist page's intents; every page
         * receives the fragment as its host.
         */
        public HomePagerAdapter(Context context, AudioListView.AudioSelectionListener onClickListener, HomeFragment homeFragment) {
            this.context = context;
            songPage = new AudioListView2(context, 4, homeFragment);
            songPage.addListener(onClickListener);

            playlistPage = new PlaylistView(context, new IdSelectListener() {
                @Override
                public void onIdSelected(long id) {
                    // The ids -1, -2 and -3 open AddItem234Activity. Every other playlist id opens
                    // AddSongActivity. Both receive the id as "playlistId".
                    if (id == -1L || id == -2L || id == -3L) {
                        Intent intent = new Intent(context, AddItem234Activity.class);
                        intent.putExtra("playlistId", id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, AddSongActivity.class);
                        intent.putExtra("playlistId", id);
                        startActivity(intent);
                    }
                }
            }, homeFragment);

            albumPage = new AlbumListView(context, 3, homeFragment);
            artistPage = new ArtistListView(context, homeFragment);

            folderPage = new FolderListView(context, homeFragment);
            genrePage = new VideoView(context, homeFragment);
            favoritePage = new HistoryView(context, homeFragment);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.songs);
                case 1:
                    return context.getString(R.string.playlists);
                case 2:
                    return context.getString(R.string.albums);
                case 3:
                    return context.getString(R.string.artists);
                case 4:
                    return context.getString(R.string.folder);
                case 5:
                    return context.getString(R.string.videos);
                case 6:
                    return context.getString(R.string.favorite);
                default:
                    return "";
            }
        }

        /**
         * Adds the prebuilt page for the position and returns that same view as the page key. A
         * position outside 0 to 6 leaves view null.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = songPage;
                    break;
                case 1:
                    view = playlistPage;
                    break;
                case 2:
                    view = albumPage;
                    break;
                case 3:
                    view = artistPage;
                    break;
                case 4:
                    view = folderPage;
                    break;
                case 5:
                    view = genrePage;
                    break;
                case 6:
                    view = favoritePage;
                    break;
            }
            container.addView(view);
            return view;
        }

        /**
         * Only detaches the page view. The adapter still holds it, so the page keeps its state
         * when it is added back.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        public AudioListView2 getSongPage() {
            return songPage;
        }

        public AlbumListView getAlbumPage() {
            return albumPage;
        }

        public ArtistListView getArtistPage() {
            return artistPage;
        }

        public PlaylistView getPlaylistPage() {
            return playlistPage;
        }

        public FolderListView getFolderPage() {
            return folderPage;
        }

        public VideoView getGenrePage() {
            return genrePage;
        }

        public HistoryView getFavoritePage() {
            return favoritePage;
        }


        /**
         * Fixed at seven, matching the cases in getPageTitle, instantiateItem and refreshPage.
         */
        @Override
        public int getCount() {
            return 7;
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself as its
         * key.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * These tab indexes are hard-coded and must match the positions used in instantiateItem.
         */
        public int getSongTabIndex() {
            return 0;
        }

        public int getAlbumTabIndex() {
            return 2;
        }

        public int getArtistTabIndex() {
            return 3;
        }

        public int getFolderTabIndex() {
            return 4;
        }

        /**
         * Maps a tab to the index sent to the search screen: tabs 0 to 3 keep their index, folders
         * and videos map to 0, and favorites maps to 4. Any other value passes through unchanged.
         */
        public int toPageIndex(int tabIndex) {
            switch (tabIndex) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
                case 4:
                case 5:
                    return 0;
                case 6:
                    return 4;
                default:
                    return tabIndex;
            }
        }

        /**
         * Each page has its own reload call, and hasAction reaches only the album and artist
         * lists. An index outside 0 to 6 does nothing.
         */
        public void refreshPage(int currentItem, boolean hasAction) {
            switch (currentItem) {
                case 0: {
                    getSongPage().notifyAdapterChanged();
                }
                break;
                case 1: {
                    getPlaylistPage().refresh();
                }
                break;
                case 2: {
                    getAlbumPage().refreshList(hasAction);
                }
                break;
                case 3: {
                    getArtistPage().refreshList(hasAction);
                }
                break;
                case 4: {
                    getFolderPage().reload();
                }
                break;
                case 5: {
                    getGenrePage().refresh();
                }
                break;
                case 6: {
                    getFavoritePage().loadHistory();
                }
                break;
            }
        }
    }

    /**
     * EventBus delivers these on the main thread, so the handlers can touch views directly. Any
     * exception is swallowed, which skips the rest of that case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImageRequest imageRequest) {
        try {
            switch (imageRequest.getKey()) {
                // A theme change redraws all seven pages, with hasAction false.
                case "action_change_theme": {
                    pagerAdapter.refreshPage(0, false);
                    pagerAdapter.refreshPage(1, false);
                    pagerAdapter.refreshPage(2, false);
                    pagerAdapter.refreshPage(3, false);
                    pagerAdapter.refreshPage(4, false);
                    pagerAdapter.refreshPage(5, false);
                    pagerAdapter.refreshPage(6, false);
                }
                break;
                case "action_list_file_open_popup": {
                    // The overlay is made visible when the fade starts, so the 400 ms fade to full
                    // opacity can be seen.
                    overlayView.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            overlayView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                }
                break;
                case "action_list_file_close_popup": {
                    // The overlay fades to transparent over 400 ms and is set to GONE only at the
                    // end, so the fade plays out before the view stops taking space and touches.
                    overlayView.animate().setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            overlayView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                }
                break;
                case "action_switch_to_artist_tab": {
                    // Selects the artist page's position in this adapter.
                    viewPager.setCurrentItem(pagerAdapter.getArtistTabIndex(), true);
                }
                break;
                // New data reloads the song, album, artist, folder and video pages in that order;
                // the playlist and favorite pages are not reloaded here.
                case "action_gen_new_data": {
                    pagerAdapter.getSongPage().reload();
                    pagerAdapter.getAlbumPage().loadAlbums();
                    pagerAdapter.getArtistPage().loadArtists();
                    pagerAdapter.getFolderPage().reload();
                    pagerAdapter.getGenrePage().loadVideos();
                }
                break;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Redraws only the song page, whichever tab is selected; failures are ignored.
     */
    public void refreshCurrentPage() {
        try {
            pagerAdapter.getSongPage().notifyAdapterChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes all seven pages in one try, so a failure skips the later pages. refresh sits
     * outside that try, so the player bar is always resynced, and then any open media popup is
     * dismissed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            pagerAdapter.refreshPage(0, false);
            pagerAdapter.refreshPage(1, false);
            pagerAdapter.refreshPage(2, false);
            pagerAdapter.refreshPage(3, false);
            pagerAdapter.refreshPage(4, false);
            pagerAdapter.refreshPage(5, false);
            pagerAdapter.refreshPage(6, false);
        } catch (Exception e) {
        }
        refresh();
        MediaPopupMenus.dismissPopup();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caching the application here means it is set before onViewCreated and onResume use it.
        application = (App) getContext().getApplicationContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        // paused is set before the pending tick is removed, so a tick already running cannot post
        // a new one.
        paused = true;
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Events posted while another screen is in front still reach this fragment until it goes.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // paused is cleared first so scheduleUpdate will post. The bar updates right away, and the
        // next tick follows one second later.
        paused = false;
        scheduleUpdate(updateProgress());
        registerReceivers();
        // onStart runs again after each onStop, but unregistering happens only in onDestroy.
        // EventBus throws when a subscriber registers twice, so this check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The previous wrapper lets go of rootView first, because a view that still has a parent
        // cannot be added to the new wrapper.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        contentLayout = new FrameLayout(getActivity());
        // The layout is inflated and its views looked up only on the first call; later calls reuse
        // the same rootView and widgets.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            overlayView = rootView.findViewById(R.id.overlay_view);
            viewPager = rootView.findViewById(R.id.view_pager);
            menuButton = rootView.findViewById(R.id.menu_button);
            sortButton = rootView.findViewById(R.id.sort_button);
            searchButton = rootView.findViewById(R.id.search_button);
            controlPlayer = rootView.findViewById(R.id.control_player);
            tabLayout = rootView.findViewById(R.id.tab_layout);
        }
        contentLayout.addView(rootView);
        return contentLayout;
    }

}
