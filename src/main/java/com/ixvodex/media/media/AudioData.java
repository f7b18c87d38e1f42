/*
 * Extends MediaData with audio metadata: album, artist and their ids and keys, composer, bookmark,
 * duration, bit rate, sample rate, channel count, rating and an album art path. getAlbumArt first
 * looks in the app's files directory for an image named after the item id and prefers it over the
 * stored albumArt string, so getAlbumArt, the copy constructor and toString all check the file
 * system.
 */
package com.ixvodex.media.media;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.AppContextHolder;

import java.io.File;

public class AudioData extends MediaData {
    private static final long serialVersionUID = 480450989003013834L;

    @Nullable
    public final String getAlbumArtExt() {
        // The image is expected at <filesDir>/img/ext_<id>.png; for id 42 that is img/ext_42.png
        // under the app's files directory.
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/img/ext_" + getId() + ".png";

        File file = new File(path);
        // Returns an empty string rather than null when no such file exists, which getAlbumArt
        // treats as missing.
        if (!file.exists()) return "";
        return path;
    }

    @Nullable
    private String album;
    @Nullable
    private Long albumId;
    @Nullable
    private String albumKey;
    @Nullable
    private String artist;
    @Nullable
    private Long artistId;
    @Nullable
    private String artistKey;
    @Nullable
    private String bookmark;
    @Nullable
    private String composer;
    private int duration;
    private int bitRate;
    private int sampleRate;
    /**
     * Channel count, exposed through getChanels and setChanels under this spelling.
     */
    private int chanels;
    @Nullable
    private String albumArt;

    /**
     * Copies through getters, so albumArt receives the files-directory image path when one exists;
     * rating is not copied and stays 0.
     */
    public AudioData(@NonNull AudioData data) {
        super(data);
        this.album = data.getAlbum();
        this.albumId = data.getAlbumId();
        this.albumKey = data.getAlbumKey();
        this.artist = data.getArtist();
        this.artistId = data.getArtistId();
        this.artistKey = data.getArtistKey();
        this.bookmark = data.getBookmark();
        this.composer = data.getComposer();
        this.duration = data.getDuration();
        this.bitRate = data.getBitRate();
        this.sampleRate = data.getSampleRate();
        this.chanels = data.getChanels();
        this.albumArt = data.getAlbumArt();
    }

    public AudioData() {
    }

    @Nullable
    public final String getAlbum() {
        return album;
    }

    @Nullable
    public final String getAlbumArt() {
        // Builds the path and checks the file twice when it exists; a local image always wins over
        // the MediaStore value.
        if (!TextUtils.isEmpty(getAlbumArtExt())) return getAlbumArtExt();
        return albumArt;
    }

    @Nullable
    public final Long getAlbumId() {
        return albumId;
    }

    @Nullable
    public final String getAlbumKey() {
        return albumKey;
    }

    @Nullable
    public final String getArtist() {
        return artist;
    }

    @Nullable
    public final Long getArtistId() {
        return artistId;
    }

    @Nullable
    public final String getArtistKey() {
        return artistKey;
    }

    public final int getBitRate() {
        return bitRate;
    }

    @Nullable
    public final String getBookmark() {
        return bookmark;
    }

    public final int getChanels() {
        return chanels;
    }

    @Nullable
    public final String getComposer() {
        return composer;
    }

    public final int getDuration() {
        return duration;
    }

    /**
     * Stored only through setRating; neither the copy constructor nor toString carry it.
     */
    private float rating;

    public final float getRating() {
        return rating;
    }

    public final int getSampleRate() {
        return sampleRate;
    }

    public final void setAlbum(@Nullable String album) {
        this.album = album;
    }

    public final void setAlbumArt(@Nullable String albumArt) {
        this.albumArt = albumArt;
    }

    public final void setAlbumId(@Nullable Long albumId) {
        this.albumId = albumId;
    }

    public final void setAlbumKey(@Nullable String albumKey) {
        this.albumKey = albumKey;
    }

    public final void setArtist(@Nullable String artist) {
        this.artist = artist;
    }

    public final void setArtistId(@Nullable Long artistId) {
        this.artistId = artistId;
    }

    public final void setArtistKey(@Nullable String artistKey) {
        this.artistKey = artistKey;
    }

    public final void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public final void setBookmark(@Nullable String bookmark) {
        this.bookmark = bookmark;
    }

    public final void setChanels(int chanels) {
        this.chanels = chanels;
    }

    public final void setComposer(@Nullable String composer) {
        this.composer = composer;
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setRating(float rating) {
        this.rating = rating;
    }

    public final void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    @NonNull
    public String toString() {
        // Uses getAlbumArt rather than the field, so the printed art path reflects any local image
        // file.
        return "AudioData(" + super.toString() + " album=" + this.album + ", albumId=" + this.albumId + ", albumKey=" + this.albumKey + ", artist=" + this.artist + ", artistId=" + this.artistId + ", artistKey=" + this.artistKey + ", bookmark=" + this.bookmark + ", composer=" + this.composer + ", duration=" + this.duration + ", bitRate=" + this.bitRate + ", sampleRate=" + this.sampleRate + ", chanels=" + this.chanels + ", albumArt=" + this.getAlbumArt() + ")";
    }
}
