package com.lorrazo.chatface;

public final class R {
	private R() {}

	public static final class anim {
		public static final int comm_dialog_enter = 0x7f01000a;
		public static final int comm_dialog_exit = 0x7f01000b;
		public static final int comm_popup_enter = 0x7f01000c;
		public static final int comm_popup_exit = 0x7f01000d;
		public static final int comm_push_in_senter = 0x7f01000e;
		public static final int comm_push_out_senter = 0x7f01000f;

		private anim() {}
	}

	public static final class color {
		public static final int black = 0x7f050022;
		public static final int black_cg = 0x7f050023;
		public static final int blue = 0x7f050024;
		public static final int blue_cg = 0x7f050026;
		public static final int cal_text = 0x7f050032;
		public static final int calendar_title = 0x7f050033;
		public static final int calendar_zhe_day = 0x7f050034;
		public static final int color_backgroud = 0x7f050035;
		public static final int color_infotext = 0x7f050037;
		public static final int color_tagtext = 0x7f050039;
		public static final int gray = 0x7f05006b;
		public static final int line = 0x7f050076;
		public static final int list_divider = 0x7f050079;
		public static final int noMonth = 0x7f05008d;
		public static final int selection = 0x7f0500a8;
		public static final int transparent = 0x7f0500b6;
		public static final int transparent_cg = 0x7f0500b7;
		public static final int white = 0x7f0500b8;
		public static final int white_cg = 0x7f0500b9;

		private color() {}
	}

	public static final class dimen {
		public static final int comm_header_btn_margin = 0x7f060051;
		public static final int comm_header_title_height = 0x7f060052;
		public static final int comm_header_title_margin = 0x7f060053;
		public static final int comm_info_content_margin = 0x7f060054;
		public static final int comm_info_content_margin_bottom = 0x7f060055;
		public static final int comm_info_content_margin_top = 0x7f060056;
		public static final int date_fontsize = 0x7f06005f;
		public static final int letter_list_fontsize = 0x7f0600a1;
		public static final int user_info_fontsize = 0x7f0600be;

		private dimen() {}
	}

	public static final class drawable {
		public static final int bg_dian = 0x7f07006a;
		public static final int bg_dian_select = 0x7f07006b;
		public static final int blue_bg = 0x7f07008e;
		public static final int calendar_bg = 0x7f0700b3;
		public static final int comm_arrow_drop = 0x7f0700c5;
		public static final int comm_arrow_right = 0x7f0700c6;
		public static final int comm_arrow_small = 0x7f0700c7;
		public static final int comm_bg_remind = 0x7f0700c9;
		public static final int comm_btn_bg_add = 0x7f0700ca;
		public static final int comm_btn_bg_alarm = 0x7f0700cb;
		public static final int comm_btn_bg_back = 0x7f0700cc;
		public static final int comm_btn_bg_calendar = 0x7f0700cd;
		public static final int comm_btn_bg_cancel = 0x7f0700ce;
		public static final int comm_btn_bg_filter = 0x7f0700cf;
		public static final int comm_btn_bg_head = 0x7f0700d0;
		public static final int comm_btn_bg_help = 0x7f0700d1;
		public static final int comm_btn_bg_map = 0x7f0700d2;
		public static final int comm_btn_bg_more = 0x7f0700d3;
		public static final int comm_btn_bg_nearby = 0x7f0700d4;
		public static final int comm_btn_bg_pic = 0x7f0700d5;
		public static final int comm_btn_bg_refresh = 0x7f0700d6;
		public static final int comm_btn_bg_switch = 0x7f0700d7;
		public static final int comm_btn_cg_blue = 0x7f0700d8;
		public static final int comm_btn_cg_white = 0x7f0700d9;
		public static final int comm_checkbox_a = 0x7f0700da;
		public static final int comm_checkbox_b = 0x7f0700db;
		public static final int comm_checkbox_bg = 0x7f0700dc;
		public static final int comm_ct_treeview_list_group_bg = 0x7f0700de;
		public static final int comm_dian = 0x7f0700df;
		public static final int comm_div_line = 0x7f0700e0;
		public static final int comm_edit_search_bg = 0x7f0700e1;
		public static final int comm_group_off = 0x7f0700e3;
		public static final int comm_group_on = 0x7f0700e4;
		public static final int comm_header_bg = 0x7f0700e5;
		public static final int comm_header_icon_back = 0x7f0700e6;
		public static final int comm_header_icon_more = 0x7f0700e7;
		public static final int comm_header_icon_switch = 0x7f0700e8;
		public static final int comm_ic_pulltorefresh_arrow = 0x7f0700e9;
		public static final int comm_icon_add = 0x7f0700ea;
		public static final int comm_icon_add2 = 0x7f0700eb;
		public static final int comm_icon_alarm = 0x7f0700ec;
		public static final int comm_icon_alarm2 = 0x7f0700ed;
		public static final int comm_icon_back = 0x7f0700ee;
		public static final int comm_icon_back2 = 0x7f0700ef;
		public static final int comm_icon_cancel = 0x7f0700f0;
		public static final int comm_icon_cancel2 = 0x7f0700f1;
		public static final int comm_icon_collection = 0x7f0700f2;
		public static final int comm_icon_filter = 0x7f0700f3;
		public static final int comm_icon_filter2 = 0x7f0700f4;
		public static final int comm_icon_finish = 0x7f0700f5;
		public static final int comm_icon_finish2 = 0x7f0700f6;
		public static final int comm_icon_help = 0x7f0700f7;
		public static final int comm_icon_help2 = 0x7f0700f8;
		public static final int comm_icon_locate = 0x7f0700f9;
		public static final int comm_icon_map = 0x7f0700fa;
		public static final int comm_icon_map2 = 0x7f0700fb;
		public static final int comm_icon_month_next = 0x7f0700fc;
		public static final int comm_icon_month_pre = 0x7f0700fd;
		public static final int comm_icon_more = 0x7f0700fe;
		public static final int comm_icon_more2 = 0x7f0700ff;
		public static final int comm_icon_nearby = 0x7f070100;
		public static final int comm_icon_nearby2 = 0x7f070101;
		public static final int comm_icon_pic = 0x7f070102;
		public static final int comm_icon_pic2 = 0x7f070103;
		public static final int comm_icon_refresh = 0x7f070104;
		public static final int comm_icon_refresh2 = 0x7f070105;
		public static final int comm_icon_select_spot = 0x7f070106;
		public static final int comm_icon_station_board = 0x7f070107;
		public static final int comm_icon_switch = 0x7f070108;
		public static final int comm_icon_switch2 = 0x7f070109;
		public static final int comm_img_btn_blue_full = 0x7f07010a;
		public static final int comm_img_btn_blue_full2 = 0x7f07010b;
		public static final int comm_img_btn_blue_long = 0x7f07010c;
		public static final int comm_item_click_bg = 0x7f07010d;
		public static final int comm_list_item_bg = 0x7f07010e;
		public static final int comm_list_item_ct_treeview_bg = 0x7f07010f;
		public static final int comm_list_item_history_bg = 0x7f070110;
		public static final int comm_listview_shape_bg = 0x7f070111;
		public static final int comm_listview_shape_gray_bg = 0x7f070112;
		public static final int comm_loading_pa = 0x7f070113;
		public static final int comm_loading_pb = 0x7f070114;
		public static final int comm_loading_pp = 0x7f070115;
		public static final int comm_nav_btn_bg = 0x7f070116;
		public static final int comm_nav_btn_bg2 = 0x7f070117;
		public static final int comm_noresult = 0x7f070118;
		public static final int comm_progress_bar_layer = 0x7f070119;
		public static final int comm_switch_city_group_bg = 0x7f07011a;
		public static final int comm_xlistview_arrow = 0x7f07011b;
		public static final int em_001 = 0x7f070145;
		public static final int em_002 = 0x7f070146;
		public static final int em_003 = 0x7f070147;
		public static final int em_004 = 0x7f070148;
		public static final int em_005 = 0x7f070149;
		public static final int em_006 = 0x7f07014a;
		public static final int em_007 = 0x7f07014b;
		public static final int em_008 = 0x7f07014c;
		public static final int em_009 = 0x7f07014d;
		public static final int em_010 = 0x7f07014e;
		public static final int em_011 = 0x7f07014f;
		public static final int em_012 = 0x7f070150;
		public static final int em_013 = 0x7f070151;
		public static final int em_014 = 0x7f070152;
		public static final int em_015 = 0x7f070153;
		public static final int em_016 = 0x7f070154;
		public static final int em_017 = 0x7f070155;
		public static final int em_018 = 0x7f070156;
		public static final int em_019 = 0x7f070157;
		public static final int em_020 = 0x7f070158;
		public static final int em_021 = 0x7f070159;
		public static final int em_022 = 0x7f07015a;
		public static final int em_023 = 0x7f07015b;
		public static final int em_024 = 0x7f07015c;
		public static final int em_025 = 0x7f07015d;
		public static final int em_026 = 0x7f07015e;
		public static final int em_027 = 0x7f07015f;
		public static final int em_028 = 0x7f070160;
		public static final int em_029 = 0x7f070161;
		public static final int em_030 = 0x7f070162;
		public static final int em_031 = 0x7f070163;
		public static final int em_032 = 0x7f070164;
		public static final int em_033 = 0x7f070165;
		public static final int em_034 = 0x7f070166;
		public static final int em_035 = 0x7f070167;
		public static final int em_036 = 0x7f070168;
		public static final int em_037 = 0x7f070169;
		public static final int em_038 = 0x7f07016a;
		public static final int em_039 = 0x7f07016b;
		public static final int em_040 = 0x7f07016c;
		public static final int em_041 = 0x7f07016d;
		public static final int em_042 = 0x7f07016e;
		public static final int em_043 = 0x7f07016f;
		public static final int em_044 = 0x7f070170;
		public static final int em_045 = 0x7f070171;
		public static final int em_046 = 0x7f070172;
		public static final int em_047 = 0x7f070173;
		public static final int em_048 = 0x7f070174;
		public static final int em_049 = 0x7f070175;
		public static final int em_050 = 0x7f070176;
		public static final int em_051 = 0x7f070177;
		public static final int em_052 = 0x7f070178;
		public static final int em_053 = 0x7f070179;
		public static final int em_054 = 0x7f07017a;
		public static final int em_055 = 0x7f07017b;
		public static final int em_056 = 0x7f07017c;
		public static final int em_057 = 0x7f07017d;
		public static final int em_058 = 0x7f07017e;
		public static final int em_059 = 0x7f07017f;
		public static final int em_060 = 0x7f070180;
		public static final int em_061 = 0x7f070181;
		public static final int em_062 = 0x7f070182;
		public static final int em_063 = 0x7f070183;
		public static final int em_064 = 0x7f070184;
		public static final int em_065 = 0x7f070185;
		public static final int em_066 = 0x7f070186;
		public static final int em_067 = 0x7f070187;
		public static final int em_068 = 0x7f070188;
		public static final int em_069 = 0x7f070189;
		public static final int em_070 = 0x7f07018a;
		public static final int em_071 = 0x7f07018b;
		public static final int em_072 = 0x7f07018c;
		public static final int em_073 = 0x7f07018d;
		public static final int em_074 = 0x7f07018e;
		public static final int em_075 = 0x7f07018f;
		public static final int em_076 = 0x7f070190;
		public static final int em_077 = 0x7f070191;
		public static final int em_078 = 0x7f070192;
		public static final int em_079 = 0x7f070193;
		public static final int em_080 = 0x7f070194;
		public static final int em_081 = 0x7f070195;
		public static final int em_082 = 0x7f070196;
		public static final int em_083 = 0x7f070197;
		public static final int em_084 = 0x7f070198;
		public static final int em_085 = 0x7f070199;
		public static final int em_086 = 0x7f07019a;
		public static final int em_087 = 0x7f07019b;
		public static final int em_089 = 0x7f07019c;
		public static final int em_090 = 0x7f07019d;
		public static final int em_091 = 0x7f07019e;
		public static final int em_092 = 0x7f07019f;
		public static final int em_093 = 0x7f0701a0;
		public static final int em_094 = 0x7f0701a1;
		public static final int em_095 = 0x7f0701a2;
		public static final int em_096 = 0x7f0701a3;
		public static final int em_097 = 0x7f0701a4;
		public static final int em_098 = 0x7f0701a5;
		public static final int em_099 = 0x7f0701a6;
		public static final int em_100 = 0x7f0701a7;
		public static final int em_101 = 0x7f0701a8;
		public static final int em_102 = 0x7f0701a9;
		public static final int em_103 = 0x7f0701aa;
		public static final int em_104 = 0x7f0701ab;
		public static final int em_105 = 0x7f0701ac;
		public static final int em_106 = 0x7f0701ad;
		public static final int em_107 = 0x7f0701ae;
		public static final int em_108 = 0x7f0701af;
		public static final int em_109 = 0x7f0701b0;
		public static final int em_110 = 0x7f0701b1;
		public static final int em_111 = 0x7f0701b2;
		public static final int em_112 = 0x7f0701b3;
		public static final int em_113 = 0x7f0701b4;
		public static final int em_114 = 0x7f0701b5;
		public static final int em_115 = 0x7f0701b6;
		public static final int em_116 = 0x7f0701b7;
		public static final int em_117 = 0x7f0701b8;
		public static final int em_118 = 0x7f0701b9;
		public static final int em_119 = 0x7f0701ba;
		public static final int em_120 = 0x7f0701bb;
		public static final int em_121 = 0x7f0701bc;
		public static final int em_122 = 0x7f0701bd;
		public static final int em_123 = 0x7f0701be;
		public static final int em_124 = 0x7f0701bf;
		public static final int em_125 = 0x7f0701c0;
		public static final int em_126 = 0x7f0701c1;
		public static final int em_127 = 0x7f0701c2;
		public static final int em_128 = 0x7f0701c3;
		public static final int em_129 = 0x7f0701c4;
		public static final int em_130 = 0x7f0701c5;
		public static final int em_131 = 0x7f0701c6;
		public static final int em_132 = 0x7f0701c7;
		public static final int em_133 = 0x7f0701c8;
		public static final int em_134 = 0x7f0701c9;
		public static final int em_135 = 0x7f0701ca;
		public static final int em_136 = 0x7f0701cb;
		public static final int em_137 = 0x7f0701cc;
		public static final int em_138 = 0x7f0701cd;
		public static final int em_139 = 0x7f0701ce;
		public static final int em_140 = 0x7f0701cf;
		public static final int em_face_del_ico_dafeult = 0x7f0701d0;
		public static final int face_del_icon = 0x7f0701d3;
		public static final int iv_face = 0x7f070240;
		public static final int iv_face_pressed = 0x7f070241;
		public static final int list_bg = 0x7f070249;
		public static final int list_item_selected = 0x7f07024a;
		public static final int list_item_unselected = 0x7f07024b;
		public static final int transparent_bg = 0x7f0702cc;
		public static final int white_bg = 0x7f0702e9;

		private drawable() {}
	}

	public static final class id {
		public static final int MyLetterListView01 = 0x7f080001;
		public static final int arrow = 0x7f08003f;
		public static final int city_name = 0x7f080080;
		public static final int ct_field_cvtlist = 0x7f080091;
		public static final int ct_loading_title = 0x7f080094;
		public static final int expandableListView = 0x7f0800e7;
		public static final int head_arrowImageView = 0x7f080101;
		public static final int head_contentLayout = 0x7f080102;
		public static final int head_lastUpdatedTextView = 0x7f080103;
		public static final int head_progressBar = 0x7f080104;
		public static final int head_tipsTextView = 0x7f080105;
		public static final int header = 0x7f080106;
		public static final int headerLayout = 0x7f080107;
		public static final int history = 0x7f080109;
		public static final int historyLayout = 0x7f08010a;
		public static final int history_content = 0x7f08010b;
		public static final int history_layout = 0x7f08010c;
		public static final int imageView1 = 0x7f080121;
		public static final int img = 0x7f080124;
		public static final int imgLoadingP0 = 0x7f080125;
		public static final int imgLoadingP1 = 0x7f080126;
		public static final int imgLoadingP2 = 0x7f080127;
		public static final int imgLoadingP3 = 0x7f080128;
		public static final int imgLoadingP4 = 0x7f080129;
		public static final int imgLoadingP5 = 0x7f08012a;
		public static final int imgLoadingP6 = 0x7f08012b;
		public static final int imgLoadingP7 = 0x7f08012c;
		public static final int item = 0x7f080153;
		public static final int item_Image = 0x7f080154;
		public static final int item_iv_face = 0x7f080157;
		public static final int item_title = 0x7f08015f;
		public static final int iv_image = 0x7f08016d;
		public static final int layout_main = 0x7f08018a;
		public static final int layout_search = 0x7f080190;
		public static final int left_layout = 0x7f080195;
		public static final int letter = 0x7f0801a1;
		public static final int linearLayout1 = 0x7f0801b9;
		public static final int list_item_layout = 0x7f0801bd;
		public static final int list_view = 0x7f0801be;
		public static final int middle_title = 0x7f080206;
		public static final int more_city = 0x7f08020a;
		public static final int pager = 0x7f080241;
		public static final int prief = 0x7f08025d;
		public static final int progressbar = 0x7f080262;
		public static final int relative = 0x7f08027d;
		public static final int right_img = 0x7f080285;
		public static final int right_layout = 0x7f080286;
		public static final int search = 0x7f0802a3;
		public static final int switch_city_layout = 0x7f0802e5;
		public static final int textView_HistoryItemMemo = 0x7f0802f8;
		public static final int textView_HistoryItemName = 0x7f0802f9;
		public static final int tv_time = 0x7f080398;
		public static final int videoView = 0x7f0803b8;
		public static final int web_view = 0x7f0803d0;
		public static final int welcome = 0x7f0803d4;
		public static final int welcome_img = 0x7f0803d5;
		public static final int welcome_progloading = 0x7f0803d6;
		public static final int xlistview_footer_content = 0x7f0803e5;
		public static final int xlistview_footer_hint_textview = 0x7f0803e6;
		public static final int xlistview_footer_progressbar = 0x7f0803e7;
		public static final int xlistview_header_arrow = 0x7f0803e8;
		public static final int xlistview_header_content = 0x7f0803e9;
		public static final int xlistview_header_hint_textview = 0x7f0803ea;
		public static final int xlistview_header_progressbar = 0x7f0803eb;
		public static final int xlistview_header_text = 0x7f0803ec;
		public static final int xlistview_header_time = 0x7f0803ed;

		private id() {}
	}

	public static final class layout {
		public static final int act_comm_ct_treeview = 0x7f0a0028;
		public static final int act_comm_ct_treeview_item = 0x7f0a0029;
		public static final int act_comm_notice_list = 0x7f0a002a;
		public static final int act_comm_notice_list_item = 0x7f0a002b;
		public static final int act_comm_oper_guide = 0x7f0a002c;
		public static final int act_comm_play_vedio = 0x7f0a002d;
		public static final int act_comm_show_web_view = 0x7f0a002e;
		public static final int act_comm_switch_city = 0x7f0a002f;
		public static final int act_comm_switch_city_item = 0x7f0a0030;
		public static final int act_comm_welcome = 0x7f0a0031;
		public static final int comm_history_list_item = 0x7f0a0095;
		public static final int comm_history_view = 0x7f0a0096;
		public static final int comm_icon_check_list_item = 0x7f0a0097;
		public static final int comm_nav_header = 0x7f0a0098;
		public static final int comm_nav_header_leftlayout = 0x7f0a0099;
		public static final int comm_nav_header_rightlayout_help = 0x7f0a009a;
		public static final int comm_pull_to_refresh_list_head = 0x7f0a009b;
		public static final int comm_switchcity_letter_selected = 0x7f0a009c;
		public static final int comm_web_view_header = 0x7f0a009d;
		public static final int comm_xlistview_footer = 0x7f0a009e;
		public static final int comm_xlistview_header = 0x7f0a009f;
		public static final int ct_loading = 0x7f0a00a2;
		public static final int frg_wxface = 0x7f0a00cb;
		public static final int frg_wxlist_msg = 0x7f0a00d0;
		public static final int item_face = 0x7f0a00db;

		private layout() {}
	}

	public static final class string {
		public static final int Fri = 0x7f0c0001;
		public static final int Mon = 0x7f0c0002;
		public static final int Sat = 0x7f0c0004;
		public static final int Sun = 0x7f0c0005;
		public static final int Thu = 0x7f0c0006;
		public static final int Tue = 0x7f0c0007;
		public static final int Wed = 0x7f0c0008;
		public static final int app_name = 0x7f0c0035;
		public static final int drag_for_more_drag_tip = 0x7f0c0069;
		public static final int drag_for_more_no_more = 0x7f0c006a;
		public static final int drag_for_more_release_tip = 0x7f0c006b;
		public static final int pull_to_refresh_last_time = 0x7f0c00bc;
		public static final int pull_to_refresh_pull_label = 0x7f0c00bd;
		public static final int pull_to_refresh_refreshing_label = 0x7f0c00be;
		public static final int pull_to_refresh_release_label = 0x7f0c00bf;

		private string() {}
	}

	public static final class style {
		public static final int Animationtraslate = 0x7f0d0006;
		public static final int DialogWindowTitle = 0x7f0d00aa;
		public static final int MyCheckBox = 0x7f0d00b8;
		public static final int MyDialog = 0x7f0d00b9;
		public static final int My_Theme_Dialog_Alert = 0x7f0d00bb;
		public static final int PopupAnimation = 0x7f0d00cc;
		public static final int dialog = 0x7f0d01a6;
		public static final int dialogAnimation = 0x7f0d01a7;

		private style() {}
	}
}
