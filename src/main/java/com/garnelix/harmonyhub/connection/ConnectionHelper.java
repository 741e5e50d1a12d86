/*
 * Runs a hub connection attempt over an in-home path, an out-of-home path or both at once, each on
 * its own named worker thread, and decides which resulting connection stays active. Each attempt
 * reports back through a ConnectionRequestCallback, which turns SDK event and error codes into
 * HubConnectionResult objects and feeds them to the synchronized onHubResult.
 * doFilterAndSetConnection records results in order of arrival under FIRST and SECOND keys. The
 * first success becomes the active handler and is announced to the listener, while failures are
 * announced once all expected attempts have failed. When both paths succeed, changeConnectionMode
 * keeps in-home and closes out-of-home, but only after afterConfigPull has set the config flag, so
 * the second success and the config pull may arrive in either order. doParallelConnection resets
 * the mode and the config flag but not the result maps; resetData or clearLastConnectionResult
 * empties those.
 */
package com.garnelix.harmonyhub.connection;

import app.authorization.EnumNames;

import android.util.Log;

import com.garnelix.harmonyhub.common.ConnectToHub;
import com.garnelix.harmonyhub.common.HubConnectivityManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.core.transport.ConnectionHandler;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.util.HashMap;

/**
 * Fields here are written by the worker threads and by callbacks; onHubResult and afterConfigPull
 * are synchronized, so result filtering and the mode switch run one at a time.
 */
@SuppressWarnings("AccessStaticViaInstance")
public class ConnectionHelper {

    private static final String TAG = ConnectionHelper.class.getSimpleName();

    /**
     * Thread names double as lookup keys: Utils.isThreadRunning checks them before a thread is
     * started and stopConnection finds threads by them, so renaming one changes which thread
     * counts as running.
     */
    private static final String START_HUB_CONNECTION_IN_OUT_OF_HOME_MODE_THREAD_RUNNING = "startHubConnection in OutOfHome Mode Thread running";

    private static final String START_HUB_CONNECTION_IN_IN_HOME_MODE_THREAD_RUNNING = "startHubConnection in inHome mode Thread running";
    private static final String START_HUB_CONNECTION_IN_HOME_FETCH_IP_MODE_THREAD_RUNNING = "startHubConnection in inHome fetch IP mode Thread running";
    /**
     * Bit flags combined in iMode; BOTH_MODE equals IN_HOME | OUT_OF_HOME, e.g. 0x01 | 0x02 =
     * 0x03, reached when the in-home bit is set and a refresh token adds the out-of-home bit.
     */
    private static final int IN_HOME = 0x01;
    private static final int OUT_OF_HOME = 0x02;
    private static final int BOTH_MODE = 0x03;
    /**
     * Keys mark order of arrival, not connection type; each result map holds at most these two
     * entries.
     */
    private static final String SECOND = "second";
    private static final String FIRST = "first";
    private HubConnectivityManager hubConnectivityManager = null;
    private Session mSession;
    private ConnectionHandler mInHomeConnectionHandler = null;
    private ConnectionHandler mOutOfHomeConnectionHandler = null;
    /**
     * Successful results of the current round: FIRST decides the active handler and SECOND
     * triggers the mode change. Entries stay until resetData or clearLastConnectionResult runs.
     */
    private HashMap<String, HubConnectionResult> successConnectionMap = new HashMap<>(2);
    /**
     * Failed results of the current round; single modes reset right after reporting a failure and
     * BOTH_MODE resets once two are stored, so between results it holds at most one entry.
     */
    private HashMap<String, HubConnectionResult> failConnectionMap = new HashMap<>(2);
    /**
     * Mode bitmask of the current round, rebuilt from zero by doParallelConnection.
     */
    private int iMode = 0;
    /**
     * Set by afterConfigPull and cleared at each new round and by resetData; changeConnectionMode
     * does nothing while it is false.
     */
    private boolean isConfigParseComplete = false;

    public ConnectionHelper(HubConnectivityManager hubConnectivityManager, Session session) {
        this.hubConnectivityManager = hubConnectivityManager;
        mSession = session;
    }

    /**
     * Acts only in BOTH_MODE, once config is parsed and a second success is stored; single modes
     * have nothing to settle because only one path was tried.
     */
    private void changeConnectionMode() {
        if (isConfigParseComplete) {
            Logger.debug(TAG, "changeConnectionMode", "changeConnectionMode :" + iMode);
            switch (iMode) {
                case IN_HOME:
                case OUT_OF_HOME:
                    break;
                case BOTH_MODE:
                    // This method runs both after a second success and after the config pull, so
                    // whichever of the two comes last performs the switch.
                    HubConnectionResult secondConnectionResult = successConnectionMap.get(SECOND);
                    if (secondConnectionResult != null) {
                        if (secondConnectionResult.isSuccess()) {
                            // If current connection is out of home then change to inHome
                            // Note : In both mode always out of home is first successful connection
                            if (secondConnectionResult.isInHomeConnection) {
                                // When the second success is out-of-home, the in-home first one is
                                // already active and only the close below is needed.
                                switchConnectionToInHome();
                            }
                            // close out of home connection
                            disConnectOutofHome();
                        } else {
                            // disconnect last connection
                            if (secondConnectionResult.isInHomeConnection) {
                                disConnectInHome();
                            } else {
                                disConnectOutofHome();
                            }
                            Logger.debug(TAG, "changeConnectionMode", " second " + secondConnectionResult.getConnectionType() + " connection not connected ");
                        }
                    } else {
                        Logger.debug(TAG, "changeConnectionMode", "No second connection in changeConnectionMode");
                    }
                    break;
                default:
                    break;
            }
        } else {
            Logger.debug(TAG, "changeConnectionMode", "return from changeConnectionMode because of parse config not completed");
        }
    }

    /**
     * The null check covers a path that was never started in this round.
     */
    private void disConnectInHome() {
        if (mInHomeConnectionHandler != null) {
            mInHomeConnectionHandler.disconnect();
            Logger.debug(TAG, "disConnectInHome", " InHome connection disconnect ");
        }
    }

    private void disConnectOutofHome() {
        if (mOutOfHomeConnectionHandler != null) {
            mOutOfHomeConnectionHandler.disconnect();
            Logger.debug(TAG, "disConnectOutofHome", " OutOfHome connection disconnect ");
        }
    }

    /**
     * Routes one result: successes fill FIRST and then SECOND, and any further success while both
     * keys are present is ignored; failures are counted according to the mode.
     */
    private void doFilterAndSetConnection(IHub hub, HubConnectionResult currentConnectionResult) {

        if (currentConnectionResult.isSuccess) {
            // The first success wins whatever its type: its handler becomes active and the
            // listener hears of it at once.
            if (!successConnectionMap.containsKey(FIRST)) {
                Logger.debug(TAG, "doFilterAndSetConnection", "First connection established  with:" + currentConnectionResult.getConnectionType());
                successConnectionMap.put(FIRST, currentConnectionResult);
                setActiveConnectionHandler(currentConnectionResult);
                notifyHubConnectionManager(currentConnectionResult);
            } else if (!successConnectionMap.containsKey(SECOND)) {
                Logger.debug(TAG, "doFilterAndSetConnection", "Second connection established  with:" + currentConnectionResult.getConnectionType());
                successConnectionMap.put(SECOND, currentConnectionResult);
                changeConnectionMode();
            }
        } else {//on connection error
            Logger.debug(TAG, "doFilterAndSetConnection", "Mode:" + iMode + ", doFilterAndSetConnection  unsuccessful:" + currentConnectionResult);
            // In BOTH_MODE one failure is held back because the other path may still succeed; e.g.
            // out-of-home fails, then in-home fails, the map reaches size 2 and only the second
            // failure is reported before the reset. In single modes each failure is reported and
            // reset at once.
            switch (iMode) {
                case BOTH_MODE:
                    if (!failConnectionMap.containsKey(FIRST)) {
                        failConnectionMap.put(FIRST, currentConnectionResult);
                    } else if (!failConnectionMap.containsKey(SECOND)) {
                        failConnectionMap.put(SECOND, currentConnectionResult);
                    }
                    if (failConnectionMap.size() == 2) {
                        Logger.debug(TAG, "doFilterAndSetConnection", "Mode:" + iMode + "Publish the error:" + currentConnectionResult);
                        notifyHubConnectionManager(currentConnectionResult);
                        resetData();
                    }
                    break;
                default:
                    notifyHubConnectionManager(currentConnectionResult);
                    resetData();
                    break;
            }
            // disconnect the failed connection
            if (currentConnectionResult.isInHomeConnection) {
                disConnectInHome();
            } else {
                disConnectOutofHome();
            }
        }
    }

    /**
     * Adds the out-of-home bit when the hub has a refresh token, so with the in-home bit already
     * set the round becomes BOTH_MODE; the out-of-home bit can also come from a network state
     * other than 1. The attempt itself runs on a named worker thread.
     */
    private void doParallelOutOfHomeConnection(final IHub mHub, final ConnectionHandler lastConnectionHandler) {
        // a refresh token makes an out of home connection possible
        if (mHub.getHubInfo().getRefreshToken() != null) {
            Logger.debug(TAG, "doParallelOutOfHomeConnection", "Refresh token found");
            iMode |= OUT_OF_HOME;
        }
        Log.d(TAG, "doParallelOutOfHomeConnection---------------------- starts");
        if ((iMode & OUT_OF_HOME) != 0) {
            Thread outOfHomeThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // A previous active handler that is still connected and reports type 201 is
                    // reused as the out-of-home handler; otherwise the field keeps its earlier
                    // handler or gets a new one, and the current hub is set on it.
                    if (lastConnectionHandler != null && lastConnectionHandler.isConnected() && lastConnectionHandler.getConnectionType() == 201) {
                        mOutOfHomeConnectionHandler = lastConnectionHandler;
                        Logger.debug(TAG, "doParallelOutOfHomeConnection", "Out of home connection handler assigned");
                    }
                    if (mOutOfHomeConnectionHandler == null) {
                        Logger.debug(TAG, "doParallelOutOfHomeConnection", "Out of home connection handler created");
                        mOutOfHomeConnectionHandler = new ConnectionHandler(mHub);
                    } else {
                        mOutOfHomeConnectionHandler.setHub(mHub);
                    }
                    // Without an auth token no connect call is made, so this attempt is reported
                    // as a failed out of home connection.
                    if (mHub.getHubInfo() != null && mHub.getHubInfo().getAuthToken() != null) {
                        hubConnectivityManager.connect(102,
                                mHub,
                                new ConnectionRequestCallback(false, mHub, mOutOfHomeConnectionHandler, ConnectionHelper.this),
                                mOutOfHomeConnectionHandler);
                    } else {
                        // Sent through onHubResult like a callback result, so it passes the same
                        // filtering; in BOTH_MODE it counts as one of the two failures.
                        onHubResult(new HubConnectionResult(false, 24, EnumNames.currentTimeMillis(), mHub, false));
                    }
                }
            });
            outOfHomeThread.setName(START_HUB_CONNECTION_IN_OUT_OF_HOME_MODE_THREAD_RUNNING);
            String msg;
            // Only one out-of-home thread runs at a time; a call while one is alive logs and
            // starts no new attempt.
            if (!Utils.isThreadRunning(START_HUB_CONNECTION_IN_OUT_OF_HOME_MODE_THREAD_RUNNING)) {
                msg = "Out of home thread start";
                outOfHomeThread.start();
            } else {
                msg = "Out of home thread already running";
            }
            Logger.debug(TAG, "doParallelOutOfHomeConnection", msg);
        }
    }

    /**
     * Forwards any result, whether success, failure, progress or extra-info request, to the
     * listener held by the manager; with no listener set the result goes nowhere.
     */
    private void notifyHubConnectionManager(HubConnectionResult hubConnectionResult) {
        Logger.debug(TAG, "notifyHubConnectionManager", "in");
        if (hubConnectivityManager.getHubConnectionListener() != null) {
            Logger.debug(TAG, "notifyHubConnectionManager", "not null");
            hubConnectivityManager.getHubConnectionListener().onHubConnected(hubConnectionResult);
        }
        Logger.debug(TAG, "notifyHubConnectionManager", "is null");
    }

    /**
     * Pairs the result with the manager's current active hub before filtering.
     */
    private void sendResult(HubConnectionResult hubConnectionResult) {
        Logger.debug(TAG, "sendResult", "" + hubConnectionResult);
        doFilterAndSetConnection(hubConnectivityManager.getActiveHub(), hubConnectionResult);
    }

    /**
     * Picks the handler field matching the result's path; each worker thread sets its field before
     * its connect call, so the field belongs to the attempt that reported.
     */
    private void setActiveConnectionHandler(HubConnectionResult currentConnectionResult) {
        ConnectionHandler activeConnectionHandler;
        if (currentConnectionResult.isInHomeConnection) {
            activeConnectionHandler = mInHomeConnectionHandler;
        } else {
            activeConnectionHandler = mOutOfHomeConnectionHandler;
        }
        hubConnectivityManager.setActiveConnectionHandler(activeConnectionHandler);
    }

    /**
     * Casts the active hub to BaseHub, then points both the hub's connection and the manager's
     * active handler at the in-home handler so later requests use that path.
     */
    private void switchConnectionToInHome() {
        Logger.debug(TAG, "switchConnectionToInHome", "switch to inHome connection");
        IHub activeHub = hubConnectivityManager.getActiveHub();
        ((BaseHub) activeHub).setConnection(mInHomeConnectionHandler);
        hubConnectivityManager.setActiveConnectionHandler(mInHomeConnectionHandler);
        Logger.debug(TAG, "switchConnectionToInHome", "out");
    }

    /**
     * Synchronized with onHubResult, so setting the flag and checking for a second success cannot
     * interleave with a result being filed.
     */
    public synchronized void afterConfigPull() {
        Logger.debug(TAG, "afterConfigPull", "config pulled from hub");
        Log.d(TAG, "afterConfigPull ");
        isConfigParseComplete = true;
        changeConnectionMode();
    }

    /**
     * Empties both result maps so the next result is filed as FIRST again; unlike resetData it
     * leaves the config flag as it is.
     */
    public void clearLastConnectionResult() {
        if (successConnectionMap != null) {
            Logger.debug(TAG, "doParallelConnection", "clearLastConnectionResult:" + successConnectionMap.size());
            successConnectionMap.clear();
        }
        if (failConnectionMap != null) {
            Logger.debug(TAG, "doParallelConnection", "clear failConnectionMap:" + failConnectionMap.size());
            failConnectionMap.clear();
        }
    }

    /**
     * Disconnects only handlers that report connected and keeps the handler fields, so a later
     * round can reuse them.
     */
    public void closeAllConnection() {
        Logger.debug(TAG, "closeAllConnection", "in");
        if (mInHomeConnectionHandler != null && mInHomeConnectionHandler.isConnected()) {
            mInHomeConnectionHandler.disconnect();
            Logger.debug(TAG, "closeAllConnection", "in home disconnected");
        }
        if (mOutOfHomeConnectionHandler != null && mOutOfHomeConnectionHandler.isConnected()) {
            mOutOfHomeConnectionHandler.disconnect();
            Logger.debug(TAG, "closeAllConnection", "out of home disconnected");
        }
        Logger.debug(TAG, "closeAllConnection", "out");
    }

    /**
     * Starts a connection round: clears the config flag, rebuilds iMode from the session's network
     * state, and captures the manager's active handler before any thread starts, so both threads
     * compare against the same previous handler.
     */
    public void doParallelConnection(final IHub mHub, boolean oohEnable) {
        isConfigParseComplete = false;
        Logger.debug(TAG, "doParallelInHomeConnection", "in");
        Log.d(TAG, "doParallelInHomeConnection---------------------- starts");
        iMode = 0;
        // network state 1 leads to an in home connection, anything else to out of home
        if (mSession.getNetworkState() == 1) {
            iMode |= IN_HOME;
        } else {
            iMode |= OUT_OF_HOME;
        }
        final ConnectionHandler lastConnectionHandler = hubConnectivityManager.getActiveConnectionHandler();
        if ((iMode & IN_HOME) != 0) {
            Thread inHomeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A still-connected previous handler of type 200 is reused as the in-home
                    // handler rather than replaced by a new one.
                    if (lastConnectionHandler != null && lastConnectionHandler.isConnected() && lastConnectionHandler.getConnectionType() == 200) {
                        mInHomeConnectionHandler = lastConnectionHandler;
                        Logger.debug(TAG, "doParallelInHomeConnection", "In home connection handler assigned");
                    }
                    if (mInHomeConnectionHandler == null) {
                        Logger.debug(TAG, "doParallelInHomeConnection", "In home connection handler created");
                        mInHomeConnectionHandler = new ConnectionHandler(mHub);
                    } else {
                        mInHomeConnectionHandler.setHub(mHub);
                    }


                    // The callback is built with true, so its results are marked in-home and a
                    // failure closes mInHomeConnectionHandler.
                    hubConnectivityManager.onlyConnectToInHome(mSession,
                            mHub,
                            new ConnectionRequestCallback(true, mHub, mInHomeConnectionHandler, ConnectionHelper.this),
                            mInHomeConnectionHandler,
                            false);
                }
            });
            inHomeThread.setName(START_HUB_CONNECTION_IN_IN_HOME_MODE_THREAD_RUNNING);

            // Same name guard as out of home: a still-running in-home thread blocks a new one.
            if (!Utils.isThreadRunning(START_HUB_CONNECTION_IN_IN_HOME_MODE_THREAD_RUNNING)) {
                Logger.debug(TAG, "doParallelInHomeConnection", "In home thread start");
                inHomeThread.start();
            } else {
                Logger.debug(TAG, "doParallelInHomeConnection", "In home thread already running");
            }

                // created but never started
                Thread inHomeFetchIPThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            Thread.sleep(2000);

                            if (mInHomeConnectionHandler != null && !mInHomeConnectionHandler.isConnected()) {
                                if (mHub.getHubInfo() != null && mHub.getHubInfo().getRefreshToken() != null) {

                                    // This method is used to get ip address from the hub
                                    // using fetchIP api
                                    HarmonyMessage fetchIPMessage = hubConnectivityManager.fetchIp(mHub.getHubInfo(), mHub);
                                    if (fetchIPMessage != null && fetchIPMessage.isSuccess) {
                                        if (!ConnectToHub.isHubIpAddressSame(fetchIPMessage, mHub)) {
                                            Logger.debug(TAG, "inHomeFetchIPThread", "new ip fetched");
                                            mHub.getHubInfo().setHostAddress(ConnectToHub.getIPAddress(fetchIPMessage));
                                            mHub.getHubInfo().setNewIp(true);
                                            // connect to inhome with new ip.
                                            hubConnectivityManager.onlyConnectToInHome(mSession,
                                                    mHub,
                                                    new ConnectionRequestCallback(true, mHub, mInHomeConnectionHandler, ConnectionHelper.this),
                                                    mInHomeConnectionHandler,
                                                    true);
                                        }
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                });
            }
        // oohEnable alone gates the out-of-home attempt; with it false only the in-home attempt
        // can run, and only when the network state is 1.
        if (oohEnable) {
            Logger.debug(TAG, "doParallelInHomeConnection", "cloudConnect true");

                doParallelOutOfHomeConnection(mHub, lastConnectionHandler);

        }
    }

    /**
     * Entry point for every result, from callbacks and from the out-of-home thread; null results,
     * which callbacks pass on for codes that build none, stop here.
     */
    public synchronized void onHubResult(HubConnectionResult connectionResult1) {
        if (connectionResult1 == null) {
            Logger.debug(TAG, "onHubResult", " hubConnectionResult is null");
            return;
        }
        sendResult(connectionResult1);
    }

    /**
     * Ends a round's bookkeeping: with both maps emptied the next success becomes FIRST, and with
     * the flag cleared any mode switch waits again for afterConfigPull.
     */
    public void resetData() {
        Logger.debug(TAG, "resetData", "in");
        clearLastConnectionResult();
        isConfigParseComplete = false;
        Logger.debug(TAG, "resetData", "out");
    }

    /**
     * Interrupts both named threads if found, then disconnects both handlers; returns true when
     * either thread was alive or either handler reports connecting, e.g. a finished in-home thread
     * but a connecting out-of-home handler gives true.
     */
    public boolean stopConnection() {
        Logger.debug(TAG, "stopConnection", "in");
        boolean isAlreadyConnecting = false;
        Thread outOfHomeThread = Utils.getThreadByName(START_HUB_CONNECTION_IN_OUT_OF_HOME_MODE_THREAD_RUNNING);
        if (outOfHomeThread != null) {
            isAlreadyConnecting = outOfHomeThread.isAlive();
            Logger.debug(TAG, "stopConnection", "outOfHomeThread interrupt");
            outOfHomeThread.interrupt();
        }
        Thread inHomeThread = Utils.getThreadByName(START_HUB_CONNECTION_IN_IN_HOME_MODE_THREAD_RUNNING);
        if (inHomeThread != null) {
            isAlreadyConnecting = isAlreadyConnecting || inHomeThread.isAlive();
            Logger.debug(TAG, "stopConnection", "inHomeThread interrupt");
            inHomeThread.interrupt();
        }
        if (mInHomeConnectionHandler != null) {
            isAlreadyConnecting = isAlreadyConnecting || mInHomeConnectionHandler.isConnecting();
        }
        if (mOutOfHomeConnectionHandler != null) {
            isAlreadyConnecting = isAlreadyConnecting || mOutOfHomeConnectionHandler.isConnecting();
        }

        // Disconnecting comes after reading isConnecting, so the returned flag reflects the state
        // before this call.
        disConnectInHome();
        disConnectOutofHome();
        Logger.debug(TAG, "stopConnection", "out");
        return isAlreadyConnecting;
    }

    /**
     * Replays the FIRST result to the listener and prefers a success; a failure stays in its map
     * only in BOTH_MODE after one of the two attempts failed, so that is the only failure this can
     * replay. With both maps empty nothing is sent.
     */
    public void updateLatestResult() {
        HubConnectionResult result;
        if (successConnectionMap != null && successConnectionMap.size() != 0) {
            Logger.debug(TAG, "updateLatestResult", "success size:" + successConnectionMap.size());
            result = successConnectionMap.get(FIRST);
        } else if (failConnectionMap != null && failConnectionMap.size() != 0) {
            Logger.debug(TAG, "updateLatestResult", "fail size:" + failConnectionMap.size());
            result = failConnectionMap.get(FIRST);
        } else {
            return;
        }
        notifyHubConnectionManager(result);
    }

    /**
     * Bridges the SDK request callback to ConnectionHelper for one path and one handler: it keeps
     * the last result it built and sends completions and errors through onHubResult, while
     * progress and extra-info events go straight to the listener.
     */
    public static class ConnectionRequestCallback implements IRequestCallback {
        private ConnectionHelper mParentResponseHelper;
        private boolean isInHomeConnection;
        private IHub mHub;
        private ConnectionHandler mConnectionHandler;
        private HubConnectionResult mHubConnectionResult = null;

        public ConnectionRequestCallback(boolean isInHomeConnection, IHub hub, ConnectionHandler connectionHandler, ConnectionHelper parentResponseHelper) {
            super();
            mHub = hub;
            this.isInHomeConnection = isInHomeConnection;
            mConnectionHandler = connectionHandler;
            mParentResponseHelper = parentResponseHelper;
        }

        /**
         * Fallback for error codes not listed in onReceiveError: code 1 when there is no hub,
         * otherwise 24, both as failures on this callback's path.
         */
        private void handleConnectionError(IHub hub, boolean isInHomeConnection) {
            if (hub == null) {
                mHubConnectionResult = new HubConnectionResult(false,
                        1,
                        EnumNames.currentTimeMillis(),
                        hub,
                        isInHomeConnection);
            } else {
                mHubConnectionResult = new HubConnectionResult(false,
                        24,
                        EnumNames.currentTimeMillis(),
                        hub,
                        isInHomeConnection);
            }

        }

        private void onReceiveError(int errorCode, final HarmonyMessage message, IHub hub, boolean isInHomeConnection) {

            // Listed codes pass through unchanged as the error code of a failure result.
            switch (errorCode) {
                case 1:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 23:
                case 25:

                    mHubConnectionResult = new HubConnectionResult(
                            false,
                            errorCode,
                            EnumNames.currentTimeMillis(),
                            hub,
                            isInHomeConnection);

                    break;
                // Code 21 sets the hub's out-of-home flag to true and 22 sets it to false;
                // mHubConnectionResult stays null, so onError forwards nothing usable.
                case 21:
                case 22:

                    // only updates the out of home flag, no result is produced
                    hub.getHubInfo().setIsOohEnabled(errorCode == 21);

                    break;
                default:

                    handleConnectionError(hub, isInHomeConnection);

                    break;
            }
        }

        public ConnectionHandler getConnectionHandler() {
            return mConnectionHandler;
        }

        /**
         * Reads the flag that error codes 21 and 22 write to the hub info.
         */
        public boolean hasOOHEnabled() {
            return mHub.getHubInfo().getOohEnabled();
        }

        @Override
        public void onAdditionalInfoRequired(int eventCode, final HarmonyMessage message) {
            HubConnectionResult hubConnectionResult = new HubConnectionResult(
                    true,
                    27,
                    EnumNames.currentTimeMillis(),
                    mHub,
                    isInHomeConnection,
                    eventCode,
                    message);

            mParentResponseHelper.notifyHubConnectionManager(hubConnectionResult);
        }

        @Override
        public void onComplete(int eventCode, HarmonyMessage message) {
            Logger.debug(TAG, "onComplete", "ConnectionRequestCallback in");
            if (eventCode == 1) {

                mHubConnectionResult = new HubConnectionResult(true,
                        2,
                        EnumNames.currentTimeMillis(),
                        mHub,
                        isInHomeConnection);
            }

            mParentResponseHelper.onHubResult(mHubConnectionResult);
            Logger.debug(TAG, "onComplete", "ConnectionRequestCallback out");

        }

        @Override
        public void onError(int errorCode, final HarmonyMessage message) {
            mHubConnectionResult = null;
            onReceiveError(errorCode, message, mHub, isInHomeConnection);
            mParentResponseHelper.onHubResult(mHubConnectionResult);
        }

        @Override
        public void onProgress(int eventCode, final HarmonyMessage message) {
            HubConnectionResult hubConnectionResult = new HubConnectionResult(
                    true,
                    26,
                    EnumNames.currentTimeMillis(),
                    mHub,
                    isInHomeConnection,
                    eventCode,
                    message);

            mParentResponseHelper.notifyHubConnectionManager(hubConnectionResult);
        }
    }

    /**
     * Result of an in home or out of home hub connection attempt, with optional additional
     * event code and information.
     */
    public static final class HubConnectionResult {

        private int errorCode = 0;
        private boolean isSuccess = false;
        private long resultTime = 0;
        private IHub mHub;
        private String errorMsg = null;
        private Object mAdditionInfo = null;
        private int mAdditionEventCode = 0;
        private boolean isInHomeConnection = false;

        /**
         * Private, so results are built only within ConnectionHelper; apart from errorCode, fields
         * are fixed once constructed.
         */
        private HubConnectionResult(boolean isSuccess, int errorCode, long resultTime, IHub hub, boolean isInHomeConnection) {
            this.isSuccess = isSuccess;
            this.errorCode = errorCode;
            this.resultTime = resultTime;
            mHub = hub;
            this.isInHomeConnection = isInHomeConnection;
        }

        /**
         * Extended form for progress and extra-info events, carrying the SDK event code and
         * message as additional info.
         */
        private HubConnectionResult(boolean isSuccess, int errorCode, long resultTime, IHub hub, boolean isInHomeConnection, int eventCode, Object additionInfo) {
            this.isSuccess = isSuccess;
            this.errorCode = errorCode;
            this.resultTime = resultTime;
            mHub = hub;
            this.isInHomeConnection = isInHomeConnection;
            mAdditionInfo = additionInfo;
            mAdditionEventCode = eventCode;
        }

        public int getAdditionEventCode() {
            return mAdditionEventCode;
        }

        public Object getAdditionInfo() {
            return mAdditionInfo;
        }

        /**
         * Text used in log lines and in toString.
         */
        public String getConnectionType() {
            return (isInHomeConnection) ? "In Home Connection" : "Out of Home Connection";
        }

        /**
         * Returns type which connection was flow is used.
         *
         * @return Returns true if its in home connection flow .
         */
        public boolean isInHomeConnection() {
            return isInHomeConnection;
        }

        /**
         * Returns the status code of this connection result.
         *
         * @return status code
         */
        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Returns hub on which connection to be applied.
         *
         * @return IHub
         */
        public IHub getHub() {
            return mHub;
        }

        public long getResultTime() {
            return resultTime;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        /**
         * The only mutator; it changes the code seen by every holder of this result, including
         * entries in the result maps.
         */
        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        @Override
        public String toString() {
            return "StatusCode:" + errorCode + "," + "isSuccess:" + isSuccess + "," + "Type:" + getConnectionType();
        }
    }
}
