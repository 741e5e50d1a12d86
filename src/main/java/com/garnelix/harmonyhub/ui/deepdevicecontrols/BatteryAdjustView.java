/*
 * Draws a battery gauge: a red or green bar image cropped to the battery percentage, with a white
 * percentage label on top. Callers set the level with setBatteryLevel and must call initView
 * before the first draw, because onDraw uses the paint that initView creates.
 */
package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;

public class BatteryAdjustView extends ImageView {
    /**
     * Starts at -1, which is at or below the threshold (so the red image is chosen) and not above
     * zero (so no bar is drawn).
     */
    private int mBatteryLevel = -1;
	private TextPaint mPaint;
    private static int BATTERY_THERSHOLD_VALUE = 20;
   
    public BatteryAdjustView(Context context) {
    	super(context);
    }

    public BatteryAdjustView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    public BatteryAdjustView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    } 
   
    public void initView(View container){
    	setWillNotDraw(false);
    	mPaint = new TextPaint();
    	mPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(),"fonts/Roboto-Regular.ttf"));

    	mPaint.setColor(Color.WHITE);
    	mPaint.setAntiAlias(true);
    	mPaint.setTextSize(TypedValue.applyDimension(
    			TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
    }
  
    @Override
	public void onDraw(Canvas canvas) {
    	// Scales the view width by the percentage; for example, a 200 px view at level 50 gives
    	// 100 px.
    	int mBatteryLevelWidth = getWidth() * mBatteryLevel / 100;    	
    	
    	Bitmap imgBitmap = null;

		if (mBatteryLevel <= BATTERY_THERSHOLD_VALUE) {
			//Setting red image
			imgBitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.lock_battery_red);
    	} else {
    		//Setting green image
    		imgBitmap = BitmapFactory.decodeResource(
    				getResources(), R.drawable.lock_battery_green);
    	}
    	// Levels 1 and 2 are widened to 3 percent, so a 200 px view shows 6 px rather than 2 or 4.
    	if (mBatteryLevel>0&&mBatteryLevel<3) {
    		mBatteryLevelWidth = 3*getWidth()/100;
		}
    	// The crop starts at the image's left edge. It is skipped for zero or negative levels,
    	// which would otherwise ask createBitmap for a zero or negative width.
    	if (mBatteryLevel>0) {
    		imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, mBatteryLevelWidth,
    				imgBitmap.getHeight());
        	canvas.drawBitmap(imgBitmap, 0,0, null);
		}
    	
    	canvas.drawText(getResources().getString(R.string.DDC_LockBatteryText, mBatteryLevel+"%"), 45, getHeight()/2+10, mPaint);
    	super.onDraw(canvas);
    }
        
    public void setBatteryLevel(int mBatteryLevel) {
    	this.mBatteryLevel = mBatteryLevel;
    }
    
}
