/*
 * Gathers customization changes made on a screen and reports them as named events when that
 * screen's changes are dispatched. logAddEvent, logDeleteEvent and logReorderEvent record into
 * three static maps keyed by event name; disPatchEvents then sends at most one event per non-empty
 * map, built from the screen's prefix and an action word, and empties the maps. Both dispatching
 * and discarding act only while mFlurryEanble is true.
 */
package com.garnelix.harmonyhub.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {


    private static final String FAV_CUSTOM = "Favorite Customization ";
    private static final String GESTURE_CUSTOM = "Gesture Customization ";
    private static final String BUTTON_CUSTOM = "Button Customization ";

    private static final String FLURRY_API_KEY = "";
    private static final String ADD = "added", DELETE = "deleted", REARRANGE = "rearranged",
            DISCARD_CHANGES = "discarded changes";

    /**
     * Only whether these maps are empty matters for dispatch; recording the same event name twice
     * just replaces its value.
     */
    private static Map<String, String> sAddMap = new HashMap<>();
    private static Map<String, String> sDeleteMap = new HashMap<>();
    private static Map<String, String> sReorderMap = new HashMap<>();
    private static boolean mFlurryEanble;


    public enum Screens {
        HOME,
        GESTURES,
        FAVORITES,
        CONTROLS
    }

    public static void startFlurrySession(final Context context) {
    }

    public static void stopFlurrySession(final Context context) {
    }


    public static boolean isFlurryEnable() {
        return mFlurryEanble;
    }

    public static void setFlurryEnable(final boolean isEnable) {
        mFlurryEanble = isEnable;
    }

    public static void genericLogEvent(final String eventName) {
        // Delegates with a null parameter map.
        genericLogEvent(eventName, null);
    }

    public static void genericLogEvent(final String eventName, final HashMap<String, String> eventMap) {
    }


    /**
     * Recording happens whatever the flag is, so with the flag off entries build up until a later
     * dispatch or discard runs with it on.
     */
    public static void logAddEvent(final String eventName, final String value) {
        sAddMap.put(eventName, value);
    }

    public static void logDeleteEvent(final String eventName, final String value) {
        sDeleteMap.put(eventName, value);
    }

    public static void logReorderEvent(final String eventName, final String value) {
        sReorderMap.put(eventName, value);
    }


    private static void clearEvents() {
        sAddMap.clear();
        sDeleteMap.clear();
        sReorderMap.clear();
    }

    public static void disPatchEvents(final Screens screens) {

        if (mFlurryEanble) {

            // For example, two logAddEvent calls with different names followed by a dispatch for
            // CONTROLS send the single event "Button Customization added". HOME sends no add or
            // delete event.
            switch (screens)  {
                case CONTROLS:
                    if (sAddMap.size() > 0)
                        genericLogEvent(BUTTON_CUSTOM + ADD);

                    if (sDeleteMap.size() > 0)
                        genericLogEvent(BUTTON_CUSTOM + DELETE);
                    break;

                case FAVORITES:
                    if (sAddMap.size() > 0)
                        genericLogEvent(FAV_CUSTOM + ADD);

                    if (sDeleteMap.size() > 0)
                        genericLogEvent(FAV_CUSTOM + DELETE);
                    break;

                case GESTURES:
                    if (sAddMap.size() > 0)
                        genericLogEvent(GESTURE_CUSTOM + ADD);

                    if (sDeleteMap.size() > 0)
                        genericLogEvent(GESTURE_CUSTOM + DELETE);
                    break;

                case HOME:
                    break;
            }
            // Reorders are reported under the favorite prefix on every screen, HOME included.
            if (sReorderMap.size() > 0)
                genericLogEvent(FAV_CUSTOM + REARRANGE);

            clearEvents();
        }
    }

    public static void logDiscardEvent(final Screens screens) {

        if (mFlurryEanble) {

            // Discarding empties all three maps so the pending changes are never reported; the
            // per-screen cases take no further action.
            clearEvents();
            switch (screens) {
                case HOME:
                    break;
                case GESTURES:
                    break;
                case FAVORITES:
                    break;
                case CONTROLS:
                    break;
            }

        }
    }
}
