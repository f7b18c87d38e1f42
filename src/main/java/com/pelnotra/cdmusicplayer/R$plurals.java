package com.pelnotra.cdmusicplayer;

/**
 * Holds no constants, and the private constructor stops instantiation.
 */
public final class R$plurals {
    private R$plurals() {}
}
