/*
 * Builds SetupOtherNetworkViewModel instances for a ViewModelProvider, passing along the
 * application, network object and hub given to this factory.
 */
package com.garnelix.harmonyhub.ui.viewModel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider.NewInstanceFactory;

import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.IHub;

public class SetupOtherNetworkFactory extends NewInstanceFactory {
    private Application mApplication;
    private WiFiNetwork wiFiNetwork;
    private IHub iHub;


    public SetupOtherNetworkFactory(
            Application application, WiFiNetwork wiFiNetwork, IHub iHub) {
        this.mApplication = application;
        this.wiFiNetwork = wiFiNetwork;
        this.iHub = iHub;

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Accepts SetupOtherNetworkViewModel or any supertype of it; any other requested class
        // gets an IllegalArgumentException.
        if (modelClass.isAssignableFrom(SetupOtherNetworkViewModel.class)) {
            //noinspection unchecked
            return (T) new SetupOtherNetworkViewModel(mApplication, wiFiNetwork, iHub);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
