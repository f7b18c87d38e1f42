package ads;

/**
 * Told by Banner (com.alnolor.base.ads) when it shows no banner (turned off by the config, or
 * premium bought).
 */
public interface OnReadyListener {
    void onReady();
}
