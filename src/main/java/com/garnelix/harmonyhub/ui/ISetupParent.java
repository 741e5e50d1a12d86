/*
 * Contract for a host that runs setup fragments: it adds, replaces, removes and pops them, holds
 * the selected Wi-Fi network and a result callback, shows the hub list and starts ping tasks for
 * hostnames.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.garnelix.harmonyhub.data.WiFiNetwork;

public interface ISetupParent {
    void addFragment(Fragment fragment, boolean replace, String tag);

    void replaceFragment(Fragment fragment, boolean replace, String tag);

    ISetupCallback getCallback();

    WiFiNetwork getSelectedNetwork();

    void setNetwork(WiFiNetwork network);

    void setCallback(ISetupCallback callback);

    void popBackStack();

    void showHubListScreen(boolean update);

    void removeFragment(Fragment fragment);

    void createPingTask(Fragment fragment, String... hostname);

    /**
     * Receives a result code and intent data.
     */
    interface ISetupCallback {
        void onResult(int resultCode, Intent data);

    }
}
