package com.pelnotra.cdmusicplayer;

/**
 * Assigns 159 identifier names int values 2131362678 through 2131362836, rising by one per field,
 * so 2131362836 minus 2131362678 plus 1 gives 159. The values are unique within the class and lie
 * above the top of R$drawable (2131231491) and below the bottom of R$layout (2131558564), so an
 * int from these ranges maps back to one name in one class. As constant variables they are copied
 * into readers at compile time and can serve as switch case labels.
 */
public final class R$id {
    /**
     * mbridgeAttached, mbridgeClicked and mbridgeDetached take the three lowest values, 2131362678
     * to 2131362680, because 'A', 'C' and 'D' (65, 67, 68) sort before '_' (95).
     */
    public static final int mbridgeAttached = 2131362678;

    public static final int mbridgeClicked = 2131362679;

    public static final int mbridgeDetached = 2131362680;

    /**
     * The first name with an underscore after the prefix, at 2131362681, right after
     * mbridgeDetached.
     */
    public static final int mbridge_animation_click_view = 2131362681;

    public static final int mbridge_bottom_finger_bg = 2131362682;

    public static final int mbridge_bottom_icon_iv = 2131362683;

    public static final int mbridge_bottom_item_rl = 2131362684;

    public static final int mbridge_bottom_iv = 2131362685;

    public static final int mbridge_bottom_play_bg = 2131362686;

    public static final int mbridge_bottom_ration = 2131362687;

    public static final int mbridge_bottom_title_tv = 2131362688;

    /**
     * mbridge_bt_container here is 2131362689; R$layout declares the same name as 2131558564, so a
     * name alone does not give a value without its class.
     */
    public static final int mbridge_bt_container = 2131362689;

    public static final int mbridge_bt_container_root = 2131362690;

    public static final int mbridge_center_view = 2131362691;

    public static final int mbridge_choice_frl = 2131362692;

    public static final int mbridge_choice_one_countdown_tv = 2131362693;

    public static final int mbridge_cta_layout = 2131362694;

    public static final int mbridge_ec_layout_center = 2131362695;

    public static final int mbridge_ec_layout_top = 2131362696;

    /**
     * The 13 mbridge_full_ ids run without a gap from 2131362697 to 2131362709.
     */
    public static final int mbridge_full_animation_content = 2131362697;

    public static final int mbridge_full_animation_player = 2131362698;

    public static final int mbridge_full_iv_close = 2131362699;

    public static final int mbridge_full_pb_loading = 2131362700;

    public static final int mbridge_full_player_parent = 2131362701;

    public static final int mbridge_full_rl_close = 2131362702;

    public static final int mbridge_full_rl_playcontainer = 2131362703;

    public static final int mbridge_full_tv_display_content = 2131362704;

    public static final int mbridge_full_tv_display_description = 2131362705;

    public static final int mbridge_full_tv_display_icon = 2131362706;

    public static final int mbridge_full_tv_display_title = 2131362707;

    public static final int mbridge_full_tv_feeds_star = 2131362708;

    public static final int mbridge_full_tv_install = 2131362709;

    /**
     * The three mbridge_interstitial_ ids, 2131362710 to 2131362712, sit between the mbridge_full_
     * and mbridge_iv_ runs in letter order.
     */
    public static final int mbridge_interstitial_iv_close = 2131362710;

    public static final int mbridge_interstitial_pb = 2131362711;

    public static final int mbridge_interstitial_wv = 2131362712;

    /**
     * The 16 mbridge_iv_ names span 2131362713 for iv_adbanner to 2131362728 for iv_vastok;
     * iv_adbanner precedes iv_adbanner_bg as its prefix.
     */
    public static final int mbridge_iv_adbanner = 2131362713;

    public static final int mbridge_iv_adbanner_bg = 2131362714;

    public static final int mbridge_iv_appicon = 2131362715;

    public static final int mbridge_iv_close = 2131362716;

    public static final int mbridge_iv_flag = 2131362717;

    public static final int mbridge_iv_icon = 2131362718;

    public static final int mbridge_iv_iconbg = 2131362719;

    public static final int mbridge_iv_link = 2131362720;

    public static final int mbridge_iv_logo = 2131362721;

    public static final int mbridge_iv_pause = 2131362722;

    public static final int mbridge_iv_play = 2131362723;

    public static final int mbridge_iv_playend_pic = 2131362724;

    public static final int mbridge_iv_sound = 2131362725;

    public static final int mbridge_iv_sound_animation = 2131362726;

    public static final int mbridge_iv_vastclose = 2131362727;

    public static final int mbridge_iv_vastok = 2131362728;

    /**
     * At 2131362729 this comes before mbridge_ll_loading because 'a' sorts before 'l'; the capital
     * 'L' later in the name does not affect this position.
     */
    public static final int mbridge_layout_bottomLayout = 2131362729;

    public static final int mbridge_ll_loading = 2131362730;

    public static final int mbridge_ll_playerview_container = 2131362731;

    /**
     * The ten mbridge_lv_ ids take 2131362732 to 2131362741.
     */
    public static final int mbridge_lv_desc_tv = 2131362732;

    public static final int mbridge_lv_icon_iv = 2131362733;

    public static final int mbridge_lv_item_rl = 2131362734;

    public static final int mbridge_lv_iv = 2131362735;

    public static final int mbridge_lv_iv_bg = 2131362736;

    public static final int mbridge_lv_iv_burl = 2131362737;

    public static final int mbridge_lv_iv_cover = 2131362738;

    public static final int mbridge_lv_sv_starlevel = 2131362739;

    public static final int mbridge_lv_title_tv = 2131362740;

    public static final int mbridge_lv_tv_install = 2131362741;

    public static final int mbridge_more_offer_ll_item = 2131362742;

    public static final int mbridge_moreoffer_hls = 2131362743;

    public static final int mbridge_my_big_img = 2131362744;

    /**
     * The eight mbridge_native_ ids run from 2131362745 to 2131362752 and all precede the
     * mbridge_nativex_ names, since '_' (95) sorts before 'x' (120).
     */
    public static final int mbridge_native_ec_controller = 2131362745;

    public static final int mbridge_native_ec_layer_layout = 2131362746;

    public static final int mbridge_native_ec_layout = 2131362747;

    public static final int mbridge_native_endcard_feed_btn = 2131362748;

    public static final int mbridge_native_order_camp_controller = 2131362749;

    public static final int mbridge_native_order_camp_feed_btn = 2131362750;

    public static final int mbridge_native_pb = 2131362751;

    public static final int mbridge_native_rl_root = 2131362752;

    /**
     * The shorter name gets 2131362753 and its longer form _webview gets 2131362754, as a prefix
     * sorts first.
     */
    public static final int mbridge_nativex_webview_layout = 2131362753;

    public static final int mbridge_nativex_webview_layout_webview = 2131362754;

    public static final int mbridge_order_view_h_lv = 2131362755;

    public static final int mbridge_order_view_iv_close = 2131362756;

    public static final int mbridge_order_view_lv = 2131362757;

    public static final int mbridge_order_viewed_tv = 2131362758;

    public static final int mbridge_playercommon_ll_loading = 2131362759;

    public static final int mbridge_playercommon_ll_sur_container = 2131362760;

    public static final int mbridge_playercommon_rl_root = 2131362761;

    /**
     * mbridge_progress, mbridge_progressBar and mbridge_progressBar1 take 2131362762 to
     * 2131362764, each name being a prefix of the next.
     */
    public static final int mbridge_progress = 2131362762;

    public static final int mbridge_progressBar = 2131362763;

    public static final int mbridge_progressBar1 = 2131362764;

    /**
     * The 17 mbridge_reward_ ids fill 2131362765 to 2131362781.
     */
    public static final int mbridge_reward_bottom_widget = 2131362765;

    public static final int mbridge_reward_choice_one_like_iv = 2131362766;

    public static final int mbridge_reward_click_tv = 2131362767;

    public static final int mbridge_reward_cta_layout = 2131362768;

    public static final int mbridge_reward_desc_tv = 2131362769;

    public static final int mbridge_reward_end_card_item_iv = 2131362770;

    public static final int mbridge_reward_end_card_item_title_tv = 2131362771;

    public static final int mbridge_reward_end_card_like_tv = 2131362772;

    public static final int mbridge_reward_end_card_more_offer_rl = 2131362773;

    public static final int mbridge_reward_end_card_offer_title_rl = 2131362774;

    public static final int mbridge_reward_icon_riv = 2131362775;

    public static final int mbridge_reward_logo_iv = 2131362776;

    public static final int mbridge_reward_popview = 2131362777;

    public static final int mbridge_reward_root_container = 2131362778;

    public static final int mbridge_reward_segment_progressbar = 2131362779;

    public static final int mbridge_reward_stars_mllv = 2131362780;

    public static final int mbridge_reward_title_tv = 2131362781;

    public static final int mbridge_rl_content = 2131362782;

    public static final int mbridge_rl_mediaview_root = 2131362783;

    public static final int mbridge_rl_playing_close = 2131362784;

    public static final int mbridge_sound_switch = 2131362785;

    public static final int mbridge_sv_starlevel = 2131362786;

    public static final int mbridge_tag_icon = 2131362787;

    public static final int mbridge_tag_title = 2131362788;

    public static final int mbridge_temp_container = 2131362789;

    public static final int mbridge_textView = 2131362790;

    public static final int mbridge_text_layout = 2131362791;

    public static final int mbridge_textureview = 2131362792;

    public static final int mbridge_title_layout = 2131362793;

    public static final int mbridge_top_control = 2131362794;

    public static final int mbridge_top_finger_bg = 2131362795;

    public static final int mbridge_top_icon_iv = 2131362796;

    public static final int mbridge_top_item_rl = 2131362797;

    public static final int mbridge_top_iv = 2131362798;

    public static final int mbridge_top_play_bg = 2131362799;

    public static final int mbridge_top_ration = 2131362800;

    public static final int mbridge_top_title_tv = 2131362801;

    /**
     * The twelve mbridge_tv_ names take 2131362802 to 2131362813.
     */
    public static final int mbridge_tv_appdesc = 2131362802;

    public static final int mbridge_tv_apptitle = 2131362803;

    public static final int mbridge_tv_count = 2131362804;

    public static final int mbridge_tv_cta = 2131362805;

    public static final int mbridge_tv_desc = 2131362806;

    public static final int mbridge_tv_install = 2131362807;

    /**
     * mbridge_tv_number (2131362808) precedes mbridge_tv_number_layout (2131362809), the shorter
     * prefix first.
     */
    public static final int mbridge_tv_number = 2131362808;

    public static final int mbridge_tv_number_layout = 2131362809;

    public static final int mbridge_tv_reward_status = 2131362810;

    public static final int mbridge_tv_title = 2131362811;

    public static final int mbridge_tv_vasttag = 2131362812;

    public static final int mbridge_tv_vasttitle = 2131362813;

    /**
     * The five mbridge_vec_ ids run 2131362814 to 2131362818.
     */
    public static final int mbridge_vec_btn = 2131362814;

    public static final int mbridge_vec_iv_close = 2131362815;

    public static final int mbridge_vec_iv_icon = 2131362816;

    public static final int mbridge_vec_tv_desc = 2131362817;

    public static final int mbridge_vec_tv_title = 2131362818;

    public static final int mbridge_vfpv = 2131362819;

    public static final int mbridge_vfpv_fl = 2131362820;

    /**
     * The six mbridge_video_common_alertview_ ids, 2131362821 to 2131362826, share their prefix
     * with constants in R$color and R$dimen, but each class gives them its own values.
     */
    public static final int mbridge_video_common_alertview_cancel_button = 2131362821;

    public static final int mbridge_video_common_alertview_confirm_button = 2131362822;

    /**
     * contentview (2131362823) precedes contentview_scrollview (2131362824) because the shorter
     * name is a prefix.
     */
    public static final int mbridge_video_common_alertview_contentview = 2131362823;

    public static final int mbridge_video_common_alertview_contentview_scrollview = 2131362824;

    public static final int mbridge_video_common_alertview_line = 2131362825;

    public static final int mbridge_video_common_alertview_titleview = 2131362826;

    public static final int mbridge_video_progress_bar = 2131362827;

    public static final int mbridge_video_templete_container = 2131362828;

    public static final int mbridge_video_templete_progressbar = 2131362829;

    public static final int mbridge_video_templete_videoview = 2131362830;

    public static final int mbridge_video_templete_webview_parent = 2131362831;

    public static final int mbridge_videoview_bg = 2131362832;

    public static final int mbridge_view_cover = 2131362833;

    public static final int mbridge_viewgroup_ctaroot = 2131362834;

    public static final int mbridge_windwv_close = 2131362835;

    /**
     * Holds the top value of the class, 2131362836, which is the last of the 159.
     */
    public static final int mbridge_windwv_content_rl = 2131362836;

    /**
     * Private and not called within the class, so the identifiers are reached only as static
     * fields.
     */
    private R$id() {}
}
