/*
 * Waits for the paired remote to report to the hub, then registers it. onCreateView parses the
 * "data" argument and sends "home.hub.surface.status"; a 200 reply fills remoteInfo with serial,
 * USB ids, RF ids, skin, mode and account id, then asks for a gray-market check on the serial. A
 * banished remote leads to a cannot-set-up screen (a dialog on tablets, a full fragment
 * otherwise); any other remote is stored on the host and either reported as paired for existing
 * accounts or sent with "home.hub.surface.add" for new users. Error status replies either return
 * to pairing or send the status request again.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.installer.InstallerHelper;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IJavaScriptCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptResponse;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.RequestBuilder;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.AccountNotExist;
import com.garnelix.harmonyhub.ui.setup.HubInfoHelper;
import com.garnelix.harmonyhub.util.ViewUtil;
import com.garnelix.harmonyhub.widget.TitleBar;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.ArrayList;

import json.JsonException;
import json.JsonObject;

public class PlaceYourRemoteFragment extends BaseFragment implements IJavaScriptCallback
{
    public static final String TAG = PlaceYourRemoteFragment.class.getSimpleName();

    /**
     * Created in onCreateView and dismissed when the gray-market check reports the remote as
     * banished.
     */
    private TransparentProgressDialog progressDialog;

    /**
     * Parsed from the "data" argument and resent as "data" in every status request; if parsing
     * throws, no status request is sent.
     */
    private JsonObject data;

    /**
     * Filled from the status reply and read in the gray-market branch, so that branch relies on a
     * successful status reply having come first.
     */
    private JsonObject remoteInfo = new JsonObject();

    private IFastSetup parentActivity;

    private InstallerHelper installerHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fastsetup_placeyourremote, null);
        parentActivity = (IFastSetup) getActivity();
        TitleBar titlebar = view.findViewById(R.id.header_menu);
        titlebar.setTitle(getResources().getString(R.string.fastsetup_PlaceYourRemote)).setTitleColor(Color.WHITE)
            .setBgColor(getActivity().getColor(R.color.titlebar_bg_color)).setLeftIcon(-1)
            .setDividerLineColor(getActivity().getColor(R.color.title_divider_line_bgcolor))
            .setLeftIconBgColor(getActivity().getColor(R.color.titlebar_bg_color))
            .setRightIcon(-1).build();
        setStatusBarColor(getActivity().getColor(R.color.titlebar_bg_color));

        ImageView placeYourRemoteAnimation = view.findViewById(R.id.spinnerProgress);
        placeYourRemoteAnimation.setBackgroundResource(R.drawable.animatespinner);
        AnimationDrawable placeYourRemoteAnimationDrawable = (AnimationDrawable) placeYourRemoteAnimation.getBackground();
        placeYourRemoteAnimationDrawable.start();

        ArrayList<IHub.PairedDevice> devices = mSession.getFastSetupConfig().getPairedDevices();
        // Same device rule as the pairing screen, but it picks the still remote drawables.
        int bgId = (devices.contains(IHub.PairedDevice.HopsElite) ||
                devices.contains(IHub.PairedDevice.HopsElitePlus) || devices.contains(IHub.PairedDevice.Orville)) ?
                R.drawable.remote_hops : R.drawable.remote_ultimate;

        ImageView placeYourRemoteImage = view.findViewById(R.id.remoteImage);
        ViewUtil.setBackground(placeYourRemoteImage, getResources().getDrawable(bgId));

        progressDialog = new TransparentProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setProgressTitle(getResources().getString(R.string.fastsetup_PYR_message));

        try
        {
            // Only a JsonException is caught; on one the error is logged and the screen stays on
            // its spinner without sending a status request.
            String placeYourRemotePayload = getArguments().getString("data");
            data = new JsonObject(placeYourRemotePayload);
            startPolling();
        } catch (JsonException e)
        {
            Logger.error(TAG, "onCreateView", "Json Exception ", e);
        }
        return view;
    }

    private void launchPairRemote()
    {
        Fragment pairRemoteFragment = new PairRemoteFragment();
        // The same arguments bundle is handed on when going back to pairing.
        pairRemoteFragment.setArguments(getArguments());
        parentActivity.replaceFragment(pairRemoteFragment, false, PairRemoteFragment.TAG);
    }

    @Override
    public void onResponseReceived(int requestId, JavaScriptResponse response)
    {
        if(response.method.equalsIgnoreCase("home.hub.surface.status"))
        {
            if(requestId == 200)
            {
                try
                {
                    // A JsonException while reading these keys, or AccountNotExist from the
                    // account, is logged and stops the flow: no gray-market check and no new
                    // status request.
                    JsonObject remoteSysInfo = ((JsonObject)response.response).getObject("remoteSysInfo");
                    remoteInfo.put("SerialNumber", remoteSysInfo.getString("serial_number"));
                    remoteInfo.put("UsbPid", remoteSysInfo.getString("usb_product_id"));
                    remoteInfo.put("UsbVid", remoteSysInfo.getString("usb_vendor_id"));
                    JsonObject hubRemoteInfo = parentActivity.getRemoteInfo();
                    // RF ids and SkinId are added only when the host already holds remote info.
                    if (hubRemoteInfo != null)
                    {
                        remoteInfo.put("RFEquadID", hubRemoteInfo.getString("EquadID"));
                        remoteInfo.put("RFID", hubRemoteInfo.getString("RFID"));
                        String skin = remoteSysInfo.getString("skin");
                        // Integer.decode reads both "0x1A" and "26" as 26, so the skin string may
                        // be hex or decimal.
                        int skinId = Integer.decode(skin);
                        remoteInfo.putInt(skinId, "SkinId");
                    }
                    remoteInfo.putInt(0, "Mode");
                    JsonObject accountId = new JsonObject();

                    // An empty account id leaves AccountId as an empty object; "12345" becomes
                    // {"Value": 12345}.
                    if (!TextUtils.isEmpty(parentActivity.getAccount().getAccountId()))
                    {
                        accountId.putInt(Integer.parseInt(parentActivity.getAccount().getAccountId()), "Value");
                    }
                    remoteInfo.put("AccountId", accountId);
                    // The answer arrives as "home.product.checkGrayMarket" and is handled in the
                    // next branch.
                    parentActivity.getJavaScriptInterface().checkGrayMarketInfo(remoteSysInfo.getString("serial_number"), this);
                }
                catch(AccountNotExist | JsonException e)
                {
                    Logger.error(TAG, "onResponseReceived", "AccountNotExist or Json Exception ", e);
                }
            }
            else if(requestId == 500)
            {
                try
                {
                    // A null body is parsed as an empty object, so toString is never called on
                    // null.
                    JsonObject remoteErrorResponse = new JsonObject(response.response == null ? "{}" : response.response.toString());
                    String errorCode = remoteErrorResponse.optString("errorCode");
                    // E5003 and E3014 send the user back to pairing. Any other code, or none,
                    // polls the hub again.
                    if((errorCode.equalsIgnoreCase("E5003")) || errorCode.equalsIgnoreCase("E3014"))
                        launchPairRemote();
                    else
                        startPolling();
                }
                catch(JsonException e)
                {
                    // A malformed error reply re-polls the hub.
                    startPolling();
                    Logger.error(TAG, "onResponseReceived", "Json Exception ", e);
                }
            }
        }
        else if(response.method.equalsIgnoreCase("home.product.checkGrayMarket"))
        {
            // The raw reply text is both the input to the banish test and what the cannot-set-up
            // screens receive.
            String data = response.response.toString();
            if(HubInfoHelper.isRemoteBanished(data))
            {
                progressDialog.dismiss();
                if(mSession.isTablet())
                {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    // Any earlier fragment tagged "dialog" is removed first so only one is shown,
                    // and adding to the back stack lets back dismiss the dialog.
                    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        fragmentTransaction.remove(prev);
                    }
                    fragmentTransaction.addToBackStack(null);
                    // Create and show the dialog.
                    DialogFragment cannotSetUpRemoteTabletFragment = CannotSetUpRemoteDialogFragment.newInstance(data);
                    cannotSetUpRemoteTabletFragment.show(fragmentTransaction, "dialog");
                }
                else
                {
                    Fragment cannotSetUpRemoteFragment = new CannotSetUpRemoteFragment();
                    ((CannotSetUpRemoteFragment) cannotSetUpRemoteFragment).setRemoteInfo(data);
                    parentActivity.replaceFragment(cannotSetUpRemoteFragment, false, CannotSetUpRemoteFragment.TAG);
                }
            }
            else
            {
                // Stored on the host before branching, so both the existing-account and new-user
                // paths see the same remoteInfo.
                parentActivity.setRemoteInfo(remoteInfo);
                try
                {
                    // Existing accounts are reported as paired straight away; only new users send
                    // the add request, whose reply is handled below.
                    if (!parentActivity.getAccount().isNewUser())
                    {
                        parentActivity.onRemotePaired(true);
                    } else
                    {
                        try
                        {
                            JsonObject payload = new JsonObject();
                            JsonObject remoteObject = new JsonObject();
                            remoteObject.put("remoteInfo", remoteInfo);
                            payload.put("data", remoteObject);
                            parentActivity.getJavaScriptInterface().sendRequest(new RequestBuilder()
                                    .method("home.hub.surface.add")
                                    .callback(this)
                                    .connectMode(true)
                                    .payload(payload));
                        }
                        catch (JsonException e)
                        {
                            Logger.error(TAG, "onResponseReceived", "Json Exception ", e);
                        }
                    }
                }
                catch (AccountNotExist accountNotExist)
                {
                    accountNotExist.printStackTrace();
                }
            }
        }
        else if(response.method.equalsIgnoreCase("home.hub.surface.add"))
        {
            // A 200 reply reports success and a 500 reports failure; any other requestId is
            // ignored.
            if(requestId == 200)
            {
                parentActivity.onRemotePaired(true);
                // remote added
            }
            else if(requestId == 500)
            {
                // error
                parentActivity.onRemotePaired(false);
            }
        }
    }

    /**
     * Each call sends one status request; the hub is polled again only because error replies call
     * this method once more.
     */
    private void startPolling()
    {
        try
        {
            JsonObject payload = new JsonObject();
            payload.put("data", data);
            parentActivity.getJavaScriptInterface().sendRequest(new RequestBuilder()
                    .method("home.hub.surface.status").connectMode(true)
                    .payload(payload).callback(this));
        }
        catch (JsonException e)
        {
            // On a JsonException nothing is sent, so polling stops.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        executePendingUIRequests();
        super.onResume();
    }
}
