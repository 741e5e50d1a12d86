/*
 * Maps lowercase command names and scene keys to drawable resource ids, using four static tables
 * that are built lazily. Each has* method builds its table on first use and reports whether a key
 * is present; the matching get* method then reads that same table. Callers must call has* before
 * get*, because the getters neither build the table nor handle a missing key. The dpad, dump and
 * slider tables overlap heavily, while scene images form a separate table.
 */
package com.garnelix.harmonyhub.common;

import com.garnelix.harmonyhub.R;

import java.util.HashMap;

/**
 * Holds only static state: each table is null until its first has* call (or initScene for scenes)
 * and is then reused for the life of the class.
 */
public class DrawableConstants {

	/**
	 * Small table for paging and back-style commands, where five different command names resolve
	 * to the same back drawable.
	 */
	private static HashMap<String, Integer> DPAD_CMD_MAP;
	/**
	 * Near copy of the dump table that adds smartmenu and topmenu and has no wii entries.
	 */
	private static HashMap<String, Integer> SLIDER_CMD_MAP;
	/**
	 * Largest general table of button commands, including the wii set that the slider table lacks.
	 */
	private static HashMap<String, Integer> DUMP_CMD_MAP;
	/**
	 * Scene keys to images: sixteen numbered entries, 0 to 15, under one prefix, plus four named
	 * presets under another.
	 */
	private static HashMap<String, Integer> SCENE_IMG;

	/**
	 * Unboxes the Integer from the table into an int, so it throws NullPointerException both when
	 * hasDpadDrawable has not yet built the table and when cmd is absent; for example,
	 * getDpadResourceId("pageup") works only after hasDpadDrawable has run.
	 */
	public static int getDpadResourceId(String cmd) {
		return DPAD_CMD_MAP.get(cmd);
	}

	/**
	 * Same precondition as the dpad getter: call hasDumpDrawable first, and only with a key it
	 * accepted, or the lookup or the int unboxing throws.
	 */
	public static int getDumpResourceId(String cmd) {
		return DUMP_CMD_MAP.get(cmd);
	}

	/**
	 * Requires a prior true result from hasSceneDrawable or a call to initScene, since a null
	 * table or an absent key ends in NullPointerException.
	 */
	public static int getSceneImg(String sceneKey) {
		return SCENE_IMG.get(sceneKey);
	}

	/**
	 * Requires a prior true result from hasSliderDrawable for the same command; otherwise the null
	 * table or the null lookup result throws on unboxing.
	 */
	public static int getSliderResourceId(String cmd) {
		return SLIDER_CMD_MAP.get(cmd);
	}

	/**
	 * Builds the table on the first call only and reuses it afterwards. Matching is exact and
	 * case-sensitive, so "PageUp" gives false while "pageup" gives true, and a null command gives
	 * false because no null key is stored.
	 */
	public static boolean hasDpadDrawable(String command) {
		if (null == DPAD_CMD_MAP) {
			initDad();
		}
		return DPAD_CMD_MAP.containsKey(command);
	}

	/**
	 * Lazily builds the dump table and then checks for an exact key; a true result here is what
	 * guarantees that getDumpResourceId will not throw.
	 */
	public static boolean hasDumpDrawable(String command) {
		if (null == DUMP_CMD_MAP) {
			initDump();
		}
		return DUMP_CMD_MAP.containsKey(command);
	}

	/**
	 * Same lazy pattern for scene images; a numbered key ending in _15 is present but one ending
	 * in _16 is not, since the numbered keys stop at 15.
	 */
	public static boolean hasSceneDrawable(String sceneId) {
		if (null == SCENE_IMG) {
			initScene();
		}
		return SCENE_IMG.containsKey(sceneId);
	}

	/**
	 * Lazily builds the slider table; commands such as wii1 return false here even though
	 * hasDumpDrawable accepts them.
	 */
	public static boolean hasSliderDrawable(String command) {
		if (null == SLIDER_CMD_MAP) {
			initSlider();
		}
		return SLIDER_CMD_MAP.containsKey(command);
	}

	/**
	 * Builds a fresh dpad table: any earlier table is emptied first and then replaced, so after
	 * the call the field refers to a newly filled map.
	 */
	private static void initDad() {

		if (null != DPAD_CMD_MAP) {
			DPAD_CMD_MAP.clear();
		}

		// A new map is assigned rather than refilling the cleared one, and the entries below are
		// its complete set.
		DPAD_CMD_MAP = new HashMap<String, Integer>();
		DPAD_CMD_MAP.put("pagedown", R.drawable.control_pagedown);
		DPAD_CMD_MAP.put("pageup", R.drawable.control_pageup);

		// Back, pageback, return, exit and cancel all share one drawable, so getDpadResourceId
		// returns the same id for any of the five.
		DPAD_CMD_MAP.put("back", R.drawable.control_back);
		DPAD_CMD_MAP.put("pageback", R.drawable.control_back);
		DPAD_CMD_MAP.put("return", R.drawable.control_back);
		DPAD_CMD_MAP.put("exit", R.drawable.control_back);
		DPAD_CMD_MAP.put("cancel", R.drawable.control_back);

	}

	/**
	 * Rebuilds the dump table with one entry per command name; each key maps to the drawable named
	 * control_ followed by the key, with no aliases.
	 */
	private static void initDump() {

		if (null != DUMP_CMD_MAP) {
			DUMP_CMD_MAP.clear();
		}
		DUMP_CMD_MAP = new HashMap<String, Integer>();

		DUMP_CMD_MAP.put("a", R.drawable.control_a);
		DUMP_CMD_MAP.put("add", R.drawable.control_add);
		DUMP_CMD_MAP.put("answer", R.drawable.control_answer);
		DUMP_CMD_MAP.put("aspect", R.drawable.control_aspect);
		DUMP_CMD_MAP.put("audio", R.drawable.control_audio);
		DUMP_CMD_MAP.put("b", R.drawable.control_b);
		DUMP_CMD_MAP.put("back", R.drawable.control_back);
		DUMP_CMD_MAP.put("blue", R.drawable.control_blue);
		DUMP_CMD_MAP.put("bookmark", R.drawable.control_bookmark);
		DUMP_CMD_MAP.put("brightnessdown", R.drawable.control_brightnessdown);
		DUMP_CMD_MAP.put("brightnessup", R.drawable.control_brightnessup);
		DUMP_CMD_MAP.put("browse", R.drawable.control_browse);
		DUMP_CMD_MAP.put("c", R.drawable.control_c);
		DUMP_CMD_MAP.put("channeldown", R.drawable.control_channeldown);
		DUMP_CMD_MAP.put("channelup", R.drawable.control_channelup);
		DUMP_CMD_MAP.put("circle", R.drawable.control_circle);
		DUMP_CMD_MAP.put("closedcaption", R.drawable.control_closedcaption);
		DUMP_CMD_MAP.put("cross", R.drawable.control_cross);
		DUMP_CMD_MAP.put("d", R.drawable.control_d);
		DUMP_CMD_MAP.put("directiondown", R.drawable.control_directiondown);
		DUMP_CMD_MAP.put("directionleft", R.drawable.control_directionleft);
		DUMP_CMD_MAP.put("directionright", R.drawable.control_directionright);
		DUMP_CMD_MAP.put("directionup", R.drawable.control_directionup);
		DUMP_CMD_MAP.put("disc", R.drawable.control_disc);
		DUMP_CMD_MAP.put("disc1", R.drawable.control_disc1);
		DUMP_CMD_MAP.put("disc2", R.drawable.control_disc2);
		DUMP_CMD_MAP.put("disc3", R.drawable.control_disc3);
		DUMP_CMD_MAP.put("disc4", R.drawable.control_disc4);
		DUMP_CMD_MAP.put("disc5", R.drawable.control_disc5);
		DUMP_CMD_MAP.put("disc6", R.drawable.control_disc6);
		DUMP_CMD_MAP.put("eject", R.drawable.control_eject);
		DUMP_CMD_MAP.put("fastforward", R.drawable.control_fastforward);
		DUMP_CMD_MAP.put("favorite", R.drawable.control_favorite);
		DUMP_CMD_MAP.put("frameadvance", R.drawable.control_frameadvance);
		DUMP_CMD_MAP.put("gamea", R.drawable.control_gamea);
		DUMP_CMD_MAP.put("gameb", R.drawable.control_gameb);
		DUMP_CMD_MAP.put("gamex", R.drawable.control_gamex);
		DUMP_CMD_MAP.put("gamey", R.drawable.control_gamey);
		DUMP_CMD_MAP.put("green", R.drawable.control_green);
		DUMP_CMD_MAP.put("hangup", R.drawable.control_hangup);
		DUMP_CMD_MAP.put("home", R.drawable.control_home);
		DUMP_CMD_MAP.put("internet", R.drawable.control_internet);
		DUMP_CMD_MAP.put("live", R.drawable.control_live);
		DUMP_CMD_MAP.put("mediacenter", R.drawable.control_mediacenter);
		DUMP_CMD_MAP.put("mediaplayer", R.drawable.control_mediaplayer);
		DUMP_CMD_MAP.put("mute", R.drawable.control_mute);
		DUMP_CMD_MAP.put("mymovies", R.drawable.control_mymovies);
		DUMP_CMD_MAP.put("mymusic", R.drawable.control_mymusic);
		DUMP_CMD_MAP.put("mypictures", R.drawable.control_mypictures);
		DUMP_CMD_MAP.put("myradio", R.drawable.control_myradio);
		DUMP_CMD_MAP.put("myvideos", R.drawable.control_myvideos);
		DUMP_CMD_MAP.put("nowplaying", R.drawable.control_nowplaying);
		DUMP_CMD_MAP.put("pagedown", R.drawable.control_pagedown);
		DUMP_CMD_MAP.put("pageup", R.drawable.control_pageup);
		DUMP_CMD_MAP.put("pause", R.drawable.control_pause);
		DUMP_CMD_MAP.put("piptoggle", R.drawable.control_piptoggle);
		DUMP_CMD_MAP.put("play", R.drawable.control_play);
		DUMP_CMD_MAP.put("playlist", R.drawable.control_playlist);
		DUMP_CMD_MAP.put("poweroff", R.drawable.control_poweroff);
		DUMP_CMD_MAP.put("poweron", R.drawable.control_poweron);
		DUMP_CMD_MAP.put("powertoggle", R.drawable.control_powertoggle);
		DUMP_CMD_MAP.put("prevchannel", R.drawable.control_prevchannel);
		DUMP_CMD_MAP.put("ps", R.drawable.control_ps);
		// The wii entries exist only in this table, so the same command names are rejected by
		// hasSliderDrawable.
		DUMP_CMD_MAP.put("wii1", R.drawable.control_wii1);
		DUMP_CMD_MAP.put("wii2", R.drawable.control_wii2);
		DUMP_CMD_MAP.put("wiia", R.drawable.control_wiia);
		DUMP_CMD_MAP.put("wiib", R.drawable.control_wiib);
		DUMP_CMD_MAP.put("wiix", R.drawable.control_wiix);
		DUMP_CMD_MAP.put("wiiy", R.drawable.control_wiiy);
		DUMP_CMD_MAP.put("wiiminus", R.drawable.control_wiiminus);
		DUMP_CMD_MAP.put("wiiplus", R.drawable.control_wiiplus);
		DUMP_CMD_MAP.put("record", R.drawable.control_record);
		DUMP_CMD_MAP.put("red", R.drawable.control_red);
		DUMP_CMD_MAP.put("repeat", R.drawable.control_repeat);
		DUMP_CMD_MAP.put("rewind", R.drawable.control_rewind);
		DUMP_CMD_MAP.put("schedule", R.drawable.control_schedule);
		DUMP_CMD_MAP.put("search", R.drawable.control_search);
		DUMP_CMD_MAP.put("searchalbum", R.drawable.control_searchalbum);
		DUMP_CMD_MAP.put("shuffle", R.drawable.control_shuffle);
		DUMP_CMD_MAP.put("size", R.drawable.control_size);
		DUMP_CMD_MAP.put("skipbackward", R.drawable.control_skipbackward);
		DUMP_CMD_MAP.put("skipforward", R.drawable.control_skipforward);
		DUMP_CMD_MAP.put("sleep", R.drawable.control_sleep);
		DUMP_CMD_MAP.put("square", R.drawable.control_square);
		DUMP_CMD_MAP.put("stop", R.drawable.control_stop);
		DUMP_CMD_MAP.put("teletext", R.drawable.control_teletext);
		DUMP_CMD_MAP.put("thumbsdown", R.drawable.control_thumbsdown);
		DUMP_CMD_MAP.put("thumbsup", R.drawable.control_thumbsup);
		DUMP_CMD_MAP.put("timer", R.drawable.control_timer);
		DUMP_CMD_MAP.put("tivo", R.drawable.control_tivo);
		DUMP_CMD_MAP.put("tools", R.drawable.control_tools);
		DUMP_CMD_MAP.put("triangle", R.drawable.control_triangle);
		DUMP_CMD_MAP.put("volumedown", R.drawable.control_volumedown);
		DUMP_CMD_MAP.put("volumeup", R.drawable.control_volumeup);
		DUMP_CMD_MAP.put("xboxguide", R.drawable.control_xboxguide);
		DUMP_CMD_MAP.put("yellow", R.drawable.control_yellow);
		DUMP_CMD_MAP.put("zoom", R.drawable.control_zoom);
		DUMP_CMD_MAP.put("zoomin", R.drawable.control_zoomin);
		DUMP_CMD_MAP.put("zoomout", R.drawable.control_zoomout);
		DUMP_CMD_MAP.put("crossfade", R.drawable.control_crossfade);
	}

	/**
	 * Public, unlike the other builders, so outside code can force a rebuild; calling it also
	 * meets the getSceneImg precondition without going through hasSceneDrawable.
	 */
	public static void initScene() {

		if (null != SCENE_IMG) {
			SCENE_IMG.clear();
		}
		SCENE_IMG = new HashMap<String, Integer>();

		// Keys match drawable names one to one, so adding an image means adding the drawable and a
		// put with the identical name.
		SCENE_IMG.put("hunterdouglas_0", R.drawable.hunterdouglas_0);
		SCENE_IMG.put("hunterdouglas_1", R.drawable.hunterdouglas_1);
		SCENE_IMG.put("hunterdouglas_2", R.drawable.hunterdouglas_2);
		SCENE_IMG.put("hunterdouglas_3", R.drawable.hunterdouglas_3);
		SCENE_IMG.put("hunterdouglas_4", R.drawable.hunterdouglas_4);
		SCENE_IMG.put("hunterdouglas_5", R.drawable.hunterdouglas_5);
		SCENE_IMG.put("hunterdouglas_6", R.drawable.hunterdouglas_6);
		SCENE_IMG.put("hunterdouglas_7", R.drawable.hunterdouglas_7);
		SCENE_IMG.put("hunterdouglas_8", R.drawable.hunterdouglas_8);
		SCENE_IMG.put("hunterdouglas_9", R.drawable.hunterdouglas_9);
		SCENE_IMG.put("hunterdouglas_10", R.drawable.hunterdouglas_10);
		SCENE_IMG.put("hunterdouglas_11", R.drawable.hunterdouglas_11);
		SCENE_IMG.put("hunterdouglas_12", R.drawable.hunterdouglas_12);
		SCENE_IMG.put("hunterdouglas_13", R.drawable.hunterdouglas_13);
		SCENE_IMG.put("hunterdouglas_14", R.drawable.hunterdouglas_14);
		SCENE_IMG.put("hunterdouglas_15", R.drawable.hunterdouglas_15);
		SCENE_IMG.put("hue_concentrate", R.drawable.hue_concentrate);
		SCENE_IMG.put("hue_energize", R.drawable.hue_energize);
		SCENE_IMG.put("hue_reading", R.drawable.hue_reading);
		SCENE_IMG.put("hue_relax", R.drawable.hue_relax);

	}

	/**
	 * Rebuilds the slider table. It repeats the dump entries except the wii set and adds two extra
	 * keys, so any change to a shared command must be made in both builders.
	 */
	private static void initSlider() {
		if (null != SLIDER_CMD_MAP) {
			SLIDER_CMD_MAP.clear();
		}
		SLIDER_CMD_MAP = new HashMap<String, Integer>();

		SLIDER_CMD_MAP.put("a", R.drawable.control_a);
		SLIDER_CMD_MAP.put("add", R.drawable.control_add);
		SLIDER_CMD_MAP.put("answer", R.drawable.control_answer);
		SLIDER_CMD_MAP.put("aspect", R.drawable.control_aspect);
		SLIDER_CMD_MAP.put("audio", R.drawable.control_audio);
		SLIDER_CMD_MAP.put("b", R.drawable.control_b);
		SLIDER_CMD_MAP.put("back", R.drawable.control_back);
		SLIDER_CMD_MAP.put("blue", R.drawable.control_blue);
		SLIDER_CMD_MAP.put("bookmark", R.drawable.control_bookmark);
		SLIDER_CMD_MAP.put("brightnessdown", R.drawable.control_brightnessdown);
		SLIDER_CMD_MAP.put("brightnessup", R.drawable.control_brightnessup);
		SLIDER_CMD_MAP.put("browse", R.drawable.control_browse);
		SLIDER_CMD_MAP.put("c", R.drawable.control_c);
		SLIDER_CMD_MAP.put("channeldown", R.drawable.control_channeldown);
		SLIDER_CMD_MAP.put("channelup", R.drawable.control_channelup);
		SLIDER_CMD_MAP.put("circle", R.drawable.control_circle);
		SLIDER_CMD_MAP.put("closedcaption", R.drawable.control_closedcaption);
		SLIDER_CMD_MAP.put("cross", R.drawable.control_cross);
		SLIDER_CMD_MAP.put("d", R.drawable.control_d);
		SLIDER_CMD_MAP.put("directiondown", R.drawable.control_directiondown);
		SLIDER_CMD_MAP.put("directionleft", R.drawable.control_directionleft);
		SLIDER_CMD_MAP
				.put("directionright", R.drawable.control_directionright);
		SLIDER_CMD_MAP.put("directionup", R.drawable.control_directionup);
		SLIDER_CMD_MAP.put("disc", R.drawable.control_disc);
		SLIDER_CMD_MAP.put("disc1", R.drawable.control_disc1);
		SLIDER_CMD_MAP.put("disc2", R.drawable.control_disc2);
		SLIDER_CMD_MAP.put("disc3", R.drawable.control_disc3);
		SLIDER_CMD_MAP.put("disc4", R.drawable.control_disc4);
		SLIDER_CMD_MAP.put("disc5", R.drawable.control_disc5);
		SLIDER_CMD_MAP.put("disc6", R.drawable.control_disc6);
		SLIDER_CMD_MAP.put("eject", R.drawable.control_eject);
		SLIDER_CMD_MAP.put("fastforward", R.drawable.control_fastforward);
		SLIDER_CMD_MAP.put("favorite", R.drawable.control_favorite);
		SLIDER_CMD_MAP.put("frameadvance", R.drawable.control_frameadvance);
		SLIDER_CMD_MAP.put("gamea", R.drawable.control_gamea);
		SLIDER_CMD_MAP.put("gameb", R.drawable.control_gameb);
		SLIDER_CMD_MAP.put("gamex", R.drawable.control_gamex);
		SLIDER_CMD_MAP.put("gamey", R.drawable.control_gamey);
		SLIDER_CMD_MAP.put("green", R.drawable.control_green);
		SLIDER_CMD_MAP.put("hangup", R.drawable.control_hangup);
		SLIDER_CMD_MAP.put("home", R.drawable.control_home);
		// An alias: smartmenu uses the home drawable, so smartmenu and home resolve to the same
		// id.
		SLIDER_CMD_MAP.put("smartmenu", R.drawable.control_home);
		SLIDER_CMD_MAP.put("internet", R.drawable.control_internet);
		SLIDER_CMD_MAP.put("live", R.drawable.control_live);
		SLIDER_CMD_MAP.put("mediacenter", R.drawable.control_mediacenter);
		SLIDER_CMD_MAP.put("mediaplayer", R.drawable.control_mediaplayer);
		SLIDER_CMD_MAP.put("mute", R.drawable.control_mute);
		SLIDER_CMD_MAP.put("mymovies", R.drawable.control_mymovies);
		SLIDER_CMD_MAP.put("mymusic", R.drawable.control_mymusic);
		SLIDER_CMD_MAP.put("mypictures", R.drawable.control_mypictures);
		SLIDER_CMD_MAP.put("myradio", R.drawable.control_myradio);
		SLIDER_CMD_MAP.put("myvideos", R.drawable.control_myvideos);
		SLIDER_CMD_MAP.put("nowplaying", R.drawable.control_nowplaying);
		SLIDER_CMD_MAP.put("pagedown", R.drawable.control_pagedown);
		SLIDER_CMD_MAP.put("pageup", R.drawable.control_pageup);
		SLIDER_CMD_MAP.put("pause", R.drawable.control_pause);
		SLIDER_CMD_MAP.put("piptoggle", R.drawable.control_piptoggle);
		SLIDER_CMD_MAP.put("play", R.drawable.control_play);
		SLIDER_CMD_MAP.put("playlist", R.drawable.control_playlist);
		SLIDER_CMD_MAP.put("poweroff", R.drawable.control_poweroff);
		SLIDER_CMD_MAP.put("poweron", R.drawable.control_poweron);
		SLIDER_CMD_MAP.put("powertoggle", R.drawable.control_powertoggle);
		SLIDER_CMD_MAP.put("prevchannel", R.drawable.control_prevchannel);
		SLIDER_CMD_MAP.put("ps", R.drawable.control_ps);
		SLIDER_CMD_MAP.put("record", R.drawable.control_record);
		SLIDER_CMD_MAP.put("red", R.drawable.control_red);
		SLIDER_CMD_MAP.put("repeat", R.drawable.control_repeat);
		SLIDER_CMD_MAP.put("rewind", R.drawable.control_rewind);
		SLIDER_CMD_MAP.put("schedule", R.drawable.control_schedule);
		SLIDER_CMD_MAP.put("search", R.drawable.control_search);
		SLIDER_CMD_MAP.put("searchalbum", R.drawable.control_searchalbum);
		SLIDER_CMD_MAP.put("shuffle", R.drawable.control_shuffle);
		SLIDER_CMD_MAP.put("size", R.drawable.control_size);
		SLIDER_CMD_MAP.put("skipbackward", R.drawable.control_skipbackward);
		SLIDER_CMD_MAP.put("skipforward", R.drawable.control_skipforward);
		SLIDER_CMD_MAP.put("sleep", R.drawable.control_sleep);
		SLIDER_CMD_MAP.put("square", R.drawable.control_square);
		SLIDER_CMD_MAP.put("stop", R.drawable.control_stop);
		SLIDER_CMD_MAP.put("teletext", R.drawable.control_teletext);
		SLIDER_CMD_MAP.put("thumbsdown", R.drawable.control_thumbsdown);
		SLIDER_CMD_MAP.put("thumbsup", R.drawable.control_thumbsup);
		SLIDER_CMD_MAP.put("timer", R.drawable.control_timer);
		SLIDER_CMD_MAP.put("tivo", R.drawable.control_tivo);
		SLIDER_CMD_MAP.put("tools", R.drawable.control_tools);
		// Present only here, so hasDumpDrawable("topmenu") returns false while
		// hasSliderDrawable("topmenu") returns true.
		SLIDER_CMD_MAP.put("topmenu", R.drawable.control_topmenu);
		SLIDER_CMD_MAP.put("triangle", R.drawable.control_triangle);
		SLIDER_CMD_MAP.put("volumedown", R.drawable.control_volumedown);
		SLIDER_CMD_MAP.put("volumeup", R.drawable.control_volumeup);
		SLIDER_CMD_MAP.put("xboxguide", R.drawable.control_xboxguide);
		SLIDER_CMD_MAP.put("yellow", R.drawable.control_yellow);
		SLIDER_CMD_MAP.put("zoom", R.drawable.control_zoom);
		SLIDER_CMD_MAP.put("zoomin", R.drawable.control_zoomin);
		SLIDER_CMD_MAP.put("zoomout", R.drawable.control_zoomout);
		SLIDER_CMD_MAP.put("crossfade", R.drawable.control_crossfade);

	}
}
