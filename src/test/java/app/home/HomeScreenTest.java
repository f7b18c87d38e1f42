/*
 * Drives the launched main activity under Robolectric to check what each home pager page shows,
 * and that a song tap and the menu button work. Each test starts from Host.launch, which returns
 * once the library has loaded. show then jumps the pager to a page index without animation, runs
 * the main looper and collects that page's visible texts. Pages fill their lists in the
 * background, so most tests first poll with Host.await until an expected title appears, then
 * assert on a fresh read whose failure message holds every visible text.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvodex.media.Host;
import com.ixvodex.media.R;
import com.ixvodex.media.activity.MainActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.media.util.PlaybackControl;

/**
 * The home screen's pages, reached through its pager (the songs page is StartTest's), its song
 * tap and its drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Set anew before each test by launch; pages is the pager's adapter cast to the home adapter,
     * which hands out each page's view.
     */
    private MainActivityNew activity;
    private ViewPager pager;
    private HomeFragment.HomePagerAdapter pages;

    @Before
    public void launch() {
        activity = Host.launch();
        pager = activity.findViewById(R.id.view_pager);
        pages = (HomeFragment.HomePagerAdapter) pager.getAdapter();
    }

    /**
     * page is the pager index (1 playlists, 2 albums, 3 artists, 4 folders, 5 video folders
     * through getGenrePage, 6 favorites); the idle lets the page lay out before its texts are
     * read.
     */
    private String show(int page, View view) {
        pager.setCurrentItem(page, false);
        Host.idle();
        return Host.visibleTexts(view);
    }

    @Test
    public void playlistsPageListsTheSeededPlaylists() {
        // No await here: both playlist names are expected on the first read after the switch.
        String texts = show(1, pages.getPlaylistPage());
        assertTrue(texts, texts.contains("Favorites") && texts.contains("Favorite albums"));
    }

    @Test
    public void albumsPageListsAlbums() {
        // Host.await gives up after 10 s without failing, so the assert that follows is what
        // reports a missing title.
        Host.await(() -> show(2, pages.getAlbumPage()).contains("Night Set"));
        String texts = show(2, pages.getAlbumPage());
        assertTrue(texts, texts.contains("First Light") && texts.contains("Night Set"));
    }

    @Test
    public void artistsPageListsArtists() {
        Host.await(() -> show(3, pages.getArtistPage()).contains("Blue Quartet"));
        String texts = show(3, pages.getArtistPage());
        assertTrue(texts, texts.contains("The Testers") && texts.contains("Blue Quartet"));
    }

    @Test
    public void folderPageListsFolders() {
        Host.await(() -> show(4, pages.getFolderPage()).contains("Jazz"));
        String texts = show(4, pages.getFolderPage());
        assertTrue(texts, texts.contains("Rock") && texts.contains("Jazz"));
    }

    @Test
    public void videosPageListsVideoFolders() {
        Host.await(() -> show(5, pages.getGenrePage()).contains("Movies"));
        String texts = show(5, pages.getGenrePage());
        assertTrue(texts, texts.contains("Movies"));
    }

    @Test
    public void tappingASongPlaysItAndTheFavoritesPageShowsIt() {
        RecyclerView songs = pages.getSongPage().findViewById(R.id.recview);
        // Adapter position 1 is the row expected to be "Low Hum"; the click only asks for the
        // playback service to be started.
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Creates the requested service so playback actually begins; the control bar then updates
        // asynchronously, hence the await on it.
        Host.runStartedServices();
        assertTrue(PlaybackControl.isPlaying());
        assertEquals("Low Hum", PlaybackControl.getTrackName());
        Host.await(() -> Host.visibleTexts(activity.findViewById(R.id.control_player)).contains("Low Hum"));
        assertTrue(Host.visibleTexts(activity.findViewById(R.id.control_player)).contains("Low Hum"));

        // Each poll reloads the favorites page's history before reading it, so an entry recorded
        // after playback started still shows up.
        Host.await(() -> {
            pages.getFavoritePage().loadHistory();
            return show(6, pages.getFavoritePage()).contains("Low Hum");
        });
        assertTrue(show(6, pages.getFavoritePage()).contains("Low Hum"));
    }

    @Test
    public void menuButtonOpensTheDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        activity.findViewById(R.id.menu_button).performClick();
        // Frames of the slide: the drawer moves in computeScroll, which drawing calls.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // 60 frames of 16 ms give about 960 ms of simulated time for the slide to finish.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }
}
