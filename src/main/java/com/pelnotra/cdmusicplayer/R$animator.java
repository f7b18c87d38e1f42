package com.pelnotra.cdmusicplayer;

/**
 * Declares no constants, and its private constructor blocks creating instances.
 */
public final class R$animator {
    private R$animator() {}
}
