package com.pelnotra.cdmusicplayer;

/**
 * Four int constants, 2131886899 to 2131886902, the highest values in these classes and still
 * 15596745 below Integer.MAX_VALUE.
 */
public final class R$style {
    public static final int mbridge_common_activity_style = 2131886899;

    public static final int mbridge_reward_theme = 2131886900;

    public static final int mbridge_transparent_common_activity_style = 2131886901;

    public static final int mbridge_transparent_theme = 2131886902;

    private R$style() {}
}
