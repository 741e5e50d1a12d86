/*
 * Tracks in-flight hub requests in a map keyed by request ID and enforces a timeout for each one,
 * using an Android Handler on a dedicated looper thread. addRequest stores an entry, or for a
 * chained request bumps the reuse count of the existing entry, and then arms a timer.
 * removeRequestTimeout and removeRequest drop entries and cancel their timers. If a timer fires
 * first, RequestTimeoutCheck removes the entry and reports an error to the stored observer. Every
 * mutation locks on requestQueue, and each posted check uses the request ID as its Handler token,
 * so removeCallbacksAndMessages(reqID) cancels just that request's timer. startTimeoutHandler must
 * run before any timer can be posted.
 */
package com.garnelix.harmonyhub.sdk.core.transport;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.exception.HubNotConnectedException;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IRequestCallback;
import com.garnelix.harmonyhub.sdk.ITransport;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.RequestInfo;
import com.garnelix.harmonyhub.sdk.SDKManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

class RequestHandler {

	/**
	 * Keyed by request ID, with initial capacity 10 and load factor 0.9. The map is also the lock
	 * object for every change to the queue, including those made by RequestTimeoutCheck on the
	 * timeout thread.
	 */
	protected HashMap<String, RequestInfo> requestQueue = new HashMap<String, RequestInfo>(
			10, .9f);

	private ConnectionHandler connHandler = null;
    private ITransport conn;
    /**
     * Assigned on the looper thread that startTimeoutHandler creates; each method that uses it
     * checks for null first, so timers are skipped until it exists.
     */
    private Handler timeoutHandler;

	public RequestHandler(ConnectionHandler connHandler) {
		this.connHandler = connHandler;
		this.conn = connHandler.getConnection();
	}

	public void addRequest(RequestInfo requestInfo) {
		String reqID = requestInfo.request.getRequestID();
		RequestConfig config = requestInfo.requestConfig;
		synchronized (requestQueue) {
            // Only chained requests can join an existing entry; a non-chained request with an ID
            // already in the map replaces the old entry through put.
            RequestInfo reqInfo = config.chainRequest ? requestQueue.get(reqID) : null;
			if (reqInfo != null) {
				// The reuse count lets one entry serve several chained callers; removeRequestTimeout
				// keeps the entry while the count is above one.
				reqInfo.reuseCount++;
				// The passed-in RequestInfo is not stored on reuse, so a timeout for this ID is
				// still reported to the first caller's observer.
				reqInfo.requestStartTime = SystemClock.uptimeMillis();
				Logger.debug("BaseTransport", "addRequest", "Request already exists. ReuseCount="+reqInfo.reuseCount);
			} else {
				requestInfo.requestStartTime = SystemClock.uptimeMillis();
				requestQueue.put(requestInfo.request.getRequestID(),
						requestInfo);
				Logger.debug("BaseTransport", "addRequest", "New Request added to queue.");
			}
		}
		// A timeout below 1 ms (for example 0) arms no timer, and the entry stays queued until it
		// is removed explicitly.
		if (config.requestTimeout < 1)
			return;
		if (connHandler.isRequestTimerNeeded()) 
			resetRequestTimeout(reqID);
	}

	/**
	 * Pending timer callbacks are not cancelled here; when one fires it finds its ID missing and
	 * returns without reporting.
	 */
	public void clearRequestQueue() {
		if (requestQueue != null) {
			requestQueue.clear();
		}
	}

	public RequestInfo getRequestInfo(String requestID) {
		return requestQueue.get(requestID);
	}

	public void raiseError(String errCode, String errMsg, RequestInfo reqInfo) {
		IRequestCallback requestObserver = reqInfo.requestObserver;
		if (requestObserver != null) {
			requestObserver.onError(reqInfo.request.getEvent(), new HarmonyMessage(errCode, errMsg));
		}
	}

	/**
	 * Every queued request gets onError and has its timer cancelled. The callbacks run while the
	 * queue lock is held.
	 */
	public void removeAllRequest(String errCode, String errMsg) {
		synchronized (requestQueue) {
			Collection<RequestInfo> set = requestQueue.values();
			Iterator<RequestInfo> iter = set.iterator();
			while (iter.hasNext()) {
				RequestInfo requestInfo = iter.next();
				raiseError(errCode, errMsg, requestInfo);
				if (timeoutHandler != null)
					timeoutHandler.removeCallbacksAndMessages(requestInfo.request.getRequestID());
			}
			requestQueue.clear();
		}
	}
	
	/**
	 * This removes all pending timeout callbacks from the timeoutHandler
	 * but does not remove the requests from the queue
	 * (as opposed to removeAllRequest that removes from the queue)
	 */
	public void removePendingRequests() {
		if (timeoutHandler == null)
			return;
		Collection<RequestInfo> set = requestQueue.values();
		Iterator<RequestInfo> iter = set.iterator();
		while (iter.hasNext()) {
			RequestInfo requestInfo = iter.next();
			timeoutHandler.removeCallbacksAndMessages(requestInfo.request.getRequestID());
		}
	}

	/**
	 * Removes the entry even when it is a chained entry shared by several callers.
	 */
	public void removeRequest(String reqID) {
		synchronized (requestQueue) {
			requestQueue.remove(reqID);
			if (timeoutHandler == null)
				return;
			timeoutHandler.removeCallbacksAndMessages(reqID);
		}
	}

	/**
	 * For a chained entry the count is only decremented; for example a count of 3 becomes 2 and
	 * both the entry and its timer stay. The caller that finds a count of 1 removes the entry and
	 * cancels its timer.
	 */
	public void removeRequestTimeout(String reqID) {
		synchronized (requestQueue) {
			RequestInfo req = requestQueue.get(reqID);
			if (req == null)
				return;
			if (req.requestConfig.chainRequest && req.reuseCount > 1) {
				req.reuseCount--;
				Logger.debug("BaseTransport", "removeRequestTimeout", "New Request Reuse Count="+req.reuseCount);
				return;
			}
			requestQueue.remove(reqID);
			if (timeoutHandler == null)
				return;
			timeoutHandler.removeCallbacksAndMessages(reqID);
		}
	}

	/**
	 * Synchronous round trip. Any NullPointerException thrown by the call, including one caused by
	 * a null connection, is rethrown as HubNotConnectedException.
	 */
	public HarmonyMessage request(Request request, RequestConfig requestConfig) throws HubNotConnectedException {
		HarmonyMessage msg = null;
		try {
			msg = conn.request(request, requestConfig);
		} catch (NullPointerException npe) {
			throw new HubNotConnectedException(npe, conn);
		}
		return msg;
	}

	public void resetRequestTimeout(String reqID) {
		if (!connHandler.isRequestTimerNeeded())
			return;
		synchronized (requestQueue) {
			RequestInfo req = requestQueue.get(reqID);
			if (req == null)
				return;
			RequestConfig config = req.requestConfig;
			if (config.requestTimeout < 1)
				return;
			// The start time is refreshed even when timeoutHandler is still null and no check will
			// be posted.
			req.requestStartTime = SystemClock.uptimeMillis();
			Logger.debug("BaseTransport", "resetRequestTimeout", "reqId="+reqID+"; startTime="+req.requestStartTime+"; timeout="+config.requestTimeout);
			if (timeoutHandler == null)
				return;
			// The previous check is cancelled before a new one is posted, so each ID has at most
			// one pending check. For example, a start of 10000 ms uptime with a 5000 ms timeout
			// posts the check at uptime 15000.
			timeoutHandler.removeCallbacksAndMessages(reqID);
			timeoutHandler.postAtTime(new RequestTimeoutCheck(reqID), reqID,
					req.requestStartTime + config.requestTimeout);
		}
	}

	/**
	 * Sends asynchronously through the connection. For hubs with major firmware version 4 or
	 * higher it first attaches the stored auth token, or clears that token if it has expired.
	 */
	public void sendRequest(IRequestCallback callback, Request request, RequestConfig config) throws HubNotConnectedException {
		HubInfo hubInfo = connHandler.getHubInfo();
		String remoteId = hubInfo.getRemoteId();
		if (hubInfo.getMajorFWVersion() >= 4) {
			boolean tokenExpired = connHandler.hasTokenExpired();
			// When the token has expired outside an installer session, the token is cleared, the
			// hub record is updated or inserted depending on whether it is already paired, and the
			// connection's JSON is saved under "pref:HubJSON".
			if (tokenExpired && !Session.isInstaller()) {
				Logger.debug("RequestHandler", "sendRequest", "setAuthToken null");
				hubInfo.setAuthToken(null);
				
				if(DBManager.isAlreadyPaired(remoteId)){
					DBManager.updateHubInfo(remoteId, hubInfo);
				}else{
					DBManager.insertHubInfo(hubInfo);
				}
				
				HarmonyPrefManager.getInstance(SDKManager.getContext()).putString("pref:HubJSON", connHandler.toJSON().toString());
			}
			// After an expiry this is null, so the request goes out without a token.
			if (hubInfo.getAuthToken() != null) {
				request.setAuthToken(hubInfo.getAuthToken());
			}
		}
		conn.sendRequest(callback, request, config);
	}

	/**
	 * The new thread prepares a looper, creates the Handler on it and loops indefinitely. The
	 * caller then sleeps initDelay ms to give the thread time to assign timeoutHandler.
	 */
	public void startTimeoutHandler(int initDelay) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				timeoutHandler = new Handler();
				Looper.loop();
			}
		}).start();
        // An interrupt ends the wait early, and timeoutHandler may not be assigned yet when this
        // returns.
        try { Thread.sleep(initDelay);} catch(InterruptedException e) { e.printStackTrace(); }                   
	}

	public final class RequestTimeoutCheck implements Runnable {
		private String reqId;

		public RequestTimeoutCheck(String reqId) {
			this.reqId = reqId;
		}

		@Override
		public void run() {
			synchronized (requestQueue) {
				// The entry may already have been removed or the queue cleared, in which case
				// nothing is reported.
				if (!requestQueue.containsKey(reqId))
					return;
				RequestInfo req = requestQueue.get(reqId);
				// Shared chained entries time out together once their timer fires.
				if (req.requestConfig.chainRequest && req.reuseCount > 1)
					req.reuseCount = 1;
				// A single removal drops every caller sharing the entry, and only the stored
				// observer receives the error.
				requestQueue.remove(reqId);
				// Don't report timeout for expectNoResult requests
				if (!req.requestConfig.expectNoResult)
					raiseError("E0102", "Request timeout occurred", req);
			}
		}
	}
}
