package model;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * One video of the MediaStore. Serializable for Intent extras, so the content Uri is kept as a
 * String.
 */
public class VideoItem implements Serializable {
    private long id;
    private String path;
    private String album;
    private String artist;
    private String displayName;
    private long duration;
    private long size;
    private String uri;

    public VideoItem(long id, String path, String album, String artist, String displayName, long duration, long size) {
        this.id = id;
        this.path = path;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.duration = duration;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    /** The file name, with its extension. */
    public String getDisplayName() {
        return displayName;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    /** The file's last-modified time in millis; 0 when the file is missing. */
    public long getDate() {
        return path == null ? 0 : new File(path).lastModified();
    }

    /** The content Uri, or null when none was set. */
    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }
}
