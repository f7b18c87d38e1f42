package com.pelnotra.cdmusicplayer;

/**
 * Six int constants with consecutive values 2130969261 to 2130969266; as constant variables they
 * are copied into every class that reads them.
 */
public final class R$attr {
    public static final int mbridge_click = 2130969261;

    public static final int mbridge_data = 2130969262;

    public static final int mbridge_effect = 2130969263;

    public static final int mbridge_effect_strategy = 2130969264;

    public static final int mbridge_report = 2130969265;

    public static final int mbridge_strategy = 2130969266;

    private R$attr() {}
}
