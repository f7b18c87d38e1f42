/*
 * Drives the library from the home screen the way a user does, with every test starting on a copy
 * of the stub media whose file times fix the date-added order. newProcess acts as a restart: it
 * detaches the old screen, clears static caches, reopens the Room database under the same name and
 * launches the main screen. The view helpers search every window that WindowManagerGlobal holds,
 * newest first, and tap by click or list item click, then idle the main looper for a second.
 * Activities the app asks for are started by started() and kept in screens, and find() destroys
 * each one once it is finishing. Results are checked on screen, in the database and in the
 * playback queue.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.ixvodex.media.Host;
import com.ixvodex.media.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.app.AppDatabase;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import app.data.Playlist;
import app.data.Setting;
import app.media.ImageUtils;
import app.media.util.PlaybackControl;

/**
 * The library's jobs as a user does them from the home screen: playlists, favourites, the
 * album/artist/folder screens, history, search, song info, the song popup and the sort menu. The
 * media store stand-in scans a copy of stubs/media, so deletes touch only the copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {

    /**
     * A fresh folder for each test, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Controllers of the activities started by started(). The field is static so the static view
     * helpers can reach it, and newProcess empties it.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The current main screen; newProcess replaces it.
     */
    private MainActivityNew main;

    @Before
    public void startApp() throws Exception {
        // The media copy goes into this test's temp folder, so deleting a song removes only the
        // copy.
        Path media = Host.mediaCopy(temp.newFolder("media"));
        // Added (file time) in the order Low Hum, Morning Tone, Evening Tone.
        long now = System.currentTimeMillis();
        String[] added = {"Jazz/Blue Quartet - Night Set - Low Hum.wav", "Rock/The Testers - First Light - Morning Tone.wav",
                "Rock/The Testers - First Light - Evening Tone.wav"};
        // With i = 0, 1 and 2, the times are now minus 3, 2 and 1 minutes, so Low Hum is oldest
        // and Evening Tone newest, as "Date added (ascending)" below expects.
        for (int i = 0; i < added.length; i++) media.resolve(added[i]).toFile().setLastModified(now - (3 - i) * 60_000L);
        // main is still null on this first call, so newProcess has no old screen to detach.
        main = newProcess();
    }

    @After
    public void forgetMedia() {
        // Runs even when the test fails, so the next test starts without a media.dir property from
        // this one.
        System.clearProperty("media.dir");
    }

    /** What a new process starts without: the caches of the last run; then the launcher. */
    private MainActivityNew newProcess() {
        // Taking the old decor view out of the window manager removes its views from windows(), so
        // searches can't hit the old screen.
        if (main != null) main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
        screens.clear();
        // Static caches would otherwise carry playlists, settings and the last tap time over the
        // restart, and the test would not show what is read from disk.
        ReflectionHelpers.setStaticField(Playlist.class, "cachedPlaylists", null);
        ReflectionHelpers.setStaticField(Setting.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageUtils.class, "lastTapTime", 0L);
        // An empty list makes the next launch fill the song list from a new scan.
        DataHolderNew.listMusicAllSorted = new ArrayList<>();
        App app = (App) Host.app();
        // The same database name opens the same file, so rows written before the restart are still
        // there; main-thread queries let the tests call the DAOs directly.
        app.database = Room.databaseBuilder(app, AppDatabase.class, AppDatabase.NAME).allowMainThreadQueries().build();
        MainActivityNew started = Host.launch();
        Dialog rating = ShadowDialog.getLatestDialog();
        // A rating dialog may open at launch; closing it keeps it from covering the home screen.
        if (rating != null && rating.isShowing()) tap("Close");
        return started;
    }

    // ---- what a user sees and taps, over every window (activities, dialogs, popups) ----

    private static List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(LibraryJobsTest.class.getClassLoader(),
                "android.view.WindowManagerGlobal"), "getInstance");
        // mViews holds the root view of each attached window in the order they were added; the
        // copy is reversed, so dialogs and popups are searched before the screens beneath them.
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        Collections.reverse(views);
        return views;
    }

    private static View find(Predicate<View> wanted) {
        // Idling first lets pending posts, layouts and adapter updates land before the search.
        Host.idle();
        // A finished screen leaves, as the system would take it down.
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                // Taken through pause, stop and destroy, as the system would after finish().
                screen.pause().stop().destroy();
            }
        }
        for (View root : windows()) {
            View hit = find(root, wanted);
            if (hit != null) return hit;
        }
        return null;
    }

    /** Depth first over what is shown; of a pager, only its current page. */
    private static View find(View view, Predicate<View> wanted) {
        // A hidden view ends the search of its whole subtree.
        if (!view.isShown()) return null;
        if (wanted.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A ViewPager keeps neighbouring pages attached and shown; the private position
                // field of each child's layout params lets the search skip every page but the
                // current one.
                if (view instanceof ViewPager && ReflectionHelpers.<Integer>getField(group.getChildAt(i).getLayoutParams(), "position")
                        != ((ViewPager) view).getCurrentItem()) continue;
                View hit = find(group.getChildAt(i), wanted);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    private static View text(String text) {
        View view = find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        // The message names the missing text, so a failure says what was not found.
        assertNotNull("no \"" + text + "\" on screen", view);
        return view;
    }

    private static View id(int id) {
        View view = find(v -> v.getId() == id);
        assertNotNull("no view " + id + " on screen", view);
        return view;
    }

    /** A click as the finger gives it: on the view, its clickable parent, or its list item. */
    private static void tap(View view) {
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // List items take item clicks instead of their own click, so their adapter position
            // and id are looked up and passed to performItemClick.
            int at = list.getPositionForView(view);
            list.performItemClick(view, at, list.getItemIdAtPosition(at));
        } else {
            view.performClick();
        }
        // A person's next tap comes a second later: animations end, debounces pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(String text) {
        tap(text(text));
    }

    /** A text shown inside a view of the given kind (a list, the tab strip). */
    private static View within(Class<?> kind, String text) {
        // Matches the exact text and needs an ancestor of the given kind, so the same words
        // elsewhere, such as a tab title, do not count.
        return find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()) && inside(v, kind));
    }

    private static boolean inside(View view, Class<?> kind) {
        // The walk stops at the first parent that is not a View, which is the top of the view
        // tree.
        for (Object up = view.getParent(); up instanceof View; up = ((View) up).getParent()) {
            if (kind.isInstance(up)) return true;
        }
        return false;
    }

    private static boolean inList(String text) {
        // True when the text is shown inside any RecyclerView, whichever window it is in.
        return within(RecyclerView.class, text) != null;
    }

    /** The list row showing this text. */
    private static View row(String text) {
        View view = within(RecyclerView.class, text);
        assertNotNull("no row \"" + text + "\"", view);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static View tab(String title) {
        View view = within(TabLayout.class, title);
        assertNotNull("no tab " + title, view);
        return view;
    }

    private View tab(int title) {
        // The resource id is resolved through the main screen's strings.
        return tab(main.getString(title));
    }

    /** Taps a song on the Songs page and lets the player service start it. */
    private static void play(String title) {
        tap(row(title));
        // The player service runs only when the started services are run, so playback state is
        // read after this.
        Host.runStartedServices();
    }

    private static AudioData song(String title) {
        // Looks the title up in the scanned list by display name; a missing title throws
        // AssertionError and fails the test.
        for (AudioData audio : DataHolderNew.listMusicAllSorted) {
            if (title.equals(audio.getDisplayName())) return audio;
        }
        throw new AssertionError("no song " + title);
    }

    /** The song titles of the Songs page, top to bottom. */
    private List<String> songPageOrder() {
        List<String> titles = new ArrayList<>();
        // Lines that are not exact song titles are dropped and the rest keep their screen order,
        // so the three tones give the order of the Songs page.
        for (String line : Host.visibleTexts(main.getWindow().getDecorView()).split("\n")) {
            if (DataHolderNew.listMusicAllSorted.stream().anyMatch(a -> line.equals(a.getDisplayName()))) titles.add(line);
        }
        return titles;
    }

    private static int centreColour(ImageView view) {
        // With no drawable the result is 0, which never equals Color.RED.
        if (view.getDrawable() == null) return 0;
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Example: the 8x8 red picture drawn into the row image gives Color.RED at the centre
        // pixel.
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Starts the activity the app last asked for, as the system would. */
    private static <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Fails if the last request named a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the app's own intent,
        // as the system would.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        Host.idle();
        return screen.get();
    }

    /** Taps into the field (it takes focus) and types. */
    private static void type(int id, String text) {
        EditText field = (EditText) id(id);
        // Focus comes first, as when a finger taps the field before typing.
        field.requestFocus();
        field.setText(text);
    }

    private App app() {
        return (App) Host.app();
    }

    private Playlist playlistNamed(String name) {
        // Playlists are read back through the DAO; the first one with the name is returned, and
        // null if none has it.
        for (Playlist p : Playlist.loadAll(app().database.playlistDao(), main)) {
            if (name.equals(p.getName())) return p;
        }
        return null;
    }


    // ---- playlists ----

    @Test
    public void playlistMadeAndFilledKeepsItsSongsInANewProcess() {
        tap(tab(R.string.playlists));
        tap(id(R.id.iv_add_list));
        type(R.id.et_playListName, "Chill");
        tap(id(R.id.btn_add));
        // The row badge opens the playlist's popup, where "Edit" starts the song picker.
        tap(row("Chill").findViewById(R.id.item_badge));
        tap("Edit");
        AddSongActivity picker = started(AddSongActivity.class);
        tap(row("Low Hum"));
        tap(row("Morning Tone"));
        // Tapping the selected count confirms the two picked songs.
        tap(picker.findViewById(R.id.tv_selected_count));
        long id = playlistNamed("Chill").id;
        // Waits until the stored list field of the playlist holds the "¥¥" text.
        Host.await(() -> app().database.playlistDao().getById(id)[0].list.contains("¥¥"));

        // The restart leaves only the database to say what Chill holds.
        main = newProcess();
        tap(tab(R.string.playlists));
        // The row's count label must read 2 for the two songs added.
        assertTrue(inList("2 " + main.getString(R.string.track_cap)));
        tap(row("Chill"));
        ListMusicActivityNew list = started(ListMusicActivityNew.class);
        String texts = Host.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Low Hum") && texts.contains("Morning Tone") && !texts.contains("Evening Tone"));
        ImageView artwork = list.findViewById(R.id.iv_artwork);
        // The artwork is set after the screen opens, so the test waits for it.
        Host.await(() -> artwork.getDrawable() != null);
        assertNotNull(artwork.getDrawable());
        tap(row("Morning Tone"));
        Host.runStartedServices();
        assertEquals(song("Morning Tone").getId(), PlaybackControl.getCurrentAudioId());
    }

    @Test
    public void emptyNameIsRefusedThenThePopupRenamesAndDeletes() {
        tap(tab(R.string.playlists));
        int before = Playlist.loadAll(app().database.playlistDao(), main).size();
        tap(id(R.id.iv_add_list));
        // Tapping add with the name field empty must create nothing.
        tap(id(R.id.btn_add));
        // The count read back from the database is the same as before the tap.
        assertEquals(before, Playlist.loadAll(app().database.playlistDao(), main).size());
        type(R.id.et_playListName, "Road");
        tap(id(R.id.btn_add));
        long id = playlistNamed("Road").id;

        tap(row("Road").findViewById(R.id.item_badge));
        tap(main.getString(R.string.rename_title));
        type(R.id.et_playListName, "Trip");
        tap(id(R.id.btn_add));
        assertTrue(inList("Trip") && !inList("Road"));
        // The list updates at once, but the database rename is waited for before it is read.
        Host.await(() -> "Trip".equals(app().database.playlistDao().getById(id)[0].name));
        assertEquals("Trip", app().database.playlistDao().getById(id)[0].name);

        tap(row("Trip").findViewById(R.id.item_badge));
        tap(main.getString(R.string.delete));
        tap(main.getString(R.string.positive));
        assertFalse(inList("Trip"));
        // getById gives an empty array once the row is deleted.
        assertEquals(0, app().database.playlistDao().getById(id).length);
    }

    // ---- favourites, group screens, history, search, song info ----

    @Test
    public void favouritesFromThePlayerBarAndTheSongPopupShowInTheFavoritesList() {
        play("Low Hum");
        // The player bar's heart marks the playing song, Low Hum.
        tap(id(R.id.ivFavorite));
        tap(row("Evening Tone").findViewById(R.id.item_badge));
        // Evening Tone is marked through the song popup instead.
        tap(id(R.id.song_fv_lay));
        tap(tab(R.string.playlists));
        tap(row(main.getString(R.string.favorite)));
        ListMusicActivityNew list = started(ListMusicActivityNew.class);
        String texts = Host.visibleTexts(list.getWindow().getDecorView());
        // Morning Tone was never marked, so it must be missing from the favourites list.
        assertTrue(texts, texts.contains("Low Hum") && texts.contains("Evening Tone") && !texts.contains("Morning Tone"));
    }

    @Test
    public void albumArtistAndFolderScreensShowArtworkAndPlay() throws InterruptedException {
        // Each entry is a tab title, a group row on that tab, and a song from that group to play.
        String[][] screens = {{main.getString(R.string.albums), "First Light", "Evening Tone"},
                {main.getString(R.string.artists), "Blue Quartet", "Low Hum"}, {main.getString(R.string.folder), "Jazz", "Low Hum"}};
        for (String[] screen : screens) {
            tap(tab(screen[0]));
            tap(row(screen[1]));
            ListMusicActivityNew list = started(ListMusicActivityNew.class);
            ImageView artwork = list.findViewById(R.id.iv_artwork);
            Host.await(() -> artwork.getDrawable() != null);
            assertNotNull(screen[1], artwork.getDrawable());
            tap(row(screen[2]));
            Host.runStartedServices();
            // The group name is the message, so a failure names the screen.
            assertEquals(screen[1], song(screen[2]).getId(), PlaybackControl.getCurrentAudioId());
            list.finish();
            Thread.sleep(1000); // the rows take one tap a second (real time)
        }
    }

    @Test
    public void historyRowIsRemovedThenAllIsCleared() {
        play("Low Hum");
        play("Evening Tone");
        // Two plays must leave two history rows; the writes are waited for.
        Host.await(() -> app().database.historyDao().getAll().length == 2);
        // History rows are reached through the tab titled by R.string.favorite.
        tap(tab(R.string.favorite));
        Host.await(() -> inList("Low Hum") && inList("Evening Tone"));
        tap(row("Low Hum").findViewById(R.id.iv_media_menu));
        tap(id(R.id.folder_delete_lay));
        assertFalse(inList("Low Hum"));
        // Removing one row deletes only its history entry.
        assertEquals(1, app().database.historyDao().getAll().length);
        tap(row("Evening Tone").findViewById(R.id.iv_media_menu));
        // The delete-all entry takes a confirmation before every row goes.
        tap(id(R.id.folder_delete_all_lay));
        tap(main.getString(R.string.positive));
        assertFalse(inList("Evening Tone"));
        assertEquals(0, app().database.historyDao().getAll().length);
    }

    @Test
    public void searchFindsASongByPartOfItsTitle() {
        tap(id(R.id.search_button));
        View results = started(SearchActivityNew.class).findViewById(R.id.result_list);
        // Lower-case "hum" must find "Low Hum", and neither Tone title may be found.
        type(R.id.search_input, "hum");
        Host.await(() -> Host.visibleTexts(results).contains("Low Hum"));
        String found = Host.visibleTexts(results);
        assertTrue(found, found.contains("Low Hum") && !found.contains("Tone"));
    }

    @Test
    public void clearingASearchThatFoundNoAlbumShowsTheAlbumsAgain() {
        tap(tab(R.string.albums));
        tap(row("First Light").findViewById(R.id.btn_album_more));
        // The album popup marks First Light as a favourite before the sort button starts
        // AlbumActivity.
        tap(id(R.id.group_fv_lay));
        tap(id(R.id.sort_button));
        AlbumActivity favourites = started(AlbumActivity.class);
        View empty = favourites.findViewById(R.id.tv_empty_view);
        tap(id(R.id.album_search_icon));
        type(R.id.album_search_input, "zzz");
        // "zzz" matches no album, so the empty view must show.
        Host.await(() -> empty.getVisibility() == View.VISIBLE);
        type(R.id.album_search_input, "");
        Host.idle();
        // Clearing the field must bring the album back and hide the empty view again.
        assertTrue(Host.visibleTexts(favourites.findViewById(R.id.rv_list_album)).contains("First Light"));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void anEditedSongTitleShowsAfterTheRescan() {
        tap(row("Low Hum").findViewById(R.id.item_badge));
        tap(id(R.id.song_information_lay));
        InformationActivity info = started(InformationActivity.class);
        type(R.id.title_et, "Deep Hum");
        tap(id(R.id.save_btn));
        // The save asks for confirmation before the title is written.
        tap(main.getString(R.string.text_accept));
        // The info screen finishes and the rescan shows the new title; both are waited for.
        Host.await(() -> info.isFinishing() && inList("Deep Hum"));
        assertTrue(inList("Deep Hum"));
        assertFalse(inList("Low Hum"));
    }

    // ---- the song popup ----

    @Test
    public void songPopupPlaysNextAndAddsToTheQueue() {
        play("Low Hum");
        // The queue as it stood after starting Low Hum, before either popup entry.
        long[] queue = PlaybackControl.getQueue();
        long evening = song("Evening Tone").getId();
        long morning = song("Morning Tone").getId();
        tap(row("Evening Tone").findViewById(R.id.item_badge));
        tap(id(R.id.song_next_lay));
        Host.runStartedServices();
        tap(row("Morning Tone").findViewById(R.id.item_badge));
        tap(id(R.id.song_queue_lay));
        Host.runStartedServices();
        int at = PlaybackControl.getQueuePosition();
        assertEquals(queue.length + 2, PlaybackControl.getQueue().length);
        assertEquals(evening, PlaybackControl.getQueue()[at + 1]);
        // Example: with n songs queued, play-next puts Evening Tone at at + 1 and add-to-queue
        // appends Morning Tone at index n + 1, giving a length of n + 2.
        assertEquals(morning, PlaybackControl.getQueue()[queue.length + 1]);
        // Neither entry changes the playing song.
        assertEquals(song("Low Hum").getId(), PlaybackControl.getCurrentAudioId());
    }

    @Test
    public void songPopupAddsToAPlaylistGoesToTheAlbumSharesAndSetsTheRingtone() {
        tap(row("Low Hum").findViewById(R.id.item_badge));
        tap(id(R.id.song_add_lay));
        tap(main.getString(R.string.favorite));
        // Low Hum is the first song in the favourites playlist after it is added through the
        // popup.
        assertEquals("Low Hum", playlistNamed(main.getString(R.string.favorite)).getAudioList().get(0).getDisplayName());

        tap(row("Low Hum").findViewById(R.id.item_badge));
        tap(id(R.id.song_goto_album_lay));
        ListMusicActivityNew album = started(ListMusicActivityNew.class);
        // Night Set is Low Hum's album in its file name, so the album screen must show it.
        assertTrue(Host.visibleTexts(album.getWindow().getDecorView()).contains("Night Set"));
        album.finish();

        tap(row("Low Hum").findViewById(R.id.item_badge));
        tap(id(R.id.song_share_lay));
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is the song's content URI under the external audio table, built from its id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song("Low Hum").getId()),
                share.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(row("Low Hum").findViewById(R.id.item_badge));
        tap(id(R.id.song_set_ringtone_lay));
        tap(main.getString(R.string.ok));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        // The default ringtone URI must point at the song's media row, and that row is flagged as
        // a ringtone.
        try (Cursor row = main.getContentResolver().query(ringtone, new String[]{"title", "is_ringtone"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Low Hum", row.getString(0));
            assertEquals(1, row.getInt(1));
        }
    }

    @Test
    public void deletedSongLeavesNoEmptyGroupNorPlaylistEntry() {
        for (String title : new String[]{"Low Hum", "Morning Tone"}) {
            // Both songs are marked favourite first, so a playlist entry exists for the deleted
            // song.
            tap(row(title).findViewById(R.id.item_badge));
            tap(id(R.id.song_fv_lay));
        }
        // The path is read before the delete, while the song is still in the scanned list.
        File file = new File(song("Low Hum").getData());
        tap(row("Low Hum").findViewById(R.id.item_badge));
        tap(id(R.id.song_delete_lay));
        tap(main.getString(R.string.positive));
        assertFalse(file.exists());
        assertFalse(inList("Low Hum"));
        for (String[] page : new String[][]{{main.getString(R.string.folder), "Jazz"},
                {main.getString(R.string.albums), "Night Set"}, {main.getString(R.string.artists), "Blue Quartet"}}) {
            tap(tab(page[0]));
            // The Jazz folder, Night Set album and Blue Quartet artist hold Low Hum; once it is
            // deleted each must drop out of its page after the refresh.
            Host.await(() -> !inList(page[1]));
            assertFalse(page[1], inList(page[1]));
        }
        tap(tab(R.string.playlists));
        tap(row(main.getString(R.string.favorite)));
        ListMusicActivityNew list = started(ListMusicActivityNew.class);
        assertFalse(Host.visibleTexts(list.getWindow().getDecorView()).contains("Low Hum"));
        list.finish();
        // Playing the favourites playlist from its popup starts the only entry left, Morning Tone.
        tap(row(main.getString(R.string.favorite)).findViewById(R.id.item_badge));
        tap(id(R.id.playlist_play_lay));
        Host.runStartedServices();
        assertEquals(song("Morning Tone").getId(), PlaybackControl.getCurrentAudioId());
        assertTrue(PlaybackControl.isPlaying());
    }

    // ---- sort menu, artwork ----

    @Test
    public void eachSortTitleGivesTheOrderItNames() {
        // Each entry is a sort title followed by the three titles in the order it should give; the
        // date rows follow the file times set in startApp.
        String[][] orders = {{"Title (ascending)", "Evening Tone", "Low Hum", "Morning Tone"},
                {"Title (descending)", "Morning Tone", "Low Hum", "Evening Tone"},
                {"Duration (ascending)", "Morning Tone", "Evening Tone", "Low Hum"},
                {"Duration (descending)", "Low Hum", "Evening Tone", "Morning Tone"},
                {"Date added (ascending)", "Low Hum", "Morning Tone", "Evening Tone"},
                {"Date added (descending)", "Evening Tone", "Morning Tone", "Low Hum"},
                {"Size (ascending)", "Morning Tone", "Evening Tone", "Low Hum"},
                {"Size (descending)", "Low Hum", "Evening Tone", "Morning Tone"}};
        for (String[] order : orders) {
            tap(id(R.id.sort_button));
            tap(order[0]);
            // The sort title is the message, and the comma-joined lists show the whole order on a
            // failure.
            assertEquals(order[0], String.join(",", Arrays.copyOfRange(order, 1, 4)), String.join(",", songPageOrder()));
        }
    }

    @Test
    public void aPickedArtworkShowsInTheListAtOnce() throws Exception {
        File picked = temp.newFile("picked.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A uniform colour makes the centre pixel a clear sign of the new artwork.
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(row("Low Hum").findViewById(R.id.item_badge));
        tap(id(R.id.song_artwork_lay));
        tap(id(R.id.artwork_select_from_camera));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The app's pick request is answered with RESULT_OK and the picture's file URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The new artwork must show in the row while the list stays open, so the test waits for
        // the red centre.
        Host.await(() -> centreColour(row("Low Hum").findViewById(R.id.item_image)) == Color.RED);
        assertEquals(Color.RED, centreColour(row("Low Hum").findViewById(R.id.item_image)));
    }
}
