/*
 * Runs favorite requests from UI callers on one background looper thread, which loads favorites
 * from the local database or the hub, resets stored customizations, starts channel syncs and
 * reports results to registered listeners. Each public request method builds a FavoriteRequest and
 * posts it as a Message, and the message's what code selects the branch in the thread's handler.
 * The singleton starts a new thread whenever the previous one has stopped. Results of handled
 * messages reach listeners on the looper thread, through a copy of the listener list taken under
 * the instance lock. A channel sync takes two steps: fireSyncChannels stores the accepted request
 * in syncChannelFavoriteRequest, and onSyncChannelContentVersionChanged later posts it back so it
 * is reset and pulled again.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.garnelix.harmonyhub.data.CustomizationDao;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import json.JsonException;

public final class FavoriteManager implements Cloneable {

    /**
     * Current worker thread; startThread replaces it when it is null or no longer alive, so
     * getState reports on the newest thread.
     */
    private transient FavoriteThread mLooperThread = null;
    /**
     * Created once, by getInstance under the class lock.
     */
    private static FavoriteManager sFavoriteManager;
    private final transient List<FavoriteLoadListener> mFavoriteLoadListeners = new ArrayList<>();
    /**
     * Set by fireSyncChannels when the hub accepts a sync trigger, and cleared on failure or after
     * SYNC_CHANNEL_COMPLETE; while it is null, onSyncChannelContentVersionChanged posts nothing
     * because postMessage drops null requests.
     */
    private transient FavoriteRequest syncChannelFavoriteRequest = null;

    /**
     * Copying under the same lock that register and unregister use lets callbacks run without
     * holding the lock, so a listener may register or unregister from inside its callback.
     */
    private synchronized List<FavoriteLoadListener> snapshotListeners() {
        return new ArrayList<>(mFavoriteLoadListeners);
    }

    /**
     * Sends a query result with its state code; FETCH_FAV_COUNT sends state 5 with an Integer
     * count as the payload.
     */
    private void publishData(int state, Object mFavouriteRequest) {
        if (mFavoriteLoadListeners != null) {
            // Walks a copy of the listener list from the end so a listener that unregisters
            // itself during the callback does not shift the entries still to be visited.
            List<FavoriteLoadListener> listeners = snapshotListeners();
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onFavoriteQuery(state, mFavouriteRequest);
            }
        }
    }

    /**
     * Loaded lists go to each listener's onFavoriteLoad, the most recently registered listener
     * first, because the copy keeps registration order and is walked from the end.
     */
    private void publishData(List<IFavorite> mFavouriteRequest) {
        if (mFavoriteLoadListeners != null) {
            List<FavoriteLoadListener> listeners = snapshotListeners();
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onFavoriteLoad(mFavouriteRequest);
            }
        }
    }

    /**
     * A second construction after the singleton exists throws IllegalAccessError. Starting the
     * worker here means the first posted message already has a thread to run on.
     */
    private FavoriteManager() {
        if (sFavoriteManager != null) {
            throw new IllegalAccessError("Use getInstance");
        }
        startThread();
    }

    /**
     * Posts a database-only load with favorite type 0 and no favorite key.
     */
    private void fetchFavoritesFromDB(String hubUID, String activityId) {
        postMessage(new FavoriteRequest(hubUID, 0, activityId, null),FavoriteThread.FETCH_FROM_DB);
    }

    /**
     * The request gets the current activity's "capability_favorite" details, or null when the hub
     * has no current activity or that activity lacks the capability.
     */
    private FavoriteRequest getFavoriteRequest(IHub iHub, int favType, boolean isDeviceMode, String deviceId) {
        Logger.debug("ControlFavoriteView", "getFavoriteRequest", "in", null);
        IHarmonyActivity mCurrentActivity = iHub.getCurrentActivity();
        String mCapabilityDeatils = null;
        if (mCurrentActivity != null && mCurrentActivity.hasCapability("capability_favorite")) {
            mCapabilityDeatils = mCurrentActivity.getCapabilityDetails("capability_favorite");
        }
        return new FavoriteRequest(iHub, favType, isDeviceMode, mCapabilityDeatils, deviceId);
    }

    /**
     * Synchronized, so concurrent first calls create only one manager and one initial thread.
     */
    public static synchronized FavoriteManager getInstance() {
        if (sFavoriteManager == null) {
            sFavoriteManager = new FavoriteManager();
        }
        return sFavoriteManager;
    }

    /**
     * A null request is dropped silently. Posting can block the caller until a newly started
     * thread has created its handler.
     */
    private void postMessage(FavoriteRequest favoriteRequest, int requestCode) {
        Logger.debug("ControlFavoriteView", "postMessage", "in, requestCode : " + requestCode, null);
        if (favoriteRequest == null) {
            return;
        }
        // Restarts the looper thread if it has died, for example after a SHUTDOWN message. A
        // message posted to a new thread waits until it has created its handler.
        startThread();
        Message message = new Message();
        message.what = requestCode;
        message.obj = favoriteRequest;
        this.mLooperThread.postMessage(message);
    }

    /**
     * A live thread is reused, so all messages share one queue and run in the order they were
     * posted.
     */
    private void startThread() {
        if (this.mLooperThread == null || !this.mLooperThread.isAlive()) {
            this.mLooperThread = new FavoriteThread();
            this.mLooperThread.setName("FavoriteThread");
            this.mLooperThread.start();
        }
    }

    /**
     * Results handled after this call reach no listener until one registers again.
     */
    public synchronized void clearAllListener() {
        if (this.mFavoriteLoadListeners != null) {
            this.mFavoriteLoadListeners.clear();
        }
    }

    /**
     * Always throws, so clone() cannot produce a second manager.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * The answer arrives through onFavoriteQuery with state FETCH_FAV_COUNT (5) and the count as
     * an Integer.
     */
    public void getFavouriteCount(String hubUID, int favType, String activityId, String favKey) {
        postMessage(new FavoriteRequest(hubUID, favType, activityId, favKey),FavoriteThread.FETCH_FAV_COUNT);
    }

    /**
     * Favorite type codes used throughout: WatchRoku 1, PlaySonos 2, PlayHeos 3, anything else 0.
     * FavoriteParser uses the same codes to pick its service key, and getHubFavoriteCount uses
     * them to pick a table. A null type throws NullPointerException.
     */
    public int getFavouriteType(IHarmonyActivity.ActivityType mActivityType) {
        if (mActivityType.equals(IHarmonyActivity.ActivityType.WatchRoku)) {
            return 1;
        }
        if (mActivityType.equals(IHarmonyActivity.ActivityType.PlaySonos)) {
            return 2;
        }
        if (mActivityType.equals(IHarmonyActivity.ActivityType.PlayHeos)) {
            return 3;
        }
        return 0;
    }

    /**
     * Returns the what code of the message being handled, -1 while idle, or -1 when no thread has
     * been created.
     */
    public int getState() {
        if (this.mLooperThread != null) {
            return this.mLooperThread.getRequestState();
        }
        return -1;
    }

    /**
     * Second step of a channel sync: posts the stored request so the worker resets and pulls it
     * again.
     */
    public void onSyncChannelContentVersionChanged() {
        postMessage(this.syncChannelFavoriteRequest, FavoriteThread.SYNC_CHANNEL_COMPLETE);
    }

    /**
     * Error code 1 matches FavoriteLoadListener.SYNC_CHANNEL_ERROR.
     */
    public void onSyncChannelFailed(HarmonyMessage harmonyMessage) {
        publishErrorData(1, harmonyMessage);
    }

    /**
     * Runs on the caller's thread. Codes follow the listener constants: 0 network, 1 sync channel,
     * 2 response.
     */
    public void publishErrorData(int errorCode, Object error) {
        if (this.mFavoriteLoadListeners != null) {
            List<FavoriteLoadListener> listeners = snapshotListeners();
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onFavoriteLoadError(errorCode, error);
            }
        }
    }

    /**
     * The worker treats PULL_DEVICE_FAVOURITE the same as PULL_FAVOURITE: a count check, then a
     * database or hub load.
     */
    public void pullDeviceFavourite(IHub iHub, int favType, boolean isDeviceMode, String deviceName, String activityId, String favKey) {
        Logger.debug("ControlFavoriteView", "pullDeviceFavourite", "in", null);
        postMessage(new FavoriteRequest(iHub, favType, isDeviceMode, deviceName, activityId, favKey), FavoriteThread.PULL_DEVICE_FAVOURITE);
    }

    public void pullFavourite(IHub iHub, int favType, boolean isDeviceMode, String deviceId) {
        Logger.debug("ControlFavoriteView", "pullFavourite", "in ,mFavType : " + favType + " , isDeviceMode : " + isDeviceMode, null);
        postMessage(getFavoriteRequest(iHub, favType, isDeviceMode, deviceId), FavoriteThread.PULL_FAVOURITE);
    }

    /**
     * Duplicates are found with equals, and registering a listener that is already present returns
     * false without adding it again.
     */
    public synchronized boolean registerFavoriteListener(FavoriteLoadListener favoriteLoadListener) {
        Log.i("test","Size:"+mFavoriteLoadListeners.size());
        if (mFavoriteLoadListeners.contains(favoriteLoadListener)) {
            return false;
        }
        return this.mFavoriteLoadListeners.add(favoriteLoadListener);
    }

    /**
     * When the request qualifies for a channel sync (device mode, or a Roku, Sonos or Heos
     * activity), the worker triggers the sync and waits for completion. Otherwise it deletes
     * stored customizations and icons, then pulls.
     */
    public void resetAndPullFavourite(IHub iHub, int favType, boolean isDeviceMode, String deviceId) {
        Logger.debug("ControlFavoriteView", "resetAndPullFavourite", "in", null);
        postMessage(getFavoriteRequest(iHub, favType, isDeviceMode, deviceId), FavoriteThread.RESET_AND_PULL_FAVOURITE);
    }

    /**
     * Clears customizations and icons for favorite type 0 with a null favorite key.
     */
    public void resetFavourite(String hubUID, String activityId) {
        postMessage(new FavoriteRequest(hubUID, 0, activityId, null), FavoriteThread.RESET_FAVOURITE);
    }

    /**
     * Takes the same RESET_AND_PULL path as resetAndPullFavourite, but the request is built from
     * the device name and activity id instead of capability details.
     */
    public void syncIpChannels(IHub iHub, int favType, boolean isDeviceMode, String deviceName, String activityId) {
        Logger.debug("ControlFavoriteView", "syncIpChannels", "in", null);
        FavoriteRequest request = new FavoriteRequest(iHub, favType, isDeviceMode, deviceName, activityId);
        postMessage(request, FavoriteThread.RESET_AND_PULL_FAVOURITE);
    }

    /**
     * Returns false when the listener was not registered.
     */
    public synchronized boolean unRegisterFavoriteListener(FavoriteLoadListener favoriteLoadListener) {
        return this.mFavoriteLoadListeners.remove(favoriteLoadListener);
    }

    /**
     * A null list is ignored. For a non-empty list the worker first records a hub favorite entry
     * if the count is below 1, then writes the whole list.
     */
    public void updateFavouriteList(IHub iHub, int mFavouriteType, boolean isDeviceMode, List<IFavorite> favList, String activityId) {
        if (favList != null) {
            FavoriteRequest favoriteRequest = getFavoriteRequest(iHub, mFavouriteType, isDeviceMode, activityId);
            favoriteRequest.setFavList(favList);
            postMessage(favoriteRequest, FavoriteThread.UPDATE_FAVOURITE);
        }
    }

    public interface FavoriteLoadListener {
        public static final int NETWORK_ERROR = 0;
        public static final int RESPONSE_ERROR = 2;
        public static final int SYNC_CHANNEL_ERROR = 1;

        void onFavoriteLoad(List<IFavorite> list);

        void onFavoriteLoadError(int errorCode, Object error);

        void onFavoriteQuery(int state, Object mFavouriteRequest);
    }

    /**
     * Single worker thread that owns a Looper; its handler runs one request at a time, in posting
     * order.
     */
    public static class FavoriteThread extends Thread {
        public static final int FETCH_FAV_COUNT = 5;
        private static final int FETCH_FROM_DB = 1;
        private static final int FETCH_FROM_HUB = 2;
        private static final int PULL_DEVICE_FAVOURITE = 9;
        private static final int PULL_FAVOURITE = 4;
        private static final int RESET_AND_PULL_FAVOURITE = 7;
        private static final int RESET_FAVOURITE = 3;
        private static final int SHUTDOWN = 0;
        private static final int SYNC_CHANNEL_COMPLETE = 8;
        private static final int UPDATE_FAVOURITE = 6;
        /**
         * Static, so the handler created by the most recently started thread is the one every
         * instance posts to.
         */
        private static Handler mHandler;
        /**
         * The what code currently being handled, or -1 between messages.
         */
        private int state = -1;
        /**
         * Released once run has assigned the handler; postMessage waits on it so no message is
         * sent before a handler exists.
         */
        private final CountDownLatch handlerReady = new CountDownLatch(1);

        /**
         * Device mode always qualifies. Otherwise the request needs a current activity of type
         * WatchRoku, PlaySonos or PlayHeos.
         */
        private boolean canDoSyncChannel(FavoriteRequest favoriteRequest) {
            if (favoriteRequest == null) {
                return false;
            }
            if (favoriteRequest.isDeviceMode()) {
                return true;
            }
            boolean canSync = false;
            IHarmonyActivity activity = favoriteRequest.getCurrentActivity();
            if (activity == null) {
                return false;
            }
            IHarmonyActivity.ActivityType type = activity.getType();
            if (type.equals(IHarmonyActivity.ActivityType.WatchRoku) || type.equals(IHarmonyActivity.ActivityType.PlaySonos) || type.equals(IHarmonyActivity.ActivityType.PlayHeos)) {
                canSync = true;
            }
            return canSync;
        }

        /**
         * A JsonException is reported as code 2 (RESPONSE_ERROR) and an IOException as code 0
         * (NETWORK_ERROR). Any other exception escapes into the handler.
         */
        private void fetchFromHub(FavoriteRequest request) {
            FavoriteManager favoriteManager;
            int request2;
            try {
                List<IFavorite> favoriteList = request.startRequest();
                FavoriteManager.getInstance().publishData(favoriteList);
            } catch (JsonException e) {
                Logger.debug(getClass().getSimpleName(), "fetchFromHub", e.getMessage(), null);
                favoriteManager = FavoriteManager.getInstance();
                request2 = 2;
                favoriteManager.publishErrorData(request2, e);

            } catch (IOException e2) {
                Logger.debug(getClass().getSimpleName(), "fetchFromHub", e2.getMessage(), null);
                favoriteManager = FavoriteManager.getInstance();
                request2 = 0;
                favoriteManager.publishErrorData(request2, e2);
            }
        }

        /**
         * Outside device mode, canDoSyncChannel has already confirmed a current activity exists,
         * so reading its capability details here does not meet a null activity.
         */
        private void fireSyncChannels(FavoriteRequest favoriteRequest) {
            String deviceId = "";
            if (favoriteRequest.isDeviceMode()) {
                deviceId = favoriteRequest.getDeviceId();
            } else {
                deviceId = favoriteRequest.getCurrentActivity().getCapabilityDetails("capability_favorite");
            }

            // The hub must be a BaseHub, or the cast throws ClassCastException.
            HarmonyMessage resp = ((BaseHub) favoriteRequest.getHub()).triggerSyncChannel(deviceId);
            if (resp.isSuccess) {
                FavoriteManager.getInstance().syncChannelFavoriteRequest = favoriteRequest;
                return;
            }
            // On failure the stored request is cleared, so a later version-change notice cannot
            // replay a request whose sync failed.
            FavoriteManager.getInstance().syncChannelFavoriteRequest = null;
            FavoriteManager.getInstance().onSyncChannelFailed(resp);
        }

        /**
         * Type 0 counts hub favorites for the hub and activity; types 1 to 3 count device
         * favorites by content profile key; any other type yields 0.
         */
        private int getHubFavoriteCount(FavoriteRequest favoriteRequest) {
            if (favoriteRequest.getFavType() == 0) {
                return DBManager.getHubFavorite(favoriteRequest.getHubUID(), favoriteRequest.getActivityId());
            }
            if (favoriteRequest.getFavType() != 1 && favoriteRequest.getFavType() != 2 && favoriteRequest.getFavType() != 3) {
                return 0;
            }
            return DBManager.getDeviceFavorite(favoriteRequest.getHubUID(), favoriteRequest.getContentProfileKey());
        }

        /**
         * Example: a count of 0 sends the request to the hub; a count of 3 serves it from the
         * database. Unknown types always count 0 and so always go to the hub.
         */
        private void pullFavourite(FavoriteRequest favoriteRequest) {
            boolean shouldFetchFromHub = true;
            if (getHubFavoriteCount(favoriteRequest) >= 1) {
                shouldFetchFromHub = false;
            }
            if (shouldFetchFromHub) {
                fetchFromHub(favoriteRequest);
            } else {
                fetchFromDb(favoriteRequest);
            }
        }

        /**
         * Deletes stored customized favorites and cached icons for the same type, hub, activity
         * and key.
         */
        private void resetFavourite(FavoriteRequest favoriteRequest) {
            CustomizationDao.deleteCustomizedFavorites(favoriteRequest.getFavType(), favoriteRequest.getHubUID(), favoriteRequest.getActivityId(), favoriteRequest.getContentProfileKey());
            Utils.deleteAllFavIcons(favoriteRequest.getFavType(), favoriteRequest.getHubUID(), favoriteRequest.getActivityId(), favoriteRequest.getContentProfileKey());
        }

        public void fetchFromDb(FavoriteRequest favoriteRequest) {
            List<IFavorite> dBFavorites = favoriteRequest.fetchFavoritesFromDb();
            FavoriteManager.getInstance().publishData(dBFavorites);
        }

        public int getRequestState() {
            return this.state;
        }

        /**
         * If the waiting thread is interrupted, the message is dropped silently.
         */
        public void postMessage(Message message) {
            try {
                handlerReady.await();
            } catch (InterruptedException e) {
                return;
            }
            if (mHandler != null) {
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void run() {
            // prepare must come before new Handler() so the handler binds to this thread's looper.
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // State stays at the message code while the handler works and returns to -1
                    // after any handled or unknown code.
                    FavoriteThread.this.state = message.what;
                    switch (message.what) {
                        // Quits the looper, so the thread ends; the next manager postMessage sees
                        // a dead thread and starts a new one.
                        case SHUTDOWN:
                            FavoriteThread.this.stopLooper();
                            break;
                        case FETCH_FROM_DB:
                            Object obj = message.obj;
                            if (obj instanceof FavoriteRequest) {
                                FavoriteThread.this.fetchFromDb((FavoriteRequest) obj);
                                break;
                            }
                            break;
                        case FETCH_FROM_HUB:
                            obj = message.obj;
                            if (obj instanceof FavoriteRequest) {
                                FavoriteThread.this.fetchFromHub((FavoriteRequest) obj);
                                break;
                            }
                            break;
                        case RESET_FAVOURITE:
                            obj = message.obj;
                            if (obj instanceof FavoriteRequest) {
                                FavoriteThread.this.resetFavourite((FavoriteRequest) obj);
                                break;
                            }
                            break;
                        case PULL_FAVOURITE:
                            obj = message.obj;
                            if (obj instanceof FavoriteRequest) {
                                FavoriteThread.this.pullFavourite((FavoriteRequest) obj);
                                break;
                            }
                            break;
                        case FETCH_FAV_COUNT:
                            obj = message.obj;
                            if (obj instanceof FavoriteRequest) {
                                // The count is boxed into an Integer because onFavoriteQuery takes
                                // an Object payload.
                                FavoriteManager.getInstance().publishData(FETCH_FAV_COUNT, Integer.valueOf(FavoriteThread.this.getHubFavoriteCount((FavoriteRequest) obj)));
                                break;
                            }
                            break;
                        case UPDATE_FAVOURITE:
                            obj = message.obj;
                            if (obj instanceof FavoriteRequest) {
                                FavoriteRequest request = (FavoriteRequest) obj;
                                List<IFavorite> favList = request.getFavList();
                                int size = FavoriteThread.this.getHubFavoriteCount(request);
                                // Adds a hub favorite entry the first time a non-empty list is
                                // saved while the count is still 0.
                                if (favList != null && favList.size() > 0 && size < 1) {
                                    DBManager.insertToHubFavorite(request.getHubUID(), request.getActivityId(), null, request.getContentProfileKey());
                                }
                                if (favList != null) {
                                    // Writes every entry, index 0 up to the list size.
                                    CustomizationDao.UpdateFavorites(favList, 0, favList.size());
                                    break;
                                }
                            }
                            break;
                        case RESET_AND_PULL_FAVOURITE:
                            obj = message.obj;
                            if (obj instanceof FavoriteRequest) {
                                FavoriteRequest request = (FavoriteRequest) obj;
                                // On the sync path, reset and pull wait for SYNC_CHANNEL_COMPLETE
                                // instead of running now.
                                if (FavoriteThread.this.canDoSyncChannel(request)) {
                                    FavoriteThread.this.fireSyncChannels(request);
                                    break;
                                }
                                FavoriteThread.this.resetFavourite(request);
                                FavoriteThread.this.pullFavourite(request);
                                break;
                            }
                            break;
                        case SYNC_CHANNEL_COMPLETE:
                            obj = message.obj;
                            if (obj instanceof FavoriteRequest) {
                                FavoriteRequest request = (FavoriteRequest) obj;
                                FavoriteThread.this.resetFavourite(request);
                                FavoriteThread.this.pullFavourite(request);
                                // Clearing it means a repeated version-change notice posts
                                // nothing.
                                FavoriteManager.getInstance().syncChannelFavoriteRequest = null;
                                break;
                            }
                            break;
                        case PULL_DEVICE_FAVOURITE:
                            obj = message.obj;
                            if (obj instanceof FavoriteRequest) {
                                FavoriteThread.this.pullFavourite((FavoriteRequest) obj);
                                break;
                            }
                            break;
                    }
                    FavoriteThread.this.state = -1;
                }
            };
            // Counted down only after the handler is assigned, so released waiters see a non-null
            // handler.
            handlerReady.countDown();
            // Blocks here, dispatching messages, until stopLooper quits the looper.
            Looper.loop();
        }

        /**
         * Only called from handleMessage, which runs on this thread, so myLooper is this thread's
         * own looper.
         */
        public void stopLooper() {
            if (Looper.myLooper() != null) {
                Looper.myLooper().quit();
            }
        }
    }
}
