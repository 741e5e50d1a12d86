package com.garnelix.harmonyhub.ui.deepdevicecontrols;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;

/**
 * Color picker built from a hue strip and a color page; the page bitmap is swapped per hue sector
 * and the selected color is read back from the rendered view pixels.
 */
public class ColorControlView extends RelativeLayout {
protected boolean isLaunchedFromTablet;
	private Context mContext;
	// listener notified when a color is selected
	OnColorChangeListener mListener;
	// just an index for hue sector
	int mHueSelectorIndex = 5;
	// to hold Hue gradient view
	View mGradiantSelectorView;
	// to hold Color selection view
	View mColorSelectorView;
	// to hold the whole Color control parent view
	View mMainView;
	// to hold the complete view of the ColorControl
	View mContainer;
	// to hold the width of the gradient view
	private int mGradientWidth;
	// to hold the height of the gradient view
	private int mGradiantHeight;
	// to hold the width of color selection view
	private int mColorWidth;
	// to hold the height of color selection view
	private int mColorHeight;
	// flag to determine if view originated from setup flow or not
	Boolean isSetupFlow = false;
	// bitmap of the currently selected hue page
	Bitmap mBitmap;
	// coordinate variable to visualize the color selection icon (x)
	int x;
	// coordinate variable to visualize the color selection icon (y)
	int y;
	// used for drawing the color selection icon
	Bitmap mColorIcon = null;
	// application session, used to check if running on a tablet
	protected Session mSession = null;
	public interface OnColorChangeListener {
		/**
		 * Called when color selection occurs.
		 **/
		public void onColorChanged(View v, int[] rgb);
	}
	/**
	 * mSession stays null here; initView looks up the application session when it is
	 * missing.
	 */
	public ColorControlView(Context context) {
		super(context);
		this.mContext = context;
	}
	public ColorControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Requires the context to be an Activity whose application is a Session, or the cast
		// throws.
		mSession = (Session) ((Activity) context).getApplication();
		this.mContext = context;
	}
	public ColorControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	/**
	 *the method is used to set if this view is being from setup flow or regular
	 * flow
	 **/
	public void SetIsSetup(Boolean isSetupFlow) {
		this.isSetupFlow = isSetupFlow;
	}
	/**
	 * draws the given view over the main view's background into a bitmap
	 **/
	public Bitmap getBitmapFromView(View v) {
		// Throws if v has not been laid out yet, since a zero width or height is rejected by
		// createBitmap.
		Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(),
				v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		// The main view's background is drawn first because it holds the color page image, so the
		// sampled pixel shows the page under the child view.
		Drawable bgDrawable = mMainView.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		v.draw(canvas);
		return returnedBitmap;
	}
	/**
	 * Must run after inflation; every touch handler and onDraw rely on mColorIcon, mMainView and
	 * mListener set here.
	 */
	public void initView(View v, OnColorChangeListener l) {
		// some required initialization
		setWillNotDraw(false);
		mListener = l;
		mContainer = v;
		mColorIcon = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.color_selector);
		mMainView = mContainer
				.findViewById(R.id.DeepDeviceColorControl);
		mGradiantSelectorView = mContainer
				.findViewById(R.id.DDC_GradiantSectorView);
		mColorSelectorView = mContainer
				.findViewById(R.id.DDC_ColorSectorView);
		mBitmap = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.color_page_5);
		mMainView.setBackgroundResource(R.drawable.color_page_5);
		// Constructors other than the AttributeSet one leave mSession unset, so it is looked up
		// here.
		if (mSession == null)
			mSession = (Session) getContext().getApplicationContext();
		isLaunchedFromTablet = mSession
				.isTablet();
		// add a layout listener to get the actual layout width and layout
		// height at runtime
		if (mGradiantSelectorView.getViewTreeObserver().isAlive())
			mGradiantSelectorView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// set the gradient width
							mGradientWidth = mGradiantSelectorView
									.getMeasuredWidth();
							// set the gradient height
							mGradiantHeight = mGradiantSelectorView
									.getMeasuredHeight();
							// Removed after the first pass so the sizes are captured only once;
							// later layout changes are not tracked.
							mGradiantSelectorView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					});
		// set touch listener on the gradient image
		mGradiantSelectorView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int touchY = (int) event.getY();
					// The strip is split into five equal bands by integer division, e.g. height
					// 500 gives bands of 100 pixels. A touch exactly on a boundary (100, 200...)
					// matches no branch and the page stays unchanged. Before layout the height is
					// 0, so nothing matches.
					if (touchY < (mGradiantHeight) / 5) {
						mHueSelectorIndex = 1;
						mBitmap = BitmapFactory.decodeResource(getContext().getResources(),
								R.drawable.color_page_1);
						mMainView.setBackgroundResource(R.drawable.color_page_1);
					} else if (touchY < 2 * ((mGradiantHeight) / 5)
							&& touchY > (mGradiantHeight) / 5) {
						mHueSelectorIndex = 2;
						mBitmap = BitmapFactory.decodeResource(getContext().getResources(),
								R.drawable.color_page_2);
						mMainView.setBackgroundResource(R.drawable.color_page_2);
					} else if (touchY < 3 * ((mGradiantHeight) / 5)
							&& touchY > 2 * ((mGradiantHeight) / 5)) {
						mHueSelectorIndex = 3;
						mBitmap = BitmapFactory.decodeResource(getContext().getResources(),
								R.drawable.color_page_3);
						mMainView.setBackgroundResource(R.drawable.color_page_3);
					} else if (touchY < 4 * ((mGradiantHeight) / 5)
							&& touchY > 3 * ((mGradiantHeight) / 5)) {
						mHueSelectorIndex = 4;
						mBitmap = BitmapFactory.decodeResource(getContext().getResources(),
								R.drawable.color_page_4);
						mMainView.setBackgroundResource(R.drawable.color_page_4);
					} else if (touchY < mGradiantHeight
							&& touchY > 4 * ((mGradiantHeight) / 5)) {
						mHueSelectorIndex = 5;
						mBitmap = BitmapFactory.decodeResource(getContext().getResources(),
								R.drawable.color_page_5);
						mMainView.setBackgroundResource(R.drawable.color_page_5);
					}
				}
				return true;
			}
		});
		// add a layout listener to get the actual layout width and layout
		// height at runtime
		if (mColorSelectorView.getViewTreeObserver().isAlive())
			mColorSelectorView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// set the width of color selection
							mColorWidth = mColorSelectorView.getMeasuredWidth();
							// set the height of color selection
							mColorHeight = mColorSelectorView
									.getMeasuredHeight();
							mColorSelectorView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					});
		// set the touch listener of color selection image
		mColorSelectorView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int X = (int) event.getX();
				final int Y = (int) event.getY();
				int w = mColorIcon.getWidth();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setWillNotDraw(false);
					x = X;
					y = Y;
					// Touches over the hue strip are pushed just right of it so the icon stays on
					// the color area; tablets in setup flow use a wider offset.
					if(x < mGradientWidth || x < 0){
						if(isSetupFlow && isLaunchedFromTablet){
							x = mGradientWidth + 40;
						}else{
							x = mGradientWidth + 10;
						}
					}
					else if(x > (mColorWidth - w/2))
					{
						// This puts x past the color width, so on ACTION_UP the sampling check
						// fails and no color is reported for right-edge releases.
						x = mColorWidth + 20;
					}
					if(y < 0){	
						y = 0;
					}
					else
					{
						if(y > mColorHeight){
							y = mColorHeight;
						}
					}
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					x = X;
					y = Y;	
					if(x < mGradientWidth || x < 0)
					{
						if(isSetupFlow && isLaunchedFromTablet){
							x = mGradientWidth + 40;
						}else{
							x = mGradientWidth + 10;
						}
					}
					else if(x > (mColorWidth - w/2))
					{
						x = mColorWidth+20;
					}
					if(y < 0){	
						y = 0;
						
					}
					else
					{
						if(y > mColorHeight){
							y = mColorHeight;
						}
					}
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					x = X;
					y = Y;	
					if(x < mGradientWidth || x < 0)
					{
						if(isSetupFlow && isLaunchedFromTablet){
							x = mGradientWidth + 40;
						}else{
							x = mGradientWidth + 10;
						}
					}
					else if(x > (mColorWidth - w/2))
					{
						x = mColorWidth+20;
					}
					if(y < 0){	
						y = 0;					
					}
					else
					{
						if(y > mColorHeight){
							// Clamped one pixel inside so the y < mColorHeight check below passes
							// and getPixel stays in range.
							y = mColorHeight-1;
						}
					}
					// getPixel throws for coordinates outside the bitmap, so only in-range points
					// are sampled.
					if ((y < mColorHeight) && (x < mColorWidth)
							&& (x >= 0) && (y >= 0)) {
						int[] colorRGB = new int[3];
						Bitmap bitmap = getBitmapFromView(v);
						int pixel = bitmap.getPixel(x, y);
						colorRGB[0] = Color.red(pixel);
						colorRGB[1] = Color.green(pixel);
						colorRGB[2] = Color.blue(pixel);
						mListener.onColorChanged(v, colorRGB);
					}
					invalidate();
					break;
				}
				return true;
			}
		});
	}
	// used to draw the color selection icon
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = mColorIcon.getWidth();
		int height = mColorIcon.getHeight();
		// At (0,0), meaning nothing selected yet, the icon is drawn by its corner; otherwise it is
		// centred on the touch point.
		canvas.drawBitmap(mColorIcon, x == 0 && y == 0 ?x:-width/2+x,
				x == 0 && y == 0 ?y:-height/2+y, null);
	}
}
