/*
 * Shown during setup while Bluetooth is off. The button asks BluetoothManager to enable it, and
 * the fragment observes BTDeviceState events from the SDK. When an event reports Bluetooth as on,
 * the host activity's iBTonCallback.btOnComplete() is called. A queued SHOW_BT_PAIR request
 * triggers the same call. The back key is swallowed while this screen is shown. Two quick taps on
 * the title bar send logs and show a support dialog. An analytics session is opened in onStart and
 * closed in onStop.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.widget.TitleBar;

import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class SetupTurnOnBluethoothFragment extends BaseFragment {
	public static final String TAG = SetupTurnOnBluethoothFragment.class.getSimpleName();
	/**
	 * Set from the host activity, which must implement iBTonCallback, or the cast in onCreateView
	 * throws.
	 */
	private iBTonCallback callback;
    /**
     * The elapsedRealtime() value of the last title tap in milliseconds. A value of 0 marks that a
     * quick second tap was just detected.
     */
    private long prevClickTime = 0;
    private static final int SHOW_BT_PAIR = 1;
    
    public interface iBTonCallback {
    	void btOnComplete();
    }
	
    /**
     * Runs a queued UI request. SHOW_BT_PAIR calls the completion callback, and any other code is
     * ignored.
     */
    @Override
	public void executeInternal(PendingUIRequest req) {
    	switch (req.what) {
		case SHOW_BT_PAIR:
			callback.btOnComplete();
			break;
		default:
			break;
		}
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setup_turn_on_bluetooth, container, false);
		callback = (iBTonCallback) getActivity();
		final TitleBar titleBar = (TitleBar)view.findViewById(R.id.header_menu);
		titleBar.setBgColor(getActivity().getColor(R.color.titlebar_bg_color))
				.setTitle(R.string.STPTURN_Title)
					.setDividerLineColor(getActivity().getColor(R.color.title_divider_line_bgcolor))
						.setTitleColor(getActivity().getColor(R.color.white))
							.build();
		titleBar.setLeftCommandVisibility(View.INVISIBLE);
		titleBar.setRightCommandVisibility(View.INVISIBLE);
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Worked example, starting with prevClickTime at 0: a tap at 10000 ms stores
				// 10000. A tap at 10200 ms is within 250, so the value resets to 0 and the log
				// block runs. A tap at 10300 ms is then more than 250 after 0, so it stores 10300
				// and starts over.
				if(SystemClock.elapsedRealtime() - prevClickTime > 250) {
					prevClickTime = SystemClock.elapsedRealtime();;
				} else {
					prevClickTime = 0;
				}
		        if (prevClickTime == 0) {
		        	// A Handler built with no arguments posts to the current thread's looper, so
		        	// this work runs after the click handler returns.
		        	new Handler().post(new Runnable() {
						@Override
						public void run() {
							mSession.getJavaScriptInterface().sendMSLog();
							// Hub log info is sent only when a hub is active; the script log is
							// always sent.
							if(mSession.getActiveHub() != null)
							{
								mSession.getActiveHub().sendLogInfo();
							}
							
				            Loggly.post(getActivity(), "D1001", "Posting log by header tap", "Triple Tap", "information", null, true, false);
				            HarmonyDialog d = new HarmonyDialog(getActivity(), 32);
				            d.setTitleAndMessageText(getString(R.string.CUSTSPRT_AlertTitle),getString(R.string.CUSTSPRT_AlertMsg));
				            d.setLeftAndRightButtonText(R.string.COMMON_OK_BTN,-1);
				            d.show();
				        }
				    });
		        }
			}
		});
        setStatusBarColor(getActivity().getColor(R.color.titlebar_bg_color));
		
		final View enableBTButton = view.findViewById(R.id.STPTURN_EnableBtn);
		enableBTButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BluetoothManager.enableBluetooth(getActivity());
			}
		});
		
		// Paired with the unregister in onDestroyView, so state events are received only while
		// this view exists.
		SDKManager.registerAsyncObserver(EventType.BTDeviceState, SetupTurnOnBluethoothFragment.this, true);
		
		view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
		
		return view;
	}
	
	@Override
	public void onResume() {
		// Queued UI requests run before super.onResume().
		executePendingUIRequests();
		super.onResume();
        if (getView() != null) {
            // The root must be focusable and focused to get key events. The listener is set again
            // on every resume.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consuming the back key's ACTION_DOWN makes the back key do nothing on this
                    // screen.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        return true;
                    }
                    return false;
                }
            });
        }
	}
	
	@Override
	public void onDestroyView() {				
		super.onDestroyView();
		SDKManager.unRegisterAsyncObserver(EventType.BTDeviceState, SetupTurnOnBluethoothFragment.this);
	}

	@Override
	public void onStart() {
		// The analytics session opens before super.onStart(), and a "Bluetooth turned off" event
		// is logged on every start.
		AnalyticsManager.startFlurrySession(getActivity());
		AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_BT_turned_off));
		super.onStart();
	}

	@Override
	public void onStop() {
        AnalyticsManager.stopFlurrySession(getActivity());
		super.onStop();
	}    
	
	@Override
	public void onComplete(EventType eventType, AsyncEventMessage message) {
		// A state event that arrives after detach is only logged, and the callback is not called.
		if (!isAttachedToActivity) {
      		Logger.debug(TAG, "onComplete", "isAttachedToActivity =" + isAttachedToActivity, null);
    		return;
    	}
		switch (eventType) {
		case BTDeviceState:
			// The default is false, so an event without the key is treated as off. Only an "on"
			// event completes this step; "off" events are ignored.
			if(message.getBoolean("key:IsBTON", false)) {
				callback.btOnComplete();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}
}
