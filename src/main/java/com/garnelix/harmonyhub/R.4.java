package com.garnelix.harmonyhub;

public final class R {

    public static final class drawable {
        public static final int bluetooth_ps3_connected = 0x7f080092;
        public static final int bluetooth_ps3_not_connected = 0x7f080093;
        public static final int bluetooth_ps3_pairing = 0x7f080094;
        public static final int bluetooth_ps3_power = 0x7f080095;

        public static final int bluetooth_wii_connected = 0x7f080096;

        public static final int bluetooth_wii_not_connected = 0x7f080097;
        public static final int bluetooth_wii_pairing = 0x7f080098;

        public static final int bluetooth_wii_power = 0x7f080099;

        public static final int bluetooth_wii_u_connected = 0x7f08009a;

        public static final int bluetooth_wii_u_not_connected = 0x7f08009b;
        public static final int bluetooth_wii_u_pairing = 0x7f08009c;

        public static final int bluetooth_wii_u_power = 0x7f08009d;
        public static final int border_black = 0x7f08009e;
        public static final int border_green = 0x7f08009f;

        public static final int border_grey = 0x7f0800a0;
        public static final int border_line_resource = 0x7f0800a1;
        public static final int border_white = 0x7f0800a2;

        public static final int btn_text_color = 0x7f0800ab;

        public static final int cannotfindhub = 0x7f0800ac;

        public static final int cantfindhub_orville = 0x7f0800ad;

        public static final int changeinputs = 0x7f0800ae;

        public static final int changeinputsothers = 0x7f0800af;

        public static final int checkbox = 0x7f0800b0;
        public static final int checkbox_grey = 0x7f0800b1;
        public static final int checkbox_grey_selected = 0x7f0800b2;
        public static final int checkbox_greyborder = 0x7f0800b3;
        public static final int checkbox_selected = 0x7f0800b4;

        public static final int checkbox_whiteborder = 0x7f0800b5;

        public static final int circle_hollow_white = 0x7f0800b6;

        public static final int circle_tick = 0x7f0800b7;

        public static final int circular_progress_bar = 0x7f0800b8;
        public static final int close_screen = 0x7f0800b9;

        public static final int collapse_green = 0x7f0800ba;

        public static final int collapse_white = 0x7f0800bb;

        public static final int color_page_1 = 0x7f0800bc;
        public static final int color_page_2 = 0x7f0800bd;
        public static final int color_page_3 = 0x7f0800be;
        public static final int color_page_4 = 0x7f0800bf;
        public static final int color_page_5 = 0x7f0800c0;

        public static final int color_selector = 0x7f0800c1;

        public static final int connect_remote = 0x7f0800ed;

        public static final int control_a = 0x7f0800ee;
        public static final int control_add = 0x7f0800ef;
        public static final int control_answer = 0x7f0800f0;
        public static final int control_aspect = 0x7f0800f1;
        public static final int control_audio = 0x7f0800f2;
        public static final int control_b = 0x7f0800f3;
        public static final int control_back = 0x7f0800f4;
        public static final int control_blue = 0x7f0800f5;

        public static final int control_bookmark = 0x7f0800f6;

        public static final int control_brightnessdown = 0x7f0800f7;

        public static final int control_brightnessup = 0x7f0800f8;

        public static final int control_browse = 0x7f0800f9;
        public static final int control_button_on = 0x7f0800fa;
        public static final int control_c = 0x7f0800fb;
        public static final int control_channeldown = 0x7f0800fc;

        public static final int control_channelup = 0x7f0800fd;

        public static final int control_circle = 0x7f0800fe;

        public static final int control_closedcaption = 0x7f0800ff;

        public static final int control_cross = 0x7f080100;

        public static final int control_crossfade = 0x7f080101;

        public static final int control_crossfade_selected = 0x7f080102;

        public static final int control_d = 0x7f080103;
        public static final int control_directiondown = 0x7f080104;

        public static final int control_directionleft = 0x7f080105;

        public static final int control_directionright = 0x7f080106;

        public static final int control_directionup = 0x7f080107;

        public static final int control_disc = 0x7f080108;
        public static final int control_disc1 = 0x7f080109;
        public static final int control_disc2 = 0x7f08010a;
        public static final int control_disc3 = 0x7f08010b;

        public static final int control_disc4 = 0x7f08010c;

        public static final int control_disc5 = 0x7f08010d;

        public static final int control_disc6 = 0x7f08010e;

        public static final int control_eject = 0x7f08010f;
        public static final int control_fastforward = 0x7f080110;

        public static final int control_favorite = 0x7f080111;

        public static final int control_frameadvance = 0x7f080112;

        public static final int control_gamea = 0x7f080113;
        public static final int control_gameb = 0x7f080114;
        public static final int control_gamex = 0x7f080115;
        public static final int control_gamey = 0x7f080116;
        public static final int control_green = 0x7f080117;
        public static final int control_hangup = 0x7f080118;
        public static final int control_home = 0x7f080119;
        public static final int control_internet = 0x7f08011a;
        public static final int control_live = 0x7f08011b;
        public static final int control_mediacenter = 0x7f08011c;
        public static final int control_mediaplayer = 0x7f08011d;
        public static final int control_mute = 0x7f08011e;
        public static final int control_mute_selected = 0x7f08011f;
        public static final int control_mymovies = 0x7f080120;
        public static final int control_mymusic = 0x7f080121;
        public static final int control_mypictures = 0x7f080122;
        public static final int control_myradio = 0x7f080123;
        public static final int control_myvideos = 0x7f080124;
        public static final int control_nowplaying = 0x7f080125;

        public static final int control_pagedown = 0x7f080126;

        public static final int control_pageup = 0x7f080127;

        public static final int control_pause = 0x7f080128;

        public static final int control_pause_selected = 0x7f080129;

        public static final int control_piptoggle = 0x7f08012a;

        public static final int control_play = 0x7f08012b;
        public static final int control_play_selected = 0x7f08012c;

        public static final int control_playlist = 0x7f08012d;

        public static final int control_poweroff = 0x7f08012e;

        public static final int control_poweron = 0x7f08012f;

        public static final int control_powertoggle = 0x7f080130;

        public static final int control_prevchannel = 0x7f080131;
        public static final int control_ps = 0x7f080132;
        public static final int control_record = 0x7f080133;
        public static final int control_red = 0x7f080134;
        public static final int control_repeat = 0x7f080135;
        public static final int control_repeat_selected = 0x7f080136;
        public static final int control_rewind = 0x7f080137;
        public static final int control_schedule = 0x7f080138;
        public static final int control_search = 0x7f080139;
        public static final int control_searchalbum = 0x7f08013a;
        public static final int control_shuffle = 0x7f08013b;
        public static final int control_shuffle_selected = 0x7f08013c;
        public static final int control_size = 0x7f08013d;
        public static final int control_skipbackward = 0x7f08013e;

        public static final int control_skipforward = 0x7f08013f;

        public static final int control_sleep = 0x7f080140;

        public static final int control_slider_btn_selector = 0x7f080141;
        public static final int control_square = 0x7f080142;
        public static final int control_square_stop = 0x7f080143;
        public static final int control_stop = 0x7f080144;
        public static final int control_stop_selected = 0x7f080145;
        public static final int control_teletext = 0x7f080146;

        public static final int control_thumbsdown = 0x7f080147;

        public static final int control_thumbsup = 0x7f080148;

        public static final int control_timer = 0x7f080149;

        public static final int control_tivo = 0x7f08014a;

        public static final int control_tools = 0x7f08014b;

        public static final int control_topmenu = 0x7f08014c;

        public static final int control_triangle = 0x7f08014d;

        public static final int control_volumedown = 0x7f08014e;

        public static final int control_volumeup = 0x7f08014f;

        public static final int control_wii1 = 0x7f080150;
        public static final int control_wii2 = 0x7f080151;
        public static final int control_wiia = 0x7f080152;

        public static final int control_wiib = 0x7f080153;

        public static final int control_wiiminus = 0x7f080154;

        public static final int control_wiiplus = 0x7f080155;

        public static final int control_wiix = 0x7f080156;
        public static final int control_wiiy = 0x7f080157;

        public static final int control_xboxguide = 0x7f080158;

        public static final int control_yellow = 0x7f080159;
        public static final int control_zoom = 0x7f08015a;
        public static final int control_zoomin = 0x7f08015b;

        public static final int control_zoomout = 0x7f08015c;

        public static final int controls_page_indicator = 0x7f08015d;
        public static final int controls_page_indicator_selected = 0x7f08015e;

        public static final int cross = 0x7f08015f;

        public static final int cross_black = 0x7f080160;

        public static final int cross_white = 0x7f080161;

        public static final int custom_activity_black = 0x7f080162;
        public static final int custom_activity_white = 0x7f080163;
        public static final int custom_seekbar = 0x7f080164;

        public static final int custom_seekbar_disabled = 0x7f080165;

        public static final int dd_power_b = 0x7f080166;
        public static final int dd_power_w = 0x7f080167;

        public static final int delete_device = 0x7f080168;

        public static final int device_add_black = 0x7f080169;
        public static final int device_add_white = 0x7f08016a;

        public static final int device_amazon_white = 0x7f08016b;

        public static final int device_amazonstick_white = 0x7f08016c;

        public static final int device_apple_white = 0x7f08016d;
        public static final int device_avr_white = 0x7f08016e;

        public static final int device_blind_green = 0x7f08016f;

        public static final int device_blind_white = 0x7f080170;
        public static final int device_cross_white = 0x7f080171;
        public static final int device_default_white = 0x7f080172;
        public static final int device_dvd_white = 0x7f080173;
        public static final int device_edit = 0x7f080174;
        public static final int device_full_locked_green = 0x7f080175;
        public static final int device_game_shield_white = 0x7f080176;
        public static final int device_game_white = 0x7f080177;
        public static final int device_game_wiiw = 0x7f080178;
        public static final int device_game_xbox360_white = 0x7f080179;
        public static final int device_game_xbox_white = 0x7f08017a;
        public static final int device_game_xboxone_white = 0x7f08017b;
        public static final int device_heos_white = 0x7f08017c;
        public static final int device_icon_lrevue_white = 0x7f08017d;

        public static final int device_light_off_w = 0x7f08017e;

        public static final int device_light_on = 0x7f08017f;

        public static final int device_light_stb_white = 0x7f080180;

        public static final int device_lock_green = 0x7f080181;
        public static final int device_lock_white = 0x7f080182;
        public static final int device_navigate_black = 0x7f080183;
        public static final int device_navigate_green = 0x7f080184;
        public static final int device_navigate_white = 0x7f080185;
        public static final int device_nest_sensor = 0x7f080186;
        public static final int device_nestprotect_red = 0x7f080187;
        public static final int device_nestprotect_white = 0x7f080188;

        public static final int device_nexusplayer_white = 0x7f080189;

        public static final int device_pc_white = 0x7f08018a;

        public static final int device_plug_black = 0x7f08018b;
        public static final int device_plug_green = 0x7f08018c;
        public static final int device_plug_white = 0x7f08018d;
        public static final int device_presense_sensor_green = 0x7f08018e;
        public static final int device_presense_sensor_white = 0x7f08018f;
        public static final int device_roku_white = 0x7f080190;
        public static final int device_sensor_green = 0x7f080191;

        public static final int device_sensor_white = 0x7f080192;

        public static final int device_sonos_white = 0x7f080193;

        public static final int device_sonyps3_white = 0x7f080194;

        public static final int device_sonyps4_white = 0x7f080195;

        public static final int device_stb_white = 0x7f080196;

        public static final int device_tab_selector = 0x7f080197;

        public static final int device_tv_white = 0x7f080198;

        public static final int device_tvcamhd_white = 0x7f080199;

        public static final int device_unlocked_white = 0x7f08019a;

        public static final int device_waterheater_black = 0x7f08019b;

        public static final int device_waterheater_white = 0x7f08019c;

        public static final int device_wiiu_white = 0x7f08019d;

        public static final int devicelist_layout_bottom_roundedbackground = 0x7f08019e;
        public static final int devicelist_layout_rectbackground = 0x7f08019f;
        public static final int devicelist_layout_roundedbackground = 0x7f0801a0;

        public static final int devicelist_layout_top_roundedbackground = 0x7f0801a1;
        public static final int done_button_selector = 0x7f0801a2;

        public static final int dotted_square = 0x7f0801a3;

        public static final int down_pointer_white = 0x7f0801a4;

        public static final int dpad_down = 0x7f0801a5;
        public static final int dpad_down_icon = 0x7f0801a6;
        public static final int dpad_down_selected = 0x7f0801a7;
        public static final int dpad_down_selector = 0x7f0801a8;

        public static final int dpad_full = 0x7f0801a9;

        public static final int dpad_left = 0x7f0801aa;
        public static final int dpad_left_icon = 0x7f0801ab;
        public static final int dpad_left_selected = 0x7f0801ac;
        public static final int dpad_left_selector = 0x7f0801ad;

        public static final int dpad_ok_selected = 0x7f0801ae;
        public static final int dpad_ok_selector = 0x7f0801af;

        public static final int dpad_right = 0x7f0801b0;
        public static final int dpad_right_icon = 0x7f0801b1;
        public static final int dpad_right_selected = 0x7f0801b2;
        public static final int dpad_right_selector = 0x7f0801b3;

        public static final int dpad_up = 0x7f0801b4;
        public static final int dpad_up_icon = 0x7f0801b5;
        public static final int dpad_up_selected = 0x7f0801b6;
        public static final int dpad_up_selector = 0x7f0801b7;

        public static final int edit_bg = 0x7f0801b8;

        public static final int edit_command_btn_bg = 0x7f0801b9;

        public static final int edit_command_btn_bg_selected = 0x7f0801ba;
        public static final int edit_control_btn = 0x7f0801bb;
        public static final int edit_pencil_green = 0x7f0801bc;
        public static final int edit_pencil_white = 0x7f0801bd;

        public static final int emptyzone_plus_level = 0x7f0801bf;

        public static final int error = 0x7f0801c0;

        public static final int expand_green = 0x7f0801c1;

        public static final int expand_white = 0x7f0801c2;

        public static final int fastsetup_horizontal_seek_bar = 0x7f0801c3;

        public static final int favaorites_selection_bg = 0x7f0801c4;

        public static final int favorite_add = 0x7f0801c5;

        public static final int favorite_cross = 0x7f0801c6;

        public static final int favorite_default = 0x7f0801c7;

        public static final int favorite_delete = 0x7f0801c8;

        public static final int favorite_edit = 0x7f0801c9;

        public static final int favorite_search = 0x7f0801ca;

        public static final int favorites_plus = 0x7f0801cb;
        public static final int favorites_plus_disabled = 0x7f0801cc;

        public static final int firetv_pairinginfo = 0x7f0801cd;
        public static final int fwupdate_tick = 0x7f0801ce;

        public static final int gester_hint_selector = 0x7f0801cf;

        public static final int gesture_hint = 0x7f0801d0;

        public static final int gesture_hint_selected = 0x7f0801d1;
        public static final int gesture_icon_double_tap_1 = 0x7f0801d2;

        public static final int gesture_icon_double_tap_2 = 0x7f0801d3;

        public static final int gesture_icon_long_tap_1 = 0x7f0801d4;

        public static final int gesture_icon_long_tap_2 = 0x7f0801d5;

        public static final int gesture_icon_swipe_down_1 = 0x7f0801d6;

        public static final int gesture_icon_swipe_down_2 = 0x7f0801d7;

        public static final int gesture_icon_swipe_down_hold_1 = 0x7f0801d8;

        public static final int gesture_icon_swipe_down_hold_2 = 0x7f0801d9;

        public static final int gesture_icon_swipe_left_1 = 0x7f0801da;

        public static final int gesture_icon_swipe_left_2 = 0x7f0801db;

        public static final int gesture_icon_swipe_left_hold_1 = 0x7f0801dc;

        public static final int gesture_icon_swipe_left_hold_2 = 0x7f0801dd;

        public static final int gesture_icon_swipe_right_1 = 0x7f0801de;

        public static final int gesture_icon_swipe_right_2 = 0x7f0801df;

        public static final int gesture_icon_swipe_right_hold_1 = 0x7f0801e0;

        public static final int gesture_icon_swipe_right_hold_2 = 0x7f0801e1;

        public static final int gesture_icon_swipe_up_1 = 0x7f0801e2;

        public static final int gesture_icon_swipe_up_2 = 0x7f0801e3;

        public static final int gesture_icon_swipe_up_hold_1 = 0x7f0801e4;
        public static final int gesture_icon_swipe_up_hold_2 = 0x7f0801e5;

        public static final int gesture_icon_tap_1 = 0x7f0801e6;
        public static final int gesture_icon_tap_2 = 0x7f0801e7;
        public static final int gesture_tab_01 = 0x7f0801e8;

        public static final int gesture_tab_02 = 0x7f0801e9;

        public static final int gesture_trail = 0x7f0801ea;
        public static final int gesture_watermark = 0x7f0801eb;

        public static final int glow_square = 0x7f0801ec;

        public static final int gray_button_selector = 0x7f0801ef;

        public static final int green_button_selector = 0x7f0801f0;

        public static final int greentickmark = 0x7f0801f1;

        public static final int group_blind_off_w = 0x7f0801f2;

        public static final int group_blind_on = 0x7f0801f3;

        public static final int group_light_off_w = 0x7f0801f4;

        public static final int group_light_on = 0x7f0801f5;

        public static final int group_lock_green = 0x7f0801f6;

        public static final int group_locked_white = 0x7f0801f7;

        public static final int group_plug_off_w = 0x7f0801f8;

        public static final int group_plug_on = 0x7f0801f9;

        public static final int guniess_activitybutton_music = 0x7f0801fa;

        public static final int guniess_activitybutton_watchmovie = 0x7f0801fb;

        public static final int guniess_activitybutton_watchtv = 0x7f0801fc;

        public static final int ha_hue_bulb = 0x7f0801fd;

        public static final int ha_toggle_off_full = 0x7f0801fe;
        public static final int ha_toggle_on_full = 0x7f0801ff;

        public static final int harmonyexpress_playstore = 0x7f080200;

        public static final int harmonyexpress_remote = 0x7f080201;
        public static final int help_selected = 0x7f080202;
        public static final int help_unselected = 0x7f080203;

        public static final int helpcard_purple_button_selector = 0x7f080204;

        public static final int heos_black = 0x7f080205;
        public static final int heos_white_sa = 0x7f080206;
        public static final int heosgroup = 0x7f080207;
        public static final int heosplaybar = 0x7f080208;
        public static final int heosplaybargroup = 0x7f080209;

        public static final int home_fav_nbc = 0x7f08020a;
        public static final int home_tab_selector = 0x7f08020b;

        public static final int home_watch_tv = 0x7f08020c;

        public static final int horizontal_progress_bar = 0x7f08020d;

        public static final int hs_icon_lock = 0x7f08020e;
        public static final int hs_icon_wifi_white0 = 0x7f08020f;
        public static final int hs_icon_wifi_white1 = 0x7f080210;
        public static final int hs_icon_wifi_white2 = 0x7f080211;
        public static final int hs_icon_wifi_white3 = 0x7f080212;
        public static final int hs_icon_wifi_white4 = 0x7f080213;

        public static final int hs_image_pair_hub = 0x7f080214;

        public static final int hub_away = 0x7f080215;

        public static final int hub_connect = 0x7f080216;

        public static final int hub_found = 0x7f080217;

        public static final int hub_setup = 0x7f080218;

        public static final int hubextender = 0x7f080219;

        public static final int hubextender_found = 0x7f08021a;
        public static final int hubextender_instruction = 0x7f08021b;

        public static final int hublist_item_selector = 0x7f08021c;
        public static final int hublist_layout_roundedbackground = 0x7f08021d;

        public static final int hue_concentrate = 0x7f08021e;

        public static final int hue_energize = 0x7f08021f;

        public static final int hue_reading = 0x7f080220;

        public static final int hue_relax = 0x7f080221;

        public static final int huebridge = 0x7f080222;
        public static final int huepairing_small = 0x7f080223;
        public static final int hunterdouglas_0 = 0x7f080224;

        public static final int hunterdouglas_1 = 0x7f080225;

        public static final int hunterdouglas_10 = 0x7f080226;

        public static final int hunterdouglas_11 = 0x7f080227;

        public static final int hunterdouglas_12 = 0x7f080228;

        public static final int hunterdouglas_13 = 0x7f080229;

        public static final int hunterdouglas_14 = 0x7f08022a;

        public static final int hunterdouglas_15 = 0x7f08022b;

        public static final int hunterdouglas_2 = 0x7f08022c;

        public static final int hunterdouglas_3 = 0x7f08022d;

        public static final int hunterdouglas_4 = 0x7f08022e;

        public static final int hunterdouglas_5 = 0x7f08022f;

        public static final int hunterdouglas_6 = 0x7f080230;

        public static final int hunterdouglas_7 = 0x7f080231;

        public static final int hunterdouglas_8 = 0x7f080232;

        public static final int hunterdouglas_9 = 0x7f080233;

        public static final int hunterduglas = 0x7f080234;
        public static final int ic_launcher_background = 0x7f080235;
        public static final int ic_launcher_foreground = 0x7f080236;
        public static final int ic_stat_notify = 0x7f080237;

        public static final int icon_avr = 0x7f080238;

        public static final int icon_computer = 0x7f080239;

        public static final int icon_dvd = 0x7f08023a;

        public static final int icon_game = 0x7f08023b;
        public static final int icon_home_automation = 0x7f08023c;

        public static final int icon_laptop = 0x7f08023d;

        public static final int icon_nest = 0x7f08023e;

        public static final int icon_other = 0x7f08023f;
        public static final int icon_projector = 0x7f080240;

        public static final int icon_ps3 = 0x7f080241;

        public static final int icon_ps4 = 0x7f080242;

        public static final int icon_stb = 0x7f080243;
        public static final int icon_tv = 0x7f080244;
        public static final int icon_tvcam = 0x7f080245;

        public static final int icon_xbox = 0x7f080246;

        public static final int icon_xbox360 = 0x7f080247;

        public static final int icon_xboxone = 0x7f080248;

        public static final int import_scenes = 0x7f080249;

        public static final int infoicon = 0x7f08024a;

        public static final int ip_error = 0x7f08024b;

        public static final int item_border = 0x7f08024c;

        public static final int item_border_fav = 0x7f08024d;

        public static final int item_border_selected = 0x7f08024e;

        public static final int item_border_slider = 0x7f08024f;

        public static final int jrf_pc_firmware_upgrade = 0x7f080250;

        public static final int kb_command = 0x7f080251;
        public static final int kb_connect = 0x7f080252;
        public static final int kb_mod_alt_selected_on = 0x7f080253;
        public static final int kb_mod_cmd_selected_on = 0x7f080254;

        public static final int kb_mod_cntrl_selected_on = 0x7f080255;
        public static final int kb_mod_opt_selected_on = 0x7f080256;
        public static final int kb_mod_windows_selected_on = 0x7f080257;

        public static final int kb_pairing_failed = 0x7f080258;
        public static final int kb_pairing_success = 0x7f080259;
        public static final int kb_tab_icon = 0x7f08025a;
        public static final int kb_tab_icon_selected = 0x7f08025b;
        public static final int kb_windows = 0x7f08025c;
        public static final int kb_xbutton_on_selected = 0x7f08025d;

        public static final int keyboard_roundedbackground = 0x7f08025e;

        public static final int layout_background = 0x7f08025f;
        public static final int lifx = 0x7f080260;

        public static final int light_off = 0x7f080261;

        public static final int light_on = 0x7f080262;

        public static final int lip_arrow_back_black = 0x7f080268;

        public static final int listitem_selector_grey = 0x7f08028e;

        public static final int location = 0x7f08028f;

        public static final int lock_battery_green = 0x7f080290;

        public static final int lock_battery_red = 0x7f080291;

        public static final int locked_white = 0x7f080292;

        public static final int login_button_selector = 0x7f080293;

        public static final int login_heos_icon = 0x7f080294;

        public static final int login_pwd_roundedbackground = 0x7f080295;

        public static final int lutron = 0x7f080296;

        public static final int menu_activity_timer = 0x7f080297;

        public static final int menu_activity_timer_red = 0x7f080298;

        public static final int menu_back_arrow = 0x7f080299;

        public static final int menu_connect = 0x7f08029a;

        public static final int menu_devices = 0x7f08029b;

        public static final int menu_edit = 0x7f08029c;

        public static final int menu_find_hue_bridge = 0x7f08029d;

        public static final int menu_gesture_hint = 0x7f08029e;

        public static final int menu_home = 0x7f08029f;

        public static final int menu_list_selector = 0x7f0802a0;

        public static final int menu_menu_bars = 0x7f0802a1;
    }

}
