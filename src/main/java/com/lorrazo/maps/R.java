package com.lorrazo.maps;

public final class R {
    private R() {}

    public static final class anim {
        public static final int comm_dialog_enter=0x7f01000a;
        public static final int comm_dialog_exit=0x7f01000b;
        public static final int comm_popup_enter=0x7f01000c;
        public static final int comm_popup_exit=0x7f01000d;
        public static final int comm_push_in_senter=0x7f01000e;
        public static final int comm_push_out_senter=0x7f01000f;

        private anim() {}
    }
    public static final class color {
        public static final int black=0x7f050022;
        public static final int black_cg=0x7f050023;
        public static final int blue=0x7f050024;
        public static final int blue_cg=0x7f050026;
        public static final int cal_text=0x7f050032;
        public static final int calendar_title=0x7f050033;
        public static final int calendar_zhe_day=0x7f050034;
        public static final int gray=0x7f05006b;
        public static final int line=0x7f050076;
        public static final int list_divider=0x7f050079;
        public static final int noMonth=0x7f05008d;
        public static final int selection=0x7f0500a8;
        public static final int transparent=0x7f0500b6;
        public static final int transparent_cg=0x7f0500b7;
        public static final int white=0x7f0500b8;
        public static final int white_cg=0x7f0500b9;

        private color() {}
    }
    public static final class dimen {
        public static final int comm_header_btn_margin=0x7f060051;
        public static final int comm_header_title_height=0x7f060052;
        public static final int comm_header_title_margin=0x7f060053;
        public static final int comm_info_content_margin=0x7f060054;
        public static final int comm_info_content_margin_bottom=0x7f060055;
        public static final int comm_info_content_margin_top=0x7f060056;
        public static final int date_fontsize=0x7f06005f;
        public static final int letter_list_fontsize=0x7f0600a1;
        public static final int user_info_fontsize=0x7f0600be;

        private dimen() {}
    }
    public static final class drawable {
        public static final int bg_popup=0x7f07007b;
        public static final int blue_bg=0x7f07008e;
        public static final int btn_headtita=0x7f0700ac;
        public static final int btn_headtita2=0x7f0700ad;
        public static final int bus_button=0x7f0700b2;
        public static final int calendar_bg=0x7f0700b3;
        public static final int comm_arrow_drop=0x7f0700c5;
        public static final int comm_arrow_right=0x7f0700c6;
        public static final int comm_arrow_small=0x7f0700c7;
        public static final int comm_bg_remind=0x7f0700c9;
        public static final int comm_btn_bg_add=0x7f0700ca;
        public static final int comm_btn_bg_alarm=0x7f0700cb;
        public static final int comm_btn_bg_back=0x7f0700cc;
        public static final int comm_btn_bg_calendar=0x7f0700cd;
        public static final int comm_btn_bg_cancel=0x7f0700ce;
        public static final int comm_btn_bg_filter=0x7f0700cf;
        public static final int comm_btn_bg_head=0x7f0700d0;
        public static final int comm_btn_bg_help=0x7f0700d1;
        public static final int comm_btn_bg_map=0x7f0700d2;
        public static final int comm_btn_bg_more=0x7f0700d3;
        public static final int comm_btn_bg_nearby=0x7f0700d4;
        public static final int comm_btn_bg_pic=0x7f0700d5;
        public static final int comm_btn_bg_refresh=0x7f0700d6;
        public static final int comm_btn_bg_switch=0x7f0700d7;
        public static final int comm_btn_cg_blue=0x7f0700d8;
        public static final int comm_btn_cg_white=0x7f0700d9;
        public static final int comm_checkbox_a=0x7f0700da;
        public static final int comm_checkbox_b=0x7f0700db;
        public static final int comm_checkbox_bg=0x7f0700dc;
        public static final int comm_ct_treeview_list_group_bg=0x7f0700de;
        public static final int comm_dian=0x7f0700df;
        public static final int comm_div_line=0x7f0700e0;
        public static final int comm_edit_search_bg=0x7f0700e1;
        public static final int comm_group_off=0x7f0700e3;
        public static final int comm_group_on=0x7f0700e4;
        public static final int comm_header_bg=0x7f0700e5;
        public static final int comm_header_icon_back=0x7f0700e6;
        public static final int comm_header_icon_more=0x7f0700e7;
        public static final int comm_header_icon_switch=0x7f0700e8;
        public static final int comm_ic_pulltorefresh_arrow=0x7f0700e9;
        public static final int comm_icon_add=0x7f0700ea;
        public static final int comm_icon_add2=0x7f0700eb;
        public static final int comm_icon_alarm=0x7f0700ec;
        public static final int comm_icon_alarm2=0x7f0700ed;
        public static final int comm_icon_back=0x7f0700ee;
        public static final int comm_icon_back2=0x7f0700ef;
        public static final int comm_icon_cancel=0x7f0700f0;
        public static final int comm_icon_cancel2=0x7f0700f1;
        public static final int comm_icon_collection=0x7f0700f2;
        public static final int comm_icon_filter=0x7f0700f3;
        public static final int comm_icon_filter2=0x7f0700f4;
        public static final int comm_icon_finish=0x7f0700f5;
        public static final int comm_icon_finish2=0x7f0700f6;
        public static final int comm_icon_help=0x7f0700f7;
        public static final int comm_icon_help2=0x7f0700f8;
        public static final int comm_icon_locate=0x7f0700f9;
        public static final int comm_icon_map=0x7f0700fa;
        public static final int comm_icon_map2=0x7f0700fb;
        public static final int comm_icon_month_next=0x7f0700fc;
        public static final int comm_icon_month_pre=0x7f0700fd;
        public static final int comm_icon_more=0x7f0700fe;
        public static final int comm_icon_more2=0x7f0700ff;
        public static final int comm_icon_nearby=0x7f070100;
        public static final int comm_icon_nearby2=0x7f070101;
        public static final int comm_icon_pic=0x7f070102;
        public static final int comm_icon_pic2=0x7f070103;
        public static final int comm_icon_refresh=0x7f070104;
        public static final int comm_icon_refresh2=0x7f070105;
        public static final int comm_icon_select_spot=0x7f070106;
        public static final int comm_icon_station_board=0x7f070107;
        public static final int comm_icon_switch=0x7f070108;
        public static final int comm_icon_switch2=0x7f070109;
        public static final int comm_img_btn_blue_full=0x7f07010a;
        public static final int comm_img_btn_blue_full2=0x7f07010b;
        public static final int comm_img_btn_blue_long=0x7f07010c;
        public static final int comm_item_click_bg=0x7f07010d;
        public static final int comm_list_item_bg=0x7f07010e;
        public static final int comm_list_item_ct_treeview_bg=0x7f07010f;
        public static final int comm_list_item_history_bg=0x7f070110;
        public static final int comm_listview_shape_bg=0x7f070111;
        public static final int comm_listview_shape_gray_bg=0x7f070112;
        public static final int comm_loading_pa=0x7f070113;
        public static final int comm_loading_pb=0x7f070114;
        public static final int comm_loading_pp=0x7f070115;
        public static final int comm_nav_btn_bg=0x7f070116;
        public static final int comm_nav_btn_bg2=0x7f070117;
        public static final int comm_noresult=0x7f070118;
        public static final int comm_progress_bar_layer=0x7f070119;
        public static final int comm_switch_city_group_bg=0x7f07011a;
        public static final int comm_xlistview_arrow=0x7f07011b;
        public static final int fujin_poi_btn=0x7f0701d4;
        public static final int goout_menu_button=0x7f0701d5;
        public static final int header_back=0x7f0701db;
        public static final int header_back1=0x7f0701dc;
        public static final int headtitbg=0x7f0701dd;
        public static final int icon_alart=0x7f0701f1;
        public static final int icon_ar=0x7f0701f4;
        public static final int icon_arrow=0x7f0701f5;
        public static final int icon_classify=0x7f0701fa;
        public static final int icon_fujin=0x7f070204;
        public static final int icon_fujin2=0x7f070205;
        public static final int icon_hover=0x7f07020a;
        public static final int icon_layer=0x7f07020c;
        public static final int icon_map_share=0x7f070212;
        public static final int icon_map_vedio=0x7f070213;
        public static final int icon_num02=0x7f07021c;
        public static final int icon_positioning=0x7f070224;
        public static final int icon_roada=0x7f070227;
        public static final int icon_roadb=0x7f070228;
        public static final int icon_tela=0x7f07022d;
        public static final int icon_telb=0x7f07022e;
        public static final int line_planning_button=0x7f070247;
        public static final int list_bg=0x7f070249;
        public static final int list_item_selected=0x7f07024a;
        public static final int list_item_unselected=0x7f07024b;
        public static final int map=0x7f070257;
        public static final int map_switch_icon=0x7f070258;
        public static final int marker_gpsvalid=0x7f070259;
        public static final int outlayericon=0x7f070281;
        public static final int outlayericon2=0x7f070282;
        public static final int poi_end=0x7f07029c;
        public static final int poi_start=0x7f07029d;
        public static final int roadcam=0x7f0702a8;
        public static final int san=0x7f0702aa;
        public static final int taxi_detailbg=0x7f0702c0;
        public static final int taxi_img=0x7f0702c1;
        public static final int taxi_locatebg=0x7f0702c2;
        public static final int taxi_map_overlay_dial_button=0x7f0702c3;
        public static final int taxi_poi=0x7f0702c4;
        public static final int tip_pointer_button=0x7f0702c7;
        public static final int tip_pointer_button_normal=0x7f0702c8;
        public static final int tip_pointer_button_selected=0x7f0702c9;
        public static final int transparent_bg=0x7f0702cc;
        public static final int v2_icon_biaoji=0x7f0702ce;
        public static final int v2_icon_biaoji_a=0x7f0702cf;
        public static final int v2_icon_biaoji_b=0x7f0702d0;
        public static final int v2_icon_biaoji_c=0x7f0702d1;
        public static final int v2_icon_biaoji_d=0x7f0702d2;
        public static final int v2_icon_biaoji_e=0x7f0702d3;
        public static final int v2_icon_biaoji_f=0x7f0702d4;
        public static final int v2_icon_biaoji_g=0x7f0702d5;
        public static final int v2_icon_biaoji_h=0x7f0702d6;
        public static final int v2_icon_biaoji_i=0x7f0702d7;
        public static final int v2_icon_biaoji_j=0x7f0702d8;
        public static final int white_bg=0x7f0702e9;

        private drawable() {}
    }
    public static final class id {
        public static final int MainLayout=0x7f080000;
        public static final int MyLetterListView01=0x7f080001;
        public static final int area_name=0x7f08003c;
        public static final int armap=0x7f08003d;
        public static final int arrow=0x7f08003f;
        public static final int city_name=0x7f080080;
        public static final int content=0x7f08008a;
        public static final int ct_field_cvtlist=0x7f080091;
        public static final int ct_loading_title=0x7f080094;
        public static final int expandableListView=0x7f0800e7;
        public static final int gridview=0x7f0800fd;
        public static final int head_arrowImageView=0x7f080101;
        public static final int head_contentLayout=0x7f080102;
        public static final int head_lastUpdatedTextView=0x7f080103;
        public static final int head_progressBar=0x7f080104;
        public static final int head_tipsTextView=0x7f080105;
        public static final int header=0x7f080106;
        public static final int headerLayout=0x7f080107;
        public static final int history=0x7f080109;
        public static final int historyLayout=0x7f08010a;
        public static final int history_content=0x7f08010b;
        public static final int history_layout=0x7f08010c;
        public static final int imageView1=0x7f080121;
        public static final int img=0x7f080124;
        public static final int imgLoadingP0=0x7f080125;
        public static final int imgLoadingP1=0x7f080126;
        public static final int imgLoadingP2=0x7f080127;
        public static final int imgLoadingP3=0x7f080128;
        public static final int imgLoadingP4=0x7f080129;
        public static final int imgLoadingP5=0x7f08012a;
        public static final int imgLoadingP6=0x7f08012b;
        public static final int imgLoadingP7=0x7f08012c;
        public static final int img_div1=0x7f08012e;
        public static final int img_div2=0x7f08012f;
        public static final int imgbtn_left=0x7f080131;
        public static final int imgbtn_right=0x7f080132;
        public static final int item=0x7f080153;
        public static final int item_Image=0x7f080154;
        public static final int item_image=0x7f080156;
        public static final int item_title=0x7f08015f;
        public static final int layer=0x7f080180;
        public static final int layout_main=0x7f08018a;
        public static final int layout_poi_info=0x7f08018b;
        public static final int layout_poi_pop_bg=0x7f08018c;
        public static final int layout_poi_popup=0x7f08018d;
        public static final int layout_search=0x7f080190;
        public static final int left_layout=0x7f080195;
        public static final int letter=0x7f0801a1;
        public static final int linearLayout1=0x7f0801b9;
        public static final int list=0x7f0801ba;
        public static final int list_item_layout=0x7f0801bd;
        public static final int list_view=0x7f0801be;
        public static final int mapView=0x7f0801fb;
        public static final int map_share=0x7f0801fc;
        public static final int middle_title=0x7f080206;
        public static final int more_city=0x7f08020a;
        public static final int position=0x7f08025b;
        public static final int prief=0x7f08025d;
        public static final int progressbar=0x7f080262;
        public static final int ra=0x7f080267;
        public static final int relative=0x7f08027d;
        public static final int right_img=0x7f080285;
        public static final int right_layout=0x7f080286;
        public static final int road_vedio=0x7f080296;
        public static final int search=0x7f0802a3;
        public static final int show_area=0x7f0802bf;
        public static final int slidingdrawer=0x7f0802c3;
        public static final int switch_city_layout=0x7f0802e5;
        public static final int textView_HistoryItemMemo=0x7f0802f8;
        public static final int textView_HistoryItemName=0x7f0802f9;
        public static final int tv_poi_subtitle=0x7f080384;
        public static final int tv_poi_title=0x7f080385;
        public static final int tv_time=0x7f080398;
        public static final int videoView=0x7f0803b8;
        public static final int web_view=0x7f0803d0;
        public static final int welcome=0x7f0803d4;
        public static final int welcome_img=0x7f0803d5;
        public static final int welcome_progloading=0x7f0803d6;
        public static final int xlistview_footer_content=0x7f0803e5;
        public static final int xlistview_footer_hint_textview=0x7f0803e6;
        public static final int xlistview_footer_progressbar=0x7f0803e7;
        public static final int xlistview_header_arrow=0x7f0803e8;
        public static final int xlistview_header_content=0x7f0803e9;
        public static final int xlistview_header_hint_textview=0x7f0803ea;
        public static final int xlistview_header_progressbar=0x7f0803eb;
        public static final int xlistview_header_text=0x7f0803ec;
        public static final int xlistview_header_time=0x7f0803ed;
        public static final int zoom=0x7f0803f5;

        private id() {}
    }
    public static final class layout {
        public static final int act_armap=0x7f0a001e;
        public static final int act_comm_ct_treeview=0x7f0a0028;
        public static final int act_comm_ct_treeview_item=0x7f0a0029;
        public static final int act_comm_notice_list=0x7f0a002a;
        public static final int act_comm_notice_list_item=0x7f0a002b;
        public static final int act_comm_oper_guide=0x7f0a002c;
        public static final int act_comm_play_vedio=0x7f0a002d;
        public static final int act_comm_show_web_view=0x7f0a002e;
        public static final int act_comm_switch_city=0x7f0a002f;
        public static final int act_comm_switch_city_item=0x7f0a0030;
        public static final int act_comm_welcome=0x7f0a0031;
        public static final int act_map_point_select=0x7f0a0057;
        public static final int act_nearby_map=0x7f0a005d;
        public static final int act_poi_map=0x7f0a0060;
        public static final int act_road_map=0x7f0a0062;
        public static final int comm_history_list_item=0x7f0a0095;
        public static final int comm_history_view=0x7f0a0096;
        public static final int comm_icon_check_list_item=0x7f0a0097;
        public static final int comm_nav_header=0x7f0a0098;
        public static final int comm_nav_header_leftlayout=0x7f0a0099;
        public static final int comm_nav_header_rightlayout_help=0x7f0a009a;
        public static final int comm_pull_to_refresh_list_head=0x7f0a009b;
        public static final int comm_switchcity_letter_selected=0x7f0a009c;
        public static final int comm_web_view_header=0x7f0a009d;
        public static final int comm_xlistview_footer=0x7f0a009e;
        public static final int comm_xlistview_header=0x7f0a009f;
        public static final int ct_loading=0x7f0a00a2;
        public static final int frg_wxlist_msg=0x7f0a00d0;
        public static final int grid_item_menu=0x7f0a00d4;
        public static final int nearby_mapview=0x7f0a00e6;
        public static final int poi_popup=0x7f0a00f7;
        public static final int poi_popup_taxi=0x7f0a00f8;

        private layout() {}
    }
    public static final class string {
        public static final int Fri=0x7f0c0001;
        public static final int Mon=0x7f0c0002;
        public static final int Sat=0x7f0c0004;
        public static final int Sun=0x7f0c0005;
        public static final int Thu=0x7f0c0006;
        public static final int Tue=0x7f0c0007;
        public static final int Wed=0x7f0c0008;
        public static final int drag_for_more_drag_tip=0x7f0c0069;
        public static final int drag_for_more_no_more=0x7f0c006a;
        public static final int drag_for_more_release_tip=0x7f0c006b;
        public static final int pull_to_refresh_last_time=0x7f0c00bc;
        public static final int pull_to_refresh_pull_label=0x7f0c00bd;
        public static final int pull_to_refresh_refreshing_label=0x7f0c00be;
        public static final int pull_to_refresh_release_label=0x7f0c00bf;

        private string() {}
    }
    public static final class style {
        public static final int Animationtraslate=0x7f0d0006;
        public static final int DialogWindowTitle=0x7f0d00aa;
        public static final int MyCheckBox=0x7f0d00b8;
        public static final int MyDialog=0x7f0d00b9;
        public static final int My_Theme_Dialog_Alert=0x7f0d00bb;
        public static final int PopupAnimation=0x7f0d00cc;
        public static final int dialog=0x7f0d01a6;
        public static final int dialogAnimation=0x7f0d01a7;

        private style() {}
    }
}
