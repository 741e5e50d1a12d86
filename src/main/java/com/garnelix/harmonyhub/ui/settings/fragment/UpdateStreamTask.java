/*
 * Runs one hub stream request off the UI thread and turns the server's reply into a status code
 * for a listener. The command string given to execute picks the request: query stream, set stream
 * or query firmware. doInBackground tags the response map with that command so onPostExecute knows
 * how to read the JSON in responseString. When a query finds a preview stream available but not
 * current, a second task is started to set it, and its result reaches the same listener.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.os.AsyncTask;

import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class UpdateStreamTask extends AsyncTask<String, String, HashMap<String, Object>> {
	private  IHub                   mHub;
	private IStreamUpdateNotifications iChannelNotifications = null;
	/**
	 * Status values passed to onReceiveResults; onPostExecute can also pass -1, which none of
	 * these constants names.
	 */
	public static final int         STATE_NO_STREAM_AVAILABLE = 0;
	public static final int         STATE_ERROR = 1;
	public static final int         STATE_STREAM_AVAILABLE_NO_UPGRADE = 2;
	public static final   int       STATE_STREAM_SET   = 3;


	/**
	 * Command strings for execute, plus the listener called before the request starts and again
	 * with the final status.
	 */
	public interface IStreamUpdateNotifications {
		public static final String    QUERY_STREAMS = "queryForStream";
		public static final  String   SET_STREAMS = "setStream";
		public static final   String   QUERY_FIRMWARE = "query_firmware";


		public void onReceiveResults(int result);
		public void onStartExecute();
	}
	

	@Override
	public void  onPreExecute() {
		super.onPreExecute();
		if(iChannelNotifications != null) {
			iChannelNotifications.onStartExecute();
		}
	}


	public UpdateStreamTask( IStreamUpdateNotifications iChannelNotifications , IHub mHub) {
		this.iChannelNotifications = iChannelNotifications;
		this.mHub = mHub;
	}

	public UpdateStreamTask() {
	}

	@Override
	public HashMap<String, Object>  doInBackground(String... arg0) {

		// Only the first argument is read; an unknown command returns null, which onPostExecute
		// reports as STATE_ERROR.
		if (arg0[0].equalsIgnoreCase(IStreamUpdateNotifications.QUERY_STREAMS)) {
			HashMap<String, Object> response = setHubToSpecialStream(false);
			if (response != null) {
				response.put(IStreamUpdateNotifications.QUERY_STREAMS, true);
			}
			return response;
		}
		else if (arg0[0].equalsIgnoreCase(IStreamUpdateNotifications.SET_STREAMS)) {
			HashMap<String, Object> response = setHubToSpecialStream(true);
			if (response != null) {
				response.put(IStreamUpdateNotifications.SET_STREAMS, true);
			}
			return response;
		}
		else if (arg0[0].equalsIgnoreCase(IStreamUpdateNotifications.QUERY_FIRMWARE)) {
			HashMap<String, Object> response = getStreamFirmwareVersion();
			if (response != null) {
				response.put(IStreamUpdateNotifications.QUERY_FIRMWARE, true);
			}
			return response;
		}

		return null;
	}

	@Override
	public void onPostExecute(HashMap<String, Object> result) {
		super.onPostExecute(result);

		// Starts at STATE_ERROR, and every later assignment comes after the JSON reads, so a null
		// result, a non-200 code or a JSON failure is reported as an error.
		int status = STATE_ERROR;
		if (result != null && result.containsKey("statusCode")
				&& result.get("statusCode").equals(200) && result.containsKey("responseString")) {

			try {
				JsonObject response = new JsonObject((String)result.get("responseString"));
				if (result.containsKey(IStreamUpdateNotifications.QUERY_STREAMS) || result.containsKey(IStreamUpdateNotifications.SET_STREAMS)) {
					JsonArray availableStreamsArray = response.getJsonArray("available");
					// True when the first entry of available is JSON null; only otherwise is the
					// array searched for preview, and the same rule is applied to current below.
					boolean isAvailable = JsonObject.NULL.equals(availableStreamsArray.opt(0));
					String isAvailablePreview = null;
					String isCurrentPreview = null;

					if (!isAvailable ) {

						if (containsPreview(response.getJsonArray("available"))) {
							isAvailablePreview = "preview";
						}
					}
					if (!JsonObject.NULL.equals(response.getJsonArray("current").opt(0))) {
						if (containsPreview(response.getJsonArray("current"))) {
							isCurrentPreview = "preview";
						}
					}


					// No preview anywhere gives STATE_NO_STREAM_AVAILABLE; a preview that is
					// available but not current starts a set task and reports -1 for now; a
					// current preview gives STATE_STREAM_SET.
					if ( (isAvailablePreview == null ) && (isCurrentPreview == null )) {
						status = STATE_NO_STREAM_AVAILABLE;
					} else if (isCurrentPreview == null && isAvailablePreview != null) {
						if (isAvailablePreview.equalsIgnoreCase("preview")) {
							// A preview stream is available but not current yet, set it
							setSpecialStream();
							status = -1;
						}
					} else if (isCurrentPreview != null ) {
						if (isCurrentPreview.equalsIgnoreCase("preview")) {
							status = STATE_STREAM_SET;
						} else {
							status = -1;
						}
					} else {
						status = -1;
					}
				} else  if (result.containsKey(IStreamUpdateNotifications.QUERY_FIRMWARE)) {
					// Check if firmware is upgradable to the one returned.
					JsonObject fwUpdate = null;
					// The assignment inside the condition means fwUpdate is only read once the key
					// is known to exist.
					if ((response.has("GetLatestImageUpdateResult")) && (fwUpdate = response.getJsonObject("GetLatestImageUpdateResult")).has("Id")) {
						String id = fwUpdate.getString("Id");
						String currentVersion = mHub.getHubInfo().getFWVersion();
						// A comparison result of 1 gives STATE_NO_STREAM_AVAILABLE and any other
						// result gives STATE_STREAM_AVAILABLE_NO_UPGRADE, as does a reply without
						// an Id.
						int compResult = Utils.compareVersions(currentVersion, id);
						if (compResult == 1) {
							status = STATE_NO_STREAM_AVAILABLE;
						}
						else {
							status = STATE_STREAM_AVAILABLE_NO_UPGRADE;

						}
					} else {
						status = STATE_STREAM_AVAILABLE_NO_UPGRADE;
					}
				} else {
					status = -1;
				}
			} catch (JsonException je)   {

			}


		}
		else if (result != null && result.containsKey("statusCode")
				&& result.get("statusCode").equals(HttpURLConnection.HTTP_NO_CONTENT)
				&& result.containsKey(IStreamUpdateNotifications.QUERY_FIRMWARE)) {
			// A 204 No Content reply to a firmware query also counts as no upgrade.
			status = UpdateStreamTask.STATE_STREAM_AVAILABLE_NO_UPGRADE ;
		}
		if (iChannelNotifications != null) {
			iChannelNotifications.onReceiveResults(status);
		}

	}

	/**
	 * Matches exact, case-sensitive preview entries; elements that cannot be read as strings are
	 * logged and skipped.
	 */
	public boolean containsPreview(JsonArray temp) {
		int size = temp.length();

		for (int index = 0 ; index <size ; index++ ) {
			String content;
			try {
				content = temp.getString(index);
				if (content.equals("preview"))
					return true;
			} catch (JsonException je) {
				je.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns null when the hub has no system info or no readable unit_id, which onPostExecute
	 * then reports as STATE_ERROR.
	 */
	public HashMap<String, Object> getStreamFirmwareVersion( ) {
		String unitId = null;
		try {
			JsonObject sysInfo = mHub.getHubSysInfo();
			if (sysInfo != null) {

				unitId =  sysInfo.getString("unit_id");
			}
			if (unitId == null)
				return null;
		} catch (JsonException je) {
			return null;
		}
		return SDKManager.getAppStrategy().getStreamFirmware(mHub, unitId);
	}

	/**
	 * The set flag chooses between setting the stream and only querying it; the same unit_id rule
	 * as getStreamFirmwareVersion applies.
	 */
	public HashMap<String, Object> setHubToSpecialStream(boolean set) {
		String unitId = null;
		try {
			if (mHub.getHubSysInfo() != null) {

				unitId =  mHub.getHubSysInfo().getString("unit_id");
			}
			if (unitId == null)
				return null;
		} catch (JsonException je) {
			return null	;
		}
		return SDKManager.getAppStrategy().setToSpecialStream(mHub, unitId, set);
	}

	/**
	 * A new task carrying this task's listener and hub is used because an AsyncTask instance can
	 * be executed only once.
	 */
	public void setSpecialStream() {
		UpdateStreamTask m_setStreamTask  = new UpdateStreamTask(iChannelNotifications, mHub);
		m_setStreamTask.execute(IStreamUpdateNotifications.SET_STREAMS);
	}
}
