/*
 * Checks under Robolectric that the library loader groups the device's audio by folder, artist,
 * album and id. It also checks that the playlist query hides system playlists unless asked, and
 * that Setting setters reach the database. The load test waits on a latch that the loader's
 * callback releases, then reads the static lists in DataHolderNew. Stored values are read through
 * a second Room handle on the same database name, so they come from storage rather than from the
 * Setting object in memory.
 */
package com.ixvodex.media.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.ixvodex.media.Host;
import com.ixvodex.media.app.App;
import com.ixvodex.media.app.AppDatabase;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.data.Playlist;
import app.data.PlaylistDao;
import app.data.Setting;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndStoreTest {

    /**
     * Opens a separate handle on AppDatabase.NAME; allowMainThreadQueries lets the test call DAO
     * methods directly on its own thread.
     */
    private static AppDatabase reopen(App app) {
        return Room.databaseBuilder(app, AppDatabase.class, AppDatabase.NAME).allowMainThreadQueries().build();
    }

    @Test
    public void loadGroupsTheMediaStoreByFolderArtistAndAlbum() throws Exception {
        Host.device();
        App app = (App) Host.app();
        // The latch starts at one and the load's callback counts it down; assertTrue fails the
        // test if ten seconds pass first, instead of letting it hang.
        CountDownLatch loaded = new CountDownLatch(1);
        DataHolderNew.load(app, app.database, loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));

        assertEquals(3, DataHolderNew.getListMusicAllSorted().size());
        assertEquals("Evening Tone", DataHolderNew.getListMusicAllSorted().get(0).getDisplayName());
        // Folder keys are absolute paths, so the expected key is built the same way; 2 songs in
        // Rock plus 1 in Jazz covers all 3.
        String rock = new File("stubs/media/Rock").getAbsolutePath();
        assertEquals(2, DataHolderNew.getListMusicByFolder().get(rock).size());
        assertEquals(1, DataHolderNew.getListMusicByFolder().get(new File("stubs/media/Jazz").getAbsolutePath()).size());
        assertEquals(2, DataHolderNew.getListMusicByArtist().get("The Testers").size());
        assertEquals(1, DataHolderNew.getListMusicByArtist().get("Blue Quartet").size());
        assertEquals(2, DataHolderNew.getListMusicByAlbum().get("First Light").size());
        // Every sorted song must map back to the same object by its id.
        for (AudioData audio : DataHolderNew.getListMusicAllSorted()) {
            assertEquals(audio, DataHolderNew.getListMusicById().get(audio.getId()));
        }
    }

    @Test
    public void userPlaylistsLeaveOutSystemOnesUnlessAsked() {
        App app = (App) Host.app();
        PlaylistDao dao = app.database.playlistDao();
        // One playlist without system ones and four with them, so three are system playlists.
        assertEquals(1, Playlist.getUserPlaylists(dao, app, false).size());
        assertEquals(4, Playlist.getUserPlaylists(dao, app, true).size());
    }

    @Test
    public void settingSetterIsPersisted() {
        App app = (App) Host.app();
        Setting setting = Setting.getInstance(app.database.settingDao());
        setting.setRepeatMode(2);
        setting.setCurrentFolderName("Rock");

        // Reading back through a new handle shows the setters wrote to the database.
        AppDatabase again = reopen(app);
        Host.await(() -> again.settingDao().getSetting() != null && again.settingDao().getSetting().repeatMode == 2
                && "Rock".equals(again.settingDao().getSetting().currentFolderName));
        assertEquals(2, again.settingDao().getSetting().repeatMode);
        assertEquals("Rock", again.settingDao().getSetting().currentFolderName);
    }
}
