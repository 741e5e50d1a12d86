/*
 * Provides the shared behaviour of hub transports: the configuration, the observer link, the ping
 * thread, the choice of transport, and the signing of challenged requests. connect prepares a
 * background Looper thread for pinging, delegates to the abstract makeConnection, and then calls
 * startPing or stopPing depending on the result. The registered IConnection (connManager) is
 * shared state. handleChallenge, setTimestamp and sendEvent all send work back through it, and
 * they do nothing or fail if no observer is registered. parseChallengeResponse turns a
 * key=value:key=value string into a JsonObject.
 */
package com.garnelix.harmonyhub.sdk.core.transport;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.garnelix.harmonyhub.exception.HubNotConnectedException;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.ITransport;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Request;
import com.garnelix.harmonyhub.sdk.RequestConfig;
import com.garnelix.harmonyhub.sdk.RequestInfo;
import com.garnelix.harmonyhub.sdk.TransportConfig;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Stack;

import json.JsonObject;

abstract class BaseTransport implements ITransport {
	protected IConnection connManager = null;
	protected HubInfo hubInfo = null;
	protected volatile boolean isConnected = false;
	protected Handler pingHandler = null;
	TransportConfig connConfig;
	RequestConfig defaultReqConfig;
	protected boolean nativeTimeout = false;
	protected boolean mIsJsonResponse;
	HashMap<String, Object> attributes = null;

	/**
	 * Returns a copy of the transport configuration, or the configuration
	 * itself if it cannot be cloned.
	 * 
	 * @return
	 */
	@Override
	public TransportConfig getConfig() {
		try {
			return (TransportConfig) connConfig.clone();
		} catch (Exception e) {
			Logger.error("BaseTransport", "getConfig",
					"Clone of TransportConfig failed! " + e.getLocalizedMessage(), e);
		}
		return connConfig;
	}

	@Override
	public RequestConfig getRequestConfig() {
		try {
			return (RequestConfig) defaultReqConfig.clone();
		} catch (Exception e) {
			Logger.error("BaseTransport", "getRequestConfig",
					"Error cloning RequestConfig! " + e.getLocalizedMessage(), e);
		}
		return defaultReqConfig;
	}

	@Override
	public void setConfig(TransportConfig config) {
		connConfig = config;
	}

	@Override
	public void registerObserver(IConnection conn) {
		connManager = conn;
	}

	@Override
	public void unRegisterObserver(IConnection conn) {
		connManager = null;
	}

	@Override
	public boolean isRequestTimerNeeded() {
		return false;
	}

	@Override
	public boolean connect(HubInfo hubInfo) throws HubNotConnectedException {
		// Makes the default request timeout equal to the transport timeout before connecting.
		connConfig.requestTimeout = defaultReqConfig.requestTimeout = connConfig.requestTimeout;
		// The ping thread is created only once; pingHandler is assigned on that thread after
		// Looper.prepare, so it can still be null when this method goes on.
		if (pingHandler == null) {
			Thread pingThread = new Thread() {
				public void run() {
					Logger.debug("starting ping thread", "run", "in", null);
					Looper.prepare();
					pingHandler = new Handler();
					Looper.loop();
				}
			};
			pingThread.setDaemon(true);
			pingThread.setName(this.getClass().getSimpleName() + " Ping thread");
			pingThread.start();
		}
		// startPing runs only after a successful connection; a failed attempt stops any ping
		// already running.
		boolean result = makeConnection(hubInfo);
		Logger.debug("BaseTransport", "connect", "isConnected : ", null);
		if (result) {
			startPing();
		} else {
			stopPing();
		}
		return result;
	}

	@Override
	public boolean connect(HubInfo hubInfo, String username, String password) {
		// Same sequence as connect(HubInfo), but makeConnection also receives credentials.
		connConfig.requestTimeout = defaultReqConfig.requestTimeout = connConfig.requestTimeout;
		if (pingHandler == null) {
			Thread pingThread = new Thread() {
				public void run() {
					Logger.debug("starting ping thread", "run", "in", null);
					Looper.prepare();
					pingHandler = new Handler();
					Looper.loop();
				}
			};
			pingThread.setDaemon(true);
			pingThread.setName(this.getClass().getSimpleName() + " Ping thread");
			pingThread.start();
		}

		boolean result = makeConnection(hubInfo, username, password);
		Logger.debug("BaseTransport", "connect", "isConnected : ", null);

		if (result) {
			startPing();
		} else {
			stopPing();
		}

		return result;
	}

	public abstract long getPacketTimeout();

	public abstract boolean makeConnection(HubInfo userdata) throws HubNotConnectedException;

	public abstract boolean makeConnection(HubInfo userdata, String username, String password);

	public abstract void startPing();

	public abstract void stopPing();

	/**
	 * This is the default factory method for getting the ITransport
	 * Implementation based on Transport Id passed.
	 * 
	 * @param iConnectionType
	 *            type of connection
	 * @return ITransport object
	 */
	public static ITransport getTransportImp(int iConnectionType) {
		ITransport transport = null;
		if (100 == iConnectionType) {
			transport = new XMPPTransport(iConnectionType);
		} else if (101 == iConnectionType) {
			transport = new WebSocketLocalTransport(iConnectionType, 200);
		} else if (102 == iConnectionType) {
			transport = new WebSocketTransport(iConnectionType, 201);
		}
		return transport;
	}

	@Override
	public Object getAttribute(String sAttribName) {
		// Returns null when there is no map, when the key is absent, or when the stored value is
		// itself null.
		if (attributes != null && attributes.containsKey(sAttribName)) {
			return attributes.get(sAttribName);
		}
		return null;
	}

	@Override
	public HashMap<String, Object> getAtttributes() {
		return attributes;
	}

	/**
	 * Parser states for parseChallengeResponse: reading a key, or reading its value.
	 */
	protected static final int KEY_MODE = 0;
	protected static final int VALUE_MODE = 1;

	/**
	 * Scans once, character by character. For example, "a=1:b={x:y}" gives a→"1" and b→"{x:y}",
	 * because a ':' inside braces stays part of the value. In value mode '=' is kept, so "a=b=c"
	 * gives a→"b=c". A null response returns an empty object.
	 */
	public JsonObject parseChallengeResponse(String response) {
		JsonObject info = new JsonObject();
		if (response == null)
			return info;
		int mode;
		mode = KEY_MODE;
		Stack<Character> stack = new Stack<Character>();
		StringBuilder key = new StringBuilder();
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < response.length(); i++) {
			// iterate through each character in the response buffer.
			char ch = response.charAt(i);
			switch (mode) {
			case KEY_MODE:
				// keys cannot contain '='; it starts the value.
				if (ch == '=') {
					mode = VALUE_MODE;
				} else {
					key.append(ch);
				}
				break;
			case VALUE_MODE:
				// The stack depth tracks nested '{' so that only a top-level ':' separates pairs;
				// braces themselves are kept in the value.
				if (ch == '{') {
					// count number of braces to make sure they match up.
					stack.push(ch);
				}
				if (ch == ':' && stack.isEmpty()) {
					// a ':' outside of any braces ends the value.
					info.put(key.toString(), value.toString());
					// Both builders are reset for the next pair.
					key.setLength(0);
					key.trimToSize();
					value.setLength(0);
					value.trimToSize();
					mode = KEY_MODE;
				} else {
					value.append(ch);
				}
				if (ch == '}') {
					// pop the stack if we found an end brace '}'
					stack.pop();
				}
				break;
			default:
				break;
			}
		}

		// The last pair has no trailing ':', so it is stored here; this runs even when the text
		// after the last ':' is empty.
		info.put(key.toString(), value.toString());

		return info;
	}

	@Override
	public HarmonyMessage handleChallenge(RequestInfo stRequest, Request request, HarmonyMessage msg,
			boolean iWaitForResult) throws InvalidKeyException, NoSuchAlgorithmException {
		// 16 random bytes encode to 24 URL-safe Base64 characters, ending in "==", so the client
		// challenge "cc" becomes 22 characters after the padding is stripped.
		byte[] nonceArray = new byte[16];
		SecureRandom rn = new SecureRandom();
		rn.nextBytes(nonceArray);
		String ccString = new String(Base64.encode(nonceArray, Base64.URL_SAFE | Base64.NO_WRAP));
		ccString = ccString.replace("=", "");

		JsonObject postData = new JsonObject(request.getJsonRequest());
		if (postData.has("hbus")) {
			JsonObject hbusJSON = postData.getJsonObject("hbus");
			if (hbusJSON.has("params")) {
				// Empty params are dropped. For setState on connection type 100, the params are
				// wrapped as {"state": params}.
				if (hbusJSON.getJsonObject("params").length() == 0) {
					hbusJSON.remove("params");
				} else if ((hbusJSON.getString("cmd")).equals("harmony.automation?setState")
						&& 100 == hubInfo.getConnectionType()) {
					JsonObject setStateObj = new JsonObject();
					setStateObj.put("state", hbusJSON.remove("params"));
					hbusJSON.put("params", setStateObj);
				}
			}
			// getStringOrThrow makes a challenge message without "hc" fail here, before anything
			// is signed or sent.
			hbusJSON.put("hc", msg.data.getStringOrThrow("hc"));
			hbusJSON.put("cc", ccString);
			String request_json = hbusJSON.toString();
			// The hex HMAC-SHA1 of the exact serialized hbus text is turned back into 20 bytes,
			// and those encode to 28 Base64 characters; with the '=' stripped, "cr" is 27.
			String sb = Utils.hmacSha1(request_json, hubInfo.getHubSecret());
			String crString = new String(Base64.encode(Utils.hexStringToByteArray(sb), Base64.URL_SAFE | Base64.NO_WRAP));
			crString = crString.replace("=", "");
			// The response format is saved before clearData and setFullJSONData replace the
			// payload with {json, cr}.
			mIsJsonResponse = request.isJsonFormat();
			request.clearData();
			JsonObject jsonData = new JsonObject();
			jsonData.put("json", request_json);
			jsonData.put("cr", crString);
			request.setFullJSONData(jsonData);

			if (iWaitForResult) {
				String requestId = request.getRequestID();
				// Prefers the RequestInfo that connManager tracks under this request's ID;
				// otherwise it uses a copy of the default config.
				RequestInfo stReqObj = connManager.getRequestInfo(requestId);
				if (stReqObj != null) {
					return connManager.request(request, stReqObj.requestConfig);

				}
				return connManager.request(request, getRequestConfig());

			} else {
				connManager.sendRequest(stRequest.requestObserver, request, stRequest.requestConfig);
				return null;
			}
		}
		// Requests without an "hbus" section are neither signed nor sent.
		return null;
	}

	public void remoteConnection(Request request) {
		// Redirects the request to the hub's remote ID with connection type 201.
		request.setHubId(hubInfo.getRemoteId());
		request.setConnectionType(201);
	}

	public void setTimestamp(Request iRequestPacket) {

		/**
		 * Add a timestamp to the request.
		 */
		IConnection conn = connManager;
		if (conn != null) {
			iRequestPacket.setData("timestamp", conn.getTimestamp());
		}
	}

	public void sendEvent(final String event, final JsonObject eventData) {
		// Notifies on a new thread, so the caller is not blocked by the observer's
		// onEventReceived.
		Thread notifyThread = new Thread() {
			@Override
			public void run() {
				String sThreadName = Thread.currentThread().getName();
				Thread.currentThread().setName("Send Connection Event");
				IConnection conn = connManager;
				if (conn != null) {
					conn.onEventReceived(event, eventData);
				}
				Thread.currentThread().setName(sThreadName);
			}
		};
		notifyThread.start();
	}

}
