package com.pelnotra.cdmusicplayer;

/**
 * Declares no constants; its private constructor prevents any instance.
 */
public final class R$raw {
    private R$raw() {}
}
