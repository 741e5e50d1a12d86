package com.garnelix.harmonyhub.common;

import android.os.AsyncTask;

import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.BackendServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

/**
 * Provider for setting and getting the environment based URLs and configuration.
 */
public class URLProvider {
    private static final String TAG = "URLProvider";
    private static final URLProvider ourInstance = new URLProvider();

    /**
     * Discovery results are shared by all users of the singleton; null means nothing has been
     * fetched or cached yet.
     */
    private static JsonObject discoveryResult = null;
    private static String baseURL;
    /**
     * The list is not synchronized, and notifyAllObservers iterates over it without locking.
     */
    private static List<EnvChangeObserver> observers = new ArrayList<EnvChangeObserver>();
    private static boolean isEnvResultSet = false;

    /**
     * Use to get singleton instance of this class.
     *
     * @return ourInstance Instance of this class.
     */
    public static URLProvider getInstance() {
        return ourInstance;
    }

    /**
     * Returns a boolean indicating whether results are available in cache currently and api to
     * initiate an async call if needed.
     *
     * @return boolean indicating if the runtime config is available.
     */
    public boolean IsEnvResultSet() {
        return isEnvResultSet;
    }

    /**
     * Method to start async fetching of runtime config.
     */
    private void getRuntimeConfig() {
        new GetRunTimeConfig().execute();
    }

    /**
     * The observer pattern is adopted by URLProvider to notify other class methods and activities
     * of
     * URL configuration completion.
     *
     * @param observer Particular instance of the observer.
     */
    public void attach(EnvChangeObserver observer) {
        Logger.debug(TAG, "attach", "in");
        // A duplicate attach is ignored, so each observer is notified at most once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Return true if url is equal to url already set.
     *
     * @param url URL to compare, with or without the http/https scheme.
     * @return true if both URLs match ignoring scheme and case.
     */
    public boolean equalsBaseURL(final String url) {
        // Returns false whenever either URL is null, so a null serverEnv always counts as a change
        // of environment.
        if (url != null && baseURL != null) {
            String baseUrl_1 = baseURL.replaceFirst("^(http[s]?://)", "");
            String otherUrl = url.replaceFirst("^(http[s]?://)", "");

            return baseUrl_1.equalsIgnoreCase(otherUrl);
        }

        return false;
    }

    /**
     * Method to get the relevant URL for the specific api call.
     *
     * @param item Api call name.
     * @return API associated to the call.
     */
    public synchronized String getDiscoveryItem(String item) {
        Logger.debug(TAG, "getDiscoveryItem", "item=" + item, null);
        String uri = null;

        // Returns null until discovery has succeeded or a cached config has been loaded.
        if (discoveryResult == null) {
            return uri;
        }

        try {
            JsonArray jsonArray = discoveryResult.getJsonArray("GetJson2UrisResult");

            for (int i = 0; i < jsonArray.length(); i++) {
                JsonObject jsonObject = jsonArray.getJsonObject(i);

                // The item is matched on Identifier or Name, ignoring case, and the first entry
                // that matches wins.
                if (jsonObject.getString("Identifier").equalsIgnoreCase(item)
                        || jsonObject.getString("Name").equalsIgnoreCase(item)) {
                    uri = jsonObject.getString("Address");
                    break;
                }
            }
        } catch (JsonException je) {
            // On a parse error the method returns null, unless an address was found before the
            // error.
            Logger.error(TAG, "getDiscoveryItem", "jsonException", je);
        }


        Logger.debug(TAG, "getDiscoveryItem", "return result");
        return uri;
    }

    /**
     * Boolean function that indicates the status of fetching the runtime config.
     *
     * @return true if the results were available from the service call, else false.
     */
    public boolean runtimeCfgAvailable() {
        boolean isConfigAvailable = (discoveryResult != null);
        Logger.debug(TAG, "runtimeCfgAvailable", " isConfigAvailable : " + isConfigAvailable);
        return isConfigAvailable;
    }

    /**
     * Fetch the runtime config.
     */
    private void getRuntimeConfigSeq(){
        Logger.debug(TAG, "getRuntimeConfig", "in");
        // A new single-thread executor is created on every call and is never shut down here.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        Future<Void> configLoaded = null;
        try {
            configLoaded = executor.submit(new DiscoveryCallable());
            // This blocks the calling thread until the fetch finishes; observers are notified
            // afterwards, even if the fetch failed.
            configLoaded.get();  //Synchronous call to wait for response/exception from the service call.
        } catch (ExecutionException e) {
            e.printStackTrace();
            Logger.error(TAG, "getRuntimeConfig", "notify", e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.error(TAG, "getRuntimeConfig", "notify", e);
        }
        notifyAllObservers();
    }

    /**
     * Let all the observers know about the state change.
     */
    private static void notifyAllObservers(){
        Logger.debug(TAG, "notifyAllObservers", "in");
        for (EnvChangeObserver observer : observers) {
            observer.notifyEnvironmentChange();
        }
    }

    /**
     * Call this method to fetch the config and initiate the synchronous/asynchronous calls as
     * needed.
     *
     * @param serverEnv Name/value of the env.
     * @param isAsyncCall flag to indicate whether to invoke async/sync calls to the service.
     * @return boolean indicating if change in config was done or not.
     */
    public synchronized boolean setEnvURL(String serverEnv , boolean isAsyncCall) {
        boolean configureEnv = true;
        // The same URL with a config already loaded needs no fetch and returns false.
        if(equalsBaseURL(serverEnv) && runtimeCfgAvailable()) {
            isEnvResultSet = true;
            configureEnv = false;
            return configureEnv;
        }

        Logger.debug(TAG, "setEnvURL", "baseURL : " + baseURL + " New baseUrl : " + serverEnv);
        // Switching environments clears the old results, so the background task will fetch again
        // instead of reusing them.
        if(!equalsBaseURL(serverEnv)) {
            baseURL = serverEnv;
            discoveryResult = null;
        }

        if(isAsyncCall) {
            getRuntimeConfig();
        } else {
            getRuntimeConfigSeq();
        }
        return configureEnv;
    }


    /**
     * Inner class for async call to fetch the runtime config.
     */
    public static class GetRunTimeConfig extends AsyncTask<Void, Void, Void> {

        private String fetchURL;

        private GetRunTimeConfig() {}

        private static boolean isCurrentURL(String url) {
            return url == null ? baseURL == null : url.equals(baseURL);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... v) {
            Logger.debug(TAG, "getRuntimeConfig", "doInBackground");
            // A result that was already loaded is kept, so repeating the call for the same URL
            // costs no network fetch.
            fetchURL = baseURL;
            if(discoveryResult == null) {
                JsonObject result = BackendServiceManager.getDiscoveryJSON(fetchURL);
                if(isCurrentURL(fetchURL)) {
                    discoveryResult = result;
                }
            }
            Logger.debug(TAG, "getRuntimeConfig", "doInBackground " +
                            ((discoveryResult == null) ? " discovery pull failed" :
                                    " discovery pulled "));

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(!isCurrentURL(fetchURL)) {
                return;
            }
            // Only a successful fetch notifies observers and refreshes the cache.
            if(discoveryResult != null) {
                notifyAllObservers();
                AppCompatibility.getInstance().getRepository().cacheRuntimeConfig(discoveryResult);
            } else {
                Logger.debug(TAG, "getRuntimeConfig", "failed to fetch the RunTimeConfig");
                // On failure it falls back to the cached config, and observers are not notified.
                discoveryResult = AppCompatibility.getInstance().getRepository().getCacheRuntimeConfig();
                Loggly.post(SDKManager.getContext(), "E5014", "fail to get the RuntimeConfig", null, "error");
            }
        }
    }


    /**
     * Fetch discovery json.
     *
     * @return Void.
     */
    public static Void fetchDiscoveryJson(){
        discoveryResult = BackendServiceManager.getDiscoveryJSON(baseURL);
        Logger.debug(TAG, "getRuntimeConfig", "notify");
        // Only the synchronous path sets isEnvResultSet from the result; the async task never
        // changes it.
        isEnvResultSet = (discoveryResult != null);
        return null;
    }
}
