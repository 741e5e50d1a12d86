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
	}

}
