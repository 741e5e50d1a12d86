/*
 * Holds the user account and paired-device list for a fast-setup session through plain getters and
 * setters. The constructor keeps neither argument and the notification callback does nothing, so
 * both values stay null until set.
 */
package com.garnelix.harmonyhub.sdk.core.fastsetup.config;

import android.content.Context;

import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.INotificationCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.Notification;

import java.util.ArrayList;

public final class FastSetupConfig implements INotificationCallback
{

	private UserAccount account;

	/**
	 * The list is stored and returned by reference, so a caller that changes it changes the
	 * config's copy.
	 */
	private ArrayList<IHub.PairedDevice> pairedDevices;

	public FastSetupConfig(Context context, JavaScriptInterface mWebView)
	{
	}

	public UserAccount getAccount()
	{
		return account;
	}

	public ArrayList<IHub.PairedDevice> getPairedDevices()
	{
		return pairedDevices;
	}

	public void setAccount(UserAccount account)
	{
		this.account = account;
	}

	public void setPairedDevices(ArrayList<IHub.PairedDevice> pairedDevices)
	{
		this.pairedDevices = pairedDevices;
	}

	@Override
	public void onNotificationReceived(String id, Notification notification)
	{
	}

}
