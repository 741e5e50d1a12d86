/*
 * Shows a web page of pairing instructions for one Bluetooth device and drives the hub's pairing
 * of that device. onCreate checks for a hub, registers this activity for four hub event types,
 * reads the device's manufacturer, model and ID from the intent, and starts the fetch. The
 * background task waits for the hub's instruction URL, downloads that page and a second page built
 * from the hub's FAQ URL, and splices the second into the first. Pairing starts when the page
 * finishes loading, or at once if the fetch fails. Pairing errors retry until TIMEOUT_BTPAIRING
 * has passed since startTime, after which a failure dialog appears.
 */
package com.garnelix.harmonyhub.ui.bluetooth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseSmartStateActivity;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.BackendServiceManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import logitech.HarmonyButton;
import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

/***********************************************************************
 * Purpose - Dynamic instruction web page for BT pairing is shown and user
 *			 can navigate according to it
 
 ************************************************************************/
public class BluetoothPairingDynamicInstruction extends BaseSmartStateActivity
{
	/**
	 * Window in milliseconds (120000 is two minutes) counted from startTime; pairing errors inside
	 * it retry quietly, and later ones show the failure dialog.
	 */
	protected static final long TIMEOUT_BTPAIRING = 120000;
	private ViewFlipper mviewflipper;
	private WebView web_view;
	private Button mSkipBtn;
	private ProgressBar buffer_progress;
	/**
	 * Set when the instruction download fails, so the failure dialog's right button fetches the
	 * instructions again instead of restarting pairing.
	 */
	private boolean isBTInstructionFetchFailed;
	private Bundle mExtras;
	private String mManufacturer;
	private String mModelNumber;
	private String mDeviceId;
	/**
	 * Uptime in milliseconds of the last startBTPairing call; 0 means no window is running, so
	 * onError keeps retrying without ever showing the dialog.
	 */
	private long startTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mShowHome = true;
		mShowMenu = false;
		mShowTitleBar = true;		
		mIsActivitySmartState = true;
		super.onCreate(savedInstanceState);

		// Without a hub or its config manager nothing here can run, so the screen goes back to the
		// splash activity and closes.
		if (mHub == null || mHub.getConfigManager() == null) {
			startSplashActivity();
			finish();
		} else {
			// check if intent extras are there.
			mExtras = getIntent().getExtras();

			setContentView(R.layout.bluetooth_instruction);

			mviewflipper = (ViewFlipper) findViewById(R.id.instruction_flipper);
			web_view = (WebView) findViewById(R.id.web_view);
			mSkipBtn = (HarmonyButton) findViewById(R.id.BLE_inst_footer);
			buffer_progress = (ProgressBar) findViewById(R.id.buffer_progress);
			mSkipBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			web_view.setBackgroundColor(getResources().getColor(
					R.color.color_black));
			web_view.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
				}

				// Runs for every page that finishes in this web view, so each load, including one
				// after a retry, starts pairing again and restarts the timeout.
				@Override
				public void onPageFinished(WebView view, String url) {
					web_view.setVisibility(View.VISIBLE);
					buffer_progress.setVisibility(View.INVISIBLE);
					startBTPairing();
				}
			});

			// Register Async Observers
			SDKManager.registerAsyncObserver(
					SDKManager.EventType.DeviceBTPairing, this, true);

			SDKManager.registerAsyncObserver(
					SDKManager.EventType.DeviceBTUnpairing, this, true);
			
			SDKManager.registerAsyncObserver(
					SDKManager.EventType.DeviceBTPinRequest, this, true);

			SDKManager.registerAsyncObserver(
					SDKManager.EventType.Disconnect, this, true);

			// If there are no extras the three fields stay null; encode and replaceNull later turn
			// a null manufacturer or model into an empty URL part.
			if (mExtras != null) 
			{
				mModelNumber = mExtras.getString("key:BTDeviceModelNumber");
				mDeviceId = mExtras.getString("key:BTDeviceID");
				mManufacturer = mExtras.getString("key:BTDevicemManufacturerNumber");
			}


			if (getTitleBar() != null) 
			{				
				getTitleBar().setTitle(getString(R.string.BTPAIR_Title))
.setTitleColor(Color.WHITE)
						.setBgColor(getResources().getColor(R.color.control_bg_color))
						.setDividerVisible(View.GONE)
						.setLeftIcon(R.drawable.menu_back_arrow).build();
			}
			
			// Leaves before the fetch; the observers stay registered until onDestroy removes them.
			if(mShouldAbort)
				return;

			if (mSession.getActiveHub() != null) 
			{
				if (mSession.isTablet())
				{
					setbackgroundTransparent(R.id.BTPWRON_InnerLayout);	
				}
				
				// Fetch instruction web page from Web.
				initiateBTInstructionFetch();
			}
			else
			{
				startSplashActivity();
				finish();
			}
		}
	}

	/*************************************************************
	 * reason  : initialize BLE instruction download
	 * Param   : void
	 * Returns : void*****************************************************************/
	private void initiateBTInstructionFetch() 
	{
		// Child 0 is the instruction page, with the progress bar shown until onPageFinished hides
		// it.
		mviewflipper.setDisplayedChild(0);
		buffer_progress.setVisibility(View.VISIBLE);
		String apiURL = null;
		String Url = mSession.getActiveHub().getHubInfo().getFAQBaseUrl();
		// With no FAQ base URL, apiURL stays null, doInBackground returns null and the failure
		// view is shown.
		if (Url != null) 
		{
			String manFacture = encode(mManufacturer);
			String model = encode(mModelNumber);
			String lang = getResources().getConfiguration().locale.getLanguage();
			
			// The base URL is a template: {0}, {1} and {2} become the encoded manufacturer, the
			// encoded model and the hub type ID. For example, manufacturer "Acme Co" becomes
			// "Acme%20Co", and the language code from the locale, such as "en", is added after the
			// query parameters.
			apiURL = Url + "&category=pairinginstructions&strict=true&lang="
					+ lang;
			apiURL = apiURL.replace("{0}", replaceNull(manFacture));
			apiURL = apiURL.replace("{1}", replaceNull(model));
			apiURL = apiURL.replace("{2}", replaceNull(mHub.getHubType().getID()));
		}

		fetchContent mTask = new fetchContent();
		mTask.execute(apiURL);
	}

	/*************************************************************
	 * reason  : encode the string
	 * Param   : String
	 * Returns : String*****************************************************************/
	private String encode(String str) 
	{
		// Uri.encode percent-encodes every character except letters, digits and those in the
		// allowed string, and returns null for null input.
		String enode_str = Uri.encode(str, "@*-_.,:!?~'%");
		return enode_str;
	}

	/*************************************************************
	 * reason  : If String null then replace with empty string
	 * Param   : String
	 * Returns : String*****************************************************************/
	private static String replaceNull(String str)
	{
		return str == null ? "" : str;
	}

	/*****************************************************************************
	 * reason  : Download the BLE instruction 
	 
	 *****************************************************************************/
	public class fetchContent extends AsyncTask<String, String, String> 
	{
		private fetchContent()
		{
		}

		@Override
		public String doInBackground(String... urls) 
		{
			// Runs off the main thread. If the hub has no instruction URL yet, it asks again up to
			// three times, 2500 ms apart, waiting at most about 7.5 seconds.
			String btInstructionURL = mSession.getActiveHub().getHubInfo().getBTInstructionURL();
			if (btInstructionURL == null) 
			{
				for (int i = 0; i < 3; i++) 
				{
					Utils.sleep(2500);
					btInstructionURL = mSession.getActiveHub().getHubInfo().getBTInstructionURL();
					if (btInstructionURL != null) 
						break;
				}
			}
			
			if(TextUtils.isEmpty(btInstructionURL))
				return null;

			String out = BackendServiceManager.downloadHtml(btInstructionURL);
			// urls[0] is the apiURL built in initiateBTInstructionFetch. Both downloads must
			// succeed, and String.replace swaps every BT_SWAP_INS marker in the main page for the
			// second page.
			String swapInstructions = urls[0] != null ? BackendServiceManager.downloadHtml(urls[0]) : null;
			if (out != null && swapInstructions != null) 
				return out.replace("BT_SWAP_INS", swapInstructions);
			else
				return null;
		}

		@Override
		public void onPostExecute(String result) 
		{
			if (result != null) 
			{
				// Loads the spliced HTML as a string; onPageFinished then starts pairing.
				web_view.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
			} 
			else 
			{
				// Failure path: logs the error, starts pairing anyway, sets the flag and shows
				// flipper child 1 with a message naming the manufacturer and model.
				Loggly.post(BluetoothPairingDynamicInstruction.this, "E5012", 
						"BLE instruction fetch failed", "Launching from Notification", "error");

				// In case instruction fetch is failed, still trigger pairing.
				startBTPairing();
				isBTInstructionFetchFailed = true;
				mviewflipper.setDisplayedChild(1);
				((TextView) findViewById(R.id.error_message)).setText(getString(R.string.BT_INSTRUCTION_FETCH_FAILURE, mManufacturer + " " + mModelNumber));
				HarmonyButton error_skip = (HarmonyButton) findViewById(R.id.error_skip);
				HarmonyButton error_try_again = (HarmonyButton) findViewById(R.id.error_try_again);
				error_skip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

				// Try again runs the whole fetch again from the progress view; both listeners are
				// set again on each failure.
				error_try_again.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initiateBTInstructionFetch();
					}
				});
			}

			super.onPostExecute(result);
		}
	}

	/*****************************************************************************
	 * reason  : Display failure dialog
	 
	 *****************************************************************************/
	private void showFailureDialog() 
	{
		// The left button (skip) closes the screen; the right one (try again) depends on whether
		// the instructions were fetched.
		final HarmonyDialog mDialog = new HarmonyDialog(this, 64);
		mDialog.setLeftAndRightButtonText(R.string.BTPWRON_SkipPair, R.string.BTPAIRUNSUCCESS_TryAgain);
		mDialog.setMessageText(getString(R.string.BT_PAIRING_FAILURE_MSG,mManufacturer + " " + mModelNumber));
		mDialog.setImage(R.drawable.ip_error);

		mDialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener() {
			@Override
			public void onNeutralButtonPress() {
			}

			@Override
			public void onLeftButtonPress() {
				finish();
			}

			@Override
			public void onRightButtonPress() {
				// After a good fetch, try again restarts pairing, which also restarts the timeout
				// window; after a failed fetch, it fetches the instructions again.
				if(!isBTInstructionFetchFailed)
				{
					startBTPairing();
					mDialog.dismiss();
				}
				else
				{
					initiateBTInstructionFetch();
				}
			}
		});
		mDialog.show();
	}

	/*****************************************************************************
	 * reason  : Show pairing success screen
	 
	 *****************************************************************************/
	private void showSuccess() 
	{
		// Child 2 is the success view; the screen closes 1500 ms later.
		mviewflipper.setDisplayedChild(2);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 1500);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Unregister Async Observers
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.DeviceBTPairing, this);
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.DeviceBTUnpairing, this);
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.DeviceBTPinRequest, this);
		SDKManager.unRegisterAsyncObserver(SDKManager.EventType.Disconnect, this);
	}

	@Override
	public void onComplete(SDKManager.EventType type, AsyncEventMessage message) 
	{
		switch (type) 
		{
			// A finished pairing is the only event that leads to the success screen.
			case DeviceBTPairing:
				showSuccess();
				break;
				
			case Disconnect:
				finish();
				break;

			default:
				super.onComplete(type, message);
				break;
		}
	}

	@Override
	public void onError(SDKManager.EventType type, AsyncEventMessage message) 
	{
		switch (type) 
		{
			case DeviceBTPairing:
			case DeviceBTUnpairing:
				// uptimeMillis counts from boot. Example: start at 10000 and an error at 135000
				// give 125000 > 120000, so the dialog shows and startTime becomes 0. An error at
				// 50000 gives 40000, so pairing is retried if the activity is resumed. A negative
				// elapsed time also shows the dialog.
				long currentTime = SystemClock.uptimeMillis();
				long timeElapsed = currentTime - startTime;
				if(startTime != 0 && (timeElapsed < 0 || timeElapsed > TIMEOUT_BTPAIRING))
				{
					startTime = 0;
					showFailureDialog();
				}
				else
				{
					// Retry without resetting the timeout start time
					if(isActivityResumed())
						mSession.getActiveHub().startBTPairing(mDeviceId);
				}
				break;
				
			// A PIN request hands the model and device ID to the PIN screen and closes this one;
			// the manufacturer is not passed on.
			case DeviceBTPinRequest:
				Intent intent = new Intent(BluetoothPairingDynamicInstruction.this,BluetoothPinRequestActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("key:BTDeviceModelNumber", mModelNumber);
				intent.putExtra("key:BTDeviceID", mDeviceId);
				startActivity(intent);
				finish();
				break;

			default:
				super.onProgress(type, message);
				break;
		}
	}

	/**
	 * Description: Trigger start BT pairing
	 */

	private void startBTPairing()
	{
		mSession.getActiveHub().startBTPairing(mDeviceId);
		// The start time is reset only here; retries in onError call the hub directly and so do
		// not extend the window.
		startTime = SystemClock.uptimeMillis();
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// Leaving with back also asks the hub to unpair the device.
		mSession.getActiveHub().startBTUnpairing(mDeviceId);
	}
	
	@Override
	public CreationExtras getDefaultViewModelCreationExtras() {
		// Returns empty creation extras, so view models made through the default factory get none
		// of this activity's extras.
		return Empty.INSTANCE;
	}
}
