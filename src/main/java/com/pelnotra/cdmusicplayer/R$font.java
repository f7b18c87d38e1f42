/*
 * Declares no constants; its private constructor stops instances being created.
 */
package com.pelnotra.cdmusicplayer;

public final class R$font {
    private R$font() {}
}
