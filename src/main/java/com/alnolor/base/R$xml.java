/*
 * Declares no identifiers; its private constructor leaves it an empty class that cannot be
 * instantiated.
 */
package com.alnolor.base;

public final class R$xml {
    private R$xml() {
    }
}
