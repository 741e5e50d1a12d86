/*
 * Backs a screen for joining a Wi-Fi network entered by hand. The constructor stores a WiFiNetwork
 * object that later steps change in place: onSecurityClick sets its open flag and security type
 * from the tapped option, and onHubConnect writes in the typed ssid and password before asking the
 * hub to join it. Text watchers copy typed text into the password and ssid fields. Progress and
 * results use the ChangeWiFiViewModel.changeWiFiStatus strings on connectingStatus, and
 * connectToHub reconnects 25 seconds later, reporting through callBack.
 */
package com.garnelix.harmonyhub.ui.viewModel;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.HubConnectivityManager;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.ui.helper.UIConnectionHelper;

public class SetupOtherNetworkViewModel extends ViewModel {

    public final ObservableField<String> password = new ObservableField<>();
    public final ObservableBoolean showPassword = new ObservableBoolean();
    public final ObservableField<String> security = new ObservableField<>();
    /**
     * Visibility of the security option list; a recognised option tap sets it false.
     */
    public final ObservableBoolean scrollVisibility = new ObservableBoolean();
    public final ObservableBoolean passwordEnable = new ObservableBoolean();
    public final ObservableField<String> ssid = new ObservableField<>();
    public final ObservableField<WiFiNetwork> mSelectedNtw = new ObservableField<>();
    public MutableLiveData connectingStatus = new MutableLiveData();
    /**
     * Mirrors passwordEnable as LiveData; it is set with setValue, so only from the main thread.
     */
    public MutableLiveData passwordEnableStatus = new MutableLiveData();

    private Application mApplication;

    private IHub iHub;

    final HubConnectivityManager hubConnectivityManager = HubConnectivityManager.getInstance();


    public SetupOtherNetworkViewModel(Application activity, WiFiNetwork wiFiNetwork, IHub iHub) {
        this.mApplication = activity;
        // Stores the given object itself, so the caller's WiFiNetwork sees the changes made by
        // onSecurityClick and onHubConnect.
        this.mSelectedNtw
                .set(wiFiNetwork);
        this.iHub = iHub;
    }

    private final IRequestCallback iRequestCallback = new IRequestCallback() {
        @Override
        public void onAdditionalInfoRequired(int i, HarmonyMessage harmonyMessage) {
            Logger.debug("SetupOtherNetworkViewModel", "IRequestCallback", "onAdditionalInfoRequired");
        }

        @Override
        public void onComplete(int i, HarmonyMessage harmonyMessage) {
            Logger.debug("SetupOtherNetworkViewModel", "IRequestCallback", "onComplete");
            connectingStatus
                    .postValue(ChangeWiFiViewModel.changeWiFiStatus.CHANGE_WIFI_COMPLETE);

        }

        @Override
        public void onError(int i, HarmonyMessage harmonyMessage) {
            Logger.debug("SetupOtherNetworkViewModel", "IRequestCallback", "onError" + harmonyMessage);
            connectingStatus
                    .postValue(ChangeWiFiViewModel.changeWiFiStatus.CHANGE_WIFI_ERROR);

        }

        @Override
        public void onProgress(int i, HarmonyMessage harmonyMessage) {
            Logger.debug("SetupOtherNetworkViewModel", "IRequestCallback", "onProgress");
            connectingStatus
                    .postValue(ChangeWiFiViewModel.changeWiFiStatus.CHANGE_WIFI_PROGRESS);
        }

    };


    /**
     * The view must be a TextView, as it is cast before its id is checked. Each recognised id sets
     * the label text, the network's security type and open flag, both password flags, and hides
     * the list: none gives "none" with open and password flags true; WEP, WPA and WPA2 give "WEP",
     * "WPA-PSK" and "WPA2-PSK" with open and flags false. Any other id returns at once and changes
     * nothing. mSelectedNtw must hold a network.
     */
    public void onSecurityClick(View view) {
        Boolean scrollVisibility = true;
        TextView securitytext = (TextView) view;
        if (view.getId() == R.id.OtherNetwk_SecNone) {
            scrollVisibility = false;
            security
                    .set(securitytext.getText().toString());
            mSelectedNtw.get().isOpen = true;
            mSelectedNtw.get().securityType
                    = "none";

            passwordEnable
                    .set(true);
            passwordEnableStatus
                    .setValue(true);
        } else if (view.getId() == R.id.OtherNetwk_SecWEP) {
            scrollVisibility = false;
            security
                    .set(securitytext.getText().toString());
            mSelectedNtw.get().isOpen = false;
            mSelectedNtw.get().securityType
                    = "WEP";

            passwordEnable
                    .set(false);
            passwordEnableStatus
                    .setValue(false);
        } else if (view.getId() == R.id.OtherNetwk_SecWPA) {
            scrollVisibility = false;
            security
                    .set(securitytext.getText().toString());
            mSelectedNtw.get().isOpen = false;
            mSelectedNtw.get().securityType
                    = "WPA-PSK";
            passwordEnable
                    .set(false);
            passwordEnableStatus
                    .setValue(false);
        } else if (view.getId() == R.id.OtherNetwk_SecWPA2) {
            scrollVisibility = false;
            security
                    .set(securitytext.getText().toString());
            mSelectedNtw.get().isOpen = false;
            mSelectedNtw.get().securityType
                    = "WPA2-PSK";
            passwordEnable
                    .set(false);
            passwordEnableStatus
                    .setValue(false);
        } else {
            return;
        }
        setSecurityVisibility(scrollVisibility);
    }

    public void setSecurityVisibility(boolean scrollVisibility) {
        this.scrollVisibility
                .set(scrollVisibility);
    }

    /**
     * The tag must hold a Boolean beforehand; it flips on every click even when showPassword
     * ignores the request.
     */
    public void onShowPasswordClick(View view) {
        boolean isShowing = (boolean) view.getTag();
        showPassword(!isShowing);
        view.setTag(!isShowing);
    }

    /**
     * Toggling is ignored while the password is null or empty.
     */
    private void showPassword(boolean isPasswordShow) {
        if (password.get() != null && password.get().length() > 0) {
            showPassword
                    .set(isPasswordShow);
        }
    }

    /**
     * Overwrites the selected network's ssid and password with the arguments before calling
     * connectWiFi, so the request carries the typed values; there is no same-network check here.
     * CHANGE_WIFI_INITIATE is set with setValue after the request is sent, so call this on the
     * main thread. With a null iHub nothing happens.
     */
    public void onHubConnect(String ssid, String password) {
        if (iHub != null) {
            if (mSelectedNtw != null) {
                mSelectedNtw.get().ssid = ssid;
                mSelectedNtw.get().password = password;

            }
            iHub.connectWiFi(iRequestCallback,
                    mSelectedNtw.get());
            Logger.debug("SetupOtherNetworkViewModel", "onHubConnect", "initiate");
            connectingStatus
                    .setValue(ChangeWiFiViewModel.changeWiFiStatus
                            .CHANGE_WIFI_INITIATE);

        }

    }

    public void reConnectToHub() {
        hubConnectivityManager.fetchHupIP();
        Logger.debug("SetupOtherNetworkViewModel", "reConnectToHub", "fetchHupIP");
    }

    /**
     * Same sequence as ChangeWiFiViewModel.connectToHub but delayed 25 seconds; the activity must
     * be a MenuActivity and the call must come from a thread with a Looper.
     */
    public void connectToHub(final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                hubConnectivityManager.doReConnectToHub(iHub, iHub.getConnectionType(), true, false,
                        new UIConnectionHelper((MenuActivity) activity, iHub,
                                "connect", callBack));
                hubConnectivityManager.doConnectToHub();
                Logger.debug("SetupOtherNetworkViewModel", "connectToHub", "doConnectToHub");
            }


        }, 25000);
    }

    /**
     * An instance field, so it is already set when the delayed task in connectToHub reads it even
     * though it is declared later.
     */
    final UIConnectionHelper.IConnectCallBack callBack = new UIConnectionHelper.IConnectCallBack() {

        @Override
        public void onWiFiChangeError() {
            connectingStatus
                    .postValue(ChangeWiFiViewModel.changeWiFiStatus.CONNECT_WIFI_ERROR);
            Logger.debug("SetupOtherNetworkViewModel", "IConnectCallBack", "onWiFiChangeError");

        }

        @Override
        public void onWiFiChangeSuccess() {
            connectingStatus
                    .postValue(ChangeWiFiViewModel.changeWiFiStatus.CONNECT_WIFI_SUCCESS);
            Logger.debug("SetupOtherNetworkViewModel", "IConnectCallBack", "onWiFiChangeSuccess");
        }
    };

    /***
     * custom text watcher for password text change
     */
    public TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence        s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit is copied into password, which showPassword checks.
            password.set(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /***
     * custom text watcher for ssid text change
     */
    public TextWatcher ssidTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence        s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps ssid in step with the typed text; onHubConnect takes its ssid as an argument
            // rather than reading this field.
            ssid.set(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * Gives observers a read-only view of connectingStatus.
     */
    public LiveData getConnectingStatus() {
        return connectingStatus;
    }


}
