package com.pelnotra.cdmusicplayer;

/**
 * Eleven int constants, 2131166145 to 2131166155 in steps of one, all with the
 * mbridge_video_common_alertview_ prefix and inlined by the compiler at every use.
 */
public final class R$dimen {
    public static final int mbridge_video_common_alertview_bg_padding = 2131166145;

    public static final int mbridge_video_common_alertview_button_height = 2131166146;

    public static final int mbridge_video_common_alertview_button_margintop = 2131166147;

    public static final int mbridge_video_common_alertview_button_radius = 2131166148;

    public static final int mbridge_video_common_alertview_button_textsize = 2131166149;

    public static final int mbridge_video_common_alertview_button_width = 2131166150;

    public static final int mbridge_video_common_alertview_content_margintop = 2131166151;

    public static final int mbridge_video_common_alertview_content_size = 2131166152;

    /**
     * maxwidth is 2131166153 and minwidth 2131166154 because the values follow name order, 'a'
     * before 'i', so comparing the two ints says nothing about the widths.
     */
    public static final int mbridge_video_common_alertview_contentview_maxwidth = 2131166153;

    public static final int mbridge_video_common_alertview_contentview_minwidth = 2131166154;

    public static final int mbridge_video_common_alertview_title_size = 2131166155;

    private R$dimen() {}
}
