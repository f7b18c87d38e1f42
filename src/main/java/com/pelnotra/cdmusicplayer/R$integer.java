package com.pelnotra.cdmusicplayer;

/**
 * Declares no constants; the private constructor blocks any instance.
 */
public final class R$integer {
    private R$integer() {}
}
