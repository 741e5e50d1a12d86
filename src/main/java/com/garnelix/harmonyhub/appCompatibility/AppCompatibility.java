/*
 * A process-wide singleton that holds the latest compatibility configuration from a Repository and
 * answers questions from it. initData must run before refreshConfig, because refreshConfig reads
 * the stored repository. A refresh replaces the config only when the repository returns a non-null
 * model, and then notifies every attached AppJsonChangeObserver. An environment change triggers
 * that refresh on a new background thread, so observers are called on that thread. Until a config
 * is loaded, the getters return null, 0 or false.
 */
package com.garnelix.harmonyhub.appCompatibility;

import com.garnelix.harmonyhub.appCompatibility.model.AppCompatibilityModel;
import com.garnelix.harmonyhub.appCompatibility.repository.Repository;
import com.garnelix.harmonyhub.common.AppJsonChangeObserver;
import com.garnelix.harmonyhub.common.EnvChangeObserver;
import com.garnelix.harmonyhub.sdk.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppCompatibility implements EnvChangeObserver {
    public static final String FW_REQUIRED = "newMinFwRequired";
    private static final String SETUP_OVERCLOUD = "setupOverCloud";
    public static final String BLOCK_NON_OTA_HUB_CONNECTIONS = "blockNonOTAHubConnections";
    /**
     * Values of the config's setupOverCloud field as read by getSetupOverCloud.
     */
    private static final int LAUNCH_SETUP_OVERCLOUD_DISABLE = 0;
    private static final int LAUNCH_SETUP_PRELOAD = 2;
    private static final int LAUNCH_SETUP_OVERCLOUD_ENABLE = 1;
    private static String TAG = "AppCompatibility";
    /**
     * Once true, later initData calls keep the first repository.
     */
    private boolean isInitiated;
    /**
     * Observers are kept without duplicates by attach and notified in attach order.
     */
    private List<AppJsonChangeObserver> observers;
    private AppCompatibilityModel compatibilityConfig;
    private Repository repository;

    //region Singleton Instance
    private static final AppCompatibility ourInstance = new AppCompatibility();

    public static AppCompatibility getInstance() {
        return ourInstance;
    }

    private AppCompatibility() {
        observers = new ArrayList<>();
        isInitiated = false;
    }
    //endregion

    //region override
    @Override
    public void notifyEnvironmentChange() {
        // Each call starts its own thread, so several quick changes can run refreshConfig
        // concurrently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshConfig();
            }
        }).start();
    }
    //endregion

    //region Interface Function
    public void initData(Repository repository) {
        Logger.debug(TAG, "initData", "in");
        if (isInitiated) {
            Logger.debug(TAG, "initData", "already initialised");
            return;
        } else {
            Logger.debug(TAG, "initData", "first initialisation");
        }
        this.repository = repository;
        isInitiated = true;
    }

    public Repository getRepository() {
        return repository;
    }

    public void refreshConfig() {
        AppCompatibilityModel appCompatibilityModel = repository.getConfig();

        // A null result keeps the previous config and skips observer notification.
        if (appCompatibilityModel != null) {
            this.compatibilityConfig = appCompatibilityModel;
            notifyAllObservers();
        }
    }

    public boolean canLaunchMsInOoh() {
        Logger.debug(TAG, "canLaunchMsInOoh", "in", null);
        // If setup over cloud is disabled, MS cannot be launched
        if (getSetupOverCloud() == LAUNCH_SETUP_OVERCLOUD_DISABLE) {
            Logger.debug(TAG, "canLaunchMsInOoh", "Lauching MS in OOH is disabled", null);
            return false;
        } else {
            Logger.debug(TAG, "canLaunchMsInOoh", "Lauching MS in OOH is enabled", null);
            return true;
        }
    }

    public boolean canPreloadMSInOOH() {
        Logger.debug(TAG, "canPreloadMSInOOH", "in", null);
        // If setup preload is not enabled, we cannot preload.
        if (getSetupOverCloud() == LAUNCH_SETUP_PRELOAD) {
            Logger.debug(TAG, "canPreloadMSInOOH", "Preloading MS in OOH is enabled", null);
            return true;
        } else {
            Logger.debug(TAG, "canPreloadMSInOOH", "Preloading MS in OOH is disabled", null);
            return false;
        }
    }

    public Map<String, AppCompatibilityModel.VersionCheck> getVersionCheckMap() {
        if (compatibilityConfig != null) {
            return compatibilityConfig.getVersion_check();
        } else {
            return null;
        }
    }

    public String getNewMinFWVersion() {
        if (compatibilityConfig != null) {
            return compatibilityConfig.getNewMinFwRequired();
        } else {
            return null;
        }
    }

    public String getSLAModifiedDate(){
        if (compatibilityConfig != null) {
            return compatibilityConfig.getSlaModifiedDate();
        } else {
            return null;
        }
    }

    public int getCaiPNotification() {
        if (compatibilityConfig != null) {
            return compatibilityConfig.getCaiPNotification();
        }
        return 0;
    }

    public boolean getCanBlockNonOTAHubConnections() {
        if (compatibilityConfig != null) {
            // Only a value of exactly 1 counts as true.
            return 1 == compatibilityConfig.getBlockNonOTAHubConnections();
        }
        return false;
    }

    public AppCompatibilityModel.AppDetails getNewAppDetails() {
        if (compatibilityConfig != null) {
            return compatibilityConfig.getDetails();
        }
        return null;
    }

    /**
     * Resolves the version-check entry for sdkVersion and returns its min_app_version. An exact
     * key wins; otherwise nearestSDKKey picks one, and null is returned when the picked key is
     * absent or no config is loaded.
     */
    public String getMinAppVersion(int sdkVersion) {
        Map<String, AppCompatibilityModel.VersionCheck> versionCheckMap = AppCompatibility.getInstance().getVersionCheckMap();
        String key = "default";

        if (null != versionCheckMap) {
            if (versionCheckMap.containsKey(String.valueOf(sdkVersion))) {
                key = String.valueOf(sdkVersion);
            } else {
                // The map is read again through the singleton, which is this same instance.
                key = nearestSDKKey(AppCompatibility.getInstance().getVersionCheckMap(), sdkVersion);

                if (!versionCheckMap.containsKey(key)) {
                    return null;
                }
            }
            return versionCheckMap.get(key).getMin_app_version();
        }
        return null;
    }

    public String getBtInstructionURL() {
        if (compatibilityConfig != null) {
            return compatibilityConfig.getBtInstructionUrl();
        }
        return null;
    }
    //endregion

    //region Private Methods
    private String nearestSDKKey(Map<String, AppCompatibilityModel.VersionCheck> map, int sdkVersion) {
        // Starts at the most negative int so that the first negative difference always replaces
        // it.
        int diff = Integer.MIN_VALUE;
        int nearestKey = 0;

        for (String key : map.keySet()) {
            try {
                // Non-numeric keys such as "default" throw here and are ignored by the empty
                // catch.
                int currentKey = Integer.parseInt(key);
                int tempDiff = (sdkVersion - currentKey);

                // Keeps the key just above sdkVersion; for example, with sdkVersion 28 and keys
                // 26, 29 and 31 the differences are 2, -1 and -3, so 29 is chosen. Keys at or
                // below sdkVersion never qualify.
                if ((tempDiff < 0) && tempDiff > diff) {
                    diff = tempDiff;
                    nearestKey = currentKey;
                }
            } catch (NumberFormatException e) {
            }
        }

        // With no key above sdkVersion, nearestKey stays 0 and "default" is returned instead.
        if (nearestKey != 0) {
            return String.valueOf(nearestKey);
        } else {
            return "default";
        }
    }

    /**
     * 0 for setup over cloud disabled.
     * 1 for setup over cloud enabled.
     * 2 for setup preload.
     * 0 when no config is loaded.
     */
    private int getSetupOverCloud() {
        int setupOverCloud = LAUNCH_SETUP_OVERCLOUD_DISABLE;
        if (compatibilityConfig != null) {
            setupOverCloud = compatibilityConfig.getSetupOverCloud();
        }
        return setupOverCloud;
    }

    public void notifyAllObservers() {
        Logger.debug("URLProvider", "notifyAllObservers", "in");
        // Called synchronously on whichever thread ran refreshConfig.
        for (AppJsonChangeObserver observer : observers) {
            observer.notifyAppJsonChange();
        }
    }

    public void attach(AppJsonChangeObserver observer) {
        Logger.debug("URLProvider", "attach", "in");
        // Membership is by equals, so attaching the same observer twice has no effect.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void remove(AppJsonChangeObserver observer) {
        Logger.debug("URLProvider", "attach", "in");
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }
    //endregion
}
