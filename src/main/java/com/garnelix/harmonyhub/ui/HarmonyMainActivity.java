/*
 * Hosts the hub list, welcome and setup fragments and picks the first one from the launch intent's
 * extras. Each fragment change becomes a PendingUIRequest, committed at once while the activity is
 * resumed and otherwise queued until onResume runs it. As the setup parent it keeps the chosen
 * Wi-Fi network, forwards setup results and Wi-Fi changes to a registered callback, and sends ping
 * results to the fragment that started the ping. It compares the minimum app version from the
 * compatibility data with the installed version when created and again when notified, and may send
 * the user to the upgrade screen. It also passes activity and permission results on to the
 * fragments.
 */
package com.garnelix.harmonyhub.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.common.AppJsonChangeObserver;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.common.BaseBluetoothActivity;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.common.SetupChannelSelector;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.sdk.HubSetupManager;
import com.garnelix.harmonyhub.sdk.IWifiChangeListener;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.PingTask;
import com.garnelix.harmonyhub.sdk.SDKConstants;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.sdk.imp.BluetoothManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.fragment.HubListFragment;
import com.garnelix.harmonyhub.ui.fragment.WelcomeFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupBTPairingFragment;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupPCFragment;

import java.util.HashMap;
import java.util.List;

import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;


public class HarmonyMainActivity extends BaseBluetoothActivity implements
		ISetupParent, PingTask.IPingTaskNotificaton,
		 ISetupParent.ISetupCallback, IWifiChangeListener,
		AppJsonChangeObserver {
	/**
	 * Also used as the fragment tag for the PC setup screen and for the hub list shown by
	 * showHubListScreen.
	 */
	private static String TAG = HarmonyMainActivity.class.getSimpleName();

	private boolean mIsInitialLaunch = false;
	/**
	 * Set by createPingTask; only the fragment from the latest call gets ping results, and it must
	 * be a BaseFragment for onReciveResult's cast.
	 */
	Fragment pingFragment;

	@Override
	public void onReciveResult(SDKConstants.Result result) {
		((BaseFragment) pingFragment).onReciveResult(result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mShowTitleBar = false;
		mShowMenu = false;
		super.onCreate(savedInstanceState);
		// Attached here and removed in onDestroy.
		AppCompatibility.getInstance().attach(this);
		// an answer that came before this screen (while the splash was shown) counts as well
		notifyAppJsonChange();
		setContentView(R.layout.main_activity);
		mSession.registerWifiChangeListener(this);
		mSession.getGlobalUIListener().setTopActivity(this);
		Intent intent = getIntent();
		// A missing extra counts as an initial launch.
		mIsInitialLaunch = intent.getBooleanExtra("key:isInitialLaunch", true);

		boolean setupFlow = intent.getBooleanExtra("setup_flow", false);
		boolean isNonceBtMode = intent.getBooleanExtra(
				"key:isBtNonceLaunch", false);
		boolean isBtMode = intent.getBooleanExtra("key:isBtLaunch", false);
		Logger.debug(this.getClass().getSimpleName(), "onCreate",
				"mIsInitialLaunch=" + mIsInitialLaunch, null);
		// Initial launch shows the hub list, or the welcome screen when the session says the hub
		// is connected for the first time. Otherwise setup_flow shows setup, the Bluetooth flag
		// shows Bluetooth pairing with the nonce flag, and anything else shows the hub list. None
		// of these first screens go on the back stack.
		if (mIsInitialLaunch) {
			if (!mSession.isHubConnectedFirstTime()) {
				replaceFragment(new HubListFragment(), false, HubListFragment.TAG);

			} else {
				replaceFragment(new WelcomeFragment(), false, null);
			}
		} else if(setupFlow){
			showSetup();
		}else {
			if(isBtMode){
				replaceFragment(SetupBTPairingFragment.newInstance(isNonceBtMode),
						false, SetupBTPairingFragment.TAG);
			}else{
				replaceFragment(new HubListFragment(), false, HubListFragment.TAG);
			}	
		}
	}

	private void showSetup() {
		BaseFragment baseFragment;
		String fragmentTag;
		boolean addToBackStack = true;
		// When setup on the phone is supported, the setup page may be preloaded first (with an
		// extra installer flag for installers), the preload is logged, and Bluetooth pairing is
		// pushed onto the back stack. Otherwise the PC setup screen replaces the content with no
		// back-stack entry.
		if (HubSetupManager.isSetupSupportedInMobileDevice()) {
			if(SetupChannelSelector.isPreloadingEnabled(this)){
			if(Session.isInstaller()){
				mSession.loadSetup(mSession.getURL("127.0.0.1", "Harmony", "&createAccount&is321&isInstaller"));
			}else{
				mSession.loadSetup(mSession.getURL("127.0.0.1", "Harmony", "&createAccount&is321"));
			}

			HashMap<String, String> data = new HashMap<String, String>(1);
			data.put("action", "preloading");
			AnalyticEventManager.postActivityAnalyticEvent("SetupOverOOH", data);
			}
			baseFragment = new SetupBTPairingFragment();
			fragmentTag = SetupBTPairingFragment.TAG;
		} else {
			AnalyticsManager.genericLogEvent(getResources().getString(
					R.string.FLURRY_Setup_BT_not_supported));
			fragmentTag = TAG;
			addToBackStack = false;
			baseFragment = new SetupPCFragment();
		}

		replaceFragment(baseFragment, addToBackStack, fragmentTag);

	}

	@Override
	public void onBackPressed() {
		// Back always goes through popBackStack, which hides the keyboard and only falls back to
		// the default back action when no fragment entry is left.
		popBackStack();
	}

	private WiFiNetwork mSelectedNetwork;

	@Override
	public void setNetwork(WiFiNetwork network) {
		mSelectedNetwork = network;
	}

	@Override
	public WiFiNetwork getSelectedNetwork() {
		return mSelectedNetwork;
	}

	@Override
	public void addFragment(Fragment fragment,
			boolean isAllowedTobeRemovedFromBackStack, String className) {
		BaseActivity.PendingUIRequest uiRequest = new BaseActivity.PendingUIRequest();
		uiRequest.fragment = fragment;
		uiRequest.isReplace = false;
		uiRequest.addToBackStack = isAllowedTobeRemovedFromBackStack;
		uiRequest.tag = className;
		// Commits made after the state is saved throw IllegalStateException, so requests made
		// while the activity is not resumed wait in the queue for onResume.
		if (isActivityResumed()) {
			executeInternal(uiRequest);
		} else {
			addPendingUIRequest(uiRequest);
		}

	}

	@Override
	public void replaceFragment(Fragment fragment,
			boolean isAllowedTobeRemovedFromBackStack, String className) {
		BaseActivity.PendingUIRequest uiRequest = new BaseActivity.PendingUIRequest();
		uiRequest.fragment = fragment;
		uiRequest.isReplace = true;
		uiRequest.addToBackStack = isAllowedTobeRemovedFromBackStack;
		uiRequest.tag = className;
		if (isActivityResumed()) {
			executeInternal(uiRequest);
		} else {
			addPendingUIRequest(uiRequest);
		}

	}

	@Override
	public void executeInternal(BaseActivity.PendingUIRequest uiRequest) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (uiRequest.isReplace) {
			// The back-stack entry is named after the fragment's class, while the caller's
			// className becomes only the fragment tag used for lookups.
			ft.replace(R.id.fragment_switch, uiRequest.fragment, uiRequest.tag);
			if (uiRequest.addToBackStack) {
				ft.addToBackStack(uiRequest.fragment.getClass().getSimpleName());
			}
		} else {

			ft.add(R.id.fragment_switch, uiRequest.fragment, uiRequest.tag);
			if (uiRequest.addToBackStack) {
				ft.addToBackStack(uiRequest.fragment.getClass().getSimpleName());
			}
		}
		ft.commit();
	}

	@Override
	public void removeFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	@Override
	public void popBackStack() {
		try{
		hideKeyboard();
		FragmentManager fm = getSupportFragmentManager();
		// An empty back stack means the default back action, which may finish the activity.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			super.onBackPressed();
		}
		} catch(IllegalStateException e) {
			// A failed pop is ignored only while the activity is not resumed, such as after its
			// state has been saved; when resumed it is thrown again.
			if(isActivityResumed()){
				throw e;
			}
		}
	}

	@Override
	public void notifyAppJsonChange() {
		String minAppVersion = AppCompatibility.getInstance().getMinAppVersion(
				SDKManager.deviceOSVersion);
		// With no minimum version for this OS version nothing happens. When compareVersions
		// returns -1 for the minimum against the installed version, the upgrade screen opens, the
		// abort flag is set and this activity finishes.
		if (minAppVersion != null) {
			int value = Utils.compareVersions(minAppVersion,
					SDKManager.deviceAppVersion);
			if (value == -1) {
				Intent intent = new Intent(this, AppUpgradeActivity.class);
				startActivity(intent);
				mShouldAbort = true;
				finish();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the fragment requests queued by addFragment and replaceFragment while the activity
		// was not resumed.
		executePendingUIRequests();

	}

	@Override
	public ISetupCallback getCallback() {
		// The activity itself is the callback, and its onResult passes each result on to whatever
		// callback setCallback registered.
		return this;
	}

	private ISetupCallback setupCallback = null;

	@Override
	public void setCallback(ISetupCallback callback) {
		setupCallback = callback;
	}

	@Override
	public void onResult(int resultcode, Intent data) {
		// Results that arrive before any callback is registered are dropped.
		if (setupCallback != null)
			setupCallback.onResult(resultcode, data);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request codes 1100 and 1101 with RESULT_OK, the result goes only to the first
		// non-null fragment in the manager's list; any other result stops at the base class.
		if (requestCode == 1100
				&& resultCode == RESULT_OK) {

			FragmentManager fm = getSupportFragmentManager();
			final List<Fragment> fragmentlist = fm.getFragments();
			for (final Fragment frg : fragmentlist) {
				if (frg != null) {
					frg.onActivityResult(requestCode, resultCode, data);
					break;
				}
			}

		} else if (requestCode == 1101
				&& resultCode == RESULT_OK) {

			FragmentManager fm = getSupportFragmentManager();
			final List<Fragment> fragmentlist = fm.getFragments();
			for (final Fragment frg : fragmentlist) {
				if (frg != null) {
					frg.onActivityResult(requestCode, resultCode, data);
					break;
				}
			}

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSession.unregisterWifiChangeListener(this);
		BluetoothManager.cleanBluetoothAsync();
		AppCompatibility.getInstance().remove(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.startFlurrySession(this);

		// Three keys (mobile_id, the screen-type string and the platform version string) all map
		// to the same unique id.
		HashMap<String, String> userProfileMap = new HashMap<String, String>();
		String mobileId = mSession.getUniqueID();
		userProfileMap.put("mobile_id", mobileId);
		userProfileMap.put(getString(R.string.FLURRY_screen_type),
				mobileId);
		userProfileMap.put(mSession.getPlatformVersion(),
				mobileId);
		AnalyticsManager.genericLogEvent(getString(R.string.FLURRY_app_user),
				userProfileMap);

	}

	@Override
	public void onStop() {
		AnalyticsManager.stopFlurrySession(this);
		super.onStop();
	}

	@Override
	public void onWifiChanged(String network) {
		// A non-empty network while the session's current activity is NoWiFiActivity closes that
		// screen; any other change, an empty or null name included, goes to the setup callback as
		// result 17 with the name under "SSID".
		if (!TextUtils.isEmpty(network)
				&& NoWiFiActivity.class.isInstance(mSession.getAndroidActivity())) {
			mSession.getAndroidActivity().finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("SSID", network);
			onResult(17, intent);
		}

	}

	@Override
	public void createPingTask(Fragment fragment, String... params) {
		pingFragment = fragment;
		PingTask ping = new PingTask(this);
		ping.execute(params);
	}

	private void hideKeyboard() {
		// Setting the soft input mode keeps the keyboard hidden when the window regains focus, and
		// the call below hides one that is already showing.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Hide the keyboard from the focused view, if any
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void removeAllFragments() {
		FragmentManager fm = getSupportFragmentManager();
		// The count is read once and the loop runs count + 1 times; each popBackStack call is
		// queued and runs later, not at once.
		int count = fm.getBackStackEntryCount();
		for (int i = 0; i <= count; i++) {
			fm.popBackStack();
		}
	}

	@Override
	public void showHubListScreen(boolean launchAppSettings) {
		removeAllFragments();
		// After the back stack is cleared, the hub list goes in with this activity's TAG rather
		// than HubListFragment.TAG.
		replaceFragment(new HubListFragment(), false, TAG);
	}

	@Override
	public void onHubInitFailed() {

	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		return Empty.INSTANCE;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are handled only for request 101 with matching, non-empty permission and result
		// arrays; one denied permission marks the whole request as denied.
		if (requestCode == 101 && grantResults.length>0 && permissions.length == grantResults.length) {

				boolean isPermissionDenied = false;
				for (int i = 0; i < permissions.length; i++){
					if(grantResults[i] == PackageManager.PERMISSION_DENIED){
						isPermissionDenied = true;
						break;
					}
				}
				// When every permission is granted, each Bluetooth pairing fragment present is
				// told to go on with its own permission request.
				if (!isPermissionDenied) {
					FragmentManager fm = getSupportFragmentManager();
					final List<Fragment> fragmentList = fm.getFragments();
					for (final Fragment frg : fragmentList) {
						if (frg instanceof SetupBTPairingFragment) {
							((SetupBTPairingFragment) frg).requestPermissionsFromFragment();
						}
					}
				}

				boolean isSettingButtonRequired = false;
				if (isPermissionDenied) {
					int flags = 0;

					// The settings dialog is shown only when a permission was denied and no
					// rationale should be shown for BLUETOOTH_SCAN.
					final boolean rationale1 = shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN);
					if (!rationale1)
						isSettingButtonRequired = true;
				}


				if (isSettingButtonRequired){
					int dialogStyle = 32;
					final HarmonyDialog dlg = new HarmonyDialog(this, dialogStyle);
					dlg.setLeftAndRightButtonText(R.string.openappsettings, -1);
					dlg.setMessgeTextSize(14);
					dlg.setTitleAndMessageText(R.string.permissionrequired, R.string.permissionondeny);

					dlg.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
						@Override
						public void onRightButtonPress() {

						}

						@Override
						public void onNeutralButtonPress() {

							// The neutral press resets to the hub list, then opens this app's
							// system details page, whose "package:" URI names the package.
							mSession.showHubListScreen(HarmonyMainActivity.this, false);
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri packageUri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(packageUri);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}

						@Override
						public void onLeftButtonPress() {

						}

					});
					dlg.show();
				}

		}
	}

}
