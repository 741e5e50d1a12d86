/*
 * Builds ChangeWiFiViewModel instances for a ViewModelProvider, handing each one the application,
 * network list and hub given to this factory, since the default no-argument factory cannot supply
 * constructor arguments.
 */
package com.garnelix.harmonyhub.ui.viewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider.NewInstanceFactory;

import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.IHub;

import java.util.ArrayList;

/**
 * factory to create ChangeWiFiViewModel with constructor parameters
 */
public class ChangeWiFiViewModelFactory extends NewInstanceFactory {
    private Application mApplication;
    private IHub iHub;
    private ArrayList<WiFiNetwork> mWifiNetworks;


    public ChangeWiFiViewModelFactory(
            Application application, ArrayList<WiFiNetwork> wifiNetworks, IHub iHub) {
        this.mApplication = application;
        this.mWifiNetworks = wifiNetworks;
        this.iHub = iHub;

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom accepts ChangeWiFiViewModel or any supertype such as ViewModel; every
        // other class falls through to the exception.
        if (modelClass.isAssignableFrom(ChangeWiFiViewModel.class)) {
            //noinspection unchecked
            return (T) new ChangeWiFiViewModel(mApplication, mWifiNetworks, iHub);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
