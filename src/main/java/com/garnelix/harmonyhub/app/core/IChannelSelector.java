/*
 * Declares a single no-argument callback, onChannelSelected, for implementers.
 */
package com.garnelix.harmonyhub.app.core;

public interface IChannelSelector {
    void onChannelSelected();
}
