package app.media;

import android.content.Context;
import android.widget.ImageView;

/**
 * Only key is set here; the other fields have no setters in this class and stay null.
 */
public class ImageItem {
    private ImageView imageView;
    private String text;
    private Context context;
    private String subText;
    private String key;

    public ImageItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public Context getContext() {
        return context;
    }

    public String getSubText() {
        return subText;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getText() {
        return text;
    }
}
