package com.pelnotra.cdmusicplayer;

/**
 * Declares no constants; the private constructor blocks creating instances.
 */
public final class R$transition {
    private R$transition() {}
}
