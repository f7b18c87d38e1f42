package com.pelnotra.cdmusicplayer;

/**
 * Holds no constants; the private constructor means it is never instantiated.
 */
public final class R$array {
    private R$array() {}
}
