/*
 * Holds counts of event types for a daily digest and renders them as a string or as a nested JSON
 * object. Each count is an int field that its setter replaces, not increments. The count setters
 * for HC and IP devices also record the given name in a list without duplicates. Those lists feed
 * the getters that build the labels under which the matching counts appear in toString and
 * getData.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

import java.util.ArrayList;
import java.util.List;

import json.JsonException;
import json.JsonObject;

public class DailyDigest implements IAppDailyDigest {

    private String ipFavorite;
    private String hcDevice;
    private String ipDevice;
    /**
     * Names passed to setIPDevice, each kept once, in first-added order; getIpDevice turns them
     * into a label.
     */
    private List<String>ipDevices=new ArrayList<String>();
    /**
     * Names passed to setHCDevice, each kept once; getHcDevice turns them into a label.
     */
    private List<String>hcDevices=new ArrayList<String>();
    private List<String>ipFav=new ArrayList<String>();
    private int mActivityStartEnd;
    private int mDeviceControl;
    private int mSync;
    private int mManualFavorite;
    private int mRoviFavorite;
    private int mIPDeviceFavorite;
    private int mHCDevice;
    private int mOtherEvents;
    private int mAppManualFavorite;
    private int mIPDevice;


    /**
     * The three list-based labels come from getters that already begin with "IP " or "HC ", so
     * with empty lists the text reads e.g. "IP IP Device=0" and "HC HC Device=0".
     */
    @Override
    public String toString() {
        return "DailyDigest{" +
                "Activity Start/End=" + mActivityStartEnd +
                ", Device control=" + mDeviceControl +
                ", Sync=" + mSync +
                ", Manual Favorites=" + mManualFavorite +
                ", Rovi Favorites=" + mRoviFavorite +
                ", IP "+getIpFavorite() +"=" + mIPDeviceFavorite +
                ", HC "+getHcDevice() +"=" + mHCDevice +
                ", Others EventType=" + mOtherEvents +
                ", App Manual Favorites=" + mAppManualFavorite +
                ", IP "+getIpDevice() +"=" + mIPDevice +
                '}';
    }

    /**
     * Returns "IP Favorites" while ipFav is empty, otherwise "IP " plus the list's toString, e.g.
     * "IP [a, b]".
     */
    public String getIpFavorite() {
        return "IP "+(ipFav.size()>0 ?  ipFav.toString() :"Favorites");
    }

    public void setIpFavorite(String ipFavorite) {
        this.ipFavorite = ipFavorite;
    }

    /**
     * Same pattern as getIpFavorite: "HC Device" when empty, else e.g. "HC [x, y]".
     */
    public String  getHcDevice() {
        return "HC "+(hcDevices.size()>0 ?  hcDevices.toString() :"Device");
    }

    public void setHcDevice(String hcDevice) {
        this.hcDevice = hcDevice;
    }

    public String getIpDevice() {
        return "IP "+(ipDevices.size()>0 ?  ipDevices.toString() :"Device");
    }

    public void setIpDevice(String ipDevice) {
        this.ipDevice = ipDevice;
    }

    @Override
    public int getActivityStartEnd() {
        return mActivityStartEnd;
    }

    @Override
    public void setActivityStartEnd(int mActivityStartEnd) {
        this.mActivityStartEnd = mActivityStartEnd;
    }

    @Override
    public int getDeviceControl() {
        return mDeviceControl;
    }

    @Override
    public void setDeviceControl(int mDeviceControl) {
        this.mDeviceControl = mDeviceControl;
    }

    @Override
    public int getSync() {
        return mSync;
    }

    @Override
    public void setSync(int mSync) {
        this.mSync = mSync;
    }

    @Override
    public int getManualFavorite() {
        return mManualFavorite;
    }

    @Override
    public void setManualFavorite(int mManualFavorite) {
        this.mManualFavorite = mManualFavorite;
    }

    @Override
    public int getRoviFavorite() {
        return mRoviFavorite;
    }

    @Override
    public void setRoviFavorite(int mRoviFavorite) {
        this.mRoviFavorite = mRoviFavorite;
    }

    public int getmIPDeviceFavorite() {
        return mIPDeviceFavorite;
    }

    public void setmIPDeviceFavorite(int mIPDeviceFavorite,String favorite) {
        this.mIPDeviceFavorite = mIPDeviceFavorite;
    }

    public int getHCDevice() {
        return mHCDevice;
    }

    /**
     * Replaces the count and appends hc only if absent. Calls with "x", then "y", then "x" leave
     * the list [x, y] and the label "HC [x, y]", with the count from the last call.
     */
    public void setHCDevice(int mHCDevice,String hc) {
        this.mHCDevice = mHCDevice;
        if(!hcDevices.contains(hc))
        hcDevices.add(hc);
    }

    public int getmOtherEvents() {
        return mOtherEvents;
    }

    public void setOtherEvents(int mOtherEvents) {
        this.mOtherEvents = mOtherEvents;
    }

    public int getmAppManualFavorite() {
        return mAppManualFavorite;
    }

    public void setAppManualFavorite(int mAppManualFavorite) {
        this.mAppManualFavorite = mAppManualFavorite;
    }

    public int getIPDevice() {
        return mIPDevice;
    }

    /**
     * Replaces the count and adds addr once, so the IP device label lists every distinct address
     * seen so far.
     */
    public void setIPDevice(int mIPDevice,String addr) {
        this.mIPDevice = mIPDevice;
        if(!ipDevices.contains(addr))
        ipDevices.add(addr);

    }

    /**
     * Builds {"DailyDigest": {label: count, ...}} with ten entries, calling putInt with the count
     * first and the label second. If any put throws JsonException, the stack trace is printed and
     * null is returned instead of a partial object.
     */
    public JsonObject getData() {
        JsonObject digest = new JsonObject();
        JsonObject obj = new JsonObject();
        try {
            digest.putInt(mActivityStartEnd, "Activity Start/End");
            digest.putInt(mDeviceControl, "Device control");
            digest.putInt(mSync, "Sync");
            digest.putInt(mManualFavorite, "Manual Favorites");
            digest.putInt(mRoviFavorite, "Rovi Favorites");
            // These three keys are rebuilt from the name lists on each call, so they change as
            // devices are recorded.
            String ipFavorite=getIpFavorite();
            digest.putInt(mIPDeviceFavorite,ipFavorite );
            String hcDevice=getHcDevice();
            digest.putInt(mHCDevice, hcDevice);
            digest.putInt(mOtherEvents, "Others EventType");
            digest.putInt(mAppManualFavorite, "App Manual Favorites");
            String ipDevice=getIpDevice();
            digest.putInt(mIPDevice,ipDevice );
            obj.putObject("DailyDigest", digest);

        } catch (JsonException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }
}
