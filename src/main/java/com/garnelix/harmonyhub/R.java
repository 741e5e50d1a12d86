package com.garnelix.harmonyhub;

public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public static final int card_flip_left_in = 2130771992;
		public static final int card_flip_left_out = 2130771993;
		public static final int card_flip_right_in = 2130771994;
		public static final int card_flip_right_out = 2130771995;
		public static final int dd_left_to_right = 2130771996;
		public static final int dd_right_to_left = 2130771997;
		public static final int left_to_right = 2130771999;
		public static final int left_to_right_view = 2130772000;
		public static final int magnify = 2130772001;
		public static final int move = 2130772002;
		public static final int right_to_center_view = 2130772003;
		public static final int right_to_left = 2130772004;
		public static final int right_to_left_view = 2130772005;
		public static final int shake_view = 2130772006;
		public static final int slide_in_up = 2130772007;
		public static final int slide_out_up = 2130772008;
		public static final int smoothmove = 2130772009;
		public static final int zoom = 2130772010;
	}

	public static final class array {
		private array() {
		}

		public static final int CTRL_NumpadNumE_Types = 2130903040;
		public static final int CTRL_NumpadNumSpl_Types = 2130903041;
		public static final int DEFAULT_CMD_DPad = 2130903042;
		public static final int DEFAULT_CMD_Notification_Apple_Roku_Fire_Smart_PC = 2130903043;
		public static final int DEFAULT_CMD_Notification_Custom = 2130903044;
		public static final int DEFAULT_CMD_Notification_Listen_To_Music = 2130903045;
		public static final int DEFAULT_CMD_Notification_Listen_To_Sonos = 2130903046;
		public static final int DEFAULT_CMD_Notification_Play_Game = 2130903047;
		public static final int DEFAULT_CMD_Notification_Skype_Call = 2130903048;
		public static final int DEFAULT_CMD_Notification_Watch_Movie = 2130903049;
		public static final int DEFAULT_CMD_Notification_Watch_TV = 2130903050;
		public static final int DEFAULT_CMD_Numeric = 2130903051;
		public static final int DEFAULT_CMD_Slider = 2130903052;
		public static final int DEFAULT_CMD_Sonos = 2130903053;
		public static final int DEFAULT_CMD_Transport_FireTV = 2130903054;
		public static final int DEFAULT_CMD_Transport_PC_to_TV = 2130903055;
		public static final int DEFAULT_CMD_Transport_Play_Game = 2130903056;
		public static final int DEFAULT_CMD_Transport_Play_Music = 2130903057;
		public static final int DEFAULT_CMD_Transport_Play_Music_Heos = 2130903058;
		public static final int DEFAULT_CMD_Transport_Play_Music_Sonos = 2130903059;
		public static final int DEFAULT_CMD_Transport_Skype_Call = 2130903060;
		public static final int DEFAULT_CMD_Transport_Watch_Apple_Tv = 2130903061;
		public static final int DEFAULT_CMD_Transport_Watch_Movie = 2130903062;
		public static final int DEFAULT_CMD_Transport_Watch_TV = 2130903063;
		public static final int DEFAULT_CUSTOM_ACTIVITY_ICON = 2130903064;
		public static final int DEFAULT_DpadCommand = 2130903065;
		public static final int DEFAULT_GESTURES = 2130903066;
		public static final int DEFAULT_GESTURES_NAMES = 2130903067;
		public static final int DEFAULT_GESTURE_CMD_For_Custom = 2130903068;
		public static final int DEFAULT_GESTURE_CMD_For_Google_TV = 2130903069;
		public static final int DEFAULT_GESTURE_CMD_For_PCTV = 2130903070;
		public static final int DEFAULT_GESTURE_CMD_For_Play_Game = 2130903071;
		public static final int DEFAULT_GESTURE_CMD_For_Play_Game_Wii = 2130903072;
		public static final int DEFAULT_GESTURE_CMD_For_Play_Music = 2130903073;
		public static final int DEFAULT_GESTURE_CMD_For_Skype_Call = 2130903074;
		public static final int DEFAULT_GESTURE_CMD_For_Watch_Apple_Tv = 2130903075;
		public static final int DEFAULT_GESTURE_CMD_For_Watch_Movie = 2130903076;
		public static final int DEFAULT_GESTURE_CMD_For_Watch_Roku = 2130903077;
		public static final int DEFAULT_GESTURE_CMD_For_Watch_TV = 2130903078;
		public static final int DEFAULT_GESTURE_CMD_For_Watch_TV_PVR = 2130903079;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Custom = 2130903080;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Google_TV = 2130903081;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_PCTV = 2130903082;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Play_Game = 2130903083;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Play_Game_Wii = 2130903084;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Play_Music = 2130903085;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Skype_Call = 2130903086;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Watch_Apple_Tv = 2130903087;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Watch_Movie = 2130903088;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Watch_Roku = 2130903089;
		public static final int DEFAULT_TWO_FINGER_GESTURE_CMD_For_Watch_TV = 2130903090;
		public static final int Item_AddKeyboard = 2130903091;
		public static final int Item_AddRemote = 2130903092;
		public static final int Item_RemoveKeyboard = 2130903093;
		public static final int Item_RemoveRemote = 2130903094;
		public static final int MENUITEM_Activities = 2130903095;
		public static final int MENUITEM_Connect = 2130903096;
		public static final int MENUITEM_Devices = 2130903097;
		public static final int MENUITEM_Edit = 2130903098;
		public static final int MENUITEM_FindHue = 2130903099;
		public static final int MENUITEM_HarmonySetup = 2130903100;
		public static final int MENUITEM_HarmonyUpgrade = 2130903101;
		public static final int MENUITEM_Help = 2130903102;
		public static final int MENUITEM_PowerOff = 2130903103;
		public static final int MENUITEM_ProgramHue = 2130903104;
		public static final int MENUITEM_QuitActivity = 2130903105;
		public static final int MENUITEM_Settings = 2130903106;
		public static final int MENUITEM_SleepTimer = 2130903107;
		public static final int MENUITEM_Tele7 = 2130903108;
		public static final int MENU_Edit = 2130903109;
		public static final int MENU_FullList = 2130903110;
		public static final int MENU_FullListNew = 2130903111;
		public static final int MENU_HarmonySetup = 2130903112;
		public static final int MENU_HarmonyUpgrade = 2130903113;
		public static final int SETTINGS_APPlicationSettings = 2130903114;
		public static final int SETTINGS_About = 2130903115;
		public static final int SETTINGS_ActivityForFavorite = 2130903116;
		public static final int SETTINGS_ActivityScreen = 2130903117;
		public static final int SETTINGS_CustomerSupport = 2130903118;
		public static final int SETTINGS_DeviceScreen = 2130903119;
		public static final int SETTINGS_EditButtonMapping = 2130903120;
		public static final int SETTINGS_EditDevicesAndActivities = 2130903121;
		public static final int SETTINGS_EditFavorites = 2130903122;
		public static final int SETTINGS_EditGestureMapping = 2130903123;
		public static final int SETTINGS_EditIRPort = 2130903124;
		public static final int SETTINGS_FindHue = 2130903125;
		public static final int SETTINGS_ManualSyn = 2130903126;
		public static final int SETTINGS_MenuItemsDefault = 2130903127;
		public static final int SETTINGS_MenuItemsDefault_ForJRF = 2130903128;
		public static final int SETTINGS_MenuItemsSpritePlus = 2130903129;
		public static final int SETTINGS_PrivacyPolicy = 2130903130;
		public static final int SETTINGS_Reset = 2130903131;
		public static final int SETTINGS_ResetButtonMapping = 2130903132;
		public static final int SETTINGS_ResetFavorites = 2130903133;
		public static final int SETTINGS_ResetGestureMapping = 2130903134;
		public static final int SETTINGS_SetupNewRemote = 2130903135;
		public static final int SETTINGS_SleepTimer = 2130903136;
		public static final int SETTINGS_Unpair = 2130903137;
		public static final int SETTINGS_UpgradeRemote = 2130903138;
		public static final int SETTINGS_WiFi = 2130903139;
		public static final int SETUP_CUSTOM_ACTIVITY_ICON = 2130903140;
		public static final int SOFT_KEYBOARD_DPAD_BUTTON_MAPPING_APPLE_TV = 2130903141;
		public static final int SOFT_KEYBOARD_DPAD_BUTTON_MAPPING_PC = 2130903142;
		public static final int SOFT_KEYBOARD_DPAD_BUTTON_MAPPING_PS3 = 2130903143;
		public static final int SOFT_KEYBOARD_DPAD_BUTTON_MAPPING_ROKU = 2130903144;
		public static final int SOFT_KEYBOARD_DPAD_BUTTON_MAPPING_XBOX = 2130903145;
		public static final int Settings_AddHubExtender = 2130903146;
		public static final int Settings_EnableHomeContorl = 2130903147;
		public static final int Settings_RemoveHubExtender = 2130903148;
		public static final int Settings_UpgradeSmartKeyboard = 2130903149;
		public static final int Settings_UpgradeSmartRemote = 2130903150;
		public static final int Settings_about_options = 2130903151;
		public static final int Settings_reset_options = 2130903152;
		public static final int SleepTimer_Options = 2130903153;
		public static final int SleepTimer_Options_Cancel = 2130903154;
		public static final int setup_BT = 2130903155;
	}

	public static final class attr {
		private attr() {
		}

		public static final int borderColor = 2130968633;
		public static final int leftIcon = 2130968768;
		public static final int menuSize = 2130968790;
		public static final int progressBGColor = 2130968808;
		public static final int progressColor = 2130968811;
		public static final int progressMinWidth = 2130968812;
		public static final int rightIcon = 2130968819;
		public static final int selected = 2130968827;
		public static final int selectedColor = 2130968828;
		public static final int setImgSrc = 2130968829;
		public static final int setText = 2130968830;
		public static final int setTextColor = 2130968831;
		public static final int setTextSize = 2130968832;
		public static final int state_highlight = 2130968844;
		public static final int state_off = 2130968845;
		public static final int state_on = 2130968846;
		public static final int textColor = 2130968869;
		public static final int textSize = 2130968873;
		public static final int unSelectedColor = 2130968905;
	}

	public static final class bool {
		private bool() {
		}

		public static final int isTablet = 2131034114;
	}

	public static final class color {
		private color() {
		}

		public static final int PROGRESS_BG_COLOR = 2131099648;
		public static final int PROGRESS_COLOR = 2131099649;
		public static final int VW_TABTITLE_PageIndicator_NonActive_color = 2131099650;
		public static final int VW_TABTITLE_PageIndicator_color = 2131099651;
		public static final int actdev_seperator_color = 2131099679;
		public static final int activity_separator_color_darkbg = 2131099680;
		public static final int activity_separator_color_lightbg = 2131099681;
		public static final int activity_tutorial_color = 2131099682;
		public static final int anim_bar_color = 2131099685;
		public static final int battery_low_red = 2131099690;
		public static final int bg_black = 2131099691;
		public static final int bg_transparent_background = 2131099692;
		public static final int bg_white = 2131099693;
		public static final int bluetooth_btn_background = 2131099694;
		public static final int bluetooth_btn_selector = 2131099695;
		public static final int bluetooth_text = 2131099696;
		public static final int btn_bgcolor_green = 2131099707;
		public static final int btn_bgcolor_green_select = 2131099708;
		public static final int button_color = 2131099709;
		public static final int button_pressed_state_color = 2131099712;
		public static final int color_black = 2131099717;
		public static final int control_bg_color = 2131099746;
		public static final int cool = 2131099747;
		public static final int ctrl_nav_background = 2131099748;
		public static final int ctrl_numpad_text = 2131099749;
		public static final int ctrl_sliderbg_color = 2131099750;
		public static final int ctrl_text_color = 2131099751;
		public static final int ctrl_zone_divider_color = 2131099752;
		public static final int custom_toast_bg_color = 2131099753;
		public static final int dd_lightctrl_seperator = 2131099754;
		public static final int device_child_darkbg = 2131099755;
		public static final int device_child_lightbg = 2131099756;
		public static final int device_subgroup_darkbg = 2131099757;
		public static final int device_subgroup_lightbg = 2131099758;
		public static final int device_text_green = 2131099759;
		public static final int devices_color_darkbg = 2131099760;
		public static final int devices_separator_color_darkbg = 2131099761;
		public static final int devices_separator_color_lightbg = 2131099762;
		public static final int divider_color = 2131099767;
		public static final int divider_line_color = 2131099768;
		public static final int edit_bar_bgcolor = 2131099769;
		public static final int email_btn_normal = 2131099770;
		public static final int email_btn_onpress = 2131099771;
		public static final int facebook_btn_normal = 2131099774;
		public static final int facebook_btn_onpress = 2131099775;
		public static final int fastsetup_bg_color = 2131099776;
		public static final int fastsetup_close_btn_bgcolor = 2131099777;
		public static final int fastsetup_close_btn_color = 2131099778;
		public static final int fastsetup_didyoumean_bg = 2131099779;
		public static final int fastsetup_didyoumean_select = 2131099780;
		public static final int fastsetup_didyoumean_unselect = 2131099781;
		public static final int fastsetup_facebook_blue = 2131099782;
		public static final int fastsetup_google_red = 2131099783;
		public static final int fastsetup_light_blue = 2131099784;
		public static final int fastsetup_light_yellow = 2131099785;
		public static final int fastsetup_listviewdivider_color = 2131099786;
		public static final int fastsetup_onboarding_button_mapping = 2131099787;
		public static final int fastsetup_partialdevice_bg = 2131099788;
		public static final int fastsetup_seekbar_remain_color = 2131099789;
		public static final int fastsetup_titlebar_bgcolor = 2131099790;
		public static final int fastsetup_toast_bg = 2131099791;
		public static final int fastsetup_wifi_list_item_select = 2131099792;
		public static final int fastsetup_wifi_list_item_unselect = 2131099793;
		public static final int fav_divider = 2131099794;
		public static final int favaddch_divider = 2131099795;
		public static final int favaddch_text = 2131099796;
		public static final int favaddch_transparent_background = 2131099797;
		public static final int favcolor = 2131099798;
		public static final int favsch_text = 2131099799;
		public static final int favsch_transparent_background = 2131099800;
		public static final int fixit_btn_background = 2131099801;
		public static final int fixit_btn_selector = 2131099802;
		public static final int fixit_divider = 2131099803;
		public static final int fixit_text = 2131099804;
		public static final int fixit_transparent_background = 2131099805;
		public static final int font_black = 2131099806;
		public static final int font_gray = 2131099807;
		public static final int font_white = 2131099808;
		public static final int gesturepad_background = 2131099811;
		public static final int gesturepad_border = 2131099812;
		public static final int google_btn_normal = 2131099813;
		public static final int google_btn_onpress = 2131099814;
		public static final int gray_button_normalstate = 2131099815;
		public static final int gray_button_pressedstate = 2131099816;
		public static final int green_button_normalstate = 2131099817;
		public static final int green_button_pressedstate = 2131099818;
		public static final int gsthnt_cmd_background = 2131099819;
		public static final int gsthnt_divider = 2131099820;
		public static final int gsthnt_hint = 2131099821;
		public static final int gsthnt_hint_backgroung = 2131099822;
		public static final int gsthnt_text = 2131099823;
		public static final int hint_color_grey = 2131099826;
		public static final int home_popup_overlay = 2131099827;
		public static final int home_titlebar_color = 2131099828;
		public static final int hublist_btn_background = 2131099829;
		public static final int hublist_btn_selector = 2131099830;
		public static final int hublist_divider = 2131099831;
		public static final int hublist_text = 2131099832;
		public static final int hublist_textcolor_selector = 2131099833;
		public static final int hublist_transparent = 2131099834;
		public static final int hublist_transparent_background = 2131099835;
		public static final int ic_launcher_background = 2131099836;
		public static final int icon_pressed_bg_color = 2131099837;
		public static final int inactiveinput = 2131099838;
		public static final int info_text = 2131099839;
		public static final int installer_txt_color = 2131099840;
		public static final int learn_more_txt_color = 2131099841;
		public static final int lip_login_background_alpha = 2131099850;
		public static final int lip_primary_white_button_normalstate = 2131099854;
		public static final int lip_primary_white_button_pressedstate = 2131099855;
		public static final int lip_primary_white_button_text = 2131099856;
		public static final int lip_primary_white_text_color = 2131099857;
		public static final int lip_window_background = 2131099867;
		public static final int list_item_selected_color = 2131099869;
		public static final int login_btn_background = 2131099870;
		public static final int login_btn_selector = 2131099871;
		public static final int login_text = 2131099872;
		public static final int login_titledivider_line = 2131099873;
		public static final int login_white_transparent_background = 2131099874;
		public static final int menu_bg_color = 2131099887;
		public static final int menu_color = 2131099888;
		public static final int menu_item_background = 2131099889;
		public static final int menu_item_divider = 2131099890;
		public static final int menu_text = 2131099891;
		public static final int moosehad_add_normal = 2131099892;
		public static final int moosehad_add_pressed = 2131099893;
		public static final int moosehad_skip_normal = 2131099894;
		public static final int moosehad_skip_pressed = 2131099895;
		public static final int notification_color = 2131099897;
		public static final int power_off_grey = 2131099900;
		public static final int purple = 2131099909;
		public static final int purple_btn_normal = 2131099910;
		public static final int purple_btn_onpress = 2131099911;
		public static final int refWhite = 2131099912;
		public static final int scene_item_border = 2131099915;
		public static final int second_level_button_color = 2131099916;
		public static final int secondary_level_button_color = 2131099917;
		public static final int selected_tab = 2131099922;
		public static final int selected_tab_device = 2131099923;
		public static final int settings_dark_background = 2131099924;
		public static final int settings_dark_itemdivider = 2131099925;
		public static final int settings_divider = 2131099926;
		public static final int settings_full_transparent = 2131099927;
		public static final int settings_item_background = 2131099928;
		public static final int settings_item_selector = 2131099929;
		public static final int settings_text = 2131099930;
		public static final int settings_transparent_background = 2131099931;
		public static final int setup_text = 2131099932;
		public static final int signin_bg_color = 2131099933;
		public static final int signup_bg_color = 2131099934;
		public static final int splash_bg_color = 2131099935;
		public static final int strtactvt_text = 2131099936;
		public static final int sw_update_critial_info_txt_color = 2131099937;
		public static final int sw_update_note_txt_color_txt_color = 2131099938;
		public static final int sw_update_screen_background = 2131099939;
		public static final int tab_bottom_color = 2131099946;
		public static final int tablet_left_divider = 2131099947;
		public static final int tablet_right_divider = 2131099948;
		public static final int textbox_border_color = 2131099949;
		public static final int title_bar_background = 2131099950;
		public static final int title_bar_divider = 2131099951;
		public static final int title_bar_transparent = 2131099952;
		public static final int title_divider_line_bgcolor = 2131099953;
		public static final int title_text = 2131099954;
		public static final int titlebar_bg_color = 2131099955;
		public static final int titlebar_bg_color1 = 2131099956;
		public static final int titlebar_bgcolor = 2131099957;
		public static final int titlebar_close_btn_bgcolor = 2131099958;
		public static final int transparent = 2131099961;
		public static final int transparent_bg_black = 2131099962;
		public static final int trblsht_btn_background = 2131099963;
		public static final int trblsht_btn_selector = 2131099964;
		public static final int unselected_tab = 2131099965;
		public static final int warm = 2131099966;
		public static final int welcome_line_background = 2131099967;
		public static final int welcome_titlebar_color = 2131099968;
		public static final int white = 2131099969;
		public static final int zone_toast_bg_color = 2131099970;
	}

	public static final class dimen {
		public static final int ABOUT_Height = 2131165184;
		public static final int ABOUT_KeyPaddingLeft = 2131165185;
		public static final int ABOUT_KeyTextSize = 2131165186;
		public static final int ABOUT_LayoutMarginLeft = 2131165187;
		public static final int ABOUT_LayoutMarginRight = 2131165188;
		public static final int ABOUT_LayoutMarginTop = 2131165189;
		public static final int ABOUT_LineHeight = 2131165190;
		public static final int ABOUT_ValuePaddingRight = 2131165191;
		public static final int ABOUT_ValueTextSize = 2131165192;
		public static final int ACTFORFAV_ActivityNameHeight = 2131165193;
		public static final int ACTFORFAV_ActivityNamePaddingLeft = 2131165194;
		public static final int ACTFORFAV_ActivityNamePaddingTop = 2131165195;
		public static final int ACTFORFAV_CheckImageMarginRight = 2131165196;
		public static final int ACTFORFAV_ListViewMarginLeft = 2131165197;
		public static final int ACTFORFAV_ListViewMarginRight = 2131165198;
		public static final int ACTFORFAV_ListViewMarginTop = 2131165199;
		public static final int ACTFORFAV_TextSize = 2131165200;
        public static final int HOME_GridCellHorizontalSpacing = 0x7f070150;
        public static final int HOME_GridCellVerticalSpacing = 0x7f070151;
        public static final int HOME_GridCellWidth = 0x7f070152;
        public static final int HOME_GridImageHeight = 0x7f070153;
        public static final int HOME_GridLayoutWidth = 0x7f070154;
        public static final int HOME_GridMarginTop = 0x7f070155;
        public static final int HOME_GridSrcHight = 0x7f070156;
        public static final int HOME_GridSrcWidth = 0x7f070157;
        public static final int HOME_GridTextHeight = 0x7f070158;
        public static final int HOME_GridTextMarginTop = 0x7f070159;
        public static final int HOME_GridTextSize = 0x7f07015a;
        public static final int HOME_Grid_img_height = 0x7f07015b;
        public static final int HOME_Grid_img_width = 0x7f07015c;
        public static final int HOME_Grid_powerctrl_width = 0x7f07015d;
        public static final int HOME_IconMarginLeft = 0x7f07015e;
        public static final int HOME_IconMarginRight = 0x7f07015f;
        public static final int HOME_ItemHeight = 0x7f070160;
        public static final int HOME_TextMarginLeft = 0x7f070161;
        public static final int HOME_TextMarginRight = 0x7f070162;
        public static final int HOME_TextSize = 0x7f070163;
        public static final int HUBIP_BntHight = 0x7f070164;
        public static final int HUBIP_EditPading = 0x7f070165;
        public static final int HUBIP_InstructionTextSize = 0x7f070166;
        public static final int HUBIP_LayoutWidth = 0x7f070167;
        public static final int HUBIP_MarginLeft = 0x7f070168;
        public static final int HUBIP_MarginRight = 0x7f070169;
        public static final int HUBIP_MarginTop = 0x7f07016a;
        public static final int HUBIP_OkBtnMarginBottom = 0x7f07016b;
        public static final int HUBIP_OkBtnMarginLeft = 0x7f07016c;
        public static final int HUBIP_OkBtnMarginRight = 0x7f07016d;
        public static final int HUBIP_OkBtnTextSize = 0x7f07016e;
        public static final int HUBLIST_AccountNameMarginTop = 0x7f07016f;
        public static final int HUBLIST_AccountNameTextSize = 0x7f070170;
        public static final int HUBLIST_BtnHeight = 0x7f070171;
        public static final int HUBLIST_BtnHight = 0x7f070172;
        public static final int HUBLIST_BtnMarginRight = 0x7f070173;
        public static final int HUBLIST_BtnPaddingBottom = 0x7f070174;
        public static final int HUBLIST_BtnPaddingLeft = 0x7f070175;
        public static final int HUBLIST_BtnPaddingRight = 0x7f070176;
        public static final int HUBLIST_BtnPaddingTop = 0x7f070177;
        public static final int HUBLIST_BtnTextSize = 0x7f070178;
        public static final int HUBLIST_BtnWidth = 0x7f070179;
        public static final int HUBLIST_ConnectLLMarginTop = 0x7f07017a;
        public static final int HUBLIST_DiscoveryProgressSize = 0x7f07017b;
        public static final int HUBLIST_DividerHeight = 0x7f07017c;
        public static final int HUBLIST_HubNameTextSize = 0x7f07017d;
        public static final int HUBLIST_InfoViewMarginLeft = 0x7f07017e;
        public static final int HUBLIST_ItemHeight = 0x7f07017f;
        public static final int HUBLIST_ListViewMarginLeft = 0x7f070180;
        public static final int HUBLIST_ListViewMarginRight = 0x7f070181;
        public static final int HUBLIST_ListViewMarginTop = 0x7f070182;
        public static final int HUBLIST_LongPressTextSize = 0x7f070183;
        public static final int HUBLIST_MsgTextSize = 0x7f070184;
        public static final int HUBLIST_MsgTxtMarginLeft = 0x7f070185;
        public static final int HUBLIST_MsgTxtMarginRight = 0x7f070186;
        public static final int HUBLIST_MsgTxtMarginTop = 0x7f070187;
        public static final int HUBLIST_PgBarMarginLeft = 0x7f070188;
        public static final int HUBLIST_PrgMarginRight = 0x7f070189;
        public static final int HUBLIST_RowHeight = 0x7f07018a;
        public static final int HUBLIST_ScaningTextSize = 0x7f07018b;
        public static final int HUBLIST_UpdatingTextSize = 0x7f07018c;
        public static final int HUBList_Btn_PLHeight = 0x7f07018d;
        public static final int HUBList_ListItemMarginRight = 0x7f07018e;
        public static final int HUBList_ProgressBarHeight = 0x7f07018f;
        public static final int HUBList_SearchBarHeight = 0x7f070190;
        public static final int HUNLSIT_ConnectSetupBtnHeight = 0x7f070191;
        public static final int HarmonyDialog_Text_Size = 0x7f070192;
        public static final int Home_CollapseWidth = 0x7f070193;
        public static final int Home_ExpandWidth = 0x7f070194;
        public static final int Home_PanelDividerWidth = 0x7f070195;
        public static final int Home_ReorderActMarginTop = 0x7f070196;
        public static final int Home_ReorderActTextSize = 0x7f070197;
        public static final int Info_font = 0x7f070198;
        public static final int Info_font_in_controls = 0x7f070199;
        public static final int LOGIN_AccountLayoutMarginBottom = 0x7f07019a;
        public static final int LOGIN_AccountTextSize = 0x7f07019b;
        public static final int LOGIN_BtnHeight = 0x7f07019c;
        public static final int LOGIN_BtnMarginLeft = 0x7f07019d;
        public static final int LOGIN_BtnMarginRight = 0x7f07019e;
        public static final int LOGIN_BtnMarginTop = 0x7f07019f;
        public static final int LOGIN_BtnTextSize = 0x7f0701a0;
        public static final int LOGIN_HeaderTextSize = 0x7f0701a1;
        public static final int LOGIN_LoginTextLayoutWidth = 0x7f0701a2;
        public static final int LOGIN_PwdCurveRadius = 0x7f0701a3;
        public static final int LOGIN_PwdHeight = 0x7f0701a4;
        public static final int LOGIN_PwdMarginLeft = 0x7f0701a5;
        public static final int LOGIN_PwdMarginRight = 0x7f0701a6;
        public static final int LOGIN_PwdPaddingLeft = 0x7f0701a7;
        public static final int LOGIN_TextLayoutHeight = 0x7f0701a8;
        public static final int LockedText_MarginLeft = 0x7f0701a9;
        public static final int LockedText_MarginRight = 0x7f0701aa;
        public static final int Locktext_marginTop = 0x7f0701ab;
        public static final int MANUALSYNC_BntLblSize = 0x7f0701ac;
        public static final int MANUALSYNC_Bntlbl_Size = 0x7f0701ad;
        public static final int MANUALSYNC_BtnMarginLeft = 0x7f0701ae;
        public static final int MANUALSYNC_BtnMarginRight = 0x7f0701af;
        public static final int MANUALSYNC_BtnMarginTop = 0x7f0701b0;
        public static final int MANUALSYNC_Btnheight = 0x7f0701b1;
        public static final int MANUALSYNC_LayoutMarginLeft = 0x7f0701b2;
        public static final int MANUALSYNC_LayoutMarginTop = 0x7f0701b3;
        public static final int MANUALSYNC_ValueTextSize = 0x7f0701b4;
        public static final int MANUALSYNC_WelcomeTxt_Size = 0x7f0701b5;
        public static final int MENU_DividerHeight = 0x7f0701b6;
        public static final int MENU_IconHight = 0x7f0701b7;
        public static final int MENU_IconWidth = 0x7f0701b8;
        public static final int MENU_ItemHeight = 0x7f0701b9;
        public static final int MENU_ItemIconMarginLeft = 0x7f0701ba;
        public static final int MENU_ItemMargin = 0x7f0701bb;
        public static final int MENU_ItemMarginTop = 0x7f0701bc;
        public static final int MENU_ItemMaxHeight = 0x7f0701bd;
        public static final int MENU_ItemTextFontSize = 0x7f0701be;
        public static final int MENU_ItemTextMarginLeft = 0x7f0701bf;
        public static final int NINE = 0x7f0701c0;
        public static final int NOWIFI_ButtonMarginTop = 0x7f0701c1;
        public static final int NOWIFI_ButtonWidth = 0x7f0701c2;
        public static final int NOWIFI_ImageHight = 0x7f0701c3;
        public static final int NOWIFI_ImageMarginTop = 0x7f0701c4;
        public static final int NOWIFI_ImageWidth = 0x7f0701c5;
        public static final int NOWIFI_RequiredMarginTop = 0x7f0701c6;
        public static final int NOWIFI_RequiredTextFontSize = 0x7f0701c7;
        public static final int NOWIFI_RequiredTextWidth = 0x7f0701c8;
        public static final int NOWIFI_TextFontSize = 0x7f0701c9;
        public static final int NOWIFI_TextMarginTop = 0x7f0701ca;
        public static final int NOWIFI_TextWidth = 0x7f0701cb;
        public static final int NowPlayingingesture_LeftSpacing = 0x7f0701cc;
        public static final int NowPlayingingesture_TopSpacing = 0x7f0701cd;
        public static final int ONE = 0x7f0701ce;
        public static final int ONE_FIFTY = 0x7f0701cf;
        public static final int ONE_HUNDRED = 0x7f0701d0;
        public static final int ONE_HUNDRED_AND_EIGHTY = 0x7f0701d1;
        public static final int ONE_HUNDRED_AND_THIRTYTWO = 0x7f0701d2;
        public static final int ONE_PXL = 0x7f0701d3;
        public static final int ONE_TWENTY_FIVE = 0x7f0701d4;
        public static final int PYR_search_layout_width = 0x7f0701d5;
        public static final int Panel_Height = 0x7f0701d6;
        public static final int Panel_Width = 0x7f0701d7;
        public static final int RESETBTN_ActivityNamePaddingLeft = 0x7f0701d8;
        public static final int RESETBTN_ActivityNamePaddingTop = 0x7f0701d9;
        public static final int RESETBTN_BtnPaddingBottom = 0x7f0701da;
        public static final int RESETBTN_BtnPaddingLeft = 0x7f0701db;
        public static final int RESETBTN_BtnPaddingRight = 0x7f0701dc;
        public static final int RESETBTN_BtnPaddingTop = 0x7f0701dd;
        public static final int RESETBTN_BtnTextSize = 0x7f0701de;
        public static final int RESETBTN_LayoutHeight = 0x7f0701df;
        public static final int RESETBTN_LayoutMarginLeft = 0x7f0701e0;
        public static final int RESETBTN_LayoutMarginRight = 0x7f0701e1;
        public static final int RESETBTN_LayoutMarginTop = 0x7f0701e2;
        public static final int RESETBTN_TextSize = 0x7f0701e3;
        public static final int RESETGEST_ActivityNamePaddingLeft = 0x7f0701e4;
        public static final int RESETGEST_ActivityNamePaddingTop = 0x7f0701e5;
        public static final int RESETGEST_BtnPaddingBottom = 0x7f0701e6;
        public static final int RESETGEST_BtnPaddingLeft = 0x7f0701e7;
        public static final int RESETGEST_BtnPaddingRight = 0x7f0701e8;
        public static final int RESETGEST_BtnPaddingTop = 0x7f0701e9;
        public static final int RESETGEST_BtnTextSize = 0x7f0701ea;
        public static final int RESETGEST_LayoutHeight = 0x7f0701eb;
        public static final int RESETGEST_LayoutMarginLeft = 0x7f0701ec;
        public static final int RESETGEST_LayoutMarginRight = 0x7f0701ed;
        public static final int RESETGEST_LayoutMarginTop = 0x7f0701ee;
        public static final int RESETGEST_TextSize = 0x7f0701ef;
        public static final int ResetBtn_Width = 0x7f0701f0;
        public static final int SEL_CMD_BntHight = 0x7f0701f1;
        public static final int SEL_CMD_LayoutWidth = 0x7f0701f2;
        public static final int SEL_CMD_MarginTop = 0x7f0701f3;
        public static final int SEL_CMD_OkBtnTextSize = 0x7f0701f4;
        public static final int SETTINGS_APPITEM_Height = 0x7f0701f5;
        public static final int SETTINGS_APPMargindown = 0x7f0701f6;
        public static final int SETTINGS_APP_Height = 0x7f0701f7;
        public static final int SETTINGS_DividerHeight = 0x7f0701f8;
        public static final int SETTINGS_LayoutHeight = 0x7f0701f9;
        public static final int SETTINGS_LayoutMarginLeft = 0x7f0701fa;
        public static final int SETTINGS_LayoutMarginRight = 0x7f0701fb;
        public static final int SETTINGS_SleepRowHight = 0x7f0701fc;
        public static final int SETTINGS_SleepTimerAlertMarginLeft = 0x7f0701fd;
        public static final int SETTINGS_SleepTimerAlertMarginTop = 0x7f0701fe;
        public static final int SETTINGS_SleepTimerMarginLeft = 0x7f0701ff;
        public static final int SETTINGS_SleepTimerMarginRight = 0x7f070200;
        public static final int SETTINGS_SleepTimerMarginTop = 0x7f070201;
        public static final int SETTINGS_SleepTimerTextSize = 0x7f070202;
        public static final int SETTINGS_TextMarginRight = 0x7f070203;
        public static final int SETTINGS_TextSize = 0x7f070204;
        public static final int SETTINGS_TextWidth = 0x7f070205;
        public static final int SETUPSCRNS_TabletBSetupBtn = 0x7f070206;
        public static final int SETUPSCRNS_TabletBTPairing = 0x7f070207;
        public static final int SETUPSCRNS_TabletPanelWidth = 0x7f070208;
        public static final int SETUPWITHMBL_MarginBottom = 0x7f070209;
        public static final int SETUP_BtnHight = 0x7f07020a;
        public static final int SETUP_MarginTop = 0x7f07020b;
        public static final int SEVEN = 0x7f07020c;
        public static final int SEVENTEEN = 0x7f07020d;
        public static final int SEVENTY = 0x7f07020e;
        public static final int SHOWPWDPWD_PWDHieght = 0x7f07020f;
        public static final int SHOWPWD_PWDWidth = 0x7f070210;
        public static final int SIGNUP_TextSize = 0x7f070211;
        public static final int SIX = 0x7f070212;
        public static final int SIXTEEN = 0x7f070213;
        public static final int SIXTY = 0x7f070214;
        public static final int SIXTY_EIGHT = 0x7f070215;
        public static final int SIXTY_FOUR = 0x7f070216;
        public static final int SPACEBTWBtn = 0x7f070217;
        public static final int STOPACTVT_ActivityIconMarginTop = 0x7f070218;
        public static final int STOPACTVT_ButtonHight = 0x7f070219;
        public static final int STOPACTVT_LayoutMarginLeft = 0x7f07021a;
        public static final int STOPACTVT_LayoutMarginRight = 0x7f07021b;
        public static final int STOPACTVT_MarginTop = 0x7f07021c;
        public static final int STOPACTVT_ProgBarMarginTop = 0x7f07021d;
        public static final int STOPACTVT_StartingTextSize = 0x7f07021e;
        public static final int STOPACTVT_TextSize = 0x7f07021f;
        public static final int STPABORT_BtnHight = 0x7f070220;
        public static final int STPABORT_BtnMarginLeft = 0x7f070221;
        public static final int STPABORT_BtnMarginRight = 0x7f070222;
        public static final int STPABORT_BtnMarginTop = 0x7f070223;
        public static final int STPABORT_BtnTextSize = 0x7f070224;
        public static final int STPABORT_BtnWidth = 0x7f070225;
        public static final int STPABORT_LayoutMarginLeft = 0x7f070226;
        public static final int STPABORT_LayoutMarginRight = 0x7f070227;
        public static final int STPABORT_MarginTop = 0x7f070228;
        public static final int STPABORT_TextSize = 0x7f070229;
        public static final int STPBTPAIRING_TextMarginTop = 0x7f07022a;
        public static final int STPBTPAIRING_TextSize = 0x7f07022b;
        public static final int STPCHOOSENW_BtnHight = 0x7f07022c;
        public static final int STPCHOOSENW_BtnMarginLeft = 0x7f07022d;
        public static final int STPCHOOSENW_BtnMarginRight = 0x7f07022e;
        public static final int STPCHOOSENW_BtnMarginTop = 0x7f07022f;
        public static final int STPCHOOSENW_BtnTextSize = 0x7f070230;
        public static final int STPCHOOSENW_BtnWidth = 0x7f070231;
        public static final int STPCHOOSENW_IconHight = 0x7f070232;
        public static final int STPCHOOSENW_IconWidth = 0x7f070233;
        public static final int STPCHOOSENW_IocnMargin = 0x7f070234;
        public static final int STPCHOOSENW_LayoutMarginLeft = 0x7f070235;
        public static final int STPCHOOSENW_LayoutMarginRight = 0x7f070236;
        public static final int STPCHOOSENW_ListHight = 0x7f070237;
        public static final int STPCHOOSENW_ListRowHight = 0x7f070238;
        public static final int STPCHOOSENW_MarginTop = 0x7f070239;
        public static final int STPCHOOSENW_Padding = 0x7f07023a;
        public static final int STPCHOOSENW_TextSize = 0x7f07023b;
        public static final int STPCHOOSENW_TextWidth = 0x7f07023c;
        public static final int STPCHOOSENW_WIFIRowHight = 0x7f07023d;
        public static final int STPCMPT_BtnHight = 0x7f07023e;
        public static final int STPCMPT_BtnMarginLeft = 0x7f07023f;
        public static final int STPCMPT_BtnMarginRight = 0x7f070240;
        public static final int STPCMPT_BtnMarginTop = 0x7f070241;
        public static final int STPCMPT_BtnTextSize = 0x7f070242;
        public static final int STPCMPT_BtnWidth = 0x7f070243;
        public static final int STPCMPT_LayoutMarginLeft = 0x7f070244;
        public static final int STPCMPT_LayoutMarginRight = 0x7f070245;
        public static final int STPCMPT_MarginTop = 0x7f070246;
        public static final int STPCMPT_TextMarginTop = 0x7f070247;
        public static final int STPCMPT_TextSize = 0x7f070248;
        public static final int STPCONN_BtnHight = 0x7f070249;
        public static final int STPCONN_BtnMarginLeft = 0x7f07024a;
        public static final int STPCONN_BtnMarginRight = 0x7f07024b;
        public static final int STPCONN_BtnMarginTop = 0x7f07024c;
        public static final int STPCONN_BtnTextSize = 0x7f07024d;
        public static final int STPCONN_BtnWidth = 0x7f07024e;
        public static final int STPCONN_ImageHight = 0x7f07024f;
        public static final int STPCONN_ImageWidth = 0x7f070250;
        public static final int STPCONN_IndexSize = 0x7f070251;
        public static final int STPCONN_LayoutMarginLeft = 0x7f070252;
        public static final int STPCONN_LayoutMarginRight = 0x7f070253;
        public static final int STPCONN_MarginTop = 0x7f070254;
        public static final int STPCONN_TextMarginTop = 0x7f070255;
        public static final int STPCONN_TextSize = 0x7f070256;
        public static final int STPCURNW_BtnHight = 0x7f070257;
        public static final int STPCURNW_BtnMarginLeft = 0x7f070258;
        public static final int STPCURNW_BtnMarginRight = 0x7f070259;
        public static final int STPCURNW_BtnMarginTop = 0x7f07025a;
        public static final int STPCURNW_BtnTextSize = 0x7f07025b;
        public static final int STPCURNW_BtnWidth = 0x7f07025c;
        public static final int STPCURNW_DevicesPowerOnBtnSize = 0x7f07025d;
        public static final int STPCURNW_DevicesPowerOnTextSize = 0x7f07025e;
        public static final int STPCURNW_EditPading = 0x7f07025f;
        public static final int STPCURNW_EditTextHight = 0x7f070260;
        public static final int STPCURNW_LayoutMarginLeft = 0x7f070261;
        public static final int STPCURNW_LayoutMarginRight = 0x7f070262;
        public static final int STPCURNW_MarginTop = 0x7f070263;
        public static final int STPCURNW_TextSize = 0x7f070264;
        public static final int STPCURNW_TextSize_Small = 0x7f070265;
        public static final int STPDIFFNET_BtnHight = 0x7f070266;
        public static final int STPDIFFNET_BtnMarginLeft = 0x7f070267;
        public static final int STPDIFFNET_BtnMarginRight = 0x7f070268;
        public static final int STPDIFFNET_BtnMarginTop = 0x7f070269;
        public static final int STPDIFFNET_BtnTextSize = 0x7f07026a;
        public static final int STPDIFFNET_BtnWidth = 0x7f07026b;
        public static final int STPDIFFNET_LayoutMarginLeft = 0x7f07026c;
        public static final int STPDIFFNET_LayoutMarginRight = 0x7f07026d;
        public static final int STPDIFFNET_MarginTop = 0x7f07026e;
        public static final int STPDIFFNET_TextSize = 0x7f07026f;
        public static final int STPHUBCFG_BtnHight = 0x7f070270;
        public static final int STPHUBCFG_BtnMarginLeft = 0x7f070271;
        public static final int STPHUBCFG_BtnMarginRight = 0x7f070272;
        public static final int STPHUBCFG_BtnMarginTop = 0x7f070273;
        public static final int STPHUBCFG_BtnTextSize = 0x7f070274;
        public static final int STPHUBCFG_BtnWidth = 0x7f070275;
        public static final int STPHUBCFG_LayoutMarginLeft = 0x7f070276;
        public static final int STPHUBCFG_LayoutMarginRight = 0x7f070277;
        public static final int STPHUBCFG_MarginTop = 0x7f070278;
        public static final int STPHUBCFG_TextSize = 0x7f070279;
        public static final int STPHUBNOSUPRT_LayoutMarginLeft = 0x7f07027a;
        public static final int STPHUBNOSUPRT_LayoutMarginRight = 0x7f07027b;
        public static final int STPHUBNOSUPRT_MarginTop = 0x7f07027c;
        public static final int STPHUBNOSUPRT_TextSize = 0x7f07027d;
        public static final int STPNAMEHUB_BtnHight = 0x7f07027e;
        public static final int STPNAMEHUB_BtnMarginLeft = 0x7f07027f;
        public static final int STPNAMEHUB_BtnMarginRight = 0x7f070280;
        public static final int STPNAMEHUB_BtnMarginTop = 0x7f070281;
        public static final int STPNAMEHUB_BtnTextSize = 0x7f070282;
        public static final int STPNAMEHUB_BtnWidth = 0x7f070283;
        public static final int STPNAMEHUB_EditPading = 0x7f070284;
        public static final int STPNAMEHUB_EditTextHight = 0x7f070285;
        public static final int STPNAMEHUB_LayoutMarginLeft = 0x7f070286;
        public static final int STPNAMEHUB_LayoutMarginRight = 0x7f070287;
        public static final int STPNAMEHUB_MarginTop = 0x7f070288;
        public static final int STPNAMEHUB_TextSize = 0x7f070289;
        public static final int STPNWCONN_BtnHight = 0x7f07028a;
        public static final int STPNWCONN_BtnMarginLeft = 0x7f07028b;
        public static final int STPNWCONN_BtnMarginRight = 0x7f07028c;
        public static final int STPNWCONN_BtnMarginTop = 0x7f07028d;
        public static final int STPNWCONN_BtnTextSize = 0x7f07028e;
        public static final int STPNWCONN_BtnWidth = 0x7f07028f;
        public static final int STPNWCONN_LayoutMarginLeft = 0x7f070290;
        public static final int STPNWCONN_LayoutMarginRight = 0x7f070291;
        public static final int STPNWCONN_MarginTop = 0x7f070292;
		public static final int														STPNWCONN_TextSize										= 2131165843;
		public static final int														STPONPC_BtnHight										= 2131165844;
		public static final int														STPONPC_BtnMarginLeft									= 2131165845;
		public static final int														STPONPC_BtnMarginRight									= 2131165846;
		public static final int														STPONPC_BtnMarginTop									= 2131165847;
		public static final int														STPONPC_BtnTextSize										= 2131165848;
		public static final int														STPONPC_BtnWidth										= 2131165849;
		public static final int														STPONPC_LayoutMarginLeft								= 2131165850;
		public static final int														STPONPC_LayoutMarginRight								= 2131165851;
		public static final int														STPONPC_MarginTop										= 2131165852;
		public static final int														STPONPC_TextMarginTop									= 2131165853;
		public static final int														STPONPC_TextSize										= 2131165854;
		public static final int														STPOTHNWPASS_BtnHight									= 2131165855;
		public static final int														STPOTHNWPASS_BtnMarginLeft								= 2131165856;
		public static final int														STPOTHNWPASS_BtnMarginRight								= 2131165857;
		public static final int														STPOTHNWPASS_BtnMarginTop								= 2131165858;
		public static final int														STPOTHNWPASS_BtnTextSize								= 2131165859;
		public static final int														STPOTHNWPASS_BtnWidth									= 2131165860;
		public static final int														STPOTHNWPASS_EditPading									= 2131165861;
		public static final int														STPOTHNWPASS_EditTextHight								= 2131165862;
		public static final int														STPOTHNWPASS_LayoutMarginLeft							= 2131165863;
		public static final int														STPOTHNWPASS_LayoutMarginRight							= 2131165864;
		public static final int														STPOTHNWPASS_MarginTop									= 2131165865;
		public static final int														STPOTHNWPASS_TextSize									= 2131165866;
		public static final int														STPOTHNW_BtnHight										= 2131165867;
		public static final int														STPOTHNW_BtnMarginLeft									= 2131165868;
		public static final int														STPOTHNW_BtnMarginRight									= 2131165869;
		public static final int														STPOTHNW_BtnMarginTop									= 2131165870;
		public static final int														STPOTHNW_BtnTextSize									= 2131165871;
		public static final int														STPOTHNW_BtnWidth										= 2131165872;
		public static final int														STPOTHNW_DividerMarginTop								= 2131165873;
		public static final int														STPOTHNW_EditPading										= 2131165874;
		public static final int														STPOTHNW_EditTextHight									= 2131165875;
		public static final int														STPOTHNW_LayoutMarginLeft								= 2131165876;
		public static final int														STPOTHNW_LayoutMarginRight								= 2131165877;
		public static final int														STPOTHNW_MarginTop										= 2131165878;
		public static final int														STPOTHNW_PaddingTop										= 2131165879;
		public static final int														STPOTHNW_TextSize										= 2131165880;
		public static final int														STPPAIR_BtnHight										= 2131165881;
		public static final int														STPPAIR_BtnMarginLeft									= 2131165882;
		public static final int														STPPAIR_BtnMarginRight									= 2131165883;
		public static final int														STPPAIR_BtnMarginTop									= 2131165884;
		public static final int														STPPAIR_BtnTextSize										= 2131165885;
		public static final int														STPPAIR_BtnWidth										= 2131165886;
		public static final int														STPPAIR_ImageHight										= 2131165887;
		public static final int														STPPAIR_ImageWidth										= 2131165888;
		public static final int														STPPAIR_LayoutMarginLeft								= 2131165889;
		public static final int														STPPAIR_LayoutMarginRight								= 2131165890;
		public static final int														STPPAIR_MarginTop										= 2131165891;
		public static final int														STPPAIR_TextSize										= 2131165892;
		public static final int														STPSTEPS_BtnHight										= 2131165893;
		public static final int														STPSTEPS_BtnMarginLeft									= 2131165894;
		public static final int														STPSTEPS_BtnMarginRight									= 2131165895;
		public static final int														STPSTEPS_BtnMarginTop									= 2131165896;
		public static final int														STPSTEPS_BtnTextSize									= 2131165897;
		public static final int														STPSTEPS_Height											= 2131165898;
		public static final int														STPSTEPS_IconPaddingRight								= 2131165899;
		public static final int														STPSTEPS_LayoutMarginLeft								= 2131165900;
		public static final int														STPSTEPS_LayoutMarginRight								= 2131165901;
		public static final int														STPSTEPS_LayoutMarginTop								= 2131165902;
		public static final int														STPSTEPS_LineHeight										= 2131165903;
		public static final int														STPSTEPS_TextMarginLeft									= 2131165904;
		public static final int														STPSTEPS_TextMarginTop									= 2131165905;
		public static final int														STPSTEPS_TextPaddingLeft								= 2131165906;
		public static final int														STPSTEPS_TextSize										= 2131165907;
		public static final int														STPTURN_BtnHight										= 2131165908;
		public static final int														STPTURN_BtnMarginLeft									= 2131165909;
		public static final int														STPTURN_BtnMarginRight									= 2131165910;
		public static final int														STPTURN_BtnMarginTop									= 2131165911;
		public static final int														STPTURN_BtnTextSize										= 2131165912;
		public static final int														STPTURN_BtnWidth										= 2131165913;
		public static final int														STPTURN_LayoutMarginLeft								= 2131165914;
		public static final int														STPTURN_LayoutMarginRight								= 2131165915;
		public static final int														STPTURN_MarginTop										= 2131165916;
		public static final int														STPTURN_TextSize										= 2131165917;
		public static final int														STPUNACON_BtnHight										= 2131165918;
		public static final int														STPUNACON_BtnMarginLeft									= 2131165919;
		public static final int														STPUNACON_BtnMarginRight								= 2131165920;
		public static final int														STPUNACON_BtnMarginTop									= 2131165921;
		public static final int														STPUNACON_BtnTextSize									= 2131165922;
		public static final int														STPUNACON_BtnWidth										= 2131165923;
		public static final int														STPUNACON_LayoutMarginLeft								= 2131165924;
		public static final int														STPUNACON_LayoutMarginRight								= 2131165925;
		public static final int														STPUNACON_MarginTop										= 2131165926;
		public static final int														STPUNACON_TextSize										= 2131165927;
		public static final int														STPWIFICONNECTING_TextMarginTop							= 2131165928;
		public static final int														STPWIFICONNECTING_TextSize								= 2131165929;
		public static final int														STPWIFISEC_BtnHight										= 2131165930;
		public static final int														STPWIFISEC_BtnMarginLeft								= 2131165931;
		public static final int														STPWIFISEC_BtnMarginRight								= 2131165932;
		public static final int														STPWIFISEC_BtnMarginTop									= 2131165933;
		public static final int														STPWIFISEC_BtnTextSize									= 2131165934;
		public static final int														STPWIFISEC_BtnWidth										= 2131165935;
		public static final int														STPWIFISEC_Height										= 2131165936;
		public static final int														STPWIFISEC_IconPaddingRight								= 2131165937;
		public static final int														STPWIFISEC_LayoutMarginLeft								= 2131165938;
		public static final int														STPWIFISEC_LayoutMarginRight							= 2131165939;
		public static final int														STPWIFISEC_LayoutMarginTop								= 2131165940;
		public static final int														STPWIFISEC_LineHeight									= 2131165941;
		public static final int														STPWIFISEC_MarginLeft									= 2131165942;
		public static final int														STPWIFISEC_MarginRight									= 2131165943;
		public static final int														STPWIFISEC_MarginTop									= 2131165944;
		public static final int														STPWIFISEC_TextMarginLeft								= 2131165945;
		public static final int														STPWIFISEC_TextPaddingLeft								= 2131165946;
		public static final int														STPWIFISEC_TextSize										= 2131165947;
		public static final int														STPWIFI_SpwdWidth										= 2131165948;
		public static final int														STPWITHMOBPROD_LayoutMarginLeft							= 2131165949;
		public static final int														STPWITHMOB_BtnHight										= 2131165950;
		public static final int														STPWITHMOB_BtnMarginLeft								= 2131165951;
		public static final int														STPWITHMOB_BtnMarginRight								= 2131165952;
		public static final int														STPWITHMOB_BtnTextSize									= 2131165953;
		public static final int														STPWITHMOB_LayoutMarginLeft								= 2131165954;
		public static final int														STPWITHMOB_LayoutMarginRight							= 2131165955;
		public static final int														STPWITHMOB_MarginTop									= 2131165956;
		public static final int														STPWITHMOB_SetupRemoteBtn_MarginTop						= 2131165957;
		public static final int														STPWITHMOB_TextSize										= 2131165958;
		public static final int														STRTACTVT_ActivityIconHeight							= 2131165959;
		public static final int														STRTACTVT_ActivityIconMarginTop							= 2131165960;
		public static final int														STRTACTVT_ActivityIconWidth								= 2131165961;
		public static final int														STRTACTVT_ActivityNameTextSize							= 2131165962;
		public static final int														STRTACTVT_ProgBarMarginTop								= 2131165963;
		public static final int														STRTACTVT_StartingMarginTop								= 2131165964;
		public static final int														STRTACTVT_StartingTextSize								= 2131165965;
		public static final int														Scene_list_item_height									= 2131165966;
		public static final int														SetupTextSize											= 2131165967;
		public static final int														SoftwareInfo_TextSize									= 2131165968;
		public static final int														SoftwareUpdateTitle_TextSize							= 2131165969;
		public static final int														TEN														= 2131165970;
		public static final int														THIRTY													= 2131165971;
		public static final int														THIRTYSIX												= 2131165972;
		public static final int														THIRTY_FOUR												= 2131165973;
		public static final int														THREE													= 2131165974;
		public static final int														THREE_FIFTY												= 2131165975;
		public static final int														THREE_HUNDRED											= 2131165976;
		public static final int														TITLEBar_Height											= 2131165977;
		public static final int														TITLE_AddBtnMarginRight									= 2131165978;
		public static final int														TITLE_BarDividerHeight									= 2131165979;
		public static final int														TITLE_BarHeight											= 2131165980;
		public static final int														TITLE_DoneMarginRight									= 2131165981;
		public static final int														TITLE_DonePadding										= 2131165982;
		public static final int														TITLE_DoneTextSize										= 2131165983;
		public static final int														TITLE_HelpHight											= 2131165984;
		public static final int														TITLE_HelpWidth											= 2131165985;
		public static final int														TITLE_ImageHight										= 2131165986;
		public static final int														TITLE_ImageWidth										= 2131165987;
		public static final int														TITLE_MenuMarginLeft									= 2131165988;
		public static final int														TITLE_NavigationMarginRight								= 2131165989;
		public static final int														TITLE_NewBarHeight										= 2131165990;
		public static final int														TITLE_TextLeftMargin									= 2131165991;
		public static final int														TITLE_TextMarginLeft									= 2131165992;
		public static final int														TITLE_TextMarginRight									= 2131165993;
		public static final int														TITLE_TextSize											= 2131165994;
		public static final int														TUTORIAL_FooterHeight									= 2131165995;
		public static final int														TUTORIAL_Margin											= 2131165996;
		public static final int														TWENTY													= 2131165997;
		public static final int														TWENTY_FIVE												= 2131165998;
		public static final int														TWENTY_FOUR												= 2131165999;
		public static final int														TWENTY_THREE											= 2131166000;
		public static final int														TWENTY_TWO												= 2131166001;
		public static final int														TWO														= 2131166002;
		public static final int														TWO_FIFTY												= 2131166003;
		public static final int														TWO_HUNDRED												= 2131166004;
		public static final int														Tablet_Panel_Width										= 2131166005;
		public static final int														Tick_Dim												= 2131166006;
		public static final int														TitleBar_TextSize										= 2131166007;
		public static final int														TitleBar_TextSize_Small									= 2131166008;
		public static final int														UPGRADEHUFW_MarginTop									= 2131166009;
		public static final int														VM_SMOOTHPROGRESS_Width									= 2131166010;
		public static final int														VW_TABTITLE_PageIndicatorHeight							= 2131166011;
		public static final int														WELCOME_BntHight										= 2131166012;
		public static final int														WELCOME_BntLblSize										= 2131166013;
		public static final int														WELCOME_BtnMargin										= 2131166014;
		public static final int														WELCOME_ConnectTextSize									= 2131166015;
		public static final int														WELCOME_ItemMarginTop									= 2131166016;
		public static final int														WELCOME_LayoutHight										= 2131166017;
		public static final int														WELCOME_LblSize											= 2131166018;
		public static final int														WELCOME_LogoMarginTop									= 2131166019;
		public static final int														WELCOME_MarginTop										= 2131166020;
		public static final int														WELCOME_MyHubMarginTop									= 2131166021;
		public static final int														WELCOME_MyHubSize										= 2131166022;
		public static final int														WELCOME_SmallBtnWidth									= 2131166023;
		public static final int														act_power_layout_width									= 2131166105;
		public static final int														activity_icon_width										= 2131166106;
		public static final int														add_activities_button_width								= 2131166107;
		public static final int														add_devgrp_button_width									= 2131166108;
		public static final int														addgrpdevbtnwidth										= 2131166109;
		public static final int														arrow_height											= 2131166110;
		public static final int														blinds_bottom											= 2131166111;
		public static final int														blinds_move_padding										= 2131166112;
		public static final int														blinds_row_height										= 2131166113;
		public static final int														blinds_row_padding										= 2131166114;
		public static final int														bottom_offset_media_controller							= 2131166115;
		public static final int														bottom_offset_video_view								= 2131166116;
		public static final int														bt_pairing_video_height									= 2131166119;
		public static final int														bt_pairing_video_width									= 2131166120;
		public static final int														btn_textSize											= 2131166121;
		public static final int														connect_btn_width										= 2131166148;
		public static final int														container_width											= 2131166149;
		public static final int														copysetting_TextSize									= 2131166150;
		public static final int														custom_toast_min_height									= 2131166151;
		public static final int														dd_image_dimens											= 2131166152;
		public static final int														dd_image_margin_left									= 2131166153;
		public static final int														dd_image_width											= 2131166154;
		public static final int														dd_layout_height										= 2131166155;
		public static final int														dd_layout_width											= 2131166156;
		public static final int														device_TextMarginLeft									= 2131166158;
		public static final int														devicerow_margin										= 2131166159;
		public static final int														dpad_button_height										= 2131166162;
		public static final int														dpad_button_width										= 2131166163;
		public static final int														dpad_layoutMarginLeft									= 2131166164;
		public static final int														dpad_layout_width										= 2131166165;
		public static final int														dpad_navigate_height									= 2131166166;
		public static final int														dpad_navigate_margin_left								= 2131166167;
		public static final int														dpad_navigate_margin_top								= 2131166168;
		public static final int														dpad_navigate_width										= 2131166169;
		public static final int														edit_button_MarginRight									= 2131166170;
		public static final int														edit_button_textsize									= 2131166171;
		public static final int														edit_icon_MarginLeft									= 2131166172;
		public static final int														edit_icon_width											= 2131166173;
		public static final int														editact_button_textsize									= 2131166174;
		public static final int														fastsetup_Layout_Width									= 2131166175;
		public static final int														fastsetup_activities_intro								= 2131166176;
		public static final int														fastsetup_addNest_icon_ht_wdth							= 2131166177;
		public static final int														fastsetup_button_height									= 2131166178;
		public static final int														fastsetup_button_margin									= 2131166179;
		public static final int														fastsetup_checkbox_margin_left							= 2131166180;
		public static final int														fastsetup_edittext_height								= 2131166181;
		public static final int														fastsetup_error_dialog_height							= 2131166182;
		public static final int														fastsetup_error_dialog_width							= 2131166183;
		public static final int														fastsetup_icon_height									= 2131166184;
		public static final int														fastsetup_listItem_height								= 2131166185;
		public static final int														fastsetup_list_div										= 2131166186;
		public static final int														fastsetup_margin_fifty									= 2131166187;
		public static final int														fastsetup_margin_five									= 2131166188;
		public static final int														fastsetup_margin_forty									= 2131166189;
		public static final int														fastsetup_margin_sixty									= 2131166190;
		public static final int														fastsetup_margin_ten									= 2131166191;
		public static final int														fastsetup_margin_twnty									= 2131166192;
		public static final int														fastsetup_marging_three									= 2131166193;
		public static final int														fastsetup_poweroff_icon_wdth							= 2131166194;
		public static final int														fastsetup_purple_card_btn_ht							= 2131166195;
		public static final int														fastsetup_purple_card_btntext_size						= 2131166196;
		public static final int														fastsetup_purple_card_height							= 2131166197;
		public static final int														fastsetup_purple_card_margin							= 2131166198;
		public static final int														fastsetup_purple_card_small_btn_width					= 2131166199;
		public static final int														fastsetup_purple_card_text_size							= 2131166200;
		public static final int														fastsetup_text_size										= 2131166201;
		public static final int														fastsetup_text_size_small								= 2131166202;
		public static final int														fastsetup_title_TextSize								= 2131166203;
		public static final int														fastsetup_transparentdialog_textsize					= 2131166204;
		public static final int														fastsetup_twenty_sp										= 2131166205;
		public static final int														fastsetup_wifiList_TextSize								= 2131166206;
		public static final int														fw_update_msg_marging									= 2131166207;
		public static final int														installer_error_desc_text_size							= 2131166215;
		public static final int														installer_error_title_text_size							= 2131166216;
		public static final int														lockImg_bottommargin									= 2131166252;
		public static final int														lockImg_leftmargin										= 2131166253;
		public static final int														lock_name												= 2131166254;
		public static final int														locktext_leftmargin										= 2131166255;
		public static final int														login_pwdcheckmargin									= 2131166256;
		public static final int														margin_top_10											= 2131166257;
		public static final int														margin_top_title										= 2131166258;
		public static final int														minus_forty_five										= 2131166259;
		public static final int														moosehead_found_height									= 2131166260;
		public static final int														moosehead_found_width									= 2131166261;
		public static final int														refresh_button_MarginTop								= 2131166277;
		public static final int														search_textSize											= 2131166278;
		public static final int														searchbar_height										= 2131166279;
		public static final int														searchedit_height										= 2131166280;
		public static final int														seekbar_line_height										= 2131166281;
		public static final int														sla_bottom_padding										= 2131166282;
		public static final int														sla_buttonLayout_height									= 2131166283;
		public static final int														sla_button_side_padding									= 2131166284;
		public static final int														sla_button_width										= 2131166285;
		public static final int														sla_contentLayout_height								= 2131166286;
		public static final int														sla_divider_padding										= 2131166287;
		public static final int														sla_width												= 2131166288;
		public static final int														slider_width											= 2131166289;
		public static final int														thermostat_barLength									= 2131166295;
		public static final int														thermostat_centerOffset									= 2131166296;
		public static final int														thermostat_control_seek_height							= 2131166297;
		public static final int														thermostat_marginBottom									= 2131166298;
		public static final int														thermostat_marginLeft									= 2131166299;
		public static final int														thermostat_marginTop									= 2131166300;
		public static final int														thermostat_medium										= 2131166301;
		public static final int														thermostat_offset										= 2131166302;
		public static final int														thermostat_segmentbar_itemMinwidth						= 2131166303;
		public static final int														thermostat_segmentbar_marginLeft						= 2131166304;
		public static final int														thermostat_segmentbar_marginRight						= 2131166305;
		public static final int														thermostat_small										= 2131166306;
		public static final int														thermostat_temp											= 2131166307;
		public static final int														thermostat_tempOffset									= 2131166308;
		public static final int														title_button_height										= 2131166309;
		public static final int														title_button_layout_height								= 2131166310;
		public static final int														title_button_layout_width								= 2131166311;
		public static final int														title_button_width										= 2131166312;
		public static final int														waterHeater_segmentbar_itemMinwidth						= 2131166321;

		private dimen() {
		}
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int														activities_dark_bg										= 2131230799;
		public static final int														activity_amazon											= 2131230800;
		public static final int														activity_appletv										= 2131230801;
		public static final int														activity_boxee											= 2131230802;
		public static final int														activity_cloud											= 2131230803;
		public static final int														activity_custom											= 2131230804;
		public static final int														activity_firetv											= 2131230805;
		public static final int														activity_google_tv										= 2131230806;
		public static final int														activity_hdtv											= 2131230807;
		public static final int														activity_movie3d										= 2131230808;
		public static final int														activity_mp3											= 2131230809;
		public static final int														activity_music2											= 2131230810;
		public static final int														activity_music3											= 2131230811;
		public static final int														activity_netflix										= 2131230812;
		public static final int														activity_pandora										= 2131230813;
		public static final int														activity_photos											= 2131230814;
		public static final int														activity_play_game										= 2131230815;
		public static final int														activity_play_music										= 2131230816;
		public static final int														activity_powering_off									= 2131230817;
		public static final int														activity_ps3											= 2131230818;
		public static final int														activity_roku											= 2131230819;
		public static final int														activity_sat											= 2131230820;
		public static final int														activity_shieldtv										= 2131230821;
		public static final int														activity_skype											= 2131230822;
		public static final int														activity_vudu											= 2131230823;
		public static final int														activity_watch_movie									= 2131230824;
		public static final int														activity_watch_tv										= 2131230825;
		public static final int														activity_wii											= 2131230826;
		public static final int														activity_wii_u											= 2131230827;
		public static final int														add_actdev												= 2131230828;
		public static final int														addhub_harmonyelite										= 2131230829;
		public static final int														addingdevice_wifi										= 2131230830;
		public static final int														addkeyboard												= 2131230831;
		public static final int														alert_red												= 2131230832;
		public static final int														alert_white_icon										= 2131230833;
		public static final int														alerticon												= 2131230834;
		public static final int														amazon_black											= 2131230835;
		public static final int														amazon_white											= 2131230836;
		public static final int														animatespinner											= 2131230837;
		public static final int														apple_tv_black											= 2131230838;
		public static final int														apple_tv_white											= 2131230839;
		public static final int														arrow_back												= 2131230840;
		public static final int														arrow_back_white										= 2131230841;
		public static final int														arrow_down												= 2131230842;
		public static final int														arrow_down_black										= 2131230843;
		public static final int														arrow_up												= 2131230844;
		public static final int														audiooff												= 2131230845;
		public static final int														audioon													= 2131230846;
		public static final int														back													= 2131230847;
		public static final int														background_control										= 2131230848;
		public static final int														background_control_tablet								= 2131230849;
		public static final int														background_white										= 2131230850;
		public static final int														backspace												= 2131230851;
		public static final int														bg_emptyzone_level										= 2131230853;
		public static final int														bg_shade_01												= 2131230854;
		public static final int														bg_shade_02												= 2131230855;
		public static final int														bg_shade_03												= 2131230856;
		public static final int														bg_shade_04												= 2131230857;
		public static final int														blinds_move												= 2131230858;
		public static final int														bluetooth_button_selector								= 2131230859;
		public static final int														bluetooth_firetv_connected_white						= 2131230860;
		public static final int														bluetooth_firetv_not_connected_white					= 2131230861;
		public static final int														bluetooth_icon											= 2131230862;
		public static final int														bluetooth_nexus_connected_white							= 2131230863;
		public static final int														bluetooth_nexus_not_connected_white						= 2131230864;
		public static final int														bluetooth_nexus_pairing_white							= 2131230865;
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
		public static final int lip_progress_spinner = 0x7f080266;
	}

	public static final class id {
		public final static int view1 = 0x7f090551;
		public final static int view2 = 0x7f090552;
		public final static int viewFlipper = 0x7f090553;
		public final static int viewPager = 0x7f090554;
		public final static int voice_layout = 0x7f090559;
		public final static int voice_loading = 0x7f09055a;
		public final static int volume_control_container = 0x7f09055b;
		public final static int wait = 0x7f09055c;
		public final static int warning = 0x7f09055d;
		public final static int web_view = 0x7f09055e;
		public final static int wifi_icon = 0x7f090560;
		public final static int wifi_list = 0x7f090561;
		public final static int wifi_listlayout = 0x7f090562;
		public final static int wifi_name = 0x7f090563;
		public final static int wifi_password_layout = 0x7f090564;
		public final static int wifilist_item = 0x7f090565;
		public final static int zone_ctrl_cbx = 0x7f090568;
		public final static int zone_ctrl_mute = 0x7f090569;
		public final static int zone_ctrl_txt = 0x7f09056a;
		public final static int zone_ctrl_vol_down = 0x7f09056b;
		public final static int zone_ctrl_vol_up = 0x7f09056c;
		public final static int zone_info_view = 0x7f09056d;
		public final static int zone_list_view = 0x7f09056e;

		private id() {}
	}

	public static final class integer {
		public final static int CTRL_SliderBtnLayoutBottomMargin = 0x7f0a0000;
		public final static int CTRL_SliderBtnLayoutLeftMargin = 0x7f0a0001;
		public final static int CTRL_SliderBtnLayoutRightMargin = 0x7f0a0002;
		public final static int CTRL_SliderBtnLayoutTopMargin = 0x7f0a0003;
		public final static int FAV_NumColumns = 0x7f0a0004;
		public final static int GESTURE_TrailX = 0x7f0a0005;
		public final static int GESTURE_TrailY = 0x7f0a0006;
		public final static int fastsetup_passwordmaxlen = 0x7f0a000b;

		private integer() {}
	}

	public static final class layout {
		public final static int activities_list_footer = 0x7f0c001c;
		public final static int activities_troubleshoot_onoff = 0x7f0c001d;
		public final static int activity_heos_login = 0x7f0c001e;
		public final static int activity_ip_ir = 0x7f0c001f;
		public final static int activity_software_update = 0x7f0c0020;
		public final static int add_cmd_fragment = 0x7f0c0021;
		public final static int advanced_hub_scanning = 0x7f0c0022;
		public final static int audiolayout = 0x7f0c0023;
		public final static int authenticate_user = 0x7f0c0024;
		public final static int bluetooth_connecting = 0x7f0c0025;
		public final static int bluetooth_instruction = 0x7f0c0026;
		public final static int bluetooth_pairing = 0x7f0c0027;
		public final static int bluetooth_pairing_successful = 0x7f0c0028;
		public final static int bluetooth_pairing_unsuccessful = 0x7f0c0029;
		public final static int bluetooth_pinrequest = 0x7f0c002a;
		public final static int bluetooth_power_on = 0x7f0c002b;
		public final static int browserlayout = 0x7f0c002e;
		public final static int bt_instruction_error = 0x7f0c002f;
		public final static int bt_instruction_webview = 0x7f0c0030;
		public final static int bt_pairing_flipper = 0x7f0c0031;
		public final static int bt_wifi_diagnostics = 0x7f0c0032;
		public final static int bt_wifi_diagnostics_hubconfigure = 0x7f0c0033;
		public final static int bt_wifi_diagnostics_submitlog = 0x7f0c0034;
		public final static int cannot_setup_remotefragment = 0x7f0c0035;
		public final static int cannotsetupremote_dialogfragment = 0x7f0c0036;
		public final static int change_network = 0x7f0c0037;
		public final static int change_wifi = 0x7f0c0038;
		public final static int check_network = 0x7f0c0039;
		public final static int clear_gesture = 0x7f0c003a;
		public final static int cloud_access_info = 0x7f0c003b;
		public final static int cloudaccess_cannot_findhub = 0x7f0c003c;
		public final static int command_item = 0x7f0c0042;
		public final static int connecting_hub = 0x7f0c0043;
		public final static int connectingtohubflipper = 0x7f0c0044;
		public final static int control = 0x7f0c0045;
		public final static int control_custom_commands = 0x7f0c0046;
		public final static int control_dpad = 0x7f0c0047;
		public final static int control_dpad_with_grid = 0x7f0c0048;
		public final static int control_favorite = 0x7f0c0049;
		public final static int control_favorite_items = 0x7f0c004a;
		public final static int control_generic_items = 0x7f0c004b;
		public final static int control_gesture = 0x7f0c004c;
		public final static int control_header = 0x7f0c004d;
		public final static int control_numerics = 0x7f0c004e;
		public final static int controls_blinds = 0x7f0c004f;
		public final static int controls_setup_blinds = 0x7f0c0050;
		public final static int controls_thermostat = 0x7f0c0051;
		public final static int covering_scene_headrer_view = 0x7f0c0052;
		public final static int custom_dialog = 0x7f0c0053;
		public final static int custom_hint_dialog = 0x7f0c0054;
		public final static int deep_device_light_control = 0x7f0c0055;
		public final static int deep_device_lock_control = 0x7f0c0056;
		public final static int deep_device_waterheater_control = 0x7f0c0057;
		public final static int device_command_list = 0x7f0c0058;
		public final static int device_commands_page = 0x7f0c0059;
		public final static int device_group_layout = 0x7f0c005a;
		public final static int device_list_header = 0x7f0c005b;
		public final static int device_skip_info = 0x7f0c005c;
		public final static int devicelist = 0x7f0c005d;
		public final static int devicelist_items = 0x7f0c005e;
		public final static int devices = 0x7f0c005f;
		public final static int dialog_software_update = 0x7f0c0060;
		public final static int dumpscreen_command_item = 0x7f0c0061;
		public final static int edit_cmd_seq = 0x7f0c0062;
		public final static int empty_fragment = 0x7f0c0063;
		public final static int empty_imageview = 0x7f0c0064;
		public final static int error_auth = 0x7f0c0065;
		public final static int fast_set_up_fragment = 0x7f0c0066;
		public final static int fastsetup_activeinput_item = 0x7f0c0067;
		public final static int fastsetup_adddevice = 0x7f0c0068;
		public final static int fastsetup_authalert = 0x7f0c0069;
		public final static int fastsetup_authlogin = 0x7f0c006a;
		public final static int fastsetup_error = 0x7f0c006b;
		public final static int fastsetup_error_dialog = 0x7f0c006c;
		public final static int fastsetup_extendernotfound = 0x7f0c006d;
		public final static int fastsetup_fw_update = 0x7f0c006e;
		public final static int fastsetup_fw_update_status = 0x7f0c006f;
		public final static int fastsetup_pairremote = 0x7f0c0070;
		public final static int fastsetup_placeyourremote = 0x7f0c0071;
		public final static int fastsetup_popup = 0x7f0c0072;
		public final static int fastsetup_rma = 0x7f0c0073;
		public final static int fastsetup_titlebar = 0x7f0c0074;
		public final static int fav_list_item = 0x7f0c0075;
		public final static int favorite_addchannel = 0x7f0c0076;
		public final static int favorite_search = 0x7f0c0077;
		public final static int favorite_search_items = 0x7f0c0078;
		public final static int favorite_search_no_results = 0x7f0c0079;
		public final static int firmwareupdate = 0x7f0c007a;
		public final static int firmwareupdate_by_pc = 0x7f0c007b;
		public final static int fixit_devices = 0x7f0c007c;
		public final static int fixit_devices_items = 0x7f0c007d;
		public final static int forget_pairing = 0x7f0c007e;
		public final static int fragment_software_update_lcd_remote = 0x7f0c007f;
		public final static int fragment_software_update_nonlcd_remote = 0x7f0c0080;
		public final static int fragment_view = 0x7f0c0081;
		public final static int frame_layout_view = 0x7f0c0082;
		public final static int fs_device_addition = 0x7f0c0083;
		public final static int fs_device_auth = 0x7f0c0084;
		public final static int fs_device_login = 0x7f0c0085;
		public final static int fs_input_device_item = 0x7f0c0086;
		public final static int fs_input_item = 0x7f0c0087;
		public final static int fs_pair_hue = 0x7f0c0088;
		public final static int gesture_edit_header = 0x7f0c0089;
		public final static int gesture_footer = 0x7f0c008a;
		public final static int gesture_header = 0x7f0c008b;
		public final static int gesture_hints = 0x7f0c008c;
		public final static int gesture_hints_items = 0x7f0c008d;
		public final static int harmonyexpress = 0x7f0c008e;
		public final static int heos_login_fragment = 0x7f0c008f;
		public final static int home_custom_layout = 0x7f0c0090;
		public final static int home_prototype = 0x7f0c0091;
		public final static int hub_discovery_troubleshoot = 0x7f0c0092;
		public final static int hub_extender_learn_more = 0x7f0c0093;
		public final static int hub_ip_manual = 0x7f0c0094;
		public final static int hubconfigured_dialogfragment = 0x7f0c0095;
		public final static int hublist = 0x7f0c0096;
		public final static int hublist_items = 0x7f0c0097;
		public final static int image_dialog = 0x7f0c0098;
		public final static int installer_frag_error = 0x7f0c0099;
		public final static int installer_splash = 0x7f0c009a;
		public final static int ip_pairing = 0x7f0c009b;
		public final static int keyboard_overlay = 0x7f0c009c;
		public final static int layout_toast = 0x7f0c009d;
		public final static int lock_error = 0x7f0c00af;
		public final static int lock_progress = 0x7f0c00b0;
		public final static int lock_status_activity = 0x7f0c00b1;
		public final static int login_failed = 0x7f0c00b2;
		public final static int main_activity = 0x7f0c00b3;
		public final static int manualsyncviewflipper = 0x7f0c00b4;
		public final static int menu_items = 0x7f0c00b5;
		public final static int menu_new = 0x7f0c00b6;
		public final static int menu_title = 0x7f0c00b7;
		public final static int moosehead_help = 0x7f0c00b8;
		public final static int moosehead_skip_warning = 0x7f0c00b9;
		public final static int new_button_layout = 0x7f0c00ba;
		public final static int no_wifi = 0x7f0c00bb;
		public final static int notification_activity_collapsed = 0x7f0c00be;
		public final static int notification_activity_expanded = 0x7f0c00bf;
		public final static int notification_commands_collapsed = 0x7f0c00c0;
		public final static int notification_commands_expanded = 0x7f0c00c1;
		public final static int notification_msg = 0x7f0c00c4;
		public final static int notification_not_fixed_activity_collapsed_view = 0x7f0c00c5;
		public final static int notification_not_fixed_activity_expanded_view = 0x7f0c00c6;
		public final static int nowplayinginfo = 0x7f0c00d2;
		public final static int page_pages = 0x7f0c00d3;
		public final static int partial_activity_control = 0x7f0c00d4;
		public final static int partial_setup = 0x7f0c00d5;
		public final static int partial_software_update_info = 0x7f0c00d6;
		public final static int primarycontrol_button = 0x7f0c00d7;
		public final static int refreshbutton = 0x7f0c00d8;
		public final static int retrieve_sec_token = 0x7f0c00d9;
		public final static int scenelistview = 0x7f0c00da;
		public final static int scenes_item = 0x7f0c00db;
		public final static int seek_anim_layout = 0x7f0c00dc;
		public final static int seqlist_item = 0x7f0c00e0;
		public final static int settings_about = 0x7f0c00e1;
		public final static int settings_about_items = 0x7f0c00e2;
		public final static int settings_application = 0x7f0c00e3;
		public final static int settings_application_items = 0x7f0c00e4;
		public final static int settings_customer_support = 0x7f0c00e5;
		public final static int settings_hub_extender = 0x7f0c00e6;
		public final static int settings_manualsync = 0x7f0c00e7;
		public final static int settings_privacy_policy = 0x7f0c00e8;
		public final static int settings_resetbuttonlayout = 0x7f0c00e9;
		public final static int settings_resetbuttonlayout_items = 0x7f0c00ea;
		public final static int settings_sync_hub = 0x7f0c00eb;
		public final static int settings_title = 0x7f0c00ec;
		public final static int settings_upgrade_hub = 0x7f0c00ed;
		public final static int settings_upgrade_ultimate_hub_firmware = 0x7f0c00ee;
		public final static int setup_abort = 0x7f0c00ef;
		public final static int setup_bluetooth_pairing = 0x7f0c00f0;
		public final static int setup_choose_network = 0x7f0c00f1;
		public final static int setup_choose_network_items = 0x7f0c00f2;
		public final static int setup_compatiable_device = 0x7f0c00f3;
		public final static int setup_different_network = 0x7f0c00f4;
		public final static int setup_firmware_update_not_supported = 0x7f0c00f5;
		public final static int setup_hub_configured = 0x7f0c00f6;
		public final static int setup_on_pc = 0x7f0c00f7;
		public final static int setup_other_network = 0x7f0c00f8;
		public final static int setup_other_network_mv = 0x7f0c00f9;
		public final static int setup_other_network_name = 0x7f0c00fa;
		public final static int setup_other_network_password = 0x7f0c00fb;
		public final static int setup_pair_hub = 0x7f0c00fc;
		public final static int setup_remote_not_reachable = 0x7f0c00fd;
		public final static int setup_select_network_items = 0x7f0c00fe;
		public final static int setup_select_wifi_network = 0x7f0c00ff;
		public final static int setup_turn_on_bluetooth = 0x7f0c0100;
		public final static int setup_turn_on_loc = 0x7f0c0101;
		public final static int setup_unable_to_connect = 0x7f0c0102;
		public final static int setup_wifi_connecting = 0x7f0c0103;
		public final static int setup_wifi_password = 0x7f0c0104;
		public final static int setup_wifi_security = 0x7f0c0105;
		public final static int setup_wifi_security_items = 0x7f0c0106;
		public final static int setup_wifi_security_items_gray = 0x7f0c0107;
		public final static int setupabort_dialogfragment = 0x7f0c0108;
		public final static int setupselectorlist = 0x7f0c0109;
		public final static int showhuescene_item = 0x7f0c010a;
		public final static int slider_command_button = 0x7f0c010c;
		public final static int slider_empty_imageview = 0x7f0c010d;
		public final static int smoothprogressbar = 0x7f0c010e;
		public final static int softwarelicenceagreement = 0x7f0c010f;
		public final static int sonos_list_item = 0x7f0c0110;
		public final static int sonos_now_playing_view = 0x7f0c0111;
		public final static int sonosspeakerslist = 0x7f0c0112;
		public final static int sonostabletcontainer = 0x7f0c0113;
		public final static int splash = 0x7f0c0114;
		public final static int start_activity = 0x7f0c0115;
		public final static int step_footer = 0x7f0c0116;
		public final static int stop_activity = 0x7f0c0117;
		public final static int sync_already_in_progress_dialog = 0x7f0c0119;
		public final static int tablet_control = 0x7f0c011a;
		public final static int tablet_control_gesture = 0x7f0c011b;
		public final static int tablet_control_numerics = 0x7f0c011c;
		public final static int tablet_full_screen_commands = 0x7f0c011d;
		public final static int tablet_full_screen_control_dpad = 0x7f0c011e;
		public final static int tablet_full_screen_controls = 0x7f0c011f;
		public final static int tablet_home_new = 0x7f0c0120;
		public final static int tablet_menu_home = 0x7f0c0121;
		public final static int tablet_nowplayinginfo = 0x7f0c0122;
		public final static int thermostat_away_warning = 0x7f0c0123;
		public final static int thermostat_capability_item = 0x7f0c0124;
		public final static int thermostat_options = 0x7f0c0125;
		public final static int titlebar = 0x7f0c0126;
		public final static int titlebar_layout = 0x7f0c0127;
		public final static int toast = 0x7f0c0128;
		public final static int tool_bar = 0x7f0c0129;
		public final static int transparentdialog = 0x7f0c012a;
		public final static int troubleshoot = 0x7f0c012b;
		public final static int troubleshoot_options_view = 0x7f0c012c;
		public final static int underlined_item = 0x7f0c012d;
		public final static int verify_credentials = 0x7f0c012e;
		public final static int water_heater_capability_item = 0x7f0c012f;
		public final static int welcome = 0x7f0c0130;
		public final static int whatisactivity_fragment = 0x7f0c0131;
		public final static int wifi_list_item = 0x7f0c0132;
		public final static int zone_control_list_item = 0x7f0c0133;
		public final static int zonecontrolview = 0x7f0c0134;

		private layout() {}
		public static final int lip_progress_dialog = 0x7f0c00ab;
	}

	public static final class menu {
		public final static int activity_hub = 0x7f0d0000;

		private menu() {}
	}

	public static final class mipmap {
		public final static int harmonyexpress_playstore = 0x7f0e0000;
		public final static int ic_launcher = 0x7f0e0001;
		public final static int ic_launcher_foreground = 0x7f0e0002;
		public final static int ic_launcher_round = 0x7f0e0003;

		private mipmap() {}
	}

	public static final class raw {
		public final static int connecthub_animation_en = 0x7f0f0000;
		public final static int liplibrary_config = 0x7f0f0001;

		private raw() {}
	}

	public static final class string {
		private string() {
		}

		public final static int ABOUT_AppVersion = 0x7f100000;
		public final static int ABOUT_BuildVersion = 0x7f100001;
		public final static int ABOUT_DeviceName = 0x7f100002;
		public final static int ABOUT_Ehernet_Address = 0x7f100003;
		public final static int ABOUT_FirmwareVersion = 0x7f100004;
		public final static int ABOUT_IP_Address = 0x7f100005;
		public final static int ABOUT_LastSyncDate = 0x7f100006;
		public final static int ABOUT_MooseheadFirmwareVersion = 0x7f100007;
		public final static int ABOUT_Title = 0x7f100008;
		public final static int ABOUT_UserName = 0x7f100009;
		public final static int ABOUT_WIFI_IP_Address = 0x7f10000a;
		public final static int ACTFORFAV_Title = 0x7f10000b;
		public final static int ACTFORFAV_WelcomeText = 0x7f10000c;
		public final static int ADDCH_ErrorString_1 = 0x7f10000d;
		public final static int ADDCH_ErrorString_2 = 0x7f10000e;
		public final static int ADDCH_Icon = 0x7f10000f;
		public final static int ADDCH_IconTitle = 0x7f100010;
		public final static int ADDCOMM_GestureText = 0x7f100011;
		public final static int ADDCOMM_Map_Comm = 0x7f100012;
		public final static int ADDCOMM_Map_Seq = 0x7f100013;
		public final static int ADDCOMM_header = 0x7f100014;
		public final static int ADDSEQ_Select = 0x7f100015;
		public final static int ADVSCAN_EnterIP = 0x7f100016;
		public final static int ADVSCAN_Rescan = 0x7f100017;
		public final static int ADVSCAN_Scanned = 0x7f100018;
		public final static int ADVSCAN_Scanning = 0x7f100019;
		public final static int ADVSCAN_Title = 0x7f10001a;
		public final static int ALERT_FW_UPDATE_CtnBtn = 0x7f10001b;
		public final static int ALERT_FW_UPDATE_Title = 0x7f10001c;
		public final static int ALERT_FW_UPDATE_Url = 0x7f10001d;
		public final static int ALERT_FW_UPDATE_WelcomeText = 0x7f10001e;
		public final static int APP_Get_PlayStore_Getapp = 0x7f10001f;
		public final static int APP_Get_PlayStore_Msg = 0x7f100020;
		public final static int APP_Get_PlayStore_Msg_Tele7 = 0x7f100021;
		public final static int APP_Get_PlayStore_Title = 0x7f100022;
		public final static int APP_Installed_Launchapp = 0x7f100023;
		public final static int APP_Installed_Msg = 0x7f100024;
		public final static int APP_Installed_Msg_Tele7 = 0x7f100025;
		public final static int APP_Installed_Title = 0x7f100026;
		public final static int AUTHENTICATION_ErrorMsgTitleWithErrorCode = 0x7f100027;
		public final static int About_Versions = 0x7f100028;
		public final static int AddElite_Additional_Info = 0x7f100029;
		public final static int Add_Harmony_Elite = 0x7f10002a;
		public final static int Add_remote_instruction = 0x7f10002b;
		public final static int BTCONN_Connecting = 0x7f10002c;
		public final static int BTCONN_Title = 0x7f10002d;
		public final static int BTConn_Fail_Msg = 0x7f10002e;
		public final static int BTConn_Fail_Title = 0x7f10002f;
		public final static int BTConn_Pairing_Fail_Msg = 0x7f100030;
		public final static int BTConn_RetrivingHubUID_Fail_Msg = 0x7f100031;
		public final static int BTNCTMNoActivityReset = 0x7f100032;
		public final static int BTPAIRSUCCESS_Info = 0x7f100033;
		public final static int BTPAIRSUCCESS_Title = 0x7f100034;
		public final static int BTPAIRUNSUCCESS_Info = 0x7f100035;
		public final static int BTPAIRUNSUCCESS_SkipPair = 0x7f100036;
		public final static int BTPAIRUNSUCCESS_Title = 0x7f100037;
		public final static int BTPAIRUNSUCCESS_TryAgain = 0x7f100038;
		public final static int BTPAIR_InfoCommon = 0x7f100039;
		public final static int BTPAIR_PS3InfoOne = 0x7f10003a;
		public final static int BTPAIR_PS3InfoPtOne = 0x7f10003b;
		public final static int BTPAIR_PS3InfoPtThree = 0x7f10003c;
		public final static int BTPAIR_PS3InfoPtTwo = 0x7f10003d;
		public final static int BTPAIR_PtOne = 0x7f10003e;
		public final static int BTPAIR_PtThree = 0x7f10003f;
		public final static int BTPAIR_PtTwo = 0x7f100040;
		public final static int BTPAIR_Title = 0x7f100041;
		public final static int BTPAIR_four = 0x7f100042;
		public final static int BTPS3_Title = 0x7f100043;
		public final static int BTPS4_PairingInfo = 0x7f100044;
		public final static int BTPS4_PowerOn_CONNInfo = 0x7f100045;
		public final static int BTPS4_PowerOn_Info = 0x7f100046;
		public final static int BTPS4_Title = 0x7f100047;
		public final static int BTPS4_TurnOn = 0x7f100048;
		public final static int BTPWRON_InfoOne = 0x7f100049;
		public final static int BTPWRON_InfoTwo = 0x7f10004a;
		public final static int BTPWRON_PairNow = 0x7f10004b;
		public final static int BTPWRON_SkipPair = 0x7f10004c;
		public final static int BTPWRON_Title = 0x7f10004d;
		public final static int BTWiiU_Title = 0x7f10004e;
		public final static int BTWii_Title = 0x7f10004f;
		public final static int BTWii_WiiInfoPtOne = 0x7f100050;
		public final static int BTWii_WiiInfoPtThree = 0x7f100051;
		public final static int BTWii_WiiInfoPtTwo = 0x7f100052;
		public final static int BTWiimini_Title = 0x7f100053;
		public final static int BT_INSTRUCTION_FETCH_FAILURE = 0x7f100054;
		public final static int BT_PAIRING_FAILURE_MSG = 0x7f100055;
		public final static int CHKNW_AltCheckNetworkMsg = 0x7f100056;
		public final static int CHKNW_CheckNetwork = 0x7f100057;
		public final static int CHKNW_CheckNetworkMsg = 0x7f100058;
		public final static int COMMON_CANCEL_BTN = 0x7f100059;
		public final static int COMMON_Connect = 0x7f10005a;
		public final static int COMMON_Continue = 0x7f10005b;
		public final static int COMMON_Enable = 0x7f10005c;
		public final static int COMMON_Next = 0x7f10005d;
		public final static int COMMON_OK_BTN = 0x7f10005e;
		public final static int COMMON_Setup = 0x7f10005f;
		public final static int COMMON_Wait = 0x7f100060;
		public final static int CONNHUB_Canceling = 0x7f100061;
		public final static int CONNHUB_ConnMethodLocal = 0x7f100062;
		public final static int CONNHUB_ConnMethodLocal_nossid = 0x7f100063;
		public final static int CONNHUB_ConnMethodRemote = 0x7f100064;
		public final static int CONNHUB_Connecting = 0x7f100065;
		public final static int CONNHUB_NameFormat = 0x7f100066;
		public final static int CONNHUB_StepConnectToHub = 0x7f100067;
		public final static int CONNHUB_StepGetConfig = 0x7f100068;
		public final static int CONNHUB_StepLogin = 0x7f100069;
		public final static int CONNHUB_StepManualSync = 0x7f10006a;
		public final static int CONNHUB_StepVerifyConfig = 0x7f10006b;
		public final static int CONNHUB_Wait = 0x7f10006c;
		public final static int CREATESEQ = 0x7f10006d;
		public final static int CTRL_ControlTitleText = 0x7f10006e;
		public final static int CTRL_ControlTitleTextEdit = 0x7f10006f;
		public final static int CTRL_DPadBack = 0x7f100070;
        public static final int STPHUBCFG_Continue=0x7f1002f1;
		public static final int STPHUBCFG_HubConf=0x7f1002f2;
		public static final int STPHUBCFG_Title=0x7f1002f3;
		
		public static final int STPLogin_Title=0x7f1002f4;
		public static final int STPNAMEHUB_Continue=0x7f1002f5;
		public static final int STPNAMEHUB_HubNameHint=0x7f1002f6;
		public static final int STPNAMEHUB_Title=0x7f1002f7;
		public static final int STPNWCONN_Continue=0x7f1002f8;
		public static final int STPNWCONN_CurNWInfo=0x7f1002f9;
		public static final int STPNWCONN_Title=0x7f1002fa;
		public static final int STPONPC_CompatibleDevice=0x7f1002fb;
		public static final int STPONPC_DeviceNotCompatible=0x7f1002fc;
		public static final int STPONPC_MyHarmonyURL=0x7f1002fd;
		public static final int STPONPC_SetupOnPc=0x7f1002fe;
		public static final int STPONPC_Title=0x7f1002ff;
		public static final int STPOTHNWPASS_Join=0x7f100300;
		public static final int STPOTHNWPASS_NWPassword=0x7f100301;
		public static final int STPOTHNWPASS_NWPasswordHint=0x7f100302;
		public static final int STPOTHNWPASS_NWPasswordOpen=0x7f100303;
		public static final int STPOTHNWPASS_ShowPass=0x7f100304;
		public static final int STPOTHNWPASS_Title=0x7f100305;
		
		public static final int STPOTHNW_Continue=0x7f100306;
		public static final int STPOTHNW_NWName=0x7f100307;
		public static final int STPOTHNW_NWNameHint=0x7f100308;
		public static final int STPOTHNW_NWPasswordHint=0x7f100309;
		public static final int STPOTHNW_NWSecurityHint=0x7f10030a;
		public static final int STPOTHNW_Title=0x7f10030b;
		public static final int STPOTHNW_ToastEnterName=0x7f10030c;
		public static final int STPOTHNW_ToastEnterPswd=0x7f10030d;
		
		public static final int STPPAIR_Continue=0x7f10030e;
		public static final int STPPAIR_Led=0x7f10030f;
		public static final int STPPAIR_PressPair=0x7f100310;
		public static final int STPPAIR_Title=0x7f100311;
		public static final int STPRESTART_Message=0x7f100312;
		public static final int STPRESTART_Title=0x7f100313;
		public static final int STPRMTNR_StepOne=0x7f100314;
		
		public static final int STPRMTNR_StepTwo=0x7f100315;
		public static final int STPRMTNR_TryAgain=0x7f100316;
		public static final int STPSignIn_Title=0x7f100317;
		public static final int STPTURN_Enable=0x7f100318;
		public static final int STPTURN_Instruct=0x7f100319;
		public static final int STPTURN_LOCATION_Title=0x7f10031a;
		public static final int STPTURN_Location_Enable=0x7f10031b;
		public static final int STPTURN_Location_Instruct=0x7f10031c;
		public static final int STPTURN_Title=0x7f10031d;
		public static final int STPUNACON_CheckPassword=0x7f10031e;
		public static final int STPUNACON_HomeNetworkUn=0x7f10031f;
		
		public static final int STPUNACON_MacAddres=0x7f100320;
		public static final int STPUNACON_ReEnterPassword=0x7f100321;
		public static final int STPUNACON_RepeatNetworkSetup=0x7f100322;
		public static final int STPUNACON_SameSsidMsg=0x7f100323;
		public static final int STPUNACON_Title=0x7f100324;
		public static final int STPWIFICONNECTING_Same_Wifi_error_toast=0x7f100325;
		public static final int STPWIFICONNECTING_Title=0x7f100326;
		public static final int STPWIFICONNECTING_Wait=0x7f100327;
		public static final int STPWIFISEC_ChooseTypeMsg=0x7f100328;
		public static final int STPWIFISEC_SecNone=0x7f100329;
		public static final int STPWIFISEC_SecWEP=0x7f10032a;
		public static final int STPWIFISEC_SecWPA=0x7f10032b;
		public static final int STPWIFISEC_SecWPA2=0x7f10032c;
		public static final int STPWIFISEC_Title=0x7f10032d;
		public static final int STPWITHMOB_Title=0x7f10032e;
		public static final int STRTACTVT_Starting=0x7f10032f;
		public static final int SYNCHUB_StepConfigDownload=0x7f100330;
		public static final int SYNCHUB_StepConfigInstall=0x7f100331;
		
		public static final int SYNCHUB_StepInitalization=0x7f100332;
		public static final int SYNCHUB_SyncInProgress=0x7f100333;
		public static final int SYNCHUB_UnableToSync=0x7f100334;
		public static final int SYNCHUB_Wait=0x7f100335;
		public static final int SYNCHUB_WiFiLostIgnoreMsg=0x7f100336;
		public static final int Sensor_Closed=0x7f100337;
		public static final int Sensor_Detected=0x7f100338;
		public static final int Sensor_FreezeDetected=0x7f100339;
		public static final int Sensor_InRange=0x7f10033a;
		public static final int Sensor_MotionDetected=0x7f10033b;
		public static final int Sensor_NoMotionDetected=0x7f10033c;
		public static final int Sensor_NotDetected=0x7f10033d;
		
		public static final int Sensor_NotOccupied=0x7f10033e;
		public static final int Sensor_NotPressed=0x7f10033f;
		public static final int Sensor_Occupied=0x7f100340;
		public static final int Sensor_Open=0x7f100341;
		public static final int Sensor_OutOfRange=0x7f100342;
		public static final int Sensor_Pressed=0x7f100343;
		public static final int Sensor_TiltDetected=0x7f100344;
		public static final int Sensor_WaterDetected=0x7f100345;
		
		public static final int Sensor_WaterNotDetected=0x7f100346;
		public static final int Settings_FullScreen_Info=0x7f100347;
		public static final int Sonos_buffering=0x7f100348;
		public static final int Sonos_connect_error=0x7f100349;
		public static final int Sonos_connecting=0x7f10034a;
		public static final int Sonos_pause=0x7f10034b;
		public static final int Sonos_refreshfav=0x7f10034c;
		public static final int TABASCO_ProdUrl=0x7f10034d;
		public static final int TAG_Authorize=0x7f10034e;
		public static final int TAG_Faq=0x7f10034f;
		public static final int THERMOSTAT_auto=0x7f100350;
		public static final int THERMOSTAT_cool=0x7f100351;
		public static final int THERMOSTAT_eco=0x7f100352;
		public static final int THERMOSTAT_fan=0x7f100353;
		public static final int THERMOSTAT_heat=0x7f100354;
		public static final int THERMOSTAT_heatcool=0x7f100355;
		public static final int THERMOSTAT_hold=0x7f100356;
		public static final int THERMOSTAT_mode=0x7f100357;
		public static final int THERMOSTAT_off=0x7f100358;
		public static final int THERMOSTAT_on=0x7f100359;
		public static final int THERMOSTAT_unit=0x7f10035a;
		
		public static final int TIP_volume=0x7f10035b;
		public static final int TITLE_Done=0x7f10035c;
		public static final int TRBLSHT_CommonInstCheckNtw=0x7f10035d;
		public static final int TRBLSHT_CommonInstTwo=0x7f10035e;
		public static final int TRBLSHT_ConnErrHeader=0x7f10035f;
		public static final int TRBLSHT_ConnLostHeader=0x7f100360;
		public static final int TRBLSHT_ConnLostInstOne=0x7f100361;
		public static final int TRBLSHT_ConnLstHeader=0x7f100362;
		public static final int TRBLSHT_ConnLstInstOne=0x7f100363;
		public static final int TRBLSHT_FwFailHeader=0x7f100364;
		
		public static final int TRBLSHT_FwFailInstOne=0x7f100365;
		public static final int TRBLSHT_MaxConnRchedHeader=0x7f100366;
		public static final int TRBLSHT_MaxConnRchedInstOne=0x7f100367;
		public static final int TRBLSHT_MaxConnRchedInstOneNoNum=0x7f100368;
		public static final int TRBLSHT_RFPairingDevice=0x7f100369;
		public static final int TRBLSHT_RFPairingHeader=0x7f10036a;
		public static final int TRBLSHT_RFPairingInstOne=0x7f10036b;
		public static final int TRBLSHT_ServUnavHeader=0x7f10036c;
		
		public static final int TRBLSHT_ServUnavInstOne=0x7f10036d;
		public static final int TRBLSHT_SetupINetDownHeader=0x7f10036e;
		public static final int TRBLSHT_SetupINetDownInstOne=0x7f10036f;
		public static final int TRBLSHT_StopActvt=0x7f100370;
		public static final int TRBLSHT_StopActvtHeader=0x7f100371;
		public static final int TRBLSHT_StopActvtInstOne=0x7f100372;
		public static final int TRBLSHT_StrtActvtHeader=0x7f100373;
		public static final int TRBLSHT_StrtActvtInstOne=0x7f100374;
		
		public static final int TRBLSHT_SyncFailHeader=0x7f100375;
		public static final int TRBLSHT_SyncFailInstOne=0x7f100376;
		public static final int TitleNotifications=0x7f100377;
		public static final int UPGRADE_HUB_AlreadyInLatest=0x7f100378;
		public static final int UPGRADE_HUB_Close=0x7f100379;
		public static final int UPGRADE_HUB_CommonError=0x7f10037a;
		public static final int UPGRADE_HUB_CommonErrorTitle=0x7f10037b;
		public static final int UPGRADE_HUB_ConnectionLostError=0x7f10037c;
		
		public static final int UPGRADE_HUB_ConntionLostTitle=0x7f10037d;
		public static final int UPGRADE_HUB_FirmwareUpgrade=0x7f10037e;
		public static final int UPGRADE_HUB_Title=0x7f10037f;
		public static final int UPGRADE_HUB_UltimateInfo=0x7f100380;
		public static final int UnableToConnect=0x7f100381;
		public static final int WATERHEATER_ERROR_MSG=0x7f100382;
		public static final int WATERHEATER_ERROR_TITLE=0x7f100383;
		public static final int WATERHEATER_MODE=0x7f100384;
		public static final int WATERHEATER_MODE_ElectricOnly=0x7f100385;
		public static final int WATERHEATER_MODE_EnergySaver=0x7f100386;
		public static final int WATERHEATER_MODE_HeatPumpOnly=0x7f100387;
		
		public static final int WATERHEATER_MODE_HighDemand=0x7f100388;
		public static final int WATERHEATER_MODE_ON=0x7f100389;
		public static final int WATERHEATER_MODE_Off=0x7f10038a;
		public static final int WATERHEATER_MODE_Performance=0x7f10038b;
		public static final int WATERHEATER_MODE_Vacation=0x7f10038c;
		public static final int WATERHEATER_Unit=0x7f10038d;
		public static final int WELCOME_Connect=0x7f10038e;
		public static final int WELCOME_HarmonySetup=0x7f10038f;
		public static final int WELCOME_MyHub=0x7f100390;
		public static final int WELCOME_Setup=0x7f100391;
		public static final int WELCOME_StartApp=0x7f100392;
		public static final int WELCOME_Title=0x7f100393;
		public static final int WIFIDIAG_ChangeHubWiFi=0x7f100394;
		public static final int WIFIDIAG_ConfigureHubWiFi=0x7f100395;
		public static final int WIFIDIAG_ConnectIP=0x7f100396;
		public static final int WIFIDIAG_DeviceTroubleshoot=0x7f100397;
		public static final int WIFIDIAG_DeviceWiFiConnected=0x7f100398;
		public static final int WIFIDIAG_DeviceWiFiStrength=0x7f100399;
		public static final int WIFIDIAG_HubConfigText=0x7f10039a;
		
		public static final int WIFIDIAG_HubConfigTitle=0x7f10039b;
		public static final int WIFIDIAG_HubFw=0x7f10039c;
		public static final int WIFIDIAG_HubIP=0x7f10039d;
		public static final int WIFIDIAG_HubTroubleshoot=0x7f10039e;
		public static final int WIFIDIAG_HubWiFiConfigured=0x7f10039f;
		public static final int WIFIDIAG_HubWiFiConnected=0x7f1003a0;
		public static final int WIFIDIAG_HubWiFiStrength=0x7f1003a1;
		public static final int WIFIDIAG_Medium=0x7f1003a2;
		
		public static final int WIFIDIAG_NA=0x7f1003a3;
		public static final int WIFIDIAG_NO=0x7f1003a4;
		public static final int WIFIDIAG_NetwotkTroubleshoot=0x7f1003a5;
		public static final int WIFIDIAG_NotConn=0x7f1003a6;
		public static final int WIFIDIAG_SameNw=0x7f1003a7;
		public static final int WIFIDIAG_SendLog=0x7f1003a8;

		public static final int WIFIDIAG_SetUpRemote=0x7f1003a9;
		public static final int WIFIDIAG_Strong=0x7f1003aa;
		public static final int WIFIDIAG_SubHubLog=0x7f1003ab;
		public static final int WIFIDIAG_Title=0x7f1003ac;
		public static final int WIFIDIAG_UpdateFw=0x7f1003ad;
		public static final int WIFIDIAG_Weak=0x7f1003ae;
		public static final int WIFIDIAG_YES=0x7f1003af;
		public static final int add_activity=0x7f1003cb;
		public static final int alert_dismiss=0x7f1003cd;
		public static final int app_name=0x7f1003d0;
		public static final int app_redirect_uri=0x7f1003d1;
		public static final int app_scheme=0x7f1003d2;
		public static final int app_settings_background_info=0x7f1003d3;
		public static final int app_settings_background_title=0x7f1003d4;
		public static final int blinds_applay_all=0x7f1003d5;
		public static final int btpair_firetv_info_one=0x7f1003d6;
		public static final int button_mapping_unassigned=0x7f1003d7;
		public static final int card_longpress=0x7f1003d8;
		public static final int card_shortpress=0x7f1003d9;
		public static final int cloud_access_info=0x7f1003da;
		public static final int cloud_access_info1=0x7f1003db;
		public static final int cloud_access_info2=0x7f1003dc;
		public static final int cloud_access_info3=0x7f1003dd;
		public static final int connect_hub=0x7f100407;
		public static final int contact_installer=0x7f100408;
		public static final int copysetting_title=0x7f100409;
		public static final int created_activities=0x7f10040a;
		public static final int degree=0x7f10040c;
		public static final int device_is_correct=0x7f10040d;
		public static final int device_manufacturer_name=0x7f10040e;
		public static final int device_model_number=0x7f10040f;
		public static final int device_re_enter=0x7f100410;
		public static final int device_stale_msgOne=0x7f100411;
		public static final int device_stale_msgTwo=0x7f100412;
		public static final int device_stale_retrievingState=0x7f100413;
		
		public static final int device_wrong_model_learnmore=0x7f100414;
		public static final int devicelist_pair_hint=0x7f100415;
		public static final int devicelist_wrong_model_number=0x7f100416;
		
		public static final int devicelist_wrong_model_number_info=0x7f100417;
		public static final int drag_to_rearrange=0x7f100418;
		public static final int edit=0x7f100419;
		public static final int end_away=0x7f10041a;
		public static final int exit=0x7f10041b;
		public static final int facebook_app_id=0x7f10041c;
		public static final int facebook_connect_with_email=0x7f10041d;
		public static final int facebook_provide_mail_access=0x7f10041e;
		public static final int fasesetup_PYR_retry=0x7f10041f;
		
		public static final int fastSetup_add_nest_title=0x7f100420;
		public static final int fastSetup_deviceTitle=0x7f100421;
		public static final int fastSetup_power_off_deviceTitle=0x7f100422;
		
		public static final int fastSetup_proactive_wakeup_title=0x7f100423;
		public static final int fastSetup_select_device_alerttitle=0x7f100424;
		public static final int fast_setup_error_code=0x7f100425;
		public static final int fast_setup_error_title=0x7f100426;
		public static final int fast_setup_errorcode_A1000=0x7f100427;
		public static final int fast_setup_errorcode_B1000=0x7f100428;
		public static final int fast_setup_errorcode_D1000=0x7f100429;
		public static final int fast_setup_errorcode_D1001=0x7f10042a;
		public static final int fast_setup_errorcode_E1000=0x7f10042b;
		public static final int fast_setup_errorcode_E1605=0x7f10042c;
		public static final int fast_setup_errorcode_E1700=0x7f10042d;
		public static final int fast_setup_errorcode_E2012=0x7f10042e;
		public static final int fast_setup_errorcode_E2014=0x7f10042f;
		public static final int fast_setup_errorcode_E2016=0x7f100430;
		public static final int fast_setup_errorcode_E2017=0x7f100431;
		public static final int fast_setup_errorcode_E2018=0x7f100432;
		public static final int fast_setup_errorcode_E2019_E1600=0x7f100433;
		public static final int fast_setup_errorcode_E3600=0x7f100434;
		public static final int fast_setup_errorcode_E4012_E4013=0x7f100435;
		public static final int fast_setup_errorcode_E5004=0x7f100436;
		public static final int fast_setup_errorcode_E5006=0x7f100437;
		public static final int fast_setup_errorcode_HC1000=0x7f100438;
		public static final int fast_setup_errorcode_Unknown=0x7f100439;
		public static final int fast_setup_errorcode_desc_E3600=0x7f10043a;
		public static final int fast_setup_import_hue_scenes=0x7f10043b;
		public static final int fast_setup_skip_info_learn_more=0x7f10043c;
		public static final int fastsetup_PYR_Discover=0x7f10043d;
		public static final int fastsetup_PYR_GoToMyharmony=0x7f10043e;
		public static final int fastsetup_PYR_Instruction=0x7f10043f;
		public static final int fastsetup_PYR_Title=0x7f100440;
		public static final int fastsetup_PYR_errorMsg=0x7f100441;
		public static final int fastsetup_PYR_message=0x7f100442;
		public static final int fastsetup_PYR_searching=0x7f100443;
		
		public static final int fastsetup_PYR_timeout=0x7f100444;
		public static final int fastsetup_PlaceYourRemote=0x7f100445;
		public static final int fastsetup_STPHUBCFG_Title=0x7f100446;
		public static final int fastsetup_STPUNACON_Title=0x7f100447;
		public static final int fastsetup_accountcreated=0x7f100448;
		public static final int fastsetup_accountcreationfailed=0x7f100449;
		public static final int fastsetup_add=0x7f10044a;
		public static final int fastsetup_addDevice=0x7f10044b;
		public static final int fastsetup_addDeviceHint=0x7f10044c;
		public static final int fastsetup_add_device_message=0x7f10044d;
		public static final int fastsetup_adddevice=0x7f10044e;
		public static final int fastsetup_adddevice_confm_alert_title=0x7f10044f;
		public static final int fastsetup_adddevice_help_content1=0x7f100450;
		public static final int fastsetup_adddevice_help_content2=0x7f100451;
		public static final int fastsetup_adddevice_help_content3=0x7f100452;
		
		public static final int fastsetup_adddevice_help_content_q=0x7f100453;
		public static final int fastsetup_adddevice_help_title=0x7f100454;
		public static final int fastsetup_adddevice_progress=0x7f100455;
		public static final int fastsetup_adddevice_showalert_alreadyadded_info=0x7f100456;
		public static final int fastsetup_adddevice_title=0x7f100457;
		public static final int fastsetup_adddeviceprogresstitle=0x7f100458;
		public static final int fastsetup_authlogin_username=0x7f100459;
		public static final int fastsetup_autopair_fail=0x7f10045a;
		public static final int fastsetup_cancel_txt=0x7f10045b;
		public static final int fastsetup_connect=0x7f10045c;
		public static final int fastsetup_continue=0x7f10045d;
		public static final int fastsetup_copysetting_Title=0x7f10045e;
		public static final int fastsetup_copysetting_no=0x7f10045f;
		public static final int fastsetup_creatingacc=0x7f100460;
		public static final int fastsetup_delete_device=0x7f100461;
		public static final int fastsetup_delete_gateway_devices=0x7f100462;
		public static final int fastsetup_devextendnotfound_info_msg=0x7f100463;
		public static final int fastsetup_device_discover=0x7f100464;
		public static final int fastsetup_device_help_content1=0x7f100465;
		public static final int fastsetup_device_help_content2=0x7f100466;
		public static final int fastsetup_device_help_content3=0x7f100467;
		public static final int fastsetup_device_help_title=0x7f100468;
		public static final int fastsetup_deviceextender_title=0x7f100469;
		public static final int fastsetup_devicenotfound_info=0x7f10046a;
		public static final int fastsetup_devicescanning=0x7f10046b;
		public static final int fastsetup_devmax=0x7f10046c;
		public static final int fastsetup_devnotfound_info_msg=0x7f10046d;
		public static final int fastsetup_devnotfound_reference=0x7f10046e;
		public static final int fastsetup_devnotfound_rescan=0x7f10046f;
		public static final int fastsetup_devnotfound_skipipscan=0x7f100470;
		public static final int fastsetup_devnotfound_title=0x7f100471;
		public static final int fastsetup_devzwave_info=0x7f100472;
		public static final int fastsetup_did_you_mean=0x7f100473;
		public static final int fastsetup_discoverdevice=0x7f100474;
		public static final int fastsetup_emailinvalid=0x7f100475;
		public static final int fastsetup_emptyfield=0x7f100476;
		public static final int fastsetup_iamDone=0x7f100477;
		public static final int fastsetup_iamsure=0x7f100478;
		public static final int fastsetup_importhue_import=0x7f100479;
		public static final int fastsetup_importhue_info=0x7f10047a;
		public static final int fastsetup_importhue_learnmore=0x7f10047b;
		public static final int fastsetup_importhue_note=0x7f10047c;
		public static final int fastsetup_importhue_skip=0x7f10047d;
		public static final int fastsetup_importhue_title=0x7f10047e;
		public static final int fastsetup_lang_change_desc=0x7f10047f;
		public static final int fastsetup_lang_change_for=0x7f100480;
		public static final int fastsetup_lang_change_version=0x7f100481;
		public static final int fastsetup_lang_remote_original_manual=0x7f100482;
		public static final int fastsetup_manufacture=0x7f100483;
		public static final int fastsetup_manufacture_title=0x7f100484;
		public static final int fastsetup_maxdevice_alertinfo=0x7f100485;
		public static final int fastsetup_maxdevice_alerttitle=0x7f100486;
		public static final int fastsetup_minfourchar=0x7f100487;
		public static final int fastsetup_model=0x7f100488;
		public static final int fastsetup_model_title=0x7f100489;
		public static final int fastsetup_no=0x7f10048a;
		public static final int fastsetup_no_txt=0x7f10048b;
		public static final int fastsetup_not_find=0x7f10048c;
		public static final int fastsetup_notenterd=0x7f10048d;
		public static final int fastsetup_oauth_confm_alert_message=0x7f10048e;
		public static final int lip_amazon_login_pending = 0x7f100546;
		public static final int lip_amazon_login_cancelled = 0x7f100558;
		public static final int lip_amazon_login_error = 0x7f10055f;
	}

	public static final class style {
		private style() {
		}

		public static final int ProgressDialogFullScreen = 0x7f1101a9;
	}
}
