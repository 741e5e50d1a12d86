/*
 * Declares what a fast-setup host activity provides to its fragments: the JavaScript interface,
 * the user account, remote and system info, hub preparation, and fragment navigation helpers.
 * Fragments such as LoginSelectorFragment cast their activity to this type and report progress
 * through it, for example calling setAccount and then onLogin or onAccountCreated.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import androidx.fragment.app.Fragment;

import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.AccountNotExist;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.UserAccount;

import json.JsonObject;

public interface IFastSetup {

	public static final int SHOW_PLACE_REMOTE = 2000;
	public static final int SHOW_UPDATE_FIRMWARE = 2001;
	public static final int SHOW_COPY_SETTINGS = 2002;
	/**
	 * This is a string key, unlike the three int constants above it.
	 */
	public static final String IS_PROVISION_REQUIRED = "isProvisionRequired";	

	public JavaScriptInterface getJavaScriptInterface();

	/**
	 * Callers must handle the checked AccountNotExist.
	 */
	public UserAccount getAccount() throws AccountNotExist;

	public void setAccount(UserAccount account);

	public void onLogin();

	public void onAccountCreated();

	public int getMaxRemoteCount();

	public JsonObject getPlaceYourRemotePayload();

	public void setRemoteInfo(JsonObject remoteInfo);

	public void updateSysInfo(String jsonStr);

	public void launchFragment(int id);

	public void launchCopySettingsIfRequired();

	/**
	 * @return Fw Update status
	 */
	public boolean isFWUpdateAvailable();

	public void addFragment(final Fragment fragment, final boolean isAddToBackStack, String tag);

	public void replaceFragment(final Fragment fragment, final boolean isAddToBackStack, final String tag);

	/**
	 * This is the same as replaceFragment, with an extra request code passed along.
	 */
	public void replaceFragmentForResult(Fragment fragment, boolean isAddToBackStack, String tag, int reqCode);

	public void popBackStack();

	public void dismissDialog();

	public void removeFragment(Fragment fragment);

	public JsonObject getRemoteInfo();

	public void onRemotePaired(boolean isRequiredVerification);

	public void launchErrorScreen();

	public void onFirmwareUpdate(boolean isUpdateAvailable);

	public void showRemoteCountLimit();

	public String getIPAddress();

	public void startProvision();

	public void parseDeviceInfoResponse(String jsonstr);

	public void addAsNewRemote();

	public PrepareHubHelper getPrepareHubHelper();

}
