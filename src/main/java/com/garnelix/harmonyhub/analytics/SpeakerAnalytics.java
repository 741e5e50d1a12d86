/*
 * Builds and posts analytics events for speaker add and delete actions, device-mode access, and
 * favorite refreshes. Each event carries a string map keyed by "deviceId". Add and delete events
 * may also carry "currentDeviceId", holding the ids of the listed speakers marked as included. The
 * event name depends on whether the speaker is HEOS and whether the action was an add or a delete.
 * Activity-mode events go through AnalyticEventManager.postActivityAnalyticEvent; all others go
 * through postAnalyticEvent.
 */
package com.garnelix.harmonyhub.analytics;

import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.model.SonosInfo;
import com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel;

import java.util.HashMap;
import java.util.List;

import json.JsonArray;

public class SpeakerAnalytics {
    /**
     * Property keys shared by every event built here.
     */
    private static final String DEVICE_ID = "deviceId";
    private static final String CURRENT_DEVICE_ID = "currentDeviceId";

    private SpeakerAnalytics() {
    }

    /**
     * Returns without posting if the view model or its SonosInfo is null; sonosList is iterated
     * without a null check.
     */
    public static final void postAnalyticEvent(SonosInfoViewModel sonosInfoViewModel, List<SonosInfoViewModel> sonosList, boolean isActivityMode, boolean isAddEvent) {
        if (sonosInfoViewModel == null)
            return;

        SonosInfo sonosInfo = sonosInfoViewModel.getSonosInfo();
        if (sonosInfo == null) return;
        HashMap<String, String> props = new HashMap<>(1);
        props.put(DEVICE_ID, String.valueOf(sonosInfo.getDeviceId()));

        JsonArray groupedIdsArray = new JsonArray();
        // Null entries, entries with no SonosInfo, and entries not included in the list are
        // skipped; for example, included ids 3 and 7 add two elements.
        for (SonosInfoViewModel sonosInfoViewModel1 : sonosList) {
            if (sonosInfoViewModel1 != null && sonosInfoViewModel1.getSonosInfo() != null
            && sonosInfoViewModel1.getSonosInfo().isIncludedInList()) {
                int deviceId = sonosInfoViewModel1.getSonosInfo().getDeviceId();
                groupedIdsArray.add(Integer.valueOf(deviceId));
            }
        }

        if (!isActivityMode) {
            String eventName;

            // In device mode the grouped-id list is attached for both HEOS and other speakers.
            props.put(CURRENT_DEVICE_ID, groupedIdsArray.toString());
            if (sonosInfo.isHeos()) {
                eventName = isAddEvent ? "heos added - device mode" : "heos deleted - device mode";
            } else {
                eventName = isAddEvent ? "sonos added - device mode" : "sonos deleted - device mode";
            }
            AnalyticEventManager.postAnalyticEvent(eventName, props);
        } else {
            String eventName;
            if (sonosInfo.isHeos()) {
                // In activity mode only HEOS events carry the grouped-id list; other speakers send
                // deviceId alone.
                props.put(CURRENT_DEVICE_ID, groupedIdsArray.toString());
                eventName = isAddEvent ? "heos added - activity mode" : "heos deleted - activity mode";
            } else {
                eventName = isAddEvent ? "sonos added - activity mode" : "sonos deleted - activity mode";
            }
            AnalyticEventManager.postActivityAnalyticEvent(eventName, props);
        }
    }

    public static final void postDeviceEvent(IDevice device) {
        // Devices that SonosManager does not classify as Sonos produce no event.
        if (device == null || !SonosManager.isSONOSDevice(device))
            return;

        HashMap<String, String> props = new HashMap<>(1);
        props.put(DEVICE_ID, device.getId());
        AnalyticEventManager.postAnalyticEvent("device mode access", props);
    }

    /**
     * A null id produces no event.
     */
    public static final void postHEOSRefreshEvent(String deviceId) {
        if (deviceId == null)
            return;

        HashMap<String, String> props = new HashMap<>(1);
        props.put(DEVICE_ID, deviceId);
        AnalyticEventManager.postAnalyticEvent("favorite refresh", props);
    }
}
