package com.alnolor.base.model;

/**
 * Told whether BaseConfig.loadNewConfig fetched and stored a new remote config. Both calls come
 * from the loading thread, not the main thread.
 */
public interface BaseConfigListener {
    void onSuccess();

    void onFailed();
}
