package com.lorrazo.fragment;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int comm_dialog_enter = 2130771978;
        public static final int comm_dialog_exit = 2130771979;
        public static final int comm_popup_enter = 2130771980;
        public static final int comm_popup_exit = 2130771981;
        public static final int comm_push_in_senter = 2130771982;
        public static final int comm_push_out_senter = 2130771983;
    }

    public static final class color {
        private color() {}

        public static final int black = 2131034146;
        public static final int black_cg = 2131034147;
        public static final int blue = 2131034148;
        public static final int blue_cg = 2131034150;
        public static final int cal_text = 2131034162;
        public static final int calendar_title = 2131034163;
        public static final int calendar_zhe_day = 2131034164;
        public static final int gray = 2131034219;
        public static final int line = 2131034230;
        public static final int list_divider = 2131034233;
        public static final int noMonth = 2131034253;
        public static final int selection = 2131034280;
        public static final int transparent = 2131034294;
        public static final int transparent_cg = 2131034295;
        public static final int white = 2131034296;
        public static final int white_cg = 2131034297;
    }

    public static final class dimen {
        private dimen() {}

        public static final int comm_header_btn_margin = 2131099729;
        public static final int comm_header_title_height = 2131099730;
        public static final int comm_header_title_margin = 2131099731;
        public static final int comm_info_content_margin = 2131099732;
        public static final int comm_info_content_margin_bottom = 2131099733;
        public static final int comm_info_content_margin_top = 2131099734;
        public static final int date_fontsize = 2131099743;
        public static final int letter_list_fontsize = 2131099809;
        public static final int user_info_fontsize = 2131099838;
    }

    public static final class drawable {
        private drawable() {}

        public static final int blue_bg = 2131165326;
        public static final int calendar_bg = 2131165363;
        public static final int comm_arrow_drop = 2131165381;
        public static final int comm_arrow_right = 2131165382;
        public static final int comm_arrow_small = 2131165383;
        public static final int comm_bg_remind = 2131165385;
        public static final int comm_btn_bg_add = 2131165386;
        public static final int comm_btn_bg_alarm = 2131165387;
        public static final int comm_btn_bg_back = 2131165388;
        public static final int comm_btn_bg_calendar = 2131165389;
        public static final int comm_btn_bg_cancel = 2131165390;
        public static final int comm_btn_bg_filter = 2131165391;
        public static final int comm_btn_bg_head = 2131165392;
        public static final int comm_btn_bg_help = 2131165393;
        public static final int comm_btn_bg_map = 2131165394;
        public static final int comm_btn_bg_more = 2131165395;
        public static final int comm_btn_bg_nearby = 2131165396;
        public static final int comm_btn_bg_pic = 2131165397;
        public static final int comm_btn_bg_refresh = 2131165398;
        public static final int comm_btn_bg_switch = 2131165399;
        public static final int comm_btn_cg_blue = 2131165400;
        public static final int comm_btn_cg_white = 2131165401;
        public static final int comm_checkbox_a = 2131165402;
        public static final int comm_checkbox_b = 2131165403;
        public static final int comm_checkbox_bg = 2131165404;
        public static final int comm_ct_treeview_list_group_bg = 2131165406;
        public static final int comm_dian = 2131165407;
        public static final int comm_div_line = 2131165408;
        public static final int comm_edit_search_bg = 2131165409;
        public static final int comm_group_off = 2131165411;
        public static final int comm_group_on = 2131165412;
        public static final int comm_header_bg = 2131165413;
        public static final int comm_header_icon_back = 2131165414;
        public static final int comm_header_icon_more = 2131165415;
        public static final int comm_header_icon_switch = 2131165416;
        public static final int comm_ic_pulltorefresh_arrow = 2131165417;
        public static final int comm_icon_add = 2131165418;
        public static final int comm_icon_add2 = 2131165419;
        public static final int comm_icon_alarm = 2131165420;
        public static final int comm_icon_alarm2 = 2131165421;
        public static final int comm_icon_back = 2131165422;
        public static final int comm_icon_back2 = 2131165423;
        public static final int comm_icon_cancel = 2131165424;
        public static final int comm_icon_cancel2 = 2131165425;
        public static final int comm_icon_collection = 2131165426;
        public static final int comm_icon_filter = 2131165427;
        public static final int comm_icon_filter2 = 2131165428;
        public static final int comm_icon_finish = 2131165429;
        public static final int comm_icon_finish2 = 2131165430;
        public static final int comm_icon_help = 2131165431;
        public static final int comm_icon_help2 = 2131165432;
        public static final int comm_icon_locate = 2131165433;
        public static final int comm_icon_map = 2131165434;
        public static final int comm_icon_map2 = 2131165435;
        public static final int comm_icon_month_next = 2131165436;
        public static final int comm_icon_month_pre = 2131165437;
        public static final int comm_icon_more = 2131165438;
        public static final int comm_icon_more2 = 2131165439;
        public static final int comm_icon_nearby = 2131165440;
        public static final int comm_icon_nearby2 = 2131165441;
        public static final int comm_icon_pic = 2131165442;
        public static final int comm_icon_pic2 = 2131165443;
        public static final int comm_icon_refresh = 2131165444;
        public static final int comm_icon_refresh2 = 2131165445;
        public static final int comm_icon_select_spot = 2131165446;
        public static final int comm_icon_station_board = 2131165447;
        public static final int comm_icon_switch = 2131165448;
        public static final int comm_icon_switch2 = 2131165449;
        public static final int comm_img_btn_blue_full = 2131165450;
        public static final int comm_img_btn_blue_full2 = 2131165451;
        public static final int comm_img_btn_blue_long = 2131165452;
        public static final int comm_item_click_bg = 2131165453;
        public static final int comm_list_item_bg = 2131165454;
        public static final int comm_list_item_ct_treeview_bg = 2131165455;
        public static final int comm_list_item_history_bg = 2131165456;
        public static final int comm_listview_shape_bg = 2131165457;
        public static final int comm_listview_shape_gray_bg = 2131165458;
        public static final int comm_loading_pa = 2131165459;
        public static final int comm_loading_pb = 2131165460;
        public static final int comm_loading_pp = 2131165461;
        public static final int comm_nav_btn_bg = 2131165462;
        public static final int comm_nav_btn_bg2 = 2131165463;
        public static final int comm_noresult = 2131165464;
        public static final int comm_progress_bar_layer = 2131165465;
        public static final int comm_switch_city_group_bg = 2131165466;
        public static final int comm_xlistview_arrow = 2131165467;
        public static final int list_bg = 2131165769;
        public static final int list_item_selected = 2131165770;
        public static final int list_item_unselected = 2131165771;
        public static final int transparent_bg = 2131165900;
        public static final int white_bg = 2131165929;
    }

    public static final class id {
        private id() {}

        public static final int MyLetterListView01 = 2131230721;
        public static final int arrow = 2131230783;
        public static final int city_name = 2131230848;
        public static final int ct_field_cvtlist = 2131230865;
        public static final int ct_loading_title = 2131230868;
        public static final int expandableListView = 2131230951;
        public static final int head_arrowImageView = 2131230977;
        public static final int head_contentLayout = 2131230978;
        public static final int head_lastUpdatedTextView = 2131230979;
        public static final int head_progressBar = 2131230980;
        public static final int head_tipsTextView = 2131230981;
        public static final int header = 2131230982;
        public static final int headerLayout = 2131230983;
        public static final int history = 2131230985;
        public static final int historyLayout = 2131230986;
        public static final int history_content = 2131230987;
        public static final int history_layout = 2131230988;
        public static final int imageView1 = 2131231009;
        public static final int img = 2131231012;
        public static final int imgLoadingP0 = 2131231013;
        public static final int imgLoadingP1 = 2131231014;
        public static final int imgLoadingP2 = 2131231015;
        public static final int imgLoadingP3 = 2131231016;
        public static final int imgLoadingP4 = 2131231017;
        public static final int imgLoadingP5 = 2131231018;
        public static final int imgLoadingP6 = 2131231019;
        public static final int imgLoadingP7 = 2131231020;
        public static final int item = 2131231059;
        public static final int item_Image = 2131231060;
        public static final int item_title = 2131231071;
        public static final int layout_main = 2131231114;
        public static final int layout_search = 2131231120;
        public static final int left_layout = 2131231125;
        public static final int letter = 2131231137;
        public static final int linearLayout1 = 2131231161;
        public static final int list_item_layout = 2131231165;
        public static final int list_view = 2131231166;
        public static final int middle_title = 2131231238;
        public static final int more_city = 2131231242;
        public static final int prief = 2131231325;
        public static final int progressbar = 2131231330;
        public static final int relative = 2131231357;
        public static final int right_img = 2131231365;
        public static final int right_layout = 2131231366;
        public static final int search = 2131231395;
        public static final int switch_city_layout = 2131231461;
        public static final int textView_HistoryItemMemo = 2131231480;
        public static final int textView_HistoryItemName = 2131231481;
        public static final int tv_time = 2131231640;
        public static final int videoView = 2131231672;
        public static final int web_view = 2131231696;
        public static final int welcome = 2131231700;
        public static final int welcome_img = 2131231701;
        public static final int welcome_progloading = 2131231702;
        public static final int xlistview_footer_content = 2131231717;
        public static final int xlistview_footer_hint_textview = 2131231718;
        public static final int xlistview_footer_progressbar = 2131231719;
        public static final int xlistview_header_arrow = 2131231720;
        public static final int xlistview_header_content = 2131231721;
        public static final int xlistview_header_hint_textview = 2131231722;
        public static final int xlistview_header_progressbar = 2131231723;
        public static final int xlistview_header_text = 2131231724;
        public static final int xlistview_header_time = 2131231725;
    }

    public static final class layout {
        private layout() {}

        public static final int act_comm_ct_treeview = 2131361832;
        public static final int act_comm_ct_treeview_item = 2131361833;
        public static final int act_comm_notice_list = 2131361834;
        public static final int act_comm_notice_list_item = 2131361835;
        public static final int act_comm_oper_guide = 2131361836;
        public static final int act_comm_play_vedio = 2131361837;
        public static final int act_comm_show_web_view = 2131361838;
        public static final int act_comm_switch_city = 2131361839;
        public static final int act_comm_switch_city_item = 2131361840;
        public static final int act_comm_welcome = 2131361841;
        public static final int comm_history_list_item = 2131361941;
        public static final int comm_history_view = 2131361942;
        public static final int comm_icon_check_list_item = 2131361943;
        public static final int comm_nav_header = 2131361944;
        public static final int comm_nav_header_leftlayout = 2131361945;
        public static final int comm_nav_header_rightlayout_help = 2131361946;
        public static final int comm_pull_to_refresh_list_head = 2131361947;
        public static final int comm_switchcity_letter_selected = 2131361948;
        public static final int comm_web_view_header = 2131361949;
        public static final int comm_xlistview_footer = 2131361950;
        public static final int comm_xlistview_header = 2131361951;
        public static final int ct_loading = 2131361954;
        public static final int frg_wxlist_msg = 2131362000;
    }

    public static final class string {
        private string() {}

        public static final int Fri = 2131492865;
        public static final int Mon = 2131492866;
        public static final int Sat = 2131492868;
        public static final int Sun = 2131492869;
        public static final int Thu = 2131492870;
        public static final int Tue = 2131492871;
        public static final int Wed = 2131492872;
        public static final int drag_for_more_drag_tip = 2131492969;
        public static final int drag_for_more_no_more = 2131492970;
        public static final int drag_for_more_release_tip = 2131492971;
        public static final int pull_to_refresh_last_time = 2131493052;
        public static final int pull_to_refresh_pull_label = 2131493053;
        public static final int pull_to_refresh_refreshing_label = 2131493054;
        public static final int pull_to_refresh_release_label = 2131493055;
    }

    public static final class style {
        private style() {}

        public static final int Animationtraslate = 2131558406;
        public static final int DialogWindowTitle = 2131558570;
        public static final int MyCheckBox = 2131558584;
        public static final int MyDialog = 2131558585;
        public static final int My_Theme_Dialog_Alert = 2131558587;
        public static final int PopupAnimation = 2131558604;
        public static final int dialog = 2131558822;
        public static final int dialogAnimation = 2131558823;
    }
}
