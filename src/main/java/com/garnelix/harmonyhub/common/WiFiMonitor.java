/*
 * Listens for connectivity broadcasts and acts only while the app is in the foreground. It records
 * the active network type on the shared Session and asks the Session to reconnect to the hub once
 * a network is connected. Loss of network is reported back to the Session. The result of the
 * reconnect goes to the current activity when it is a BaseActivity, and otherwise to a built-in
 * listener that opens a troubleshooting screen on failure.
 */
package com.garnelix.harmonyhub.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IReconnectionListener;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.ui.TroubleshootActivity;

public class WiFiMonitor extends BroadcastReceiver {

	/**
	 * Set on each broadcast from the application context, and the default listener reads it, so
	 * that listener relies on onReceive having run first.
	 */
	private Session mSession;
	public static final int UNKNOWN = -1;
	
	private IReconnectionListener mDefaultListener=new IReconnectionListener() {
		
		@Override
		public int onBeforeReconnect() {
			return CAN_RECONNECT;
		}

		@Override
		public boolean allowOOHConnect() {
			return true;
		}
		
		@Override
		public void reconnectionSucceeded() {
		}
		
		@Override
		public void reconnectionStarted() {
		}
		
		@Override
		public void reconnectionFailed(ErrorScreen failed) {
			// Started from the application rather than an activity, which is why
			// FLAG_ACTIVITY_NEW_TASK is added below; Android rejects such a start without it.
			Intent connectionTroubleshootIntent = new Intent(mSession,TroubleshootActivity.class);
			Loggly.post(mSession,"E0111", "Reconnection to Hub failed", "Reconnection to Hub failed", "error");
			connectionTroubleshootIntent.putExtra("key:TroubleshootID", 2003);
			connectionTroubleshootIntent.putExtra("key:ErrorCode", "E0111");
			connectionTroubleshootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AnalyticsManager.genericLogEvent(mSession.getResources().getString(R.string.FLURRY_Connect_Hub_Fail));
			mSession.startActivity(connectionTroubleshootIntent);
		}
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Assumes the application object is a Session; any other Application class makes this cast
		// throw.
		mSession = (Session) context.getApplicationContext();
		final Activity currentActivity  = mSession.getAndroidActivity();

		if (mSession.isApplicationInForeground() ) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nwInfo = cm.getActiveNetworkInfo();
			// A null active network means no connectivity at all, and the else branch reports
			// UNKNOWN (-1) for it.
			if (nwInfo != null) {
				mSession.setNetworkType(nwInfo.getType());
				mSession.notifyNetworkState(nwInfo.getType());
				if (nwInfo.isConnected()) {
					if (BaseActivity.class.isInstance(currentActivity)) {
						// The activity is cast to the reconnection listener, and the reconnect is
						// started on its UI thread.
						currentActivity.runOnUiThread(new Runnable() {
							public void run() {
								mSession.reconnect((IReconnectionListener)currentActivity);	
							}
						});
					} else {
						mSession.reconnect(mDefaultListener);
					}
				} else if(nwInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED){
					mSession.onWiFiStateChange();
				}
			} else { 
				mSession.notifyNetworkState(UNKNOWN);
				mSession.onWiFiStateChange();
			}
		}
	}
}
