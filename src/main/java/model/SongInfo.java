package model;

/**
 * Tags a user edited for one song, stored as JSON (Gson) in files/txt/info/<id>.txt.
 */
public class SongInfo {
    private String title;
    private String artist;
    private String album;

    public SongInfo(String title, String artist, String album) {
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }
}
