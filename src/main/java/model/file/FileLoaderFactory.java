package model.file;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

/**
 * Passes a file through unchanged, wrapped as its own resource.
 */
public class FileLoaderFactory implements ResourceDecoder<File, File> {


    /**
     * Size and options are ignored; the loader always wraps the same file it was given.
     */
    @Override
    public Resource<File> decode(@NonNull File model, int width, int height, @NonNull Options options) {
        // wrap the file passed in
        return new FileResource(model);
    }

    @Override
    public boolean handles(@NonNull File model, @NonNull Options options) {
        // Every file is accepted, whatever the options.
        return true;
    }
}
