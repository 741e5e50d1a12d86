package com.garnelix.harmonyhub.sdk;

/**
 * interface definition for a callback to be invoked by the sdk, when reconnection of Hubs is needed.
 *
 */
public interface IReconnectionListener {

    /**
     * Return codes of onBeforeReconnect; callers compare against these exact values.
     */
    int CANNOT_RECONNECT = 0;
    int CAN_RECONNECT = 1;
    int NO_RECONNECT_NEEDED = 2;
    /**
     * This method is called before the SDK starts the reconnection process.
     * @return  CAN_RECONNECT | CANNOT_RECONNECT  | NO_RECONNECT_NEEDED
     */
    int onBeforeReconnect();

    /**
     * This call back method is called once the SDK starts reconnection process.
     *  Here can start reconnect process start like animating loader on screen.
     */
    void reconnectionStarted();

    /**
     * This method is called once the sdk successfully connected with hub.
     * Here we can stop animation what we started in reconnectionStarted method.
     */
    void reconnectionSucceeded();

    /**
     * This call back method is called once the SDK detected reconnection process failure.
     * here we can use this callback to show error screen in UI
     * @param errorScreen ErrorScreen enum which determines what error screen we need to display.
     */
    void reconnectionFailed(ErrorScreen errorScreen);

    /**
     * this will indicate whether reconnecting through
     * out of home network is allowed.
     * @return true if allowed
     */
    boolean allowOOHConnect();

    /**
     * Passed to reconnectionFailed to pick which screen the app shows.
     */
    enum ErrorScreen {
        HUB_LISTING, UNABLE_TO_REACH_HUB, LOGIN_FAILED;
    }
}
