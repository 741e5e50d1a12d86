/*
 * Mutable holder for one Sonos speaker's id, name, volume, mute state, inclusion, HEOS flag and
 * order. Its input accessors exist only so it offers the same calls as ZoneInfo.
 */
package com.garnelix.harmonyhub.ui.model;

public class SonosInfo {

	private int deviceId;
	private String mSpeakerName = null;
	private int volumeLevel = 0;
	private boolean isMute = false;
	private boolean isIncludeInActivity = false;
	private boolean isHeos = false;
	/**
	 * -1 means no order has been assigned; neither constructor sets it.
	 */
	private int sonosOrder = -1;

	public SonosInfo() {
	}

	/**
	 * Mute, HEOS and order keep their field defaults here.
	 */
	public SonosInfo(int deviceId, String speakerName, boolean isInculdeInActivity, int volumeLevel) {
		this.deviceId = deviceId;
		this.mSpeakerName = speakerName;
		this.isIncludeInActivity = isInculdeInActivity;
		this.volumeLevel = volumeLevel;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getInput() {
		// Not Applicable for sonos
		return null;
	}

	public int getSonosOrder() {
		return sonosOrder;
	}

	public String getSpeakerName() {
		return mSpeakerName;
	}

	public int getVolumeLevel() {
		return volumeLevel;
	}

	public boolean isHeos() {
		return isHeos;
	}

	/**
	 * This inclusion flag is what the presenter counts and builds group requests from.
	 */
	public boolean isIncludedInList() {
		return isIncludeInActivity;
	}

	public boolean isInputCommandFound() {
		// Not Applicable for sonos
		return true;
	}

	public boolean isMute() {
		return isMute;
	}

	public void setHeos(boolean isHeos) {
		this.isHeos = isHeos;
	}

	public void setIncludedInList(boolean isInculdeInActivity) {
		this.isIncludeInActivity = isInculdeInActivity;
	}

	public void setInputCommandFound(boolean isInputCommandFound) {
		// Not Applicable for sonos
	}

	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	public void setSonosOrder(int sonosOrder) {
		this.sonosOrder = sonosOrder;
	}

	public void setVolumeLevel(int volumeLevel) {
		this.volumeLevel = volumeLevel;
	}
}
