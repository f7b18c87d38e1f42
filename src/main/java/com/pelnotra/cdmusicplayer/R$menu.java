package com.pelnotra.cdmusicplayer;

/**
 * Declares no constants; its private constructor blocks creating instances.
 */
public final class R$menu {
    private R$menu() {}
}
