/*
 * Builds the library in one synchronized pass and publishes it through static fields. load runs
 * loadNow on AppExecutor; loadNow merges album and artist details into each song, fills fresh
 * local maps and assigns the static fields only after the pass, then refreshes the cached
 * playlists. The delete methods edit the live maps in place and share the class lock with loadNow,
 * so a deletion never runs in the middle of a rebuild. Getters return the current map objects, and
 * a later load replaces the fields, leaving references callers still hold pointing at old data.
 */
package com.ixvodex.media.setting;

import android.content.Context;
import android.text.TextUtils;

import com.ixvodex.media.app.AppDatabase;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.media.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.data.Playlist;
import model.MusicFolder;
import util.AppExecutor;

/**
 * The music library read from the media store, kept in memory: every song sorted by title, by
 * id, and grouped by folder (parent directory), artist and album, with an album art path for
 * each album and artist.
 */
public class DataHolderNew {

    public static ArrayList<AudioData> listMusicAllSorted = new ArrayList<>();
    public static HashMap<Long, AudioData> listMusicById = new HashMap<>();
    /**
     * Linked maps keep groups in the order their first song appears in the full list.
     */
    public static HashMap<String, ArrayList<AudioData>> listMusicByFolder = new LinkedHashMap<>();
    public static HashMap<String, ArrayList<AudioData>> listMusicByArtist = new LinkedHashMap<>();
    public static HashMap<String, ArrayList<AudioData>> listMusicByAlbum = new LinkedHashMap<>();
    private static HashMap<String, String> folderArtByArtist = new HashMap<>();
    private static HashMap<String, String> folderArtByAlbum = new HashMap<>();

    public static ArrayList<AudioData> getListMusicAllSorted() {
        return listMusicAllSorted;
    }

    public static HashMap<Long, AudioData> getListMusicById() {
        return listMusicById;
    }

    public static HashMap<String, ArrayList<AudioData>> getListMusicByFolder() {
        return listMusicByFolder;
    }

    public static HashMap<String, ArrayList<AudioData>> getListMusicByArtist() {
        return listMusicByArtist;
    }

    public static HashMap<String, ArrayList<AudioData>> getListMusicByAlbum() {
        return listMusicByAlbum;
    }

    public static HashMap<String, String> getFolderArtByArtist() {
        return folderArtByArtist;
    }

    public static HashMap<String, String> getFolderArtByAlbum() {
        return folderArtByAlbum;
    }

    /**
     * Reads the library on the background executor, replaces the lists, refills the songs of the
     * cached playlists, then tells the listener on that thread.
     */
    public static void load(final Context context, final AppDatabase database, final DataHolderNewListener listener) {
        // Only the application context is captured by the background task, so the caller's
        // activity is not held while the library loads.
        final Context appContext = context.getApplicationContext();
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadNow(appContext);
                // Called even when the library comes back empty, but not if loadNow throws.
                if (listener != null) listener.onLoaded();
            }
        });
    }

    static synchronized void loadNow(Context context) {
        ArrayList<AudioData> all = MediaUtils.getAllMusic(context);
        HashMap<Long, AudioData> albums = MediaUtils.getAlbumInformation(context);
        // Starts empty so that a failed artist query leaves nothing to look up.
        HashMap<Long, AudioData> artists = new HashMap<>();
        try {
            artists = MediaUtils.getArtistInformation(context);
        } catch (Exception e) {
            // Songs keep the artist they already have.
        }
        HashMap<Long, AudioData> byId = new HashMap<>();
        HashMap<String, ArrayList<AudioData>> byFolder = new LinkedHashMap<>();
        HashMap<String, ArrayList<AudioData>> byArtist = new LinkedHashMap<>();
        HashMap<String, ArrayList<AudioData>> byAlbum = new LinkedHashMap<>();
        HashMap<String, String> artByArtist = new HashMap<>();
        HashMap<String, String> artByAlbum = new HashMap<>();
        for (AudioData audio : all) {
            AudioData album = albums.get(audio.getAlbumId());
            if (album != null) {
                // The album row supplies the name only when the song has none, but its art always
                // replaces the song's art, even with an empty value.
                if (TextUtils.isEmpty(audio.getAlbum())) audio.setAlbum(album.getAlbum());
                audio.setAlbumArt(album.getAlbumArt());
            }
            AudioData artist = artists.get(audio.getArtistId());
            if (artist != null && TextUtils.isEmpty(audio.getArtist())) audio.setArtist(artist.getArtist());
            byId.put(audio.getId(), audio);
            // The folder key is the parent directory; a song without a path goes under the empty
            // key, and a path without a parent gives null, which add skips.
            String folder = audio.getData() == null ? "" : new File(audio.getData()).getParent();
            add(byFolder, folder, audio);
            // Songs with a null artist or album are left out of that grouping but still appear in
            // the full list and by id.
            add(byArtist, audio.getArtist(), audio);
            add(byAlbum, audio.getAlbum(), audio);
            // The first song with art for an album or artist sets that group's picture; later
            // songs never replace it.
            if (!TextUtils.isEmpty(audio.getAlbumArt())) {
                if (audio.getAlbum() != null && !artByAlbum.containsKey(audio.getAlbum())) artByAlbum.put(audio.getAlbum(), audio.getAlbumArt());
                if (audio.getArtist() != null && !artByArtist.containsKey(audio.getArtist())) artByArtist.put(audio.getArtist(), audio.getAlbumArt());
            }
        }
        // Each field is swapped only after the whole pass, so readers during the build still see
        // the previous library.
        listMusicAllSorted = all;
        listMusicById = byId;
        listMusicByFolder = byFolder;
        listMusicByArtist = byArtist;
        listMusicByAlbum = byAlbum;
        folderArtByArtist = artByArtist;
        folderArtByAlbum = artByAlbum;
        // Runs last so the playlists resolve their songs against the new maps.
        Playlist.refreshAll();
    }

    private static void add(Map<String, ArrayList<AudioData>> map, String key, AudioData audio) {
        if (key == null) return;
        ArrayList<AudioData> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(audio);
    }

    /** Drops a deleted song from every list, the groups it leaves empty and the cached playlists' ids. */
    public static synchronized void delete(AudioData audio) {
        listMusicAllSorted.remove(audio);
        listMusicById.remove(audio.getId());
        for (ArrayList<AudioData> list : listMusicByFolder.values()) list.remove(audio);
        for (ArrayList<AudioData> list : listMusicByArtist.values()) list.remove(audio);
        for (ArrayList<AudioData> list : listMusicByAlbum.values()) list.remove(audio);
        // Example: removing the only song of an album leaves that album's list empty, so its key
        // is dropped here; groups that still have songs stay.
        listMusicByFolder.values().removeIf(ArrayList::isEmpty);
        listMusicByArtist.values().removeIf(ArrayList::isEmpty);
        listMusicByAlbum.values().removeIf(ArrayList::isEmpty);
        // Repeats the lookup until no cached playlist holds the song, so a song saved in several
        // playlists loses its id in each.
        for (Playlist holder; (holder = Playlist.findPlaylistContaining(audio)) != null; ) holder.removeId(audio.getId());
        Playlist.refreshAll();
    }

    /** Drops the songs of a deleted folder, artist or album group. */
    public static synchronized void delete(MusicFolder folder) {
        // Walks a copy because delete(audio) removes songs from the group lists, which may include
        // the list being walked.
        for (AudioData audio : new ArrayList<>(folder.getAudioList())) {
            delete(audio);
        }
        // Type 1 drops a folder group, 2 an artist group and 3 an album group; the key may already
        // be gone after its last song was deleted, and removing it again changes nothing.
        if (folder.getType() == 1) listMusicByFolder.remove(folder.getName());
        if (folder.getType() == 2) listMusicByArtist.remove(folder.getName());
        if (folder.getType() == 3) listMusicByAlbum.remove(folder.getName());
    }
}
