/*
 * Welcome screen that animates the logo upward, then slides in the setup and connect buttons and
 * routes their clicks. Click listeners are attached only when the logo animation ends, in
 * afterLogoAnimationEnd, which then runs a chain of button animations. Connect opens the hub list.
 * Setup clears the stored device MAC address; on "dev" builds it first shows a channel dialog,
 * whose onChannelSelected callback continues into showSetup. showSetup picks Bluetooth pairing
 * when the mobile device supports setup and PC setup otherwise, and every fragment swap goes
 * through the ISetupParent host activity.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.app.core.IChannelSelector;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.SetupChannelSelector;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.ui.ISetupParent;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupBTPairingFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupPCFragment;

import java.util.HashMap;

import logitech.HarmonyButton;

public class WelcomeFragment extends BaseFragment implements IChannelSelector, View.OnClickListener
{
    static private String TAG = "WelcomeFragment";
    ISetupParent iSetupParent;
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
							Bundle savedInstanceState) {
        final View rootView = inflator.inflate(R.layout.welcome, container, false);
        // The host activity must implement ISetupParent, or this cast throws ClassCastException.
        iSetupParent = (ISetupParent)getActivity();
        final ImageView logo = (ImageView) rootView.findViewById(R.id.SPLASH_Logo);
        logo.animate()
                .setDuration(1000)
                .translationYBy(mSession.isTablet() ? -100 : -200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        afterLogoAnimationEnd(rootView);
                    }
                });
        // Returning true for every event, including ACTION_DOWN, keeps touches from reaching views
        // behind this fragment's root.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                // consume all touches on the welcome screen
                return true;
            }
        });
        return rootView;
    }

    private void afterLogoAnimationEnd(View rootView) {
		final HarmonyButton setupBtn = (HarmonyButton) rootView.findViewById(R.id.WELCOME_Setup);
        final HarmonyButton connectBtn = (HarmonyButton) rootView.findViewById(R.id.WELCOME_ConnectHub);
        setupBtn.setOnClickListener(this);
		connectBtn.setOnClickListener(this);
		// Each step starts in the previous step's onAnimationEnd. Setup first moves down to 300,
		// then both buttons become visible and connect moves to 300. Setup then overshoots back to
		// 210, and connect springs to 0 after a 100 ms delay, with setup also going to 0 as
		// connect starts.
		setupBtn.animate().setDuration(100).translationY(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                connectBtn.setVisibility(View.VISIBLE);
                setupBtn.setVisibility(View.VISIBLE);
                connectBtn.animate().setDuration(100).translationY(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setupBtn.animate().setDuration(500).translationY(210).setInterpolator(new OvershootInterpolator(2)).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                connectBtn.animate().setDuration(500).translationY(0).setStartDelay(100).setInterpolator(new OvershootInterpolator(2)).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        setupBtn.animate().setDuration(500).translationY(0).setListener(null);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
	}

	private void showHubList() {
        iSetupParent.replaceFragment(new HubListFragment(),true,TAG);
    }

    private void showSetup() {
		if(HubSetupManager.isSetupSupportedInMobileDevice())
		{
			// With preloading, setup is loaded from the loopback address with "&createAccount"
			// before the pairing screen opens, and the load is logged as an analytics event.
			if(SetupChannelSelector.isPreloadingEnabled(getActivity()))
			{
				mSession.loadSetup(mSession.getURL("127.0.0.1", "Harmony", "&createAccount"));
				// The map is sized for its single "action" entry.
				HashMap<String,String> param = new HashMap<String, String>(1);
				param.put("action","preloading");				
				AnalyticEventManager.postActivityAnalyticEvent("SetupOverOOH",param);
			}
			iSetupParent.replaceFragment(new SetupBTPairingFragment(),true,TAG);
		}
		else
		{
			AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_Setup_BT_not_supported));
			// When the mobile device cannot run setup, the event is logged and the PC setup
			// fragment replaces this one, passing false where the other paths pass true.
			iSetupParent.replaceFragment(new SetupPCFragment(),false,TAG);
		}
    }
    private void verifyDevBuildAndShowSetup()
    {
        // getBinaryMode() must not return null. Only the "dev" mode, in any letter case, goes
        // through the channel dialog.
        if(mSession.getBinaryMode().equalsIgnoreCase("dev"))
        {
            SetupChannelSelector.showChannelDialog(getActivity(), this);
        }
        else
        {
            showSetup();
        }
    }

    @Override
    public void onChannelSelected() {
        showSetup();
    }

    @Override
    public void onClick(View v) {
		if(v.getId()==R.id.WELCOME_ConnectHub)
		{
			AnalyticsManager.genericLogEvent(getResources().getString(R.string.FLURRY_ConnectPressed));
			showHubList();
		}
		else if(v.getId()==R.id.WELCOME_Setup)
		{
			// The stored MAC address is cleared before setup so the flow does not start with a
			// previously stored device address.
			mSession.setDeviceMacAddress(null);
			Logger.debug(TAG, "onClick setup", "macadress null");
			verifyDevBuildAndShowSetup();
		}
    }
}
