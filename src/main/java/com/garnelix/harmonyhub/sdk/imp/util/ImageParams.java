/*
 * Carries one image request to ImageReceiver: the URL, size limits, an optional image hash and the
 * callback that gets the bitmap, all read directly through package access.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

public class ImageParams {
	int mPosition;
	String mPath;
	String mMaxHeight;
	String mMaxWidth;
	ImageReceiver.IStoreImage mStoreImage;
	String mImageHash;
	
	public ImageParams(String url,String maxWidth,String maxHeight,String hash,ImageReceiver.IStoreImage store){
		mPath = url;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mImageHash = hash;
		mStoreImage = store;
	}
	
	public void setPosition(int pos){
		mPosition = pos;
	}
}
