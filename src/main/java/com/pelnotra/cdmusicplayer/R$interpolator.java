package com.pelnotra.cdmusicplayer;

/**
 * Holds no constants, and its private constructor prevents instantiation.
 */
public final class R$interpolator {
    private R$interpolator() {}
}
