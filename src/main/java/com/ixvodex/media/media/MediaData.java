/*
 * Serializable base record for one media item, holding MediaStore-style fields (id, file path,
 * dates, display name, size, dimensions, content URI, codec) plus a selection flag and a lazily
 * built search key. The copy constructor copies the stored media fields but not searchName or
 * isSelected, so a copy rebuilds its search key on first use and starts unselected.
 */
package com.ixvodex.media.media;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.DateUtils;

import java.io.Serializable;

import app.media.FileSizeUtils;

public class MediaData implements Serializable {
    private static final long serialVersionUID = -7583858625911804020L;

    @NonNull
    public final String getSearchNameExt() {
        // Builds the key from displayName only when none is cached; once set it is kept, so a
        // later setDisplayName has no effect on it unless setSearchName resets it to null or
        // empty.
        if (TextUtils.isEmpty(searchName)) {
            // Both flags passed to DateUtils.normalize are true here; whatever it returns is
            // cached and returned.
            searchName = DateUtils.normalize(displayName, true, true);
        }
        return searchName;
    }

    private long id;
    /**
     * File path taken from the MediaStore DATA column in MediaUtils.getAllMusic.
     */
    @Nullable
    private String data;
    private long dateAdd;
    private long dateMod;
    @NonNull
    private String displayName = "";
    /**
     * Byte size held as an int, so files over about 2 GB cannot be represented.
     */
    private int size;
    private int height;
    private int width;
    @Nullable
    private String uri;
    /**
     * Starts as "N/A"; MediaUtils.getAllMusic fills it with the MIME type, not a codec name.
     */
    @Nullable
    private String codec = "N/A";
    @Nullable
    private String searchName;
    private boolean isSelected;

    public MediaData(@NonNull MediaData data) {
        this.id = data.id;
        this.data = data.data;
        this.dateAdd = data.dateAdd;
        this.dateMod = data.dateMod;
        // displayName is copied by reference, which is fine for an immutable String.
        this.displayName = data.displayName;
        this.size = data.size;
        this.height = data.height;
        this.width = data.width;
        this.uri = data.uri;
        this.codec = data.codec;
    }

    public MediaData() {
    }

    @Nullable
    public final String getCodec() {
        return codec;
    }

    @Nullable
    public final String getData() {
        return data;
    }

    public final long getDateAdd() {
        return dateAdd;
    }

    public final long getDateMod() {
        return dateMod;
    }

    @NonNull
    public final String getDisplayName() {
        return displayName;
    }

    public final int getHeight() {
        return height;
    }

    public final long getId() {
        return id;
    }

    /**
     * Returns the cached field directly and may be null; getSearchNameExt is the accessor that
     * fills it.
     */
    @Nullable
    public final String getSearchName() {
        return searchName;
    }

    public final int getSize() {
        return size;
    }

    @Nullable
    public final String getUri() {
        return uri;
    }

    public final int getWidth() {
        return width;
    }

    public final boolean isSelected() {
        return isSelected;
    }

    public final void setCodec(@Nullable String codec) {
        this.codec = codec;
    }

    public final void setData(@Nullable String data) {
        this.data = data;
    }

    public final void setDateAdd(long dateAdd) {
        this.dateAdd = dateAdd;
    }

    public final void setDateMod(long dateMod) {
        this.dateMod = dateMod;
    }

    public final void setDisplayName(@NonNull String displayName) {
        this.displayName = displayName;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setSearchName(@Nullable String searchName) {
        this.searchName = searchName;
    }

    public final void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final void setUri(@Nullable String uri) {
        this.uri = uri;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints only id, path and a formatted size; FileSizeUtils turns the byte count into
        // readable text.
        return "ID : " + this.id + " PATH : " + this.data + " SIZE : " + FileSizeUtils.formatFileSize(this.size);
    }
}
