/*
 * Keeps one shared instance per process that holds the current installer login details and app
 * launch details, along with static int flow codes. INSTALLER_FLOW is the currently selected flow
 * and starts at the create-account code, 100. getInstance creates the instance on first use. Each
 * setter builds a new details object from raw values and replaces the previous one. Each getter
 * returns null until its matching setter has succeeded once.
 */
package com.garnelix.harmonyhub.installer;

import com.garnelix.harmonyhub.installer.model.InstallerActiveHub;
import com.garnelix.harmonyhub.installer.model.InstallerAppLaunchDetails;
import com.garnelix.harmonyhub.installer.model.InstallerDetails;

import json.JsonObject;

public final class InstallerHelper implements Cloneable {

	private static InstallerHelper installerHelper;
	public static int INSTALLER_FLOW_CREATE_ACCOUNT=100;
	public static int INSTALLER_FLOW_RETURN_USER=101;
	public static int INSTALLER_FLOW_RETURN_USER_OOH=102;
	public static int INSTALLER_FLOW_MULTIPLE_REMOTE=103;
	/**
	 * A mutable static, so any code may switch the selected flow to one of the codes above.
	 */
	public static int INSTALLER_FLOW=INSTALLER_FLOW_CREATE_ACCOUNT;	
	public InstallerDetails installerDetails;
	public InstallerAppLaunchDetails launchDetails;

	private InstallerHelper() {
		// Blocks a second construction, for example through reflection, once getInstance has
		// already stored an instance.
		if (installerHelper != null) {
			throw new IllegalAccessError("Use getInstance()");
		}
	}

	/**
	 * Synchronized on the class so that two threads calling it first at the same time cannot each
	 * create an instance.
	 */
	public synchronized static InstallerHelper getInstance() {
		if (installerHelper == null) {
			installerHelper = new InstallerHelper();
		}
		return installerHelper;
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		// Always throws, so the single instance cannot be copied even though the class implements
		// Cloneable.
		throw new CloneNotSupportedException();
	}

	public InstallerDetails getInstallerDetails() {
		return installerDetails;
	}

	public InstallerAppLaunchDetails getLaunchDetails() {
		return launchDetails;
	}

	public void setInstallerDetails(String installerId, String idToken, String accessToken, String email,
			String accountId, String applicationId, String accessPolicy, boolean isOOH, String hubId, JsonObject installerJson, InstallerActiveHub installerActiveHub) {
		// If installerId, idToken or accessToken is null, the constructor throws before assignment
		// and the earlier details stay in place.
		installerDetails = new InstallerDetails(installerId, idToken, accessToken, email, accountId, applicationId, accessPolicy, isOOH, hubId,installerJson,installerActiveHub);
	}

	public void setLaunchDetails(String accessToken, String discoveryUri, String accessPolicy) {
		// Throws when accessToken or discoveryUri is null; accessPolicy may be null.
		launchDetails = new InstallerAppLaunchDetails(accessToken, discoveryUri, accessPolicy);
	}

}
