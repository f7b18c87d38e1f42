/*
 * Stand-in for the device's media store (authority "media"), for runs under Robolectric, where
 * the media store answers nothing. It is not part of the app: tests and the start command
 * register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 *
 * It scans a folder (the system property media.dir, else stubs/media) for audio (.wav) and video
 * (.mp4) files, takes artist, album and title from a file name of the form
 * "Artist - Album - Title.ext", reads each duration from the file itself, keeps the rows in an
 * in-memory SQLite database with the MediaStore columns the app queries, and answers queries,
 * inserts and deletes against it. Each file's duration is registered with ShadowMediaPlayer, by
 * path and by content Uri, so that MediaPlayer can prepare it; each video's tracks are registered
 * with ShadowMediaExtractor. As the device's store does, an insert with RELATIVE_PATH gets its
 * _data under the public directory its first part names, and openFile opens a row's _data.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, _display_name TEXT, _size INTEGER,"
                + " duration INTEGER, album_id INTEGER, artist_id INTEGER, title TEXT, mime_type TEXT, album TEXT, artist TEXT,"
                + " relative_path TEXT, is_music INTEGER DEFAULT 1, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0)");
        // Albums and artists are plain tables filled only by scan, so audio rows inserted later
        // add none. The device's store derives both from its audio rows.
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT, album_art TEXT, minyear INTEGER, maxyear INTEGER)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, _display_name TEXT, _size INTEGER,"
                + " duration INTEGER, title TEXT, mime_type TEXT, album TEXT, artist TEXT)");
        // Only .wav and .mp4 files under one folder are scanned here, and artist, album and title
        // come from the file name. The device's store scans its own storage and reads those values
        // from the files' tags.
        scan(new File(System.getProperty("media.dir", "stubs/media")));
        return true;
    }

    private void scan(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        Map<String, Long> albums = new HashMap<>();
        Map<String, Long> artists = new HashMap<>();
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot < 0) continue;
            String ext = name.substring(dot + 1).toLowerCase();
            String[] parts = name.substring(0, dot).split(" - ");
            String title = parts[parts.length - 1];
            String artist = parts.length > 2 ? parts[0] : null;
            String album = parts.length > 2 ? parts[1] : null;
            long duration;
            try {
                duration = ext.equals("wav") ? wavDuration(file) : ext.equals("mp4") ? mp4Duration(file) : -1;
            } catch (IOException e) {
                duration = -1;
            }
            if (duration < 0) continue;
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("date_added", file.lastModified() / 1000);
            row.put("_display_name", name);
            row.put("_size", file.length());
            row.put("duration", duration);
            row.put("title", title);
            row.put("album", album);
            row.put("artist", artist);
            if (ext.equals("mp4")) {
                row.put("mime_type", "video/mp4");
                Uri uri = register(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, db.insert("video", null, row), file, duration);
                try {
                    addTracks(file, DataSource.toDataSource(file.getAbsolutePath()), DataSource.toDataSource(getContext(), uri));
                } catch (IOException ignored) {
                }
                continue;
            }
            row.put("mime_type", "audio/x-wav");
            row.put("artist_id", idOf(artists, "artists", artist, null));
            row.put("album_id", idOf(albums, "albums", album, artist));
            register(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, row), file, duration);
        }
    }

    /** Lets MediaPlayer prepare the row's file by path and by content Uri; returns that Uri. */
    private Uri register(Uri table, long id, File file, long duration) {
        Uri uri = ContentUris.withAppendedId(table, id);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), uri), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        return uri;
    }

    private long idOf(Map<String, Long> known, String table, String name, String artist) {
        if (name == null) return 0;
        Long id = known.get(name);
        if (id == null) {
            Cursor c = db.query(table, new String[]{"_id"}, table.equals("albums") ? "album = ?" : "artist = ?", new String[]{name}, null, null, null);
            if (c.moveToFirst()) id = c.getLong(0);
            c.close();
        }
        if (id == null) {
            ContentValues row = new ContentValues();
            if (table.equals("albums")) {
                row.put("album", name);
                row.put("artist", artist);
            } else {
                row.put("artist", name);
            }
            id = db.insert(table, null, row);
        }
        known.put(name, id);
        return id;
    }

    /** Data size over byte rate, from the RIFF header's fmt and data chunks. */
    static long wavDuration(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long byteRate = 0;
            in.seek(12);
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] id = new byte[4];
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    in.seek(in.getFilePointer() - 12 + size);
                } else if (chunk.equals("data")) {
                    return byteRate == 0 ? -1 : size * 1000 / byteRate;
                } else {
                    in.seek(in.getFilePointer() + size);
                }
            }
            return -1;
        }
    }

    /** Duration over time scale, from the movie header box (mvhd) inside moov. */
    static long mp4Duration(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length();
            long pos = 0;
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                String box = new String(type, "US-ASCII");
                if (size == 1) size = in.readLong();
                if (box.equals("moov")) {
                    pos += 8;
                    continue;
                }
                if (box.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? -1 : duration * 1000 / scale;
                }
                if (size < 8) return -1;
                pos += size;
            }
            return -1;
        }
    }

    /**
     * Registers each track of an mp4 with ShadowMediaExtractor under the given sources: its format
     * from the sample description (stsd), its data the track's samples in file order (from the
     * sample table's stsz, stsc and stco boxes).
     */
    static void addTracks(File file, DataSource... sources) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            ByteBuffer moov = null;
            for (long pos = 0, size; moov == null && pos + 8 <= in.length(); pos += size) {
                in.seek(pos);
                size = in.readInt() & 0xffffffffL;
                if (size < 8) return;
                byte[] type = new byte[4];
                in.readFully(type);
                if (new String(type, "US-ASCII").equals("moov")) {
                    byte[] body = new byte[(int) size - 8];
                    in.readFully(body);
                    moov = ByteBuffer.wrap(body);
                }
            }
            if (moov == null) return;
            for (ByteBuffer trak : boxes(moov, "trak")) {
                ByteBuffer stbl = box(box(box(trak, "mdia"), "minf"), "stbl");
                ByteBuffer stsd = box(stbl, "stsd");
                String entry = new String(stsd.array(), stsd.arrayOffset() + 12, 4, "US-ASCII");
                MediaFormat format = entry.equals("mp4a")
                        ? MediaFormat.createAudioFormat("audio/mp4a-latm", stsd.getInt(40) >>> 16, stsd.getShort(32))
                        : MediaFormat.createVideoFormat(entry.equals("avc1") ? "video/avc" : "video/mp4v-es", stsd.getShort(40), stsd.getShort(42));
                ByteBuffer stsz = box(stbl, "stsz");
                ByteBuffer stsc = box(stbl, "stsc");
                ByteBuffer stco = box(stbl, "stco");
                ByteArrayOutputStream samples = new ByteArrayOutputStream();
                int sample = 0;
                for (int chunk = 0; chunk < stco.getInt(4); chunk++) {
                    int perChunk = 0;
                    for (int i = 0; i < stsc.getInt(4) && stsc.getInt(8 + 12 * i) <= chunk + 1; i++) {
                        perChunk = stsc.getInt(12 + 12 * i);
                    }
                    in.seek(stco.getInt(8 + 4 * chunk) & 0xffffffffL);
                    for (int i = 0; i < perChunk; i++, sample++) {
                        byte[] bytes = new byte[stsz.getInt(4) != 0 ? stsz.getInt(4) : stsz.getInt(12 + 4 * sample)];
                        in.readFully(bytes);
                        samples.write(bytes);
                    }
                }
                for (DataSource source : sources) {
                    ShadowMediaExtractor.addTrack(source, format, samples.toByteArray());
                }
            }
        }
    }

    /** The bodies of the child boxes of the given type. */
    private static List<ByteBuffer> boxes(ByteBuffer parent, String type) throws IOException {
        List<ByteBuffer> found = new ArrayList<>();
        for (int pos = 0, size; pos + 8 <= parent.limit(); pos += size) {
            size = parent.getInt(pos);
            if (size < 8) break;
            if (new String(parent.array(), parent.arrayOffset() + pos + 4, 4, "US-ASCII").equals(type)) {
                found.add(ByteBuffer.wrap(parent.array(), parent.arrayOffset() + pos + 8, size - 8).slice());
            }
        }
        return found;
    }

    private static ByteBuffer box(ByteBuffer parent, String type) throws IOException {
        List<ByteBuffer> found = boxes(parent, type);
        if (found.isEmpty()) throw new IOException("no " + type + " box");
        return found.get(0);
    }

    /**
     * The volume named in the Uri is ignored here, so internal and external Uris reach the same
     * tables. The device's store keeps separate volumes.
     */
    private static String table(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.contains("/audio/albums")) return "albums";
        if (path.contains("/audio/artists")) return "artists";
        if (path.contains("/video/")) return "video";
        return "audio";
    }

    private static boolean hasId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    private static String withId(Uri uri, String selection) {
        if (!hasId(uri)) return selection;
        return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) return selectionArgs;
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, withId(uri, selection), withIdArg(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String folder = values.getAsString("relative_path");
        if (folder != null && !values.containsKey("_data")) {
            String name = values.getAsString("_display_name");
            // Only audio/mpeg names without an extension get one here. The device's store gives
            // any name an extension that fits its MIME type.
            if (!name.contains(".") && "audio/mpeg".equals(values.getAsString("mime_type"))) name += ".mp3";
            String[] parts = folder.split("/", 2);
            File directory = Environment.getExternalStoragePublicDirectory(parts[0]);
            values.put("_data", new File(parts.length > 1 ? new File(directory, parts[1]) : directory, name).getAbsolutePath());
        }
        // A column these tables lack, such as is_pending, makes SQLiteDatabase.insert return -1,
        // so null comes back here. The device's store accepts such columns. No notifyChange
        // follows an insert, update or delete here, unlike the device's store, which notifies
        // observers of the Uri.
        long id = db.insert(table(uri), null, values);
        if (id < 0) return null;
        if (values.containsKey("_data")) {
            Long duration = values.getAsLong("duration");
            return register(uri, id, new File(values.getAsString("_data")), duration == null ? 0 : duration);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** Opens the row's file (_data), making its folder first, as the device's store does. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        String data = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (data == null) throw new FileNotFoundException(uri.toString());
        File file = new File(data);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only rows are deleted here; files named by _data stay on disk. The device's store
        // removes the file with the row.
        return db.delete(table(uri), withId(uri, selection), withIdArg(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, withId(uri, selection), withIdArg(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the device's store returns the MIME type of a media Uri.
        return null;
    }
}
