/*
 * Two compile-time int constants whose values, 2130772001 and 2130772002, differ by one.
 */
package com.pelnotra.cdmusicplayer;

public final class R$anim {
    public static final int mbridge_reward_activity_open = 2130772001;

    public static final int mbridge_reward_activity_stay = 2130772002;

    private R$anim() {}
}
