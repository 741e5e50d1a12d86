/*
 * Callback for returning a result intent or a chosen bitmap with its name.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.graphics.Bitmap;

public interface IFavChannelReceiver
{
	public void onResult(Intent data);

	public void sendSelectedBitmap(Bitmap selectedBitmap, String name);
}
