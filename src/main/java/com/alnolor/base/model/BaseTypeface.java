/*
 * Lazily loads the Medium and Regular Roboto fonts from the app's assets and caches them in one
 * shared instance, so every view that asks gets the same Typeface object rather than a fresh load
 * from the asset file.
 */
package com.alnolor.base.model;

import android.graphics.Typeface;

import app.core.AppContextHolder;

public class BaseTypeface {
    private static BaseTypeface instance;
    private Typeface Medium;
    private Typeface Regular;

    public static BaseTypeface getInstance() {
        if (instance == null) instance = new BaseTypeface();
        return instance;
    }

    public Typeface getMedium() {
        // Loaded only on the first request, which needs AppContextHolder.getContext() to return a
        // context by then; later calls return the cached object.
        if (Medium == null)
            Medium = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(),  "fonts/Roboto-Medium.ttf");
        return Medium;
    }

    public Typeface getRegular() {
        if (Regular == null)
            Regular = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(),  "fonts/Roboto-Regular.ttf");
        return Regular;
    }

}
