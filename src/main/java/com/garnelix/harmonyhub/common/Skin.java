/*
 * Maps activity types and devices to drawable resource ids for the app's theme. getActivityImage
 * chooses a black or white image for each activity type. getDeviceIcon chooses by device type
 * first. It then uses manufacturer and model names for game consoles, set-top boxes, cameras and
 * custom devices, and uses theme plus subscription state for lights, locks, coverings and binary
 * sensors. Both methods are static and read no fields, and any type without its own case falls
 * back to a default image.
 */
package com.garnelix.harmonyhub.common;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;

/**
 * This class holds skin related information for images.
 */
public class Skin {

  public static final long PRESS_AS_CLICK_DURACTION = 10;

    /**
     * Returns activity image for given activity and theme.
     *
     * @param activityType [IN] Type of the activity.
     * @param isWhiteTheme [IN] Theme used by the application.
     * @return Image of the activity.
     */
    public static int getActivityImage(final IHarmonyActivity.ActivityType activityType,
                                       final boolean isWhiteTheme) {
        int imageResource;
        // activityType must not be null, because a switch on a null enum throws
        // NullPointerException.
        switch (activityType) {
            case WatchTV:
                // The pairing is inverted: isWhiteTheme true selects the _black drawable and false
                // selects the _white one, and every case below follows this.
                imageResource = isWhiteTheme ? R.drawable.watch_tv_black : R.drawable.watch_tv_white;
                break;
            case WatchSmartTV:
                imageResource = isWhiteTheme ? R.drawable.watch_smarttv_black : R.drawable.watch_smarttv_white;
                break;
            case PlayMusic:
                imageResource = isWhiteTheme ? R.drawable.play_music_black :
                        R.drawable.play_music_white;
                break;
            case SkypeCall:
                imageResource = isWhiteTheme ? R.drawable.skype_black :
                        R.drawable.skype_white;
                break;
            case WatchMovie:
                imageResource = isWhiteTheme ? R.drawable.watch_movie_black :
                        R.drawable.watch_movie_white;
                break;
            case WatchGTV:
                imageResource = isWhiteTheme ? R.drawable.watch_gtv_black :
                        R.drawable.watch_gtv_white;
                break;
            case Generic:
                imageResource = isWhiteTheme ? R.drawable.custom_activity_black :
                        R.drawable.custom_activity_white;
                break;
            case PlayGame:
                imageResource = isWhiteTheme ? R.drawable.play_game_black :
                        R.drawable.play_game_white;
                break;
            case WatchRoku:
                imageResource = isWhiteTheme ? R.drawable.roku_black :
                        R.drawable.roku_white;
                break;
            case WatchAppleTV:
                imageResource = isWhiteTheme ? R.drawable.apple_tv_black : R.drawable.apple_tv_white;
                break;
            case PCTV:
                imageResource = isWhiteTheme ? R.drawable.pctv_black :
                        R.drawable.pctv_white;
                break;
            case WatchFireTv:
                imageResource = isWhiteTheme ? R.drawable.amazon_black : R.drawable.amazon_white;
                break;
            case PlayHeos:
                // For Heos and Sonos the dark-theme image is the _sa variant. getDeviceIcon
                // returns the same drawables for Custom devices whose manufacturer is Denon or
                // Sonos.
                imageResource = isWhiteTheme ? R.drawable.heos_black : R.drawable.heos_white_sa;
                break;
            case PlaySonos:
                imageResource = isWhiteTheme ? R.drawable.sonos_black : R.drawable.sonos_white_sa;
                break;
            // Any activity type without its own case gets the Watch TV image for the theme.
            default:
                imageResource = isWhiteTheme ? R.drawable.watch_tv_black : R.drawable.watch_tv_white;
                break;
        }
        return imageResource;
    }

    /**
     * Returns device icon based on device type and state.
     *
     * @param device       [IN] Device whose image is to be returned.
     * @param isWhiteTheme [IN] Together with subscribed, selects the active icon of lights, locks,
     *                     blinds and sensors.
     * @param subscribed   [IN] When set, the inactive icon is used.
     * @return Icon for the device.
     */
    public static int getDeviceIcon(final IDevice device, final boolean isWhiteTheme,final boolean subscribed) {
        int imageResource;
        // device must not be null. A null manufacturer becomes an empty string so the
        // equalsIgnoreCase calls below are safe to make on it, and an empty name matches no brand,
        // which leads to the type's generic icon. Model numbers get no such guard; they are read
        // only after the manufacturer matches, so getModelNumber() must not return null for a
        // matching brand.
        String manufacturerName = (device.getManufacturerName() == null)? "" : device.getManufacturerName();
        switch (device.getDeviceType()) {
            case TV:
                imageResource = R.drawable.device_tv_white;
                break;
            case AVR:
                imageResource = R.drawable.device_avr_white;
                break;
            case GameConsole:
                // Manufacturer and model are both compared ignoring case, and the first matching
                // pair wins. For example, Sony with model "Playstation 5" matches none of the
                // pairs and gets device_game_white.
                if (manufacturerName.equalsIgnoreCase("Sony") &&
                        device.getModelNumber().equalsIgnoreCase("Playstation 3")) {
                    imageResource = R.drawable.device_sonyps3_white;
                } else if (manufacturerName.equalsIgnoreCase("Sony") &&
                        device.getModelNumber().equalsIgnoreCase("Playstation 4")) {
                    imageResource = R.drawable.device_sonyps4_white;
                } else if (manufacturerName.equalsIgnoreCase("Nintendo") &&
                        device.getModelNumber().equalsIgnoreCase("Wii U")) {
                    imageResource = R.drawable.device_wiiu_white;
                } else if (manufacturerName.equalsIgnoreCase("Nintendo") &&
                        device.getModelNumber().equalsIgnoreCase("Wii")) {
                    imageResource = R.drawable.device_game_wiiw;
                } else if (manufacturerName.equalsIgnoreCase("Microsoft") &&
                        device.getModelNumber().equalsIgnoreCase("Xbox")) {
                    // Model names are compared whole, so "Xbox" does not catch "Xbox One" or "Xbox
                    // 360", and the order of these three checks does not change the result.
                    imageResource = R.drawable.device_game_xbox_white;
                } else if (manufacturerName.equalsIgnoreCase("Microsoft") &&
                        device.getModelNumber().equalsIgnoreCase("Xbox One")) {
                    imageResource = R.drawable.device_game_xboxone_white;
                } else if (manufacturerName.equalsIgnoreCase("Microsoft") &&
                        device.getModelNumber().equalsIgnoreCase("Xbox 360")) {
                    imageResource = R.drawable.device_game_xbox360_white;
                } else if (manufacturerName.equalsIgnoreCase("NVIDIA") &&
                        device.getModelNumber().equalsIgnoreCase("SHIELD TV")) {
                    imageResource = R.drawable.device_game_shield_white;
                } else {
                    imageResource = R.drawable.device_game_white;
                }
                break;
            case DVD:
            // DVD and AVSwitch share the DVD icon.
            case AVSwitch:
                imageResource = R.drawable.device_dvd_white;
                break;
            case STB:

                // Only a Logitech Revue gets its own icon; every other set-top box gets the
                // generic STB icon.
                if(manufacturerName.equalsIgnoreCase("Logitech") && (device.getModelNumber().equalsIgnoreCase("Revue")))
                    imageResource = R.drawable.device_icon_lrevue_white;
                else
                    imageResource = R.drawable.device_stb_white;
                break;
            case Laptop:
                imageResource = R.drawable.device_pc_white;
                break;
            case Camera:
                // Unlike the console checks, the camera model is compared case-sensitively with
                // equals, so "tv cam hd" would not match.
                if("Logitech".equalsIgnoreCase(manufacturerName) &&
                        device.getModelNumber().equals("TV Cam HD")) {
                    imageResource = R.drawable.device_tvcamhd_white;
                    // This break sits inside the if. Without it, the TV Cam HD icon would be
                    // overwritten by the Lutron or default choice below.
                    break;
                }
                // Other cameras fall through to the checks below.
            case PC:
            case Projector:
            case HomeAppliance:
                // PC, Projector, HomeAppliance and cameras other than the TV Cam HD share this
                // branch. A Lutron manufacturer gets the light icon and anything else gets the
                // default, so a Camera made by Lutron ends up with device_light_stb_white.
                if (manufacturerName.equalsIgnoreCase("Lutron")) {
                    imageResource = R.drawable.device_light_stb_white;
                } else {
                    imageResource = R.drawable.device_default_white;
                }
                break;
            case Custom:
                // Sonos, Denon, Roku and Apple are matched by manufacturer alone. Amazon and Asus
                // also need an exact, case-sensitive model name, so an Amazon device with model
                // "Fire TV Cube" fails both Amazon checks and gets device_default_white.
                if ("Sonos".equalsIgnoreCase(manufacturerName)) {
                    imageResource = R.drawable.sonos_white_sa;
                } else if ("Denon".equalsIgnoreCase(manufacturerName)) {
                    imageResource = R.drawable.heos_white_sa;
                } else if ("Roku".equalsIgnoreCase(manufacturerName)) {
                    imageResource = R.drawable.device_roku_white;
                } else if ("Apple".equalsIgnoreCase(manufacturerName)) {
                    imageResource = R.drawable.device_apple_white;
                } else if ("Amazon".equalsIgnoreCase(manufacturerName) &&
                        device.getModelNumber().equals("Fire TV Stick")) {
                    imageResource = R.drawable.device_amazonstick_white;
                } else if (manufacturerName.equalsIgnoreCase("Amazon") &&
                        device.getModelNumber().equals("Fire TV")) {
                    imageResource = R.drawable.device_amazon_white;
                } else if (manufacturerName.equalsIgnoreCase("Asus") &&
                        device.getModelNumber().equals("Nexus Player")) {
                    imageResource = R.drawable.device_nexusplayer_white;
                } else {
                    imageResource = R.drawable.device_default_white;
                }
                break;
            case Light:
                // Light, Lock, Covering and BinarySensor share one rule: the first drawable only
                // when isWhiteTheme is true and subscribed is false. For example,
                // isWhiteTheme=true with subscribed=true gives group_light_off_w, and so does
                // every dark-theme call.
                imageResource = (isWhiteTheme && !subscribed) ? R.drawable.group_light_on : R.drawable.group_light_off_w;
                break;
            case Lock:
                imageResource = (isWhiteTheme && !subscribed) ? R.drawable.group_lock_green : R.drawable.group_locked_white;
                break;
            case Covering:
                imageResource = (isWhiteTheme && !subscribed) ? R.drawable.group_blind_on : R.drawable.group_blind_off_w;
                break;
            case Thermostat:
                // Thermostat ignores both theme and subscription.
                imageResource = R.drawable.thermostat_on;
                break;
            case BinarySensor:
                imageResource = (isWhiteTheme && !subscribed) ? R.drawable.device_sensor_green : R.drawable.device_sensor_white;
                break;
            default:
                    // Device types without a case here, including any added later, get the default
                    // icon.
                    imageResource = R.drawable.device_default_white;
                break;
        }
        return imageResource;
    }
}
