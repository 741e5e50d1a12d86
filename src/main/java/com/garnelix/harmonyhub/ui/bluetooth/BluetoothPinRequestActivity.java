/*
 * Asks the user for a Bluetooth PIN for the device named by the launching intent's model number
 * and id. Pressing Done with a non-empty entry sends the PIN to the active hub for that device id.
 * Both Done and Cancel then return to BluetoothPairingActivity with the same two extras and finish
 * this screen. A cross icon drawn at the right of the field clears the text when touched, detected
 * by a touch listener that hit-tests the compound drawable.
 */
package com.garnelix.harmonyhub.ui.bluetooth;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseSmartStateActivity;
import com.garnelix.harmonyhub.util.ViewUtil;
import com.garnelix.harmonyhub.widget.CustomKeyboardEditText;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class BluetoothPinRequestActivity extends BaseSmartStateActivity {

	private Bundle                             mExtras;
	private CustomKeyboardEditText            mEditText;
	private Button                             mCancel;
	private String                         mModelNumber;
	private String                            mDeviceId;

	/**
	 * Touch listener that reports touches landing on a TextView's right compound drawable to
	 * onDrawableTouch and leaves all other touches to the view.
	 */
	public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {
		private Drawable drawable;
		/**
		 * Pixels of slack around the drawable so near-misses still count.
		 */
		private int mValue = 20;

		public RightDrawableOnTouchListener(TextView view) {
			super();
			// Index 2 of getCompoundDrawables is the right drawable; it is read once here, so the
			// listener has to be built after the drawable is set, as onCreate does.
			Drawable[] drawables = view.getCompoundDrawables();
			if (drawables != null) {
				drawable = drawables[2]; 
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only ACTION_DOWN is tested; a drawable 40 pixels wide with 20 of slack accepts x
			// from getRight() minus 60 up to the right padding edge plus 20.
			if (event.getAction() == MotionEvent.ACTION_DOWN && drawable != null) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				Rect bounds = drawable.getBounds();

				// touch lies on the right drawable, with mValue pixels of slack on each side
				if (x >= view.getRight() - bounds.width() - mValue
						&& x <= view.getRight() - view.getPaddingRight() + mValue
						&& y >= view.getPaddingTop() - mValue
						&& y <= view.getHeight() - view.getPaddingBottom() + mValue) {                    
					return onDrawableTouch(event);
				}
			}
			// Returning false lets the EditText handle the touch normally.
			return false;
		}

		public abstract boolean onDrawableTouch(final MotionEvent event);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		mIsActivitySmartState = true;
		mShowHome = true;
		mShowTitleBar = false;
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_pinrequest);
		// Returning on abort leaves the extras unread and no views bound.
		if(mShouldAbort)
			return;
		mExtras = getIntent().getExtras();
		if(mExtras != null)
		{
			mModelNumber = mExtras.getString("key:BTDeviceModelNumber");
			mDeviceId = mExtras.getString("key:BTDeviceID");
		}
		mCancel = (Button) findViewById(R.id.BTPIN_Cancel);
		mEditText = (CustomKeyboardEditText) findViewById(R.id.BTPIN_EditText);
		// The Done IME action is shown with the label "Return".
		mEditText.setImeActionLabel("Return",EditorInfo.IME_ACTION_DONE);
		mEditText.setActivity(BluetoothPinRequestActivity.this);
		Drawable img = ViewUtil.getDrawable(getResources(), R.drawable.cross);
		mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
		// Clearing returns true, so the down event is consumed and the field does not also handle
		// that touch.
		mEditText.setOnTouchListener(new RightDrawableOnTouchListener(mEditText) {
			@Override
			public boolean onDrawableTouch(MotionEvent event) {
				mEditText.setText("");
				return true;
			}
		});

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				boolean handled = false;
				// An empty entry sends no PIN but still returns to the pairing screen.
				if(arg1 == EditorInfo.IME_ACTION_DONE){
					if(mEditText.getText().toString().length() > 0)
					{
						mSession.getActiveHub().sendBTPinRequest(mDeviceId, mEditText.getText().toString());
					}
					startBtPairing();
					handled = true;
				}
				return handled;
			}
		});


		// Cancel returns to pairing without sending any PIN.
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startBtPairing();
			}
		});

	}
	/**
	 * Reopens the pairing screen with the model number and id this screen received (null if there
	 * were no extras); CLEAR_TOP and finish leave no PIN screen behind.
	 */
	public void startBtPairing()
	{
		Intent myIntent = new Intent(BluetoothPinRequestActivity.this, BluetoothPairingActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.putExtra("key:BTDeviceModelNumber", mModelNumber);
		myIntent.putExtra("key:BTDeviceID", mDeviceId);
		startActivity(myIntent);
		finish();
	}

	/**
	 * Supplies empty creation extras for this activity's view models.
	 */
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}
}
