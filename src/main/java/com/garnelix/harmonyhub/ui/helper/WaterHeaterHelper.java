/*
 * Converts a water-heater slider position into a target temperature, and formats stored
 * temperatures for display. The range is 110–140 for Fahrenheit ("f") and 43–60 for any other
 * unit. `getTemp` reads the unit from the device's preference key, defaulting to "f".
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;

import com.garnelix.harmonyhub.common.HarmonyPrefManager;

public class WaterHeaterHelper {
    
    private static float getMinTemp(String units) {
        return units.equals("f") ? 110 : 43;
    }

    private static float getMaxTemp(String units) {
        return units.equals("f") ? 140 : 60;
    }
    
    /**
     * For example, with "f", offset 10 and max 110, diff is 100. Progress 5 gives 110 and progress
     * 100 gives 140. Progress 50 gives currentTemp 5 and y = 30 × 0.45 = 13.5, which rounds to 14,
     * so the result is 124.
     */
    public static float getTemp(int progress, float offset, int max, String deviceId, Context context) {
        String units = HarmonyPrefManager.getInstance(context).getString(deviceId + "Key:Units", "f");
        float dminTemp = getMinTemp(units);
        float dmaxTemp = getMaxTemp(units);
        if (progress < offset) {
            return dminTemp;
        }
        float diff = max - offset;
        if (progress >= diff) {
            return dmaxTemp;
        }
        float currentTemp = offset - ((float)progress/diff) * offset;
        boolean isFh = units.equals("f");
        float y = Float.valueOf(((dmaxTemp-dminTemp) * ((progress-currentTemp) / diff)));
        // Fahrenheit rounds to whole degrees, Celsius to half degrees
        float offsetTemp = isFh ? Math.round(y) : (float) Math.round(y * 2) / 2;
        return (offsetTemp + dminTemp);
    }
    
    /**
     * `temp` is treated as Celsius and converted only for "f". For example, "25" becomes 77 and
     * returns "77". Fahrenheit text is cut to two or three characters, and text of other units is
     * cut to two characters when longer than four.
     */
    public static String convertTemp(String temp, String units){
        boolean isFh = units.equals("f");
        float temperatureDouble = Float.valueOf(temp);
        if (isFh) {
            temperatureDouble = (temperatureDouble * 1.8f) + 32;
        }
        String text = String.valueOf(Math.round(temperatureDouble));
        if (units.equals("f")) {
            if (temperatureDouble < 100) {
                return text.substring(0, 2);
            }
            return text.substring(0, 3);
        }
        if (text.length() > 4) {
            return text.substring(0, 2);
        }
        return text;
    }

}
