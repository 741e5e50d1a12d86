/*
 * Builds a drag shadow from a bitmap snapshot of the given view, not from the live view.
 * createShadow must run before a drag starts, because onProvideShadowMetrics and onDrawShadow read
 * the drawable and rect that it sets.
 */
package com.garnelix.harmonyhub.widget.tablet.dragdrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class DragShadow extends View.DragShadowBuilder
{

	BitmapDrawable drawable;

	Bitmap bitmap;

	Rect rect;
	
	private View shadowView;

	public DragShadow(View shadowView) {
		super(shadowView);
 		this.shadowView = shadowView;
	}
	
	public void createShadow() {
		shadowView.setDrawingCacheEnabled(true);
		// Copies the drawing cache into a new bitmap, so later redraws of the view do not change
		// the shadow.
		bitmap = Bitmap.createBitmap(shadowView.getDrawingCache());
		drawable = new BitmapDrawable(bitmap);
		rect = new Rect();
		shadowView.getHitRect(rect);
	}

	@Override
	public void onDrawShadow(Canvas canvas)
	{

		drawable.draw(canvas);
	}

	@Override
	public void onProvideShadowMetrics(Point size, Point touch)
	{
		int width = getView().getWidth();
		int height = getView().getHeight();
		drawable.setBounds(0, 0, width, height);
		size.set(width, height);
		// The touch point sits 50 px left of the hit rect's right edge, half way down: rect.right
		// 300 and height 80 give (250, 40).
		touch.set(rect.right - 50, height / 2);
	}

}
