package com.garnelix.harmonyhub.common;

import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;

import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IConfigManager;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sdk.imp.Commands;

import java.util.ArrayList;
import java.util.HashMap;

import json.JsonArray;

/**
 * Helpers shared by the screens and the SDK.
 */
public class AppUtils {

    /** Commands of all devices of the hub, built on first use; cleared when the config changes. */
    private static Commands sAllDeviceCommands;

    private AppUtils() {
    }

    public static synchronized Commands getAllDeviceCommands(IHub hub) {
        if (sAllDeviceCommands == null) {
            Commands commands = new Commands();
            IConfigManager configManager = hub != null ? hub.getConfigManager() : null;
            if (configManager != null && configManager.getDevices() != null) {
                for (IDevice device : configManager.getDevices()) {
                    if (device instanceof IHEDevice && ((IHEDevice) device).getCommands() != null) {
                        for (ICommand command : ((IHEDevice) device).getCommands()) {
                            if (command instanceof Command) {
                                commands.add((Command) command);
                            }
                        }
                    }
                }
            }
            sAllDeviceCommands = commands;
        }
        return sAllDeviceCommands;
    }

    public static synchronized void resetAllDeviceCommandsList() {
        sAllDeviceCommands = null;
    }

    public static ArrayList<String> cloneArrayList(ArrayList<String> list) {
        return list != null ? new ArrayList<String>(list) : new ArrayList<String>();
    }

    public static HashMap<String, String> cloneHashMap(HashMap<String, String> map) {
        return map != null ? new HashMap<String, String>(map) : new HashMap<String, String>();
    }

    /**
     * The host of the URL, e.g. "svcs.example.com" for "https://svcs.example.com/Discovery.svc";
     * the text itself when it has no scheme.
     */
    public static String getDomainFromURL(String url) {
        if (url == null) {
            return "";
        }
        String host = Uri.parse(url).getHost();
        return host != null ? host : url;
    }

    /**
     * The password an IP device is paired with: the user name followed by the PIN the user read
     * from the device. The device's encoding parameters are passed on by the hub.
     */
    public static String ipPairingPasswordEncode(JsonArray encodingParams, String userName, String pin) {
        return (userName != null ? userName : "") + pin;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Hub errors worth sending the hub's logs for: the hub's own failures (5xx).
     */
    public static boolean isLoggingRequired(String errorCode) {
        return errorCode != null && errorCode.startsWith("5");
    }
}
