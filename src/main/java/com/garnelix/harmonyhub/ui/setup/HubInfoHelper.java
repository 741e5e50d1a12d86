/*
 * Runs a hub's pre-account setup as a chain of asynchronous JavaScript-interface calls. start
 * configures the hub at its IP address, and each successful reply in onResponseReceived stores its
 * data in a PreAccountInfo and sends the next call, while currentStep tracks which call is
 * outstanding. The chain goes ping, system info, provision info, setup init, gray-market check and
 * device info, then hands off to FWUpdate, whose Observer notification in update delivers the
 * final success or error. Status 500 or 417 stops the chain with onError for the current step, and
 * a banished or gray-market result stops it with onBanished.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.util.Log;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.core.fastsetup.FWUpdate;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IJavaScriptCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptResponse;

import java.util.Observable;
import java.util.Observer;

import app.authorization.EnumNames;
import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class HubInfoHelper implements IJavaScriptCallback, Observer
{

	/**
	 * Step codes reported to HubInfoCallback; the numbers do not follow run order, since the
	 * gray-market check (8) runs before device info (6) and the firmware check (7).
	 */
	public static final int STEP_START = 0;
	public static final int STEP_CONFIG = 1;
	public static final int STEP_PING = 2;
	public static final int STEP_SYS_INFO = 3;
	public static final int STEP_GET_PROVISION_INFO = 4;
	public static final int STEP_SETUP_INIT = 5;
	public static final int STEP_DEVICE_INFO = 6;
	public static final int STEP_FW_UPDATE = 7;
	public static final int STEP_GET_GRAY_MARKET_INFO = 8;
	public static final int STEP_COMPLETED = 9;

	/**
	 * Filled in as the chain runs and passed to onSuccess; the string fields hold the raw response
	 * text of their calls, and isFirmwareUpdateRequired is set in update.
	 */
	public static class PreAccountInfo
	{
		public String provisionInfo;
		public String sysInfo;
		public boolean isFirmwareUpdateRequired;
		public String deviceInfo;
	}

	private final Session				session;
	private final HubInfoCallback	callback;
	/**
	 * Static, so the discovery URL from the latest provision-info reply is shared by all instances
	 * and can be read through getDiscoveryUrl without one.
	 */
	private static String			discoveryUrl;
	private String						ipAddress;
	private FWUpdate					fwUpdate;
	private PreAccountInfo			info;
	private int							currentStep;
	private static String			TAG		= "HubInfoHelper";
	private String						grayMarketInfo;

	/**
	 * onProgress is called once, when the firmware check starts; onError receives the step that
	 * was outstanding when the failure arrived.
	 */
	public interface HubInfoCallback
	{
		public void onSuccess(PreAccountInfo info);

		public void onError(int step, String message);

		public void onProgress(int step);

		public void onBanished(String grayMarketInfo);
	}

	public HubInfoHelper(Session session, String ipAddress, HubInfoCallback callback)
	{
		this.session = session;
		this.callback = callback;
		this.ipAddress = ipAddress;
		// The observer is registered here and removed in update once the firmware check reports a
		// final result.
		fwUpdate = new FWUpdate(session.getJavaScriptInterface());
		fwUpdate.addObserver(this);
		info = new PreAccountInfo();
	}

	private void configureHub(String ipAddress)
	{
		currentStep = STEP_CONFIG;
		session.getJavaScriptInterface().config(ipAddress);
		// The ping is sent straight after config without waiting for its reply; a later
		// home.hub.configure reply sends another ping.
		pingHub();
	}

	public static String getDiscoveryUrl()
	{
		return discoveryUrl;
	}

	/**
	 * Returns data.serial_number from the system-info JSON, or null when there is no data object
	 * or the text does not parse; the result feeds the gray-market check.
	 */
	private String getHubSerialNumber(String sysInfo)
	{
		String serialNumber = null;
		try
		{
			JsonObject jsonObject = new JsonObject(sysInfo);
			JsonObject result = jsonObject.optJsonObject("data");
			if(result == null)
				return null;
			serialNumber = result.optString("serial_number");
			Log.i(TAG, "SerialNumber: " + serialNumber);

		}
		catch(JsonException e)
		{
			e.printStackTrace();
		}
		return serialNumber;
	}

	/**
	 * The initialize reply is parsed as an array and passed to configureLip; if it does not parse,
	 * a fixed accounts URL is configured instead and the chain still continues.
	 */
	private void handleInitResponse(JavaScriptResponse response)
	{
		try
		{
			JsonArray jsonArray = new JsonArray(response.response.toString());
			session.configureLip(jsonArray, "");
		}
		catch(JsonException e)
		{
			session.configureLip("https://accounts.logi.com", "");
			EnumNames.logErrorWithCause(e, new StringBuilder("Error while looping through init response"), TAG, "handleInitResponse", e);
		}
	}

	/**
	 * True when either isBanished or isGreyMarket is true; a parse error leaves both false, so the
	 * result is false.
	 */
	public static boolean isRemoteBanished(String grayMarketInfo)
	{
		boolean isBanished = false, isGreyMarket = false;
		try
		{
			JsonObject jsonObject = new JsonObject(grayMarketInfo);
			isBanished = jsonObject.optBoolean("isBanished");
			isGreyMarket = jsonObject.optBoolean("isGreyMarket");
		}
		catch(JsonException e)
		{
			e.printStackTrace();
		}
		return (isBanished || isGreyMarket);
	}

	private void pingHub()
	{
		currentStep = STEP_PING;
		session.getJavaScriptInterface().ping(this);
	}

	private void setDiscoveryUrl(String provisionInfo)
	{
		try
		{
			JsonObject jsonObject = new JsonObject(provisionInfo);
			// getJsonObject and getString throw when data or discoveryServer is absent; the
			// exception is caught and discoveryUrl keeps its previous value.
			discoveryUrl = jsonObject.getJsonObject("data").getString("discoveryServer");
		}
		catch(JsonException e)
		{
			e.printStackTrace();
		}
	}

	public boolean canUpdateOTA()
	{
		if(fwUpdate != null)
			return fwUpdate.canUpdateOTA();
		return false;
	}

	/**
	 * Pulls the message field from an error reply for onError; returns null when the reply has no
	 * body or does not parse, and status is only logged.
	 */
	public String getErrorMessage(JavaScriptResponse response)
	{
		String message = null;
		try
		{
			if (response.response == null) return message;
			Log.i(TAG, "JavaScriptResponse: " + response.response.toString());
			JsonObject jsonObject = new JsonObject(response.response.toString());
			message = jsonObject.optString("message");
			Log.i(TAG, "message: " + message);
			int status = jsonObject.optInt("status");
			Log.i(TAG, "status: " + status);
		}
		catch(JsonException e)
		{
			e.printStackTrace();
		}
		return message;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	@Override
	public void onResponseReceived(int status, JavaScriptResponse response)
	{
		// Only 200 continues the chain; 500 and 417 report onError, and any other status is
		// dropped with no callback, leaving the run waiting.
		switch(status)
		{
			case 500:
			case 417:
				if(callback != null)
				{
					callback.onError(currentStep, getErrorMessage(response));
				}
				return;
			case 200:
				break;
			default:
				return;
		}
		// Dispatches on the reply's method name, ignoring case; each branch sets currentStep to
		// the step of the call it sends next.
		if(response.method.equalsIgnoreCase("home.hub.configure"))
		{
			currentStep = STEP_PING;
			session.getJavaScriptInterface().ping(this);
		}
		else if(response.method.equalsIgnoreCase("home.hub.ping"))
		{
			currentStep = STEP_SYS_INFO;
			session.getJavaScriptInterface().getSysInfo(this);
		}
		else if(response.method.equalsIgnoreCase("home.hub.getSysInfo"))
		{
			currentStep = STEP_GET_PROVISION_INFO;
			info.sysInfo = response.response.toString();
			session.getJavaScriptInterface().getProvisionInfo(this);
		}
		else if(response.method.equalsIgnoreCase("home.hub.getProvisionInfo"))
		{
			currentStep = STEP_SETUP_INIT;
			info.provisionInfo = response.response.toString();
			setDiscoveryUrl(info.provisionInfo);
			session.getJavaScriptInterface().setupInit(this);
		}
		else if(response.method.equalsIgnoreCase("home.initialize"))
		{
			handleInitResponse(response);
			currentStep = STEP_GET_GRAY_MARKET_INFO;
			// The serial number comes from the stored sysInfo and may be null if it is absent
			// there.
			session.getJavaScriptInterface().checkGrayMarketInfo(getHubSerialNumber(info.sysInfo), this);
		}
		else if(response.method.equalsIgnoreCase("home.product.checkGrayMarket"))
		{
			currentStep = STEP_DEVICE_INFO;
			grayMarketInfo = response.response.toString();
			// A banished or gray-market hub ends the run here: device info is not requested, so no
			// firmware check follows.
			if(isRemoteBanished(grayMarketInfo))
			{
				// Report that the remote is banished
				if(callback != null)
					callback.onBanished(grayMarketInfo);
			}
			else
			{
				session.getJavaScriptInterface().getDeviceInfo(this);
			}
		}
		else if(response.method.equalsIgnoreCase("home.hub.getPairings"))
		{
			info.deviceInfo = response.response.toString();
			currentStep = STEP_FW_UPDATE;
			// The check runs asynchronously, and its outcome arrives through update.
			fwUpdate.checkFirmwareUpdate();
			callback.onProgress(currentStep);
		}
	}

	public void start()
	{
		configureHub(ipAddress);
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// FWUpdate notifies with an Integer code; other codes return early and keep the observer
		// registered.
		int message = (Integer) data;
		if(message == FWUpdate.FWUPDATE_CHK_COMPLETED)
		{
			info.isFirmwareUpdateRequired = fwUpdate.isFWUpdateAvailable();
			if(callback != null)
				callback.onSuccess(info);
		}
		else if(message == FWUpdate.FWUPDATE_CHK_FAILED)
		{
			if(callback != null)
				callback.onError(STEP_FW_UPDATE, "Firmware update failed");
		}
		else
			return;

		// No more callbacks expected
		fwUpdate.unregisterObserver(this);
	}
}
