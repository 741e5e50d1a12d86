package com.garnelix.harmonyhub.installer.model;

/**
 * Installer contact details shown on the customer support screen: email, website and phone
 * number, as read from the installer's resource entry.
 */
public class InstallerDisplayInfo {

	private final String email;

	private final String website;

	private final String phoneNumber;

	public InstallerDisplayInfo(String email, String website, String phoneNumber) {
		this.email = email;
		this.website = website;
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
