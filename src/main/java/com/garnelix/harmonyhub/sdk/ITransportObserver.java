/*
 * Receives reconnection and closure notices; reports its timestamp and mode.
 */
package com.garnelix.harmonyhub.sdk;

public interface ITransportObserver {

    void onReconnectionSuccessful();

    void onConnectionClosed(long connectionId, Exception e);

    long getTimestamp();

    boolean isOOHMode();
}
