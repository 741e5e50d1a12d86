/*
 * Runs the hub firmware-upgrade screen, which picks a path from the hub's update channel state. On
 * creation it shows a spinner, hides the info layout and starts an AddHubToChannelTask with
 * "queryForStream". Every task reply reaches onReciveResults as a map holding statusCode,
 * responseString and a key naming the operation. From whether the "available" and "current" arrays
 * contain "preview", it either shows the upgrade layout, launches browser setup, sends a
 * "query_firmware" request, or shows an already-latest or error dialog. The Upgrade button and a
 * RESULT_OK for request 9876 both send "setStream", whose reply goes through the same decision.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.hub.FirmwareLoader;
import com.garnelix.harmonyhub.sdk.core.hub.IFirmwareLoader;
import com.garnelix.harmonyhub.sdk.imp.AddHubToChannelTask;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;
import com.garnelix.harmonyhub.ui.BrowserActivity;

import java.util.HashMap;

import logitech.HarmonyButton;
import logitech.HarmonyDialog;
import logitech.HarmonyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HubFirmwareUpgradeFragment extends BaseFragment implements AddHubToChannelTask.IChannelNotificaton
{
	/** instance of progressbar */
	private ProgressBar mProgress;
	/** brief error dialog */
    private HarmonyDialog mErrorDialog = null;
    /**
     * Info layout with the cancel and upgrade buttons; it stays hidden until the reply shows only
     * "available" holds preview.
     */
    private View mLayout;
    /**
     * Bound to the active hub when the view is created and used only when neither array holds
     * preview.
     */
    private IFirmwareLoader firmwareLoader;
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.settings_upgrade_hub_firmware, container, false);

		// Set the title
	((TextView) v.findViewById(R.id.SETTINGS_TITLE_Text)).setText(R.string.UPGRADE_HUB_Title);
    mProgress = (ProgressBar) v.findViewById(R.id.UPGRADE_FW_Progress);
    mLayout = v.findViewById(R.id.UPGRADE_FW_InfoLayout);
		
		
		// Hide back & close buttons
		v.findViewById(R.id.TITLE_MenuBack).setVisibility(View.INVISIBLE);
		v.findViewById(R.id.TITLE_MenuClose).setVisibility(View.INVISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mLayout.setVisibility(View.INVISIBLE);
        firmwareLoader = new FirmwareLoader(mSession.getActiveHub());
        // The reply is handled in onReciveResults under the "queryForStream" key.
        new AddHubToChannelTask(this).execute("queryForStream");
		// Initialize the cancel,upgrade buttons
		HarmonyButton cancelBtn = (HarmonyButton) v.findViewById(R.id.UPGRADE_FW_CancelBtn);
		HarmonyButton upgradeBtn = (HarmonyButton) v.findViewById(R.id.UPGRADE_FW_UpgradeBtn);

		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});

		upgradeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A missing or disconnected hub gets the error; otherwise the stream switch is sent.
                if (mSession.getActiveHub() == null || !mSession.getActiveHub().isConnected()) {
                    displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_ConntionLostTitle),
                            getResources().getString(R.string.UPGRADE_HUB_ConnectionLostError));
                } else {
                    // The reply returns to onReciveResults under the "setStream" key.
                    new AddHubToChannelTask(HubFirmwareUpgradeFragment.this).execute("setStream");
                }
            }
        });


		// Handheld sessions get a transparent inner layout background.
		if (mSession.getHandheldType())
		{
			setbackgroundTransparent(R.id.UPGRADE_FW__InnerLayout , v);
		}

		return v;

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9876 is handled: RESULT_OK sends "setStream", cancel closes the
        // screen, and any other result code does nothing.
        if (requestCode == 9876) {
            if (resultCode == Activity.RESULT_OK) {
                new AddHubToChannelTask(this).execute("setStream");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                getActivity().finish();
            }
        }
    }

    /**
     * This method will launch the browser and launch the setup services
     */
    private void launchSetup() {

        String hostname;
        String deviceName;

        mProgress.setVisibility(View.GONE);

        // A null or disconnected hub shows the connection-lost dialog instead of launching the
        // browser.
        if (mSession.getActiveHub() == null || !mSession.getActiveHub().isConnected()) {
            displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_ConntionLostTitle),
                    getResources().getString(R.string.UPGRADE_HUB_ConnectionLostError));
        } else {
            Intent lauchBrowser = new Intent(getActivity(), BrowserActivity.class);
            // The session is told the setup channel changed before the setup URL is built from the
            // hub's host address and name.
            mSession.onSetupChannelChanged();
            HubInfo hi = mSession.getActiveHub().getHubInfo();
            hostname = hi.getHostAddress();
            deviceName = hi.getName();
            String url = mSession.getURL(hostname, deviceName, "&settings");
            lauchBrowser.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            lauchBrowser.putExtra("key:SetupURL", url);
            lauchBrowser.putExtra("key:SetupHubName", hi.getName());
            // Unlike the add-channel screen, this launch always sets Key_from_3x, whatever the
            // firmware version.
            lauchBrowser.putExtra("Key_from_3x", true);
            if (hi.getAuthData() != null) {
                lauchBrowser.putExtra("authDetails", hi.getAuthData().toString());
            }
            startActivityForResult(lauchBrowser, 1030);
            // The host activity is finished straight after starting the browser, so this screen
            // does not come back.
            getActivity().finish();
        }
    }


	/**
	 * This method is used to launch the error dialog
	 */
	private void displayErrorDialog(String errorTitle, String errorMsg)
	{
		
		// The dialog is built once and reused; each call sets new text and a new OK listener.
		if (mErrorDialog == null)
		{
			mErrorDialog = new HarmonyDialog(getActivity());
		}

		if (mErrorDialog != null)
		{
		    HarmonyButton okbtn = (HarmonyButton) mErrorDialog.findViewById(R.id.ok);
		    HarmonyTextView msgText = (HarmonyTextView) mErrorDialog.findViewById(R.id.message);
		    msgText.setAllCaps(false);
		    msgText.setTextSize(14);
	        ((ProgressBar) mErrorDialog.findViewById(R.id.CONNHUB_ProgressBar)).setVisibility(View.GONE);
	        ((HarmonyButton) mErrorDialog.findViewById(R.id.cancel)).setVisibility(View.GONE);
	       
	        HarmonyTextView dialogtitle = (HarmonyTextView) mErrorDialog.findViewById(R.id.title);
	        dialogtitle.setText(errorTitle);
	        msgText.setText(errorMsg);
	        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) okbtn.getLayoutParams();
	    	params.rightMargin =0;
	       okbtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mErrorDialog.dismiss();
					getActivity().finish();
				}
			});
	       if(!getActivity().isFinishing()){
	    	   mErrorDialog.show();
 	       }
		}
	}

    @Override
    public void onStartExecute() {
        // Runs at the start of each task, so the spinner covers the layout while a request is in
        // flight.
        mProgress.setVisibility(View.VISIBLE);
        mLayout.setVisibility(View.INVISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReciveResults(HashMap<String, Object> result) {
        // A detached fragment has no resources or activity, so a late reply is dropped.
        if (isAdded() && getActivity() != null) {
            // statusCode is compared with equals against Integer 200, so it must be stored as an
            // Integer to match.
            if (result != null && result.containsKey("statusCode") && result.get("statusCode").equals(200)
                    && result.containsKey("responseString")) {
                try {
                    JSONObject responseString = new JSONObject((String) result.get("responseString"));


                    if (result.containsKey("queryForStream") || result.containsKey("setStream")) {
                        String available = null;
                        String current = null;
                        // JSONArray.isNull is also true past the end, so an empty array, like an
                        // array without "preview", leaves the value null; a missing key throws and
                        // ends in the common error.
                        if (!responseString.getJSONArray("available").isNull(0)) {
                            if (containsPreview(responseString.getJSONArray("available"))) {
                                available = "preview";
                            } else {
                                available = null;
                            }
                        }
                        if (!responseString.getJSONArray("current").isNull(0)) {
                            if (containsPreview(responseString.getJSONArray("current"))) {
                                current = "preview";
                            } else {
                                current = null;
                            }
                        }

                        // Neither array holds preview: setup launches only when the loader reports
                        // a non-empty newVersion and compareVersions(newVersion, currentVersion)
                        // returns exactly -1; any other result shows already-latest.
                        if (available == null && current == null) {
                            HarmonyMessage harmonyMsg = firmwareLoader.getFirmwareInfo(null);
                            if (harmonyMsg != null && harmonyMsg.isSuccess &&
                                    harmonyMsg.data.optString("newVersion").length() > 0 &&
                                    Utils.compareVersions(harmonyMsg.data.optString("newVersion"), harmonyMsg.data.optString("currentVersion")) == -1) {
                                launchSetup();
                            } else {
                                displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_FirmwareUpgrade),
                                        getResources().getString(R.string.UPGRADE_HUB_AlreadyInLatest));
                            }
                        } else if (current == null && (available != null && available.equalsIgnoreCase("preview"))) {
                            mProgress.setVisibility(View.GONE);
                            mLayout.setVisibility(View.VISIBLE);
                        } else if (current != null && available != null && current.equalsIgnoreCase("preview") &&
                                available.equalsIgnoreCase("preview")) {
                            if (result.containsKey("setStream")) {
                                launchSetup();
                            } else if (result.containsKey("queryForStream")) {
                                new AddHubToChannelTask(this).execute("query_firmware");
                            }
                        } else {
                            displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_CommonErrorTitle),
                                    getResources().getString(R.string.UPGRADE_HUB_CommonError));
                        }
                    } else if (result.containsKey("query_firmware")) {

                        if (responseString.has("GetLatestImageUpdateResult")) {
                            if (responseString.getJSONObject("GetLatestImageUpdateResult").has("Id")) {
                                // Setup launches only when compareVersions(hub firmware version,
                                // latest image Id) returns 1; a missing result or Id, or any other
                                // comparison result, shows already-latest.
                                if (Utils.compareVersions(mSession.getActiveHub().getHubInfo().getFWVersion(),
                                        responseString.getJSONObject("GetLatestImageUpdateResult").getString("Id")) == 1) {
                                    launchSetup();
                                } else {
                                    displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_FirmwareUpgrade),
                                            getResources().getString(R.string.UPGRADE_HUB_AlreadyInLatest));
                                }
                            } else {
                                displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_FirmwareUpgrade),
                                        getResources().getString(R.string.UPGRADE_HUB_AlreadyInLatest));
                            }
                        } else {
                            displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_FirmwareUpgrade),
                                    getResources().getString(R.string.UPGRADE_HUB_AlreadyInLatest));
                        }
                    }
                } catch (JSONException e) {
                    displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_CommonErrorTitle),
                            getResources().getString(R.string.UPGRADE_HUB_CommonError));
                }
                // Logged only on the 200 path, after handling, even if parsing failed.
                Logger.debug(this.getClass().getSimpleName(), "AddHubToChannelTask", "Success : "+result);
            } else if (result != null && result.containsKey("statusCode") && result.get("statusCode").equals(204)
                    && result.containsKey("query_firmware")) {
                displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_FirmwareUpgrade),
                        getResources().getString(R.string.UPGRADE_HUB_AlreadyInLatest));
            } else {
                // A null map, another status code, a missing responseString, or a 204 for another
                // operation shows the common error.
                displayErrorDialog(getResources().getString(R.string.UPGRADE_HUB_CommonErrorTitle),
                        getResources().getString(R.string.UPGRADE_HUB_CommonError));
            }
        }
    }

    /**
     * Returns true on the first element exactly equal to "preview", case-sensitive; an element
     * getString cannot read is logged and skipped.
     */
    private boolean containsPreview(JSONArray jsonArray) {
        for (int i = 0; jsonArray.length() > i; i++) {
            try {
                if (jsonArray.getString(i).equals("preview")) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
