/*
 * Base for notification managers that holds the hub, the session and a show flag, and decides
 * whether a notification may be posted. Subclasses build, show and cancel the notification itself.
 */
package com.garnelix.harmonyhub.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.IHub;

abstract class AbstractNotificationManager {
    public AbstractNotificationManager() {
    }

    public abstract void cancelNotification();

    public IHub getHub() {
        return mHub;
    }

    public abstract Notification getNotification();

    /**
     * True only when the session reports a network and the current network type is Wi-Fi.
     */
    public boolean isActiveWifiAvailable() {
        return mSession.isNetworkAvailable() && (mSession.getNetworkState() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Both the flag set here and the session's own setting must be on.
     */
    public boolean isNotificationVisible() {
        return showNotification && mSession.isNotificationsEnabled();
    }

    public void setHub(IHub hub) {
        mHub = hub;
    }

    public void setShowNotification(boolean show) {
        showNotification = show;
    }

    public abstract void showNotification();

    protected IHub mHub;
    protected Session mSession;
    protected boolean showNotification;

    protected Notification notification;
    protected NotificationManager notificationManager;
}
