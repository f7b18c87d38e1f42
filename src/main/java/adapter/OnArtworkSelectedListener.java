package adapter;

/**
 * Told by ArtworkAdapter which image URL was picked.
 */
public interface OnArtworkSelectedListener {
    void onArtworkSelected(String url);
}
