/*
 * Drives two hub flows for one device and shows a prompt suggesting that IR devices be converted
 * to IP control. In the transport flow, changeTransporttoIR fetches the device list, onComplete
 * flips one bit of the chosen device's Transport value and sends the list back, and a 30-second
 * handler timeout guards both requests. In the pairing flow, startPairing or finishPairing records
 * which request is pending, so onComplete reports success only for the finish step. Results reach
 * the UI through one shared IPCallback, and SDK events arrive only between the register and
 * unregister calls.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.os.Handler;
import android.text.TextUtils;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

public class IPHelper implements IAsyncRequestObserver {

	private static final String TAG = IPHelper.class.getSimpleName();
	/**
	 * Fixed by whichever caller first creates the singleton; later calls to getSingletonInstance
	 * pass a session that is ignored.
	 */
	private final Session mSession;

	/**
	 * Id of the device whose transport is toggled; compared as a string against each device's
	 * integer "Id-" value.
	 */
	private String IPDeviceId = null;

	private static final String REQUEST_FINISH_IP_PAIRING = "harmony.engine?finishippair";
	private static final String REQUEST_START_IP_PAIRING = "harmony.engine?startippair";

	/**
	 * Records which pairing call was made last, so a DeviceIPPairing completion can be told apart.
	 */
	private String requestType = null;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * the singleton; both runnables run there.
	 */
	private final Handler mHandler = new Handler();

	private IPCallback ipCallback;

	private HarmonyDialog mIRIPDialog = null;

	public interface IPCallback {

		public void onRequestError(EventType eventType, AsyncEventMessage message);

		public void onTransportChanged(String deviceid);

		public void onPairingSuccess();

		public void launchSetup(String settings, JsonObject data);

	}

	/**
	 * Double-checked lazy singleton; the field is not volatile, and all state below is shared by
	 * every caller.
	 */
	private static IPHelper ipHelper = null;

	public static IPHelper getSingletonInstance(Session mSession,
			IPCallback mIpCallback) {
		if (ipHelper == null) {

			synchronized (IPHelper.class) {

				if (ipHelper == null) {
					ipHelper = new IPHelper(mSession);
				}

			}

		}
		// Every call replaces the callback, so only the most recent caller receives results.
		ipHelper.ipCallback = mIpCallback;
		return ipHelper;
	}

	private IPHelper(Session session) {
		mSession = session;

	}

	/**
	 * Fires 3 seconds after startIRtoIPPopupTimer and shows the prompt; any exception is only
	 * printed, so the dialog may silently not appear.
	 */
	private final Runnable IPIRRunnable = new Runnable() {
		public void run() {
			try {
				resetIRIPPopupTimer();
				showIRtoIpDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs if no GetDeviceList or SetDeviceList completion cancels it within 30 seconds; it always
	 * reports the error as SetDeviceList, even while the Get request is pending.
	 */
	private final Runnable IPIRRequestTimerRunnable = new Runnable() {
		public void run() {
			Logger.debug(TAG, "IPIRRequestTimerRunnable",
					"Error - Get / Set DeviceList Request timedout.");
			ipCallback.onRequestError(EventType.SetDeviceList,
					new AsyncEventMessage());
		}
	};

	/**
	 * Returns whole days between now and an ISO-style timestamp, using integer division that
	 * truncates: a date 36 hours old gives 1 and one 47 hours old also gives 1. Returns 0 if the
	 * text does not parse.
	 */
	private long diffDays(String storedDate) {

		long diff = 0;
		long currentTimeMillis = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String currentTime = sdf.format(new Date(currentTimeMillis));
		Logger.debug(TAG, "diffDays", "currentTime  = " + currentTime);

		try {
			SimpleDateFormat storedDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			Date parsedDate = storedDateFormat.parse(storedDate);
			diff = (currentTimeMillis - parsedDate.getTime()) / (1000 * 60 * 60 * 24);
		} catch (ParseException e) {
			Logger.error(TAG, "diffDays", "ParseException ", e);
		}

		return diff;

	}

	/**
	 * Formats the current instant in GMT, in the same pattern that diffDays parses.
	 */
	private String getCurrentTIme() {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String currentTIme = sdf.format(new Date());
		return currentTIme;
	}

	private String getIRIPDeviceIds() {

		List<String> deviceIds = new ArrayList<String>();

		ArrayList<IHEDevice> irIP700DeviceList = new ArrayList<IHEDevice>(mSession.getConfigManager()
				.getIRIPDevices());

		for (IHEDevice device : irIP700DeviceList) {

			if (device != null) {
				deviceIds.add(device.getId());
			}

		}

		// List.toString gives a bracketed, comma-separated form such as "[12, 34]"; null devices
		// are skipped.
		return deviceIds.toString();

	}

	private void logUserData(String eventName) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "IRIP Conversion");
		map.put("deviceIds", getIRIPDeviceIds());
		AnalyticEventManager.postAnalyticEvent(eventName, map);

	}

	private void navigateSetup() {

		Logger.debug(TAG, "navigateSetup", " in");

		logUserData("IR-IP Map Enable");

		JsonObject data = new JsonObject();
		try {
			data.put("startScreen", "IPifyDevices");
		} catch (JsonException e) {
			Logger.error(TAG, "navigateToSetup", "Error in JSONObject", e);
		}

		ipCallback.launchSetup("&settings&startScreen=IPifyDevices", data);

	}

	/**
	 * Decides whether the IR-to-IP prompt is due; an interval of zero or less disables it. With no
	 * stored date, any IR-IP device added more than one day ago triggers it, but the scan stops at
	 * the first device without an added date. With a stored date, the prompt shows once more than
	 * the interval in days has passed, so an interval of 7 needs at least 8 whole days.
	 */
	private boolean notifyIRIPDate() {

		Logger.debug(TAG, "notifyIRIPDate", "in");

		boolean status = false;
		String storedDate = mSession.getActiveHub().getIPIRConversionDate();

		long days = mSession.getmIrIpNotifyInterval();

		if (days > 0) {

			long ndays = 0;

			if (TextUtils.isEmpty(storedDate)) {
				ArrayList<IHEDevice> irIP700DeviceList = new ArrayList<IHEDevice>(mSession
						.getConfigManager().getIRIPDevices());

				for (IHEDevice device : irIP700DeviceList) {

					if (device.getDeviceAddedDate() != null) {

						ndays = diffDays(device.getDeviceAddedDate());

						if (ndays > 1) {
							status = true;
							break;
						}

					} else {

						break;

					}

				}

			} else {
				ndays = diffDays(storedDate);
				if (ndays > days) {
					Logger.debug(TAG, "notifyIRIPDate", " Show the Notification");
					status = true;
				}
			}

		}

		return status;
	}

	private void resetRequestTimeout() {
		Logger.debug(TAG, "resetRequestTimeout", "reset Request timer");
		mHandler.removeCallbacks(IPIRRequestTimerRunnable);
	}

	/**
	 * Sends the edited list and restarts the 30-second timeout, which the SetDeviceList completion
	 * cancels.
	 */
	private void setDeviceList(JsonObject deviceList) {

		mSession.getActiveHub().setDeviceList(deviceList);

		setRequestTimeout();

	}

	/**
	 * Skipping stores the current time, so the next prompt is measured from now against the notify
	 * interval.
	 */
	private void setIRtoIPReminder() {
		Logger.debug(TAG, "setIRtoIPReminder", " in");

		logUserData("IR-IP Map Skip");

		String currentTIme = getCurrentTIme();

		mSession.storeIRIPTimer(currentTIme);

	}

	private void setRequestTimeout() {
		Logger.debug(TAG, "setRequestTimeout", "set Request timer");
		mHandler.postDelayed(IPIRRequestTimerRunnable, 30000);
	}

	/**
	 * Returns false when the message carries no data or the JSON does not parse, and onComplete
	 * turns that into an error callback.
	 */
	private boolean setTransportType(AsyncEventMessage msg) {


		Logger.debug(TAG, "setTransportType", " in");

		if (msg != null && msg.getInfo() != null
				&& msg.getInfo().get("data") != null) {

			try {
				JsonObject deviceList = (JsonObject) msg.getInfo()
						.get("data");

				JsonArray devices = deviceList.getJsonObject(
						"resource").getJsonArray("DevicesWithFeatures");

				int intCount = devices.length();

				for (int i = 0; i < intCount; i++) {

					// Each entry is copied into a new object, so the edited copy has to be put
					// back into the array.
					JsonObject devicesWithFeatures = new JsonObject(
							devices.get(i).toString());

					JsonObject device = devicesWithFeatures
							.getJsonObject("Device");

					if (device.has("Id-")) {

						String deviceID = device.getInt("Id-") + "";

						if (deviceID.equals(IPDeviceId)) {

							if (device.has("Transport")) {

								int transport = device.getInt("Transport");

								// toggle the transport bit
								transport = transport ^ (1 << 6);

								device.putInt(transport,"Transport");

								devices.put(i, devicesWithFeatures);
							}

						}

					}

				}

				// The response's "code" key is removed before the object is sent back as the new
				// device list.
				if (deviceList.has("code")) {
					deviceList.remove("code");
				}

				setDeviceList(deviceList);
				// True even when no device matched IPDeviceId, in which case the list is sent back
				// unchanged.
				return true;

			} catch (JsonException e) {

				Logger.error(TAG, "setTransportType",
						"Error while parsing the device list", e);

				return false;
			}

			
		} else {
			return false;
		}
		
	}

	private void showIRtoIpDialog() {

		// Shows the dialog only when no activity is running on the hub, no prompt is already open,
		// and the app is in the foreground.
		if (!(mSession.getActiveHub().getCurrentActivity() != null || mIRIPDialog != null || !mSession
				.isApplicationInForeground())) {

			mIRIPDialog = new HarmonyDialog(mSession.getAndroidActivity(),
					64);

			mIRIPDialog.setLeftAndRightButtonText(R.string.fastsetup_skip, R.string.COMMON_Enable);

			mIRIPDialog.setMessageText(R.string.IRtoIPMessage_Text);

			mIRIPDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {

				@Override
				public void onRightButtonPress() {
					// The field is cleared before acting so that a later check can open a fresh
					// dialog.
					mIRIPDialog = null;
					navigateSetup();

				}

				@Override
				public void onNeutralButtonPress() {

				}

				@Override
				public void onLeftButtonPress() {
					mIRIPDialog = null;
					setIRtoIPReminder();
				}
			});

			mIRIPDialog.show();

		} else {

			Logger.debug(TAG, "showIRtoIpDialog",
					" mIRIPDialog is not null or App is in background");

		}
	}

	private void startIRtoIPPopupTimer() {

		Logger.debug(TAG, "startIRtoIPPopupTimer", "start timer");
		int startDelay = 3000;

		mHandler.postDelayed(IPIRRunnable, startDelay);
	}

	/**
	 * Requires registerDeviceListEvent beforehand; otherwise the completion never arrives and only
	 * the timeout fires.
	 */
	public void changeTransporttoIR(String deviceId) {
		this.IPDeviceId = deviceId;
		mSession.getActiveHub().getDeviceList();
		setRequestTimeout();
	}

	/**
	 * Cancels any pending prompt and closes an open one before deciding again, so repeated calls
	 * never stack timers or dialogs.
	 */
	public void checkIRIPPopupTimer() {
		Logger.debug(TAG, "checkIRIPPopupTimer", "in");
		resetIRIPPopupTimer();

		resetIRIPDialog();
		if (mSession.getActiveHub().getCurrentActivity() == null) {

			if (notifyIRIPDate()) {
				startIRtoIPPopupTimer();
			}

		}

	}

	public void finishPairing(String password, String username, String deviceId) {
		this.requestType = REQUEST_FINISH_IP_PAIRING;

		// The finish step passes all three values to the same hub call that startPairing uses with
		// a single argument.
		mSession.getActiveHub().startIPPairing(password, username, deviceId);

	}

	@Override
	public void onAdditionalInfoRequired(EventType type, AsyncEventMessage msg) {

	}

	@Override
	public void onComplete(EventType type, AsyncEventMessage msg) {

		Logger.debug(TAG, "onComplete", "event :", null);

		switch (type) {

		case GetDeviceList:

			// Cancels the fetch timeout; setTransportType then starts a new one for the set
			// request.
			resetRequestTimeout();

			if (!setTransportType(msg)) {
				ipCallback.onRequestError(type, msg);
			}

			break;

		case SetDeviceList:
			resetRequestTimeout();
			// Passes null rather than the device id.
			ipCallback.onTransportChanged(null);
			break;

		case DeviceIPPairing:

			// A completion for the start request is ignored; only the finish step counts as
			// success.
			if (requestType
					.equalsIgnoreCase(REQUEST_FINISH_IP_PAIRING)) {
				ipCallback.onPairingSuccess();
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onError(EventType type, AsyncEventMessage msg) {
		ipCallback.onRequestError(type, msg);
	}

	@Override
	public void onProgress(EventType type, AsyncEventMessage msg) {

	}

	public void registerDeviceListEvent() {
		Logger.debug(TAG, "registerDeviceListEvent", "in");
		SDKManager.registerAsyncObserver(EventType.GetDeviceList, this, true);
		SDKManager.registerAsyncObserver(EventType.SetDeviceList, this, true);

	}

	public void registerIPPairingEvent() {
		Logger.debug(TAG, "registerIPPairingEvent", "in");
		SDKManager.registerAsyncObserver(EventType.DeviceIPPairing, this, true);
	}

	public void resetIRIPDialog() {
		Logger.debug(TAG, "resetIRIPDialog", "in");
		if (mIRIPDialog != null && mIRIPDialog.isShowing()) {
			mIRIPDialog.dismiss();
			mIRIPDialog = null;
			Logger.debug(TAG, "resetIRIPDialog", " Dialog is showing. Dismiss it.");
		}

	}

	public void resetIRIPPopupTimer() {
		Logger.debug(TAG, "resetIRIPPopupTimer", "reset timer");
		mHandler.removeCallbacks(IPIRRunnable);
	}

	/**
	 * Writes the current time only if no conversion date is stored yet, so an existing date is
	 * never overwritten.
	 */
	public void setIRConversionDate() {

		Logger.debug(TAG, "setIRConversionDate", " in");

		String storedDate = mSession.getActiveHub().getIPIRConversionDate();

		if (TextUtils.isEmpty(storedDate)) {

			String currentTIme = getCurrentTIme();

			mSession.storeIRIPTimer(currentTIme);

		} else {
			Logger.debug(TAG, "setIRConversionDate", "storedDate is already set");
		}

	}

	public void startPairing(String deviceId) {
		this.requestType = REQUEST_START_IP_PAIRING;
		mSession.getActiveHub().startIPPairing(deviceId, null, null);

	}

	/**
	 * The pending request timeout is removed here before the callback is cleared.
	 */
	public void unregisterDeviceListEvent() {
		Logger.debug(TAG, "unregisterDeviceListEvent",
				"reset timer callbacks and the popup");
		SDKManager.unRegisterAsyncObserver(EventType.GetDeviceList, this);

		SDKManager.unRegisterAsyncObserver(EventType.SetDeviceList, this);
		// Clearing the device id means a late GetDeviceList result no longer matches any device.
		IPDeviceId = null;
		resetIRIPDialog();
		resetRequestTimeout();
		ipCallback = null;

	}

	public void unregisterIPPairingEvent() {
		Logger.debug(TAG, "unregisterIPPairingEvent", "reset timer callbacks and the popup");
		SDKManager.unRegisterAsyncObserver(EventType.DeviceIPPairing, this);
		IPDeviceId = null;
		this.requestType = null;
		ipCallback = null;

	}

}
