/*
 * Receives notifications by type; the constants are type strings, and JSdkLoader registers itself
 * for the type "loaded".
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.communication;

public interface INotificationCallback {

    String NOTIFY_IPSCAN = "scan.ipDevices?notify";
    String NOTIFY_FW_INSTALLATION_STATUS = "firmware.status?notify";
    String NOTIFY_HUB_SYS_INFO = "hub.sysInfo?notify";

    void onNotificationReceived(String notificationType, Notification notification);
}
