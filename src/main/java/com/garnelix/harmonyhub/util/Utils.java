/*
 * Maps a Wi-Fi strength to one of five icons using descending thresholds of 200, 175, 150 and 125.
 * For example, 180 gives white3, and 124 or any negative value gives white0.
 */
package com.garnelix.harmonyhub.util;

import com.garnelix.harmonyhub.R;

public class Utils {

    public static int setWiFiIcon(int wifiStrength) {
        int wifiIcon = R.drawable.hs_icon_wifi_white0;
        if (wifiStrength >= 200) {
            wifiIcon = R.drawable.hs_icon_wifi_white4;
        } else if (wifiStrength >= 175) {
            wifiIcon = R.drawable.hs_icon_wifi_white3;
        } else if (wifiStrength >= 150) {
            wifiIcon = R.drawable.hs_icon_wifi_white2;
        } else if (wifiStrength >= 125) {
            wifiIcon = R.drawable.hs_icon_wifi_white1;
        }
        return wifiIcon;
    }

}
