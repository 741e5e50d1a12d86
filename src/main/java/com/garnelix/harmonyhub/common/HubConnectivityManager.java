/*
 * Keeps one process-wide holder of the active hub, its ConnectionHandler and the reconnection
 * logic. reconnect runs on a new thread, takes a one-slot queue as a lock, connects over the
 * current transport type and, when the listener allows, retries with type 102 through
 * reconnectionFailed before reporting to the listener and Session. startHubConnection,
 * onlyConnectToInHome and connect make the first local connection, retrying once and refreshing
 * the hub IP if needed, while the ConnectToHub methods drive the UI connect and pair flow. A
 * looper thread created in getInstance runs the delayed auth-token refresh. setSession and
 * setTokenManager must be called before the connection and timer methods, which dereference
 * mSession and mTokenManager without null checks.
 */
package com.garnelix.harmonyhub.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.garnelix.harmonyhub.connection.ConnectionHelper;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.IReconnectionListener;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.ITransportObserver;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.hub.BaseHub;
import com.garnelix.harmonyhub.sdk.core.transport.ConnectionHandler;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.helper.UIConnectionHelper;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton shared by reconnection, first connection, pairing and token refresh; clone always
 * throws, and the private constructor throws once an instance exists.
 */
public final class HubConnectivityManager implements Cloneable {

	private final static String TAG = HubConnectivityManager.class.getSimpleName();

	private static HubConnectivityManager mHubConnectivityManager = null;

	private IHub mActiveHub;
	private ConnectionHandler mActiveConnectionHandler = null;
	private transient HubConnectionListener hubConnectionListener = null;
	private Session mSession = null;
	/**
	 * Current transport type; it starts at 100, and reconnectionFailed changes it to 102 for the
	 * OOH attempt.
	 */
	private  int mTransportType = 100;
	private TokenManager mTokenManager = null;
	/**
	 * One-shot guard for fetchIp: once true, fetchIp returns null, so the IP lookup runs at most
	 * once until onlyConnectToInHome resets it.
	 */
	private boolean fetchIP = false;
	/**
	 * Handler bound to the looper thread started in getInstance; every auth-refresh method posts
	 * to it, so the refresh runnable runs on that thread.
	 */
	private static Handler mHandler  = null;
	/**
	 * Capacity-1 queue used as the reconnection lock: holding one element means a reconnect owns
	 * it, and an empty queue means the lock is free.
	 */
	private LinkedBlockingQueue<Integer> mReconnectionMutex = new LinkedBlockingQueue<Integer>(1);
	private ConnectionHelper connectionHelper = null;
	private ConnectToHub connectToHub;
	
	public interface HubConnectionListener {
		void onHubConnected(ConnectionHelper.HubConnectionResult result);
	}

	/**
	 * Synchronized, so only one instance and one looper thread are created even if several threads
	 * call it at once.
	 */
	public static synchronized HubConnectivityManager getInstance() {
		if (mHubConnectivityManager == null) {
			mHubConnectivityManager = new HubConnectivityManager();

			// mHandler is set by the looper thread, and getInstance waits until it is set, because
			// start, stopAuthRefresh and the other refresh methods dereference it directly.
			if (mHandler == null) {
				final CountDownLatch handlerReady = new CountDownLatch(1);
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						Looper.prepare();

						mHandler = new Handler();
						handlerReady.countDown();

						// Looper.loop never returns here, so this thread stays alive for the rest
						// of the process to serve mHandler.
						Looper.loop();
					}
				});
				t.start();
				try {
					handlerReady.await();
				} catch (InterruptedException e) {
					// If the wait is interrupted, the instance is returned before mHandler may be
					// set, and the refresh methods would then fail on a null handler.
					Thread.currentThread().interrupt();
				}
			}

		}
		return mHubConnectivityManager;
	}

	private HubConnectivityManager() {
		if (mHubConnectivityManager != null) {
			throw new IllegalAccessError("Don't use reflection");
		}
	}

	/**
	 * Asking the helper to update its latest result lets a listener that is attached late still
	 * receive the most recent connection outcome.
	 */
	public void setHubConnectionListener(final HubConnectionListener l) {
		hubConnectionListener = l;
		if (connectionHelper != null) {
			connectionHelper.updateLatestResult();
		}
	}

	public void removeHubConnectionListener(final HubConnectionListener l) {
		hubConnectionListener = null;
	}

	public HubConnectionListener getHubConnectionListener() {
		return hubConnectionListener;
	}

	public void setSession(Session session) {
		mSession = session;
	}

	public void setTokenManager(TokenManager manager) {
		mTokenManager = manager;
	}

	public TokenManager getTokenManager() {
		return mTokenManager;
	}
	@Override
	protected Object clone()    throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * True while another reconnect holds the one-slot lock; this is only a snapshot, and
	 * reconnectInternal takes the lock atomically.
	 */
	public boolean isReConnectionInProgress() {
		if(mReconnectionMutex.size() == 1)
			return true;
		return false;
	}


	public void setTransportType(int type) {
		mTransportType = type;
	}

	/**
	 * All work runs on a new thread, so the method returns at once and every outcome reaches the
	 * caller only through iListener.
	 */
	public void reconnect(final IReconnectionListener iListener) {
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.debug(TAG, "reconnect", "reconnect in");
				if (isReConnectionInProgress()) {
					Logger.debug(TAG, "reconnect"
							, "reconnection in progress this is a redundant call from:" + Utils.getCallerMethodName());
					return;
				}

				if (mActiveHub == null) {
					iListener.reconnectionFailed(IReconnectionListener.ErrorScreen.HUB_LISTING);
					return;
				}

				// The listener's answer decides the path: 1 starts a reconnect, and 0 or any other
				// value reports HUB_LISTING.
				int status = iListener.onBeforeReconnect();
				// With transport 102 on a hub whose OOH flag is off, the thread returns without
				// calling the listener at all; no lock is held yet at this point.
				if (mTransportType == 102 && !mActiveHub.getHubInfo().getOohEnabled()) {
					return;
				}
				if(status == 1) {
					try {
						HubInfo hubInfo = mActiveHub.getHubInfo();
						try {
							iListener.reconnectionStarted();
						} catch (Exception e) {
							e.printStackTrace();
							// A failure inside reconnectionStarted is reported as HUB_LISTING, but
							// reconnectInternal still runs right after.
							iListener.reconnectionFailed(IReconnectionListener.ErrorScreen.HUB_LISTING);
						}
						reconnectInternal(iListener, hubInfo);
					} catch(Exception e) {
						Logger.error(TAG, "reconnect"
								, "Reconnection failed with the reason: "+e.getMessage(), e);
						// Any exception from reconnectInternal frees the lock first, so later
						// reconnects are not blocked for good.
						unlockReconnectionMutex();
						iListener.reconnectionFailed(IReconnectionListener.ErrorScreen.HUB_LISTING);
					}
				}
				else if(status == 0) {
					try {
						iListener.reconnectionFailed(IReconnectionListener.ErrorScreen.HUB_LISTING);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					iListener.reconnectionFailed(IReconnectionListener.ErrorScreen.HUB_LISTING);

				} 

			}
		});
		t.setName("reconnect started");
		t.start();
	}

	/**
	 * Takes the lock, reuses the current handler only if it is connected over the same connection
	 * type, and connects; success goes to reconnectionSuccess, and failure either tries OOH or
	 * reports UNABLE_TO_REACH_HUB.
	 */
	private void reconnectInternal(final IReconnectionListener iListener, HubInfo hubInfo) {
		Logger.debug(TAG, "reconnect", "mTransportType="+mTransportType);
		if(mActiveHub == null) {
			try {
				iListener.reconnectionFailed(IReconnectionListener.ErrorScreen.HUB_LISTING);
			} catch (Exception e) {
				Logger.debug(TAG, "reconnectInternal", "attempting connection");
			}
			return;
		}



		// The queue has capacity 1, so offer fails while a reconnect owns the lock; the offer is
		// atomic, so only one thread can take it.
		if(!mReconnectionMutex.offer(1))
			return; //This is to make sure that no redundant calls to reconnect is made

		Logger.debug(TAG, "reconnect", "attempting connection");
		if (mTransportType == 100) {
			mActiveHub.getHubInfo().setDiscoveryType("Wi-Fi");
		}

		// The old handler is torn down when it is missing, disconnected, or of a different
		// connection type than mTransportType maps to, so connect below always uses a handler that
		// matches the transport.
		if(mActiveConnectionHandler == null || !mActiveConnectionHandler.isConnected() || 
				(mActiveConnectionHandler.getConnectionType() !=	ConnectionHandler.getConnectionTypeFromTransport(mTransportType))) {
			deInitActiveConnectionHandler();
		}

		mActiveHub.getHubInfo().setConnectionType(mTransportType);

		initConnectionHandler(mActiveHub);
		if (mActiveConnectionHandler.connect(mTransportType)) {
			reconnectionSuccess(iListener, null);
		} else {
			if(iListener.allowOOHConnect()) {
				Logger.debug(TAG, "reconnect", "attempting OOH");						
				// reconnectionFailed frees the lock and takes it again itself before trying type
				// 102.
				reconnectionFailed(iListener, null);
			} else {
				unlockReconnectionMutex();
				iListener.reconnectionFailed(IReconnectionListener.ErrorScreen.UNABLE_TO_REACH_HUB);	
			}
		}
	}

	/**
	 * The size check keeps take from blocking when the lock is already free; a second unlock does
	 * nothing.
	 */
	private void unlockReconnectionMutex() {
		if(mReconnectionMutex.size() > 0)
			try {
				mReconnectionMutex.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}

	private void reconnectionSuccess(final IReconnectionListener iListener
			, HarmonyMessage result) {
		Logger.debug(TAG, "reconnectionSuccess", "in");
		// cancelConnect(true) returning true means the user cancelled; the method returns before
		// touching the session. The lock is released on this path as well.
		if(mActiveHub == null || mActiveHub.cancelConnect(true) == true) {
			Logger.debug(TAG, "reconnectionSuccess", "Connection cancelled");
			unlockReconnectionMutex();
			return;
		}
		// The session is updated before the listener and Session callbacks run, and the lock is
		// freed only after Session.reconnectionSuccess returns.
		mSession.setActivieHubNotification(mActiveHub);	
		((BaseHub) mActiveHub).onReconnectionSuccessful();
		((BaseHub) mActiveHub).setConnection(mActiveConnectionHandler);
		iListener.reconnectionSucceeded();	
		mSession.reconnectionSuccess(iListener, mActiveHub, mTransportType);
		unlockReconnectionMutex();
	}

	/**
	 * Frees the lock, then tries the OOH transport once. For example, with type 101 and a hub that
	 * can connect over OOH, the type becomes 102, the lock is taken again and connect runs; if
	 * that fails, the recursive call finds type 102, skips this branch and reports
	 * UNABLE_TO_REACH_HUB, which ends the recursion.
	 */
	private void reconnectionFailed(final IReconnectionListener iListener
			, HarmonyMessage result) {
		Logger.debug(TAG, "reconnectionFailed", "in : ");
		unlockReconnectionMutex();
		// With no listener, hub, hub info or auth token, no OOH attempt is possible and the hub
		// list screen is shown instead.
		if(iListener == null || mActiveHub == null || mActiveHub.getHubInfo() == null || TextUtils.isEmpty(mActiveHub.getHubInfo().getAuthToken())) {
			mSession.showHublistScreen();
			return;
		}
		if(mActiveHub.getHubInfo().canConnectOverOoh()  && 
				(mTransportType == 101 || mTransportType == 100)) {
			mTransportType = 102;
			// The hub and the old handler are disconnected so the next handler starts clean on the
			// new transport.
			mActiveHub.disconnect();
			if(mReconnectionMutex.size() == 0) {
				mReconnectionMutex.offer(1);
			}
			deInitActiveConnectionHandler();
			mActiveHub.getHubInfo().setConnectionType(mTransportType);
			initConnectionHandler(mActiveHub);
			Logger.debug(TAG,"reconnectionFailed", "before isConnected");
			boolean isConnected = mActiveConnectionHandler.connect(mTransportType);
			Logger.debug(TAG,"reconnectionFailed", "After isConnected");
			if(isConnected) {
				reconnectionSuccess(iListener, result);
			}
			else
				reconnectionFailed(iListener, null);
		}
		else
			iListener.reconnectionFailed(IReconnectionListener.ErrorScreen.UNABLE_TO_REACH_HUB);
		return;
	}

	public IHub getActiveHub() {
		return mActiveHub;
	}

	/**
	 * Setting null is the logout path: it stops the token timer, closes every helper connection
	 * and disconnects the handler, so a stale hub cannot be reconnected.
	 */
	public void setActiveHub(IHub hub) {
		mActiveHub = hub;
		if(mActiveHub == null) {
			stopAuthRefresh();
			if(connectionHelper != null) {
				connectionHelper.resetData();
				connectionHelper.closeAllConnection();
			}
			connectionHelper = null;
			deInitActiveConnectionHandler();
		}
	}

	/**
	 * The reverse of isReConnectionInProgress: true when no reconnect holds the lock.
	 */
	public boolean isReconnectionEmpty() {
		if(mReconnectionMutex.size() == 0) {
			return true;
		}
		return false;
	}

	public boolean stopConnection() {
		if(connectionHelper != null) {
			return connectionHelper.stopConnection();
		}
		return false;
	}

	/**
	 * Reuses one handler and points it at the given hub; only deInitActiveConnectionHandler makes
	 * the next call build a new one.
	 */
	private void initConnectionHandler(final IHub hub) {
		if(mActiveConnectionHandler == null) {
			Log.i(TAG, "initConnectionHandler ConnectionHandler created");
			mActiveConnectionHandler = new ConnectionHandler(hub);
		} else {
			mActiveConnectionHandler.setHub(hub);
		}
	}

	public void setActiveConnectionHandler(ConnectionHandler handler) {
		mActiveConnectionHandler = handler;
	}

	private void deInitActiveConnectionHandler() {
		if(mActiveConnectionHandler != null ) {
			mActiveConnectionHandler.disconnect();
		}
		mActiveConnectionHandler = null;
	}

	/**
	 * This getter has a side effect: it creates or retargets the shared handler for hub before
	 * returning it.
	 */
	public ConnectionHandler getActiveConnectionHandler(final IHub hub) {

		initConnectionHandler(hub);

		return mActiveConnectionHandler;
	}

	public ConnectionHandler getActiveConnectionHandler() {

		return mActiveConnectionHandler;
	}

	/**
	 * Observer that answers every query with a fixed default: it never reports OOH mode, returns
	 * timestamp 0 and ignores all events.
	 */
	private class InHomeTransportObserver implements ITransportObserver {

		@Override
		public void onConnectionClosed(long reason, Exception e) {
		}

		@Override
		public long getTimestamp() {
			return 0;
		}

		@Override
		public boolean isOOHMode() {
			return false;
		}

		@Override
		public void onReconnectionSuccessful() {

		}

	}

	/**
	 * Reuses the helper but clears its old results, then connects on a background thread with
	 * isBackground false, so an IP fetch stays allowed.
	 */
	public void startHubConnection(final IHub hub) {
    if  (connectionHelper == null) {
      connectionHelper = new ConnectionHelper(this, mSession);
    } else {
      connectionHelper.resetData();
    }
    Thread connectOnlyinHome = new Thread(new Runnable() {
      @Override
      public void run()
      {
        initConnectionHandler(hub);
        onlyConnectToInHome(mSession, hub,
            new ConnectionHelper.ConnectionRequestCallback(true, hub,
                mActiveConnectionHandler, connectionHelper), mActiveConnectionHandler, false);
      }
    });
    connectOnlyinHome.setName("startHubConnection in inHome mode Thread running");
    connectOnlyinHome.start();
  }

	public void doParallelConnection(final IHub hub,boolean isActivity) {
		if  (connectionHelper == null) {
			connectionHelper = new ConnectionHelper(this, mSession);
		} else {
			connectionHelper.resetData();
		}
		connectionHelper.doParallelConnection(hub,isActivity);
	}

	/**
	 * Checks in a fixed order and reports only the first problem: no network gives error 15, a
	 * missing hub or hub info gives 1, and empty hub JSON gives 17.
	 */
	private boolean isAnyError(final Session session, final IHub hub, final IRequestCallback callback) {
		if (session.isNetworkAvailable() == false) {
			callback.onError(15, null);
			return true;
		}

		if (hub == null || hub.getHubInfo() == null) {
			callback.onError(1, null);
			return true;
		}

		if (TextUtils.isEmpty(hub.toJSON().toString())) {
			callback.onError(17, null);
			return true;
		}
		return false;
	}

	public void onlyConnectToInHome(final Session session, final IHub hub, 
			final IRequestCallback callback, final ConnectionHandler connection , boolean isBackground) {

		if (isAnyError(session, hub, callback)) {
			return;
		}

		// A hub that can connect over OOH is only tried locally when the session network state is
		// 1; otherwise error 20 is returned.
		if (hub.getHubInfo().canConnectOverOoh() && session.getNetworkState() != 1) {
			callback.onError(20, null);
			return;
		}

		// A background call sets the fetchIp guard, so fetchIp returns null and the stored IP is
		// never refreshed for that attempt.
		fetchIP = isBackground;
		try {
			String hubJSON = hub.toJSON().toString();
			JSONObject obj = new JSONObject(hubJSON);
			// The read only checks that the key exists: getString throws JSONException when it is
			// missing, which gives error 25, and the connection is always made with type 101.
			obj.getString("current_fw_version");
			connect(101, hub, callback, connection);
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onError(25, null);
		}
	}

	/**
	 * Any exception from the connection attempt is turned into error 19 through
	 * notifyToShowHubListScreen, so callers receive no exceptions.
	 */
	public void connect(final int type, final IHub hub, final IRequestCallback callback, final ConnectionHandler connection) {
		try{
			connectByTransportType(type, hub, callback, connection);
		} catch (Exception e){
			e.printStackTrace();
			notifyToShowHubListScreen(true, callback);
		}
	}

	private void connectByTransportType(int transportType, 
			final IHub hub, final IRequestCallback callback, final ConnectionHandler connection) throws JSONException {
		if (hub == null || hub.getHubInfo() == null) {
			notifyToShowHubListScreen(true, callback);
			return;
		}

		HubInfo hubInfo = hub.getHubInfo();
		// A type other than 100, 101 or 102 is replaced by the local transport that Utils derives
		// from the hub firmware version.
		if (transportType != 100 && transportType != 102 && transportType != 101) {
			transportType = Utils.getLocalTransport(hubInfo.getFWVersion());
		}

		if (100 == transportType) {
			hubInfo.setDiscoveryType("Wi-Fi");
		}

		boolean isLocalConnected = false;
		// The loop runs at most twice (i = 2, then 1) and stops at the first successful connect.
		for (int i = 2; i > 0 && isLocalConnected == false; i--) {
			isLocalConnected = connection.connect(transportType);
		}

		// Only a failed type-101 attempt on a hub with a refresh token asks for the current IP,
		// and it connects once more only when the fetched address differs from the stored one.
		if (isLocalConnected == false && transportType == 101 && hubInfo != null && hubInfo.getRefreshToken() != null) {
			HarmonyMessage hMessage = fetchIp(hubInfo, hub);
			if (hMessage != null && hMessage.isSuccess) {
				if (ConnectToHub.isHubIpAddressSame(hMessage, hub) == false) {
					Logger.debug(TAG, "connectByTransportType", "new ip fetched");
					hubInfo.setHostAddress(ConnectToHub.getIPAddress(hMessage));
					hubInfo.setNewIp(true);
					isLocalConnected = connection.connect(transportType);
				}
			}
		}

		if (isLocalConnected) {
			callback.onComplete(1, new HarmonyMessage());
		} else {
			callback.onError(1, new HarmonyMessage());
		}
		return;
	}

	/**
	 * Passes the constant 3 and the hub's discovery URI to TokenManager.getUri; mTokenManager must
	 * be set first.
	 */
	public String getAuthBaseURL(final HubInfo hubInfo) {
		return mTokenManager.getUri(3, hubInfo.getDiscoveryServerUri());
	}

	public HarmonyMessage fetchIp(final HubInfo hubInfo, final IHub hub) {
		if (fetchIP) {
			Logger.debug(TAG, "fetchIp", "is done ");
			return null;
		}
		fetchIP = true;
		Logger.debug(TAG, "fetchIp", "is in");
		HarmonyMessage hMessage = null;
		// A non-blank stored auth base URL is used as is; otherwise one is set before fetching,
		// either a fixed host when the discovery URI matches a fixed discovery-service path or one
		// built by getAuthBaseURL.
		if(hubInfo.getAuthBaseUrl() != null && !TextUtils.isEmpty(hubInfo.getAuthBaseUrl().trim())) {
			hMessage = ((BaseHub)hub).fetchHubIP();
		} else {
			String discoveryURL = hubInfo.getDiscoveryServerUri();
			if(discoveryURL != null && discoveryURL.contains("svcs.myharmony.com/Discovery/Discovery.svc")) {
				hubInfo.setAuthBaseUrl("home.myharmony.com");
				hMessage = ((BaseHub)hub).fetchHubIP();
			} else {
				hubInfo.setAuthBaseUrl(getAuthBaseURL(hubInfo));
				hMessage = ((BaseHub)hub).fetchHubIP();
			}
		}
		return hMessage;
	}

	/**
	 * Error 19 is sent when auto-login should be disabled and 18 otherwise; a null callback
	 * receives nothing.
	 */
	private void notifyToShowHubListScreen(final boolean disableAutoLogin, final IRequestCallback callback) {
		if (callback != null) {
			callback.onError(disableAutoLogin ? 19 : 18, null);
		}
	}

	public void setUIConnectionHelper(UIConnectionHelper connectionListener) {
		if (connectToHub != null) 
			connectToHub.setConnectionListener(connectionListener);
	}

	public void initConnectToHub(IHub hub, int type, boolean isFetchIp, boolean isConnected, UIConnectionHelper connectionListener) {
		ConnectToHub.Builder builder = new ConnectToHub.Builder();
		builder.setHub(hub)
		.setConnectionType(type)
		.setApp(mSession)
		.setFetchIP(isFetchIp)
		.isConnected(isConnected);
		connectToHub = builder.build();
		connectToHub.setConnectionListener(connectionListener);
		connectToHub.setTokenManager(mTokenManager);
		connectToHub.setConnection(getActiveConnectionHandler(hub));
	}

	/**
	 * Builds ConnectToHub exactly as initConnectToHub does, replacing any earlier instance without
	 * calling its clean method.
	 */
	public void doReConnectToHub(IHub hub, int type, boolean isFetchIp, boolean isConnected, UIConnectionHelper connectionListener) {
		ConnectToHub.Builder builder = new ConnectToHub.Builder();
		builder.setHub(hub)
		.setConnectionType(type)
		.setApp(mSession)
		.setFetchIP(isFetchIp)
		.isConnected(isConnected);
		connectToHub = builder.build();
		connectToHub.setConnectionListener(connectionListener);
		connectToHub.setTokenManager(mTokenManager);
		connectToHub.setConnection(getActiveConnectionHandler(hub));
	}

	/**
	 * Does nothing until initConnectToHub or doReConnectToHub has built a ConnectToHub.
	 */
	public void doConnectToHub() {
		if (connectToHub != null) {
			connectToHub.initiateConnect();
		}
	}

	public void doConnectToHub(HubInfo hubInfo, String discoveryServerUri, String authToken) {
		if (connectToHub != null) {
			connectToHub.initiateConnect(hubInfo, discoveryServerUri, authToken);
		}
	}

	public void pair() {
		if (connectToHub != null) {
			// Disconnects and drops the shared handler, so getActiveConnectionHandler builds a
			// fresh one for mActiveHub before pairing starts.
			deInitActiveConnectionHandler();
			connectToHub.setConnection(getActiveConnectionHandler(mActiveHub));
			connectToHub.pair();
		}
	}

	public void clearConnectHub() {
		if (connectToHub != null) {
			connectToHub.clean();
			connectToHub = null;
		}
	}

	public void afterConfigPull() {
		if (connectionHelper != null) {
			connectionHelper.afterConfigPull();
		}
	}

	public void clearLastConnectionResult() {
		if (connectionHelper != null) {
			connectionHelper.clearLastConnectionResult();
		}
	}

	public void fetchHupIP() {
		if (connectToHub != null) {
			connectToHub.fetchChangeHubIP();
		}
	}

	/**
	 * Runs only for a hub with a firmware version and a refresh token. For example, 20 minutes to
	 * expiry gives a 15-minute delay, 3 minutes gives the hub's getTokenRefreshIn value, and an
	 * expiry already past gives 100 ms.
	 */
	public void startAuthTokenTimer(final HubInfo hubInfo) {
		if (hubInfo != null && hubInfo.getFWVersion() != null) {
			if(!TextUtils.isEmpty(hubInfo.getRefreshToken())) {
				//check if timer is to be started and start a thread to refresh token 5m in  before the token expires
				long timerValue = getTimeDifference(hubInfo);
				if(timerValue > (5*60*1000)) {
					timerValue -= (5*60*1000); //Eagerly fetch 5 minutes before token expiry
				} else if(timerValue > 0) {
					timerValue = hubInfo.getTokenRefreshIn();
				} else {
					timerValue = 100;
				}
				Logger.debug(TAG, "startAuthTokenTimer", "delay "+timerValue);
				restartAuthRefresh(timerValue);
			}
		}
	}


	/**
	 * Runs on the looper thread. It skips hubs with no firmware version, a version starting with
	 * "3." or no refresh token, and it never reposts itself, so each further run needs start or a
	 * restart.
	 */
	private Runnable mRefreshAuthToken = new Runnable() {

		@Override
		public void run() {
			Logger.debug(TAG, "mRefreshAuthToken", "in");
			if (getActiveHub() == null || getActiveHub().getHubInfo() == null) {
				return;
			}
			HubInfo activeHubInfo = getActiveHub().getHubInfo();
			String fwVersion = activeHubInfo.getFWVersion();
			if (fwVersion == null 
					|| fwVersion.startsWith("3.")
					|| TextUtils.isEmpty(activeHubInfo.getRefreshToken())) {
				return;
			}
			// Calls TokenManager.getInstance() rather than mTokenManager, and the result is only
			// logged.
			TokenManager.getInstance().tokenRefresh(activeHubInfo, new TokenManager.ITokenReceiver<String>() {
				@Override
				public void onSuccess(String token) {
					Logger.debug(TAG, "mRefreshAuthToken", "AutoRefresh - onSuccess");
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					Logger.debug(TAG, "mRefreshAuthToken", "AutoRefresh - failure errorCode:", null);
				}
			});
		}
	};

	/**
	 * Adds a run without removing one already queued, so two calls queue two refreshes;
	 * restartAuthRefresh replaces it instead.
	 */
	public void start(long msDelay) {
		mHandler.postDelayed(mRefreshAuthToken, msDelay);
	}

	public void stopAuthRefresh() {
		mHandler.removeCallbacks(mRefreshAuthToken);
	}

	public void restartAuthRefresh(long msDelay) {
		mHandler.removeCallbacks(mRefreshAuthToken);
		mHandler.postDelayed(mRefreshAuthToken, msDelay);
	}

	/**
	 * Like restartAuthRefresh, except that a delay of zero or less only cancels the run.
	 */
	private void setRefreshHandler(long delay) {
		mHandler.removeCallbacks(mRefreshAuthToken);
		if(delay > 0) {
			mHandler.postDelayed(mRefreshAuthToken, delay);
		}
	}

	/**
	 * Returns the milliseconds from now until the hub's refresh date, which is negative once that
	 * date has passed; with no date it returns getTokenRefreshIn as is.
	 */
	public long getTimeDifference(final HubInfo hubInfo) {
		Logger.debug(TAG, "getTimeDifference", "in ");
		long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
		Calendar nextTokenRefreshDate = hubInfo.getTokenRefreshDate();
		if(nextTokenRefreshDate != null) {
			long millisToNextCheckDate = nextTokenRefreshDate.getTimeInMillis();
			long timerValue = (millisToNextCheckDate - currentTimeInMillis);
			return timerValue;
		}
		return hubInfo.getTokenRefreshIn();
	}
}
