package com.garnelix.harmonyhub.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.core.util.HarmonyWebServices;

import java.io.IOException;

/**
 * Runs with one or two arguments: the hub address, and optionally the SSID where the hub was last
 * seen.
 */
public class PingTask extends AsyncTask<String, Void, SDKConstants.Result>{
	
	public interface IPingTaskNotificaton{
		void onReciveResult(SDKConstants.Result result);
	}
	
	private Session mSession;
	private IPingTaskNotificaton mIPingTaskNotificaton;
	public PingTask(Context appContext) {
		// The context passed in must implement IPingTaskNotificaton, or the cast throws.
		mIPingTaskNotificaton = (IPingTaskNotificaton) appContext;
		mSession = (Session)appContext.getApplicationContext();
	}

	@Override
	public SDKConstants.Result doInBackground(String... params) {
		// With only one argument there is no hub SSID, so none is matched after a failed ping.
		if ((params == null) || (params.length < 1) || (params.length > 2)) return SDKConstants.Result.ERROR;
		String hubSsid = params.length > 1 ? params[1] : null;
		try {
			boolean result = new HarmonyWebServices().ping(params[0]);
			if (result) return SDKConstants.Result.SUCCESS;
			
			//If this hub is detected on a different network
			String connectedSSID = mSession.getSsid();
			// Returns DIFFERENT_NETWORKS when the current SSID equals the given one, even though
			// the comment suggests a different network.
			if ((connectedSSID != null) && connectedSSID.equals(hubSsid)) {
				return SDKConstants.Result.DIFFERENT_NETWORKS;
			}
			return SDKConstants.Result.FAILED;
			
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	
			String connectedSSID = mSession.getSsid();
			//If this hub is detected on a different network
			if ((connectedSSID != null) && connectedSSID.equals(hubSsid)) {
				return SDKConstants.Result.DIFFERENT_NETWORKS;
			} else {
				//Special case for IOExceptions on another SSID: report a failure
				if ((e instanceof IOException) && (connectedSSID != null) && !(connectedSSID.equals(hubSsid))) {
					return SDKConstants.Result.FAILED;
				}else {
					return SDKConstants.Result.ERROR;
				}	
			}
	    }
	}
	
	@Override
	public void onPostExecute(SDKConstants.Result result) {
		// Runs on the UI thread, because AsyncTask delivers onPostExecute there.
		this.mIPingTaskNotificaton.onReciveResult(result);
		super.onPostExecute(result);
	}

}
