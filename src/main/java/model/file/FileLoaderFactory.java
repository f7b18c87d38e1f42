package model.file;

import androidx.annotation.NonNull;

import h.h_2;
import h.j_2;

import j.c_2;

import java.io.File;

/**
 * Passes a file through unchanged, wrapped as its own resource.
 */
public class FileLoaderFactory implements j_2<File, File> {


    /**
     * Size and options are ignored; the loader always wraps the same file it was given.
     */
    @Override
    public c_2<File> b(@NonNull File model, int width, int height, @NonNull h_2 options) {
        // wrap the file passed in
        return new FileDataLoader(model);
    }

    @Override
    public boolean a(@NonNull File model, @NonNull h_2 options) {
        // Every file is accepted, whatever the options.
        return true;
    }
}
