/*
 * Abstract base for device-list rows: it inflates device_group_layout into itself, caches the
 * child views in a ViewHolder and supplies the shared edit-mode and refresh layouts that
 * subclasses build on. getObject picks the subclass for a device type. A GestureDetector on the
 * row turns confirmed single taps into performClick(). registerForClick gives the icon column and
 * the scene icon their own detectors, and blocks interception while a touch on them is in
 * progress, so a tap there clicks that view rather than the row. The theme is static: the first
 * instance creates it and all rows share it.
 */
package com.garnelix.harmonyhub.ui.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Skin;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.widget.SeekAnim;

public abstract class DeviceItemView extends RelativeLayout {
	private static final String TAG = DeviceItemView.class.getSimpleName();
	public ViewHolder holder;
	/**
	 * Static and shared by every row; the first constructor to run creates it with the DARK theme.
	 */
	protected static PimentoTheme theme;
	protected boolean isEditMode;
	/**
	 * Turns single taps on this view into clicks.
	 */
	private GestureDetector mGestureDetector;

	public DeviceItemView(Context context) {
		super(context);
		// The layout is attached to this view itself, so the findViewById calls below search this
		// row's children.
		View.inflate(getContext(), R.layout.device_group_layout, this);
		this.holder = new ViewHolder();
		this.holder.deviceName = (TextView) findViewById(R.id.device_name);
		this.holder.leftText = (TextView) findViewById(R.id.device_text_left);
		this.holder.deviceState = (TextView) findViewById(R.id.device_state);
		this.holder.rightIcon = (ImageView) findViewById(R.id.device_right_icon);
		this.holder.editArrow = (ImageView) findViewById(R.id.device_edit_mode_exapnd);
		this.holder.deviceIcon = (ImageView) findViewById(R.id.device_icon);
		this.holder.seekView = (SeekAnim) findViewById(R.id.seek);
		this.holder.deviceIconLayout = (RelativeLayout)findViewById(R.id.left_coulmn);
		this.holder.sceneView = (ImageView) findViewById(R.id.scene_icon);
		holder.device_state_layout = findViewById(R.id.device_state_layout);
		mGestureDetector = new GestureDetector(getContext(), new OnClickGesture(this));
		// The icon column and the scene icon each get their own tap detection, so their clicks
		// stay separate from the row's.
		registerForClick(holder.deviceIconLayout);
		registerForClick(holder.sceneView);
		if(theme == null) {
			theme = new PimentoTheme(PimentoTheme.DARK, getContext());
		}
	}

	public DeviceItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(getContext(), R.layout.device_group_layout, this);
		this.holder = new ViewHolder();
		this.holder.deviceName = (TextView) findViewById(R.id.device_name);
		this.holder.leftText = (TextView) findViewById(R.id.device_text_left);
		this.holder.deviceState = (TextView) findViewById(R.id.device_state);
		this.holder.rightIcon = (ImageView) findViewById(R.id.device_right_icon);
		this.holder.editArrow = (ImageView) findViewById(R.id.device_edit_mode_exapnd);
		this.holder.deviceIcon = (ImageView) findViewById(R.id.device_icon);
		this.holder.seekView = (SeekAnim) findViewById(R.id.seek);
		this.holder.deviceIconLayout = (RelativeLayout)findViewById(R.id.left_coulmn);
		this.holder.sceneView = (ImageView) findViewById(R.id.scene_icon);
		holder.device_state_layout = findViewById(R.id.device_state_layout);
		mGestureDetector = new GestureDetector(getContext(), new OnClickGesture(this));
		registerForClick(holder.deviceIconLayout);
		registerForClick(holder.sceneView);
		if(theme == null) {
			theme = new PimentoTheme(PimentoTheme.DARK, getContext());
		}
	}

	/**
	 * The sensor types share SensorView, and any type without a case falls through to
	 * HEDeviceView.
	 */
	public static View getObject(IDevice.DeviceType deviceType, Context context) {
		switch (deviceType) {
		case Light:
			return new LightView(context);
		case Thermostat:
			return new ThermostatView(context);
		case Covering:
			return new CoveringView(context);
		case AnalogSensor:
		case BinarySensor:
		case N_ArySensor:
		case MultiDevice:
			return new SensorView(context);
		case WaterHeater:
			return new WaterHeaterView(context);
		case Lock:
			return new LockView(context);
		}
		return new HEDeviceView(context);
	}

	/**
	 * Status codes are compared ignoring case. A null status reads as not ready, while an
	 * unrecognised code yields an empty string, so the result is never null.
	 */
	public static String getDeviceStatusMsg(IDevice mLocalDevice, Context context) {
		String msg = null;
		if(null!=mLocalDevice.getDeviceStatusMsg())
		{
			if(mLocalDevice.getDeviceStatusMsg().equalsIgnoreCase("vacon"))
			{
				msg =context.getResources().getString(R.string.DS_VACATION_ON);
			}
			else if(mLocalDevice.getDeviceStatusMsg().equalsIgnoreCase("noauth"))
			{
				msg =context.getResources().getString(R.string.DS_LOGIN_REQUIRED);
			}
			else if(mLocalDevice.getDeviceStatusMsg().equalsIgnoreCase("limex"))
			{
				msg =context.getResources().getString(R.string.DS_LIMIT_EXCEEDED);
			}
			else if(mLocalDevice.getDeviceStatusMsg().equalsIgnoreCase("nodev")||mLocalDevice.getDeviceStatusMsg().equalsIgnoreCase("nocon"))
			{
				msg = context.getResources().getString(R.string.DS_NO_CONNECTION);
			}
			else if(mLocalDevice.getDeviceStatusMsg().equalsIgnoreCase("notrdy")||mLocalDevice.getDeviceStatusMsg().equalsIgnoreCase("unknwn"))
			{
				msg = context.getResources().getString(R.string.DS_NotReady);
			}
			else
			{
				msg ="";
			}
		}
		else
		{
			msg = context.getResources().getString(R.string.DS_NotReady);
		}
		return msg;
	}

	/**
	 * anim picks the edit arrow: true shows collapse and false shows expand. CoveringView passes
	 * the group's active state.
	 */
	public void onGroupEdit(boolean anim) {
		holder.editArrow.setVisibility(View.VISIBLE);
		holder.deviceState.setVisibility(View.GONE);
		holder.seekView.setVisibility(View.GONE); 
		holder.deviceName.setTextColor(theme.getTextColor());
		holder.editArrow.setImageResource(anim?R.drawable.collapse_white:R.drawable.expand_white);
		holder.rightIcon.setImageResource(R.drawable.menu_white);
	}

	/**
	 * In child edit mode the right icon becomes the menu icon, and the seek bar and state text are
	 * hidden.
	 */
	public void onChildEdit() {
		holder.editArrow.setVisibility(View.INVISIBLE);
		holder.seekView.setVisibility(View.GONE);
		holder.rightIcon.setVisibility(View.VISIBLE);
		holder.deviceState.setVisibility(View.GONE);
		holder.deviceName.setTextColor(theme.getTextColor());
		holder.rightIcon.setImageResource(R.drawable.menu_white);		
	}
	
	public static class ViewHolder {
		public TextView deviceName, leftText, deviceState;
		public ImageView rightIcon;
		public ImageView deviceIcon;
		public SeekAnim seekView;
		public RelativeLayout deviceIconLayout;
		public ImageView sceneView;
		public ImageView editArrow;
		public View device_state_layout;
	}

	/**
	 * Intercepts the touch event when the gesture detector consumes it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Once the row's own detector reports an event handled, the row takes that event from its
		// children.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	public void registerForClick(final View view) {
		// Each registered view gets its own detector, so a confirmed tap clicks that view rather
		// than the row.
		final GestureDetector gesture = new GestureDetector(getContext(), new OnClickGesture(view));

		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// An event the detector handles re-allows interception. ACTION_DOWN is claimed and
				// blocks this row and its ancestors from intercepting the stream. UP or CANCEL
				// re-allows interception but is not consumed.
				if (gesture.onTouchEvent(event)) {
					requestDisallowInterceptTouchEvent(false);
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					requestDisallowInterceptTouchEvent(true);
					return true;
				} else {
					final int action = event.getAction();
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						requestDisallowInterceptTouchEvent(false);
					}
					return false;
				}
			}
		});
	}

	/**
	 * Turns a confirmed single tap into a click on the target view.
	 */
	public class OnClickGesture extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Target view of gesture.
		 */
		private View targetView;

		public OnClickGesture(View view) {
			this.targetView = view;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// performClick() runs the target view's OnClickListener.
			targetView.performClick();
			return true;
		}
	}

	/**
	 * Placeholder layout while a row refreshes: only the name and the right icon stay visible.
	 * Outside edit mode the right icon also loses its touch listener.
	 */
	public void onStartRefresh() {

		holder.deviceName.setVisibility(View.VISIBLE);
		holder.deviceName.setTextColor(theme.getTextColor());
		holder.rightIcon.setVisibility(View.VISIBLE);
		holder.leftText.setVisibility(View.GONE);
		holder.deviceState.setVisibility(View.INVISIBLE);
		holder.seekView.setVisibility(View.GONE);
		holder.deviceIcon.setVisibility(View.GONE);
		if (!isEditMode) {
			holder.editArrow.setVisibility(View.INVISIBLE);
			holder.rightIcon.setImageResource(R.drawable.device_navigate_white);
			holder.rightIcon.setOnTouchListener(null);
		}
	}

	/**
	 * Only stores the flag; it takes effect at the next update or refresh call.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	/**
	 * Edit mode is applied first, and the device icon is then drawn in its active state.
	 */
	public void updateHEView(IDevice iDevice) {
		if (isEditMode) {
			onChildEdit();
		}
		holder.deviceName.setText(iDevice.getName());
		holder.deviceIcon.setVisibility(View.VISIBLE);
		holder.deviceIcon.setImageResource(Skin.getDeviceIcon(iDevice,true, isEditMode));
	}

	/**
	 * The base versions set only the name and icon visibility; subclasses call them first and then
	 * style the row.
	 */
	public void updateChildView(IDevice iDevice, boolean isActive)
	{
		holder.deviceName.setText(iDevice.getName());
		holder.deviceIcon.setVisibility(View.VISIBLE);
	}
	
	public void updateGroupView(IDevice iDevice, boolean isActive,int n_open_count)
	{
		holder.deviceName.setText(iDevice.getName());
		holder.deviceIcon.setVisibility(View.VISIBLE);
	}
}
