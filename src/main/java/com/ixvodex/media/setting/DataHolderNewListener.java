package com.ixvodex.media.setting;

/**
 * Told when DataHolderNew.load has filled the library. It may be called off the UI thread.
 */
public interface DataHolderNewListener {
    void onLoaded();
}
