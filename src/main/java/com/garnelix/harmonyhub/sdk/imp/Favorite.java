/*
 * Wraps a FavoriteModel record as an IFavorite. Getters and setters read and write the model's
 * fields in memory, save and delete pass the model to DBManager, and the channel icon bitmap is
 * loaded from its file only on request. Setter changes persist only when save is called.
 */
package com.garnelix.harmonyhub.sdk.imp;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.data.FavoriteModel;
import com.garnelix.harmonyhub.sdk.IFavorite;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

public class Favorite implements IFavorite{
	
	protected FavoriteModel mFavModel;
	protected Bitmap mChannelIcon = null;

	@Override
	public int compareTo(IFavorite another) {
		// Sorts ascending by order. The subtraction can overflow for order values far apart.
		return mFavModel.order - another.getOrder();
	}
	
	
	public Favorite(FavoriteModel favModel){
		mFavModel = favModel;
	}
	@Override
	public void delete() {
		DBManager.delete(mFavModel);
		// After deletion the model is null, so every accessor on this object then throws
		// NullPointerException.
		mFavModel = null;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		if(mChannelIcon != null){
			mChannelIcon.recycle();
			mChannelIcon = null;
		}
	}
	
	@Override
	public String getActivityID() {
		return mFavModel.activityID;
	}

	@Override
	public Bitmap getChannelIcon() {
		// A channel URL of "fav:default", compared without case, means no icon, even if a bitmap
		// was loaded.
		if("fav:default".equalsIgnoreCase(mFavModel.channelImageURL))
			return null;
		return mChannelIcon;
	}
	
	@Override
	public String getChannelIconFileName() {
		return mFavModel.channelImageFile;
	}

	@Override
	public String getChannelNo() {
		return mFavModel.channelNo;
	}
	@Override
	public String getChannelUrl() {
		return mFavModel.channelImageURL;
	}

	@Override
	public String getID() {
		return Long.toString(mFavModel.favPK);
	}

	@Override
	public String getName() {
		return mFavModel.channelName;
	}

	@Override
	public int getOrder() {
		return mFavModel.order;
	}

	@Override
	public void loadChannelIcon() {
		// With no file name the previous bitmap, if any, is kept.
		if(!TextUtils.isEmpty(mFavModel.channelImageFile)){
			mChannelIcon = Utils.getBitmap(mFavModel.channelImageFile);
		}
	}

	@Override
	public void save() {
		DBManager.update(mFavModel);
	}

	@Override
	public void setActivityID(String activityID) {
		mFavModel.activityID = activityID;
	}

	@Override
	public void setChannelIcon(String fileName) {
		// Only the file name changes. loadChannelIcon must run again to refresh the bitmap.
		mFavModel.channelImageFile = fileName;
	}

	@Override
	public void setOrder(int order) {
		mFavModel.order = order;
	}
}
