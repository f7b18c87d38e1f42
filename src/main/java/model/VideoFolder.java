package model;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos of one directory. Built from the path of its first video; getPath() is that file's
 * parent directory.
 */
public class VideoFolder {
    private String path;
    private ArrayList<VideoItem> videos = new ArrayList<>();

    public VideoFolder(String videoFilePath) {
        this.path = new File(videoFilePath).getParent();
    }

    public String getPath() {
        return path;
    }

    /** The directory's own name, e.g. "Camera" for "/storage/emulated/0/DCIM/Camera". */
    public String getName() {
        return path == null ? "" : new File(path).getName();
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }
}
