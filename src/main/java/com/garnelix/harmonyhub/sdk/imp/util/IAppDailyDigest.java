/*
 * Getters and setters for five daily digest counts: activity start/end, device control, sync,
 * manual favorites and Rovi favorites.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

public interface IAppDailyDigest {
    public int getActivityStartEnd();
    public void setActivityStartEnd(int mActivityStartEnd);
    public int getDeviceControl();
    public void setDeviceControl(int mDeviceControl);
    public int getSync();
    public void setSync(int mSync);
    public int getManualFavorite();
    public void setManualFavorite(int mManualFavorite);
    public int getRoviFavorite() ;
    public void setRoviFavorite(int mRoviFavorite);
}
