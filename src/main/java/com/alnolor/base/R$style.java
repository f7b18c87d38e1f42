/*
 * Holds four compile-time constant style identifiers, one apart from 2131886899 to 2131886902, in
 * a class that cannot be instantiated.
 */
package com.alnolor.base;

public final class R$style {
    public static final int mbridge_common_activity_style = 2131886899;

    public static final int mbridge_reward_theme = 2131886900;

    public static final int mbridge_transparent_common_activity_style = 2131886901;

    public static final int mbridge_transparent_theme = 2131886902;

    private R$style() {
    }
}
