/*
 * Static helpers that read the device audio library through MediaStore and turn each row into an
 * AudioData: albums keyed by album id, artists keyed by artist id, and a title-sorted list of
 * tracks. Each returns an empty collection when context is null. getAllMusic also reads optional
 * per-track JSON files from the app's files directory, whose title, artist and album replace the
 * MediaStore values.
 */
package com.ixvodex.media.media;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pelnotra.cdmusicplayer.R;

import util.AppLog;
import util.DateUtils;

import model.SongInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaUtils {
    @NonNull
    public static HashMap<Long, AudioData> getAlbumInformation(Context context) {
        // Each AudioData here holds only album id, album name and art path; the map lets callers
        // look up album details by a track's album id.
        HashMap<Long, AudioData> audios = new HashMap<>();
        if (context == null) return audios;
        // Any exception in the query or the loop is swallowed, and the map holds whatever rows
        // were read before it.
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.AlbumColumns.ALBUM,
                    MediaStore.Audio.AlbumColumns.ARTIST,
                    MediaStore.Audio.AlbumColumns.ALBUM_ART,
                    MediaStore.Audio.AlbumColumns.FIRST_YEAR,
                    MediaStore.Audio.AlbumColumns.LAST_YEAR};
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                // Rows are read by projection position, so the indices below must follow the order
                // of the projection array.
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        AudioData audio = new AudioData();
                        audio.setAlbumId(cursor.getLong(0));
                        audio.setAlbum(cursor.getString(1));
                        audio.setAlbumArt(cursor.getString(3));
                        if (TextUtils.isEmpty(audio.getAlbum()))
                            audio.setAlbum(context.getString(R.string.album_unknown));
                        // A repeated album id replaces the earlier entry, keeping the last row.
                        audios.put(audio.getAlbumId(), audio);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return audios;
    }

    @NonNull
    public static ArrayList<AudioData> getAllMusic(Context context) {
        ArrayList<AudioData> audios = new ArrayList<>();
        if (context == null) return audios;
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.MIME_TYPE};
        Cursor cursor = null;
        try {
            // From Android 10 onward only tracks of at least 30000 ms (30 seconds) are returned;
            // older versions get every audio row. Both sort by title ascending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DURATION + " >= 30000", null, MediaStore.Audio.Media.TITLE + " ASC");
            } else {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.TITLE + " ASC");
            }
        } catch (Exception e) {
            // A failed query is logged and leaves cursor null, so the method returns an empty
            // list.
            AppLog.logException("getAllMusic", e);
        }
        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                AudioData audio = new AudioData();
                audio.setId(cursor.getLong(0));
                audio.setData(cursor.getString(1));
                audio.setDateAdd(cursor.getLong(2));
                // SIZE is read as an int to match MediaData.size.
                audio.setSize(cursor.getInt(4));
                audio.setDuration(cursor.getInt(5));
                audio.setAlbumId(cursor.getLong(6));
                audio.setArtistId(cursor.getLong(7));
                // The TITLE column becomes the display name, with DISPLAY_NAME and then the file
                // name as fallbacks below.
                audio.setDisplayName(cursor.getString(8));
                // The MIME type is stored in the codec field.
                audio.setCodec(cursor.getString(9));
                // The content URI is the audio collection URI with the row id appended, usable for
                // playback without the file path.
                audio.setUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString());
                if (TextUtils.isEmpty(audio.getDisplayName())) audio.setDisplayName(cursor.getString(3));
                // Last fallback takes the last path segment of the DATA path.
                if (TextUtils.isEmpty(audio.getDisplayName())) audio.setDisplayName(new File(audio.getData()).getName());
                try {
                    // A sidecar file at <filesDir>/txt/info/<id>.txt, if present, is parsed with
                    // Gson as SongInfo and overrides title, artist and album.
                    if (new File(context.getFilesDir().getPath() + "/txt/info/" + audio.getId() +".txt").exists()) {
                        SongInfo songInfo = new Gson().fromJson(DateUtils.readFile(new File(context.getFilesDir().getPath() + "/txt/info/" + audio.getId() + ".txt")), SongInfo.class);
                        audio.setDisplayName(songInfo.getTitle());
                        audio.setArtist(songInfo.getArtist());
                        audio.setAlbum(songInfo.getAlbum());
                    }
                } catch (Exception e) {
                }
                audios.add(audio);
            }
            } finally {
                // The finally block closes the cursor even if building a row throws.
                cursor.close();
            }
        }
        return audios;
    }


    @NonNull
    public static HashMap<Long, AudioData> getArtistInformation(Context context) {
        HashMap<Long, AudioData> audios = new HashMap<>();
        if (context == null) return audios;
        String[] projection = new String[]{
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.ArtistColumns.ARTIST};
        // Unlike the album query this one is not wrapped in a try, so a query exception propagates
        // to the caller.
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null,
                        null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AudioData audio = new AudioData();
                    audio.setArtistId(cursor.getLong(0));
                    audio.setArtist(cursor.getString(1));
                    if (TextUtils.isEmpty(audio.getArtist())) {
                        // Artists without a name get the same unknown-album string used for
                        // albums.
                        audio.setArtist(context.getString(R.string.album_unknown));
                    }
                    // Entries are keyed by artist id; a repeated id keeps the last row read.
                    audios.put(audio.getArtistId(), audio);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return audios;
    }
}
