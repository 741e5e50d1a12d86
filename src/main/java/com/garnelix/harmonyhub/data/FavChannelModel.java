/*
 * Carries one channel's station ID, number, name and image URL in memory, plus a flag; the station
 * ID has no setter, so it keeps the constructed value.
 */
package com.garnelix.harmonyhub.data;

public class FavChannelModel {

	private String	mStationID;
	private String	mChannelNo;
	private String	mChannelName;
	private String	mChannelImageURL;
	/**
	 * Starts false; the constructor never sets it, only setIsFav_NewChannel does.
	 */
	private boolean	mIsFav_NewChannel	= false;

	/**
	 * Arguments are stored as given, with no null or format checks.
	 */
	public FavChannelModel(String channelStationID, String channelNo, String channelName, String channelImageURL) {
		mStationID = channelStationID;
		mChannelNo = channelNo;
		mChannelName = channelName;
		mChannelImageURL = channelImageURL;
	}

	public String getChannelImageURL() {
		return mChannelImageURL;
	}

	public String getChannelName() {
		return mChannelName;
	}

	public String getChannelNo() {
		return mChannelNo;
	}

	public boolean getIsFav_NewChannel() {
		return mIsFav_NewChannel;
	}

	public String getStationID() {
		return mStationID;
	}

	public void setChannelImageURL(String channelImageURL) {
		this.mChannelImageURL = channelImageURL;
	}

	public void setChannelName(String channelName) {
		this.mChannelName = channelName;
	}

	public void setChannelNo(String mChannelNo) {
		this.mChannelNo = mChannelNo;
	}

	public void setIsFav_NewChannel(boolean isFav_NewChannel) {
		this.mIsFav_NewChannel = isFav_NewChannel;
	}

}
