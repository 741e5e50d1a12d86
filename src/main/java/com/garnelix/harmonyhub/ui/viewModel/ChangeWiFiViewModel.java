/*
 * Backs a screen that moves the hub onto another Wi-Fi network. loadWiFi fills name and security
 * lists from the network list given at construction, and setWiFiNetwork records the chosen network
 * and derives the ssid, signal and password-field flag from it. onHubConnect either reports that
 * no change is needed or asks the hub to join the chosen network. Hub request callbacks then post
 * progress, completion or error as changeWiFiStatus strings on connectingStatus. Afterwards
 * connectToHub waits 30 seconds and reconnects through HubConnectivityManager, whose outcome
 * arrives through callBack on the same connectingStatus.
 */
package com.garnelix.harmonyhub.ui.viewModel;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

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

import java.util.ArrayList;
import java.util.List;

public class ChangeWiFiViewModel extends ViewModel {
    /**
     * Parallel to mWiFiNetworks: index i here holds the ssid of network i, and index i of
     * mSecurityType holds its security type, both filled by loadWiFi.
     */
    private final List<String> mWifiNames = new ArrayList<String>();
    private final List<String> mSecurityType = new ArrayList<String>();
    public final ObservableField<String> password = new ObservableField<>();
    public final ObservableBoolean listVisibility = new ObservableBoolean();
    public final ObservableBoolean showPassword = new ObservableBoolean();
    public final ObservableBoolean passwordEnable = new ObservableBoolean();
    public final ObservableField<WiFiNetwork> mSelectedNtw = new ObservableField<>();
    public final ObservableField<String> ssid = new ObservableField<>();
    public final ObservableField<String> signalStrength = new ObservableField<>();
    /**
     * Holds the latest changeWiFiStatus string; observers read it through getConnectingStatus.
     */
    public MutableLiveData connectingStatus = new MutableLiveData();

    private ArrayList<WiFiNetwork> mWiFiNetworks;
    private Application mApplication;
    private IHub iHub;

    final HubConnectivityManager hubConnectivityManager = HubConnectivityManager.getInstance();


    public ChangeWiFiViewModel(Application activity, ArrayList<WiFiNetwork> mWiFiNetworks, IHub iHub) {
        this.mApplication = activity;
        this.mWiFiNetworks = mWiFiNetworks;
        this.iHub = iHub;
    }

    /**
     * Hub request callbacks use postValue, which may be called from any thread, whereas
     * onHubConnect uses setValue on the calling thread.
     */
    private final IRequestCallback iRequestCallback = new IRequestCallback() {
        @Override
        public void onAdditionalInfoRequired(int i, HarmonyMessage harmonyMessage) {
            Logger.debug("ChangeWiFiViewModel", "IRequestCallback", "onAdditionalInfoRequired");
        }

        @Override
        public void onComplete(int i, HarmonyMessage harmonyMessage) {
            Logger.debug("ChangeWiFiViewModel", "IRequestCallback", "onComplete");
            connectingStatus
                    .postValue(changeWiFiStatus.CHANGE_WIFI_COMPLETE);
        }

        @Override
        public void onError(int i, HarmonyMessage harmonyMessage) {
            Logger.debug("ChangeWiFiViewModel", "IRequestCallback", "onError" + harmonyMessage);
            connectingStatus
                    .postValue(changeWiFiStatus.CHANGE_WIFI_ERROR);

        }

        @Override
        public void onProgress(int i, HarmonyMessage harmonyMessage) {
            connectingStatus
                    .postValue(changeWiFiStatus.CHANGE_WIFI_PROGRESS);
        }
    };

    public void loadWiFi() {

        // A null or empty list hides the list view and adds nothing. Each call appends to the name
        // and security lists without clearing them, so a second call repeats every entry.
        boolean hasNetworks = mWiFiNetworks != null && mWiFiNetworks.size() > 0;
        listVisibility
                .set(hasNetworks);

        if (hasNetworks) {
            for (int index = 0; index < mWiFiNetworks.size(); index++) {
                mWifiNames.add(mWiFiNetworks.get(index).ssid);
                mSecurityType.add(mWiFiNetworks.get(index).securityType);
            }
        }
    }

    public List<String> getWiFiNames() {
        return mWifiNames;
    }

    public List<String> getSecurityType() {
        return mSecurityType;
    }

    public ArrayList<WiFiNetwork> getWiFiNetworks() {
        return mWiFiNetworks;
    }




    public void setListVisibility(boolean visibility) {
        listVisibility
                .set(visibility);
    }

    /**
     * wifiNetwork must not be null, since its fields are read directly.
     */
    public void setWiFiNetwork(WiFiNetwork wifiNetwork) {
        mSelectedNtw
                .set(wifiNetwork);
        ssid.set(wifiNetwork.ssid);
        signalStrength.set(wifiNetwork.signalStrength);
        updateUI(wifiNetwork);
    }


    /**
     * An open network sets passwordEnable to true and any secured one sets it to false.
     */
    private void updateUI(WiFiNetwork wifiNetwork) {
        if (wifiNetwork.isOpen) {
            passwordEnable
                    .set(true);
        } else {
            passwordEnable

                    .set(false);
        }
    }

    /**
     * A null strength gives the white1 icon; otherwise the text must parse as an integer or
     * Integer.valueOf throws NumberFormatException.
     */
    public Drawable wifiIcon(String singalStrength) {
        String signal = singalStrength;
        if (signal == null) {
            return mApplication.getResources().getDrawable(R.drawable.hs_icon_wifi_white1);
        } else {
            return setWiFiIcon(Integer.valueOf(signal));
        }
    }

    /**
     * Maps strength to an icon by thresholds: 200 and up gives white4, 175 to 199 white3, 150 to
     * 174 white2, 125 to 149 white1, anything lower white0; for example 180 fails the first test
     * and stops at white3.
     */
    private Drawable setWiFiIcon(int SignalStrength) {
        Drawable img = mApplication.getResources().getDrawable(R.drawable.hs_icon_wifi_white0);
        if (SignalStrength >= 200) {
            img = mApplication.getResources().getDrawable(R.drawable.hs_icon_wifi_white4);
        } else if (SignalStrength >= 175) {
            img = mApplication.getResources().getDrawable(R.drawable.hs_icon_wifi_white3);
        } else if (SignalStrength >= 150) {
            img = mApplication.getResources().getDrawable(R.drawable.hs_icon_wifi_white2);
        } else if (SignalStrength >= 125) {
            img = mApplication.getResources().getDrawable(R.drawable.hs_icon_wifi_white1);
        }
        return img;
    }

    /**
     * The clicked view's tag must already hold a Boolean, since a null tag fails on unboxing. The
     * tag is flipped on every click, even when showPassword leaves the flag unchanged.
     */
    public void onShowPasswordClick(View view) {
        boolean isShowing = (boolean) view.getTag();
        showPassword(!isShowing);
        view.setTag(!isShowing);
    }

    /**
     * Toggling is ignored while the password is empty or not yet set.
     */
    private void showPassword(boolean isPasswordShow) {
        if (!TextUtils.isEmpty(password.get())) {
            showPassword
                    .set(isPasswordShow);
        }
    }


    /**
     * The argument is compared with the selected ssid: if it is empty or matches ignoring case
     * ("Home" against "home"), CONNECT_SAME_WIFI is set and the hub is not asked to change;
     * otherwise connectWiFi runs with mSelectedNtw and CHANGE_WIFI_INITIATE is set. Nothing
     * happens when iHub is null. setValue requires the main thread.
     */
    public void onHubConnect(String password) {
        String connectingState;
        String ssid = password;
        if (iHub != null) {
            if (TextUtils.isEmpty(ssid) || ssid.equalsIgnoreCase(this.ssid.get())) {
                connectingStatus
                        .setValue(changeWiFiStatus
                                .CONNECT_SAME_WIFI);
                connectingState = "samewifi";
            } else {
                iHub.connectWiFi(iRequestCallback,
                        mSelectedNtw.get());
                connectingStatus
                        .setValue(changeWiFiStatus.CHANGE_WIFI_INITIATE);
                connectingState = "initiate";
            }
            Logger.debug("ChangeWiFiViewModel", "onHubConnect", connectingState);
        }
    }

    /**
     * Passed to UIConnectionHelper in connectToHub; reports the result of reconnecting to the hub
     * after the network change.
     */
    final UIConnectionHelper.IConnectCallBack callBack = new UIConnectionHelper.IConnectCallBack() {
        @Override
        public void onWiFiChangeError() {
            connectingStatus
                    .postValue(changeWiFiStatus.CONNECT_WIFI_ERROR);
            Logger.debug("ChangeWiFiViewModel", "IConnectCallBack", "onWiFiChangeError");
        }

        @Override
        public void onWiFiChangeSuccess() {
            connectingStatus
                    .postValue(changeWiFiStatus.CONNECT_WIFI_SUCCESS);
            Logger.debug("ChangeWiFiViewModel", "IConnectCallBack", "onWiFiChangeSuccess");
        }
    };

    /**
     * Only asks the shared HubConnectivityManager to look up the hub address; any result is
     * handled there.
     */
    public void reConnectToHub() {
        hubConnectivityManager.fetchHupIP();
        Logger.debug("ChangeWiFiViewModel", "reConnectToHub", "fetchHupIP");
    }

    /**
     * The activity must be a MenuActivity or the cast fails when the task runs 30 seconds later.
     * new Handler() binds to the calling thread's Looper, so call this from the main thread. The
     * reconnect is configured through doReConnectToHub first, then started with doConnectToHub.
     */
    public void connectToHub(final Activity activity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hubConnectivityManager.doReConnectToHub(iHub, iHub.getConnectionType(), true, false,
                        new UIConnectionHelper((MenuActivity) activity, iHub,
                                "connect", callBack));
                hubConnectivityManager.doConnectToHub();
                Logger.debug("ChangeWiFiViewModel", "connectToHub", "doConnectToHub");
            }
        }, 30000);
    }

    /***
     * custom text watcher for password text change
     */
    public TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence        s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies every edit into password, which showPassword checks before toggling
            // visibility.
            password.set(s.toString());
        }

        @Override
        public void afterTextChanged (Editable s){
        }

    };

    /**
     * Exposes the status as LiveData so observers cannot set values.
     */
    public LiveData getConnectingStatus() {
        return this.connectingStatus;
    }

    /**
     * Status strings for connectingStatus, shared with SetupOtherNetworkViewModel: CHANGE_ values
     * follow the hub's Wi-Fi request, CONNECT_ values follow the later reconnect, and
     * CONNECT_SAME_WIFI means no request was sent.
     */
    public interface changeWiFiStatus {

        String CHANGE_WIFI_INITIATE = "change_wifi_initiate";

        String CHANGE_WIFI_PROGRESS = "change_wifi_progress";

        String CHANGE_WIFI_COMPLETE = "change_wifi_complete";

        String CHANGE_WIFI_ERROR = "change_wifi_error";

        String CONNECT_WIFI_PROGRESS = "connect_wifi_progress";

        String CONNECT_WIFI_SUCCESS = "connect_wifi_success";

        String CONNECT_WIFI_ERROR = "connect_wifi_error";

        String CONNECT_SAME_WIFI = "connect_same_wifi";

    }


}
