package app.media;

import android.content.Context;
import android.widget.ImageView;

/**
 * Holds an image request. Only the key is set, by the constructor; the other fields are read
 * through getters, with getCacheKey returning subText and getUrl returning text.
 */
public class ImageRequest {
    private ImageView imageView;
    private String text;
    private Context context;
    private String subText;
    private String key;

    public ImageRequest(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Context getContext() {
        return context;
    }

    public String getCacheKey() {
        return subText;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getUrl() {
        return text;
    }
}
