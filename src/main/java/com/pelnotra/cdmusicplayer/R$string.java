package com.pelnotra.cdmusicplayer;

/**
 * Eighteen string names map to int constants 2131820911 through 2131820928, one apart in name
 * order; as constant variables their values are fixed into each reading class when that class
 * compiles.
 */
public final class R$string {
    public static final int mbridge_cm_feedback_btn_text = 2131820911;

    public static final int mbridge_cm_feedback_dialog_close_close = 2131820912;

    public static final int mbridge_cm_feedback_dialog_close_submit = 2131820913;

    public static final int mbridge_cm_feedback_dialog_content_balck_screen = 2131820914;

    public static final int mbridge_cm_feedback_dialog_content_cnr = 2131820915;

    public static final int mbridge_cm_feedback_dialog_content_other = 2131820916;

    public static final int mbridge_cm_feedback_dialog_content_stuck = 2131820917;

    public static final int mbridge_cm_feedback_dialog_title = 2131820918;

    public static final int mbridge_reward_appdesc = 2131820919;

    public static final int mbridge_reward_apptitle = 2131820920;

    public static final int mbridge_reward_clickable_cta_btntext = 2131820921;

    public static final int mbridge_reward_endcard_ad = 2131820922;

    public static final int mbridge_reward_endcard_vast_notice = 2131820923;

    public static final int mbridge_reward_heat_count_unit = 2131820924;

    public static final int mbridge_reward_install = 2131820925;

    /**
     * reward_time_complete (2131820926) precedes reward_time_left (2131820927) only because 'c'
     * sorts before 'l'.
     */
    public static final int mbridge_reward_video_view_reward_time_complete = 2131820926;

    public static final int mbridge_reward_video_view_reward_time_left = 2131820927;

    public static final int mbridge_reward_viewed_text_str = 2131820928;

    private R$string() {}
}
