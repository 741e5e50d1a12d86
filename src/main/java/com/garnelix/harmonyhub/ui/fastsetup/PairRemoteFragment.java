/*
 * Runs the remote-pairing step of fast setup: building the view shows a spinner and a remote
 * picture picked from the paired devices, then sends a "home.hub.surface.pairRemote" request whose
 * reply comes back to onResponseReceived. A 200 reply hands the device info to the host activity
 * and swaps in PlaceYourRemoteFragment with the host's place-your-remote payload, while a 500
 * reply is sorted by its error code into a silent retry, a counted failure or an error dialog
 * without retry. pairFailCount is shared by handlePairFailed and the dialog's neutral-button
 * handler, so on a count that is a multiple of three the user is sent to the main activity instead
 * of retrying.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IJavaScriptCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptResponse;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.RequestBuilder;
import com.garnelix.harmonyhub.ui.HarmonyMainActivity;
import com.garnelix.harmonyhub.widget.GifView;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;

import json.JsonException;
import json.JsonObject;

import logitech.HarmonyDialog;

public class PairRemoteFragment extends BaseFragment implements IJavaScriptCallback
{
    public static final String TAG = PairRemoteFragment.class.getSimpleName();

    /**
     * Host activity cast to IFastSetup in onCreateView; every request and fragment switch goes
     * through it, so it is assigned before startPairing runs.
     */
    private IFastSetup parentActivity;

    /**
     * Error codes from a failed pairRemote reply, compared ignoring case: a timeout counts as a
     * failure, while wrong or no remote shows its own message with no retry button.
     */
    private static final String ERROR_PAIR_TIMEOUT = "E5005";
    private static final String ERROR_PAIR_WRONG_REMOTE = "E5004";
    private static final String ERROR_PAIR_NO_REMOTE = "E5006";

    private TitleBar titlebar;
    /**
     * Counts timeouts, null error bodies and malformed error JSON; it is never reset here, so
     * failures 1 and 2 offer a retry, 3 does not, and 4 and 5 offer one again.
     */
    private int pairFailCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View pairRemoteView = inflater.inflate(R.layout.fastsetup_pairremote, container, false);
        // Throws ClassCastException if the host activity does not implement IFastSetup.
        parentActivity = (IFastSetup) getActivity();
        ImageView pairRemoteAnimation = pairRemoteView.findViewById(R.id.spinnerProgress);
        pairRemoteAnimation.setBackgroundResource(R.drawable.animatespinner);
        AnimationDrawable remoteAnimation = (AnimationDrawable) pairRemoteAnimation.getBackground();
        remoteAnimation.start();

        ArrayList<IHub.PairedDevice> devices = mSession.getFastSetupConfig().getPairedDevices();
        // HopsElite, HopsElitePlus or Orville anywhere in the paired list selects the hops
        // picture; any other list, including an empty one, gets the ultimate picture.
        int bgId = (devices.contains(IHub.PairedDevice.HopsElite) ||
                devices.contains(IHub.PairedDevice.HopsElitePlus) || devices.contains(IHub.PairedDevice.Orville)) ?
                R.drawable.pairremote_hops : R.drawable.pairremote_ultimate;

        GifView pairRemoteImage = pairRemoteView.findViewById(R.id.remoteImage);
        pairRemoteImage.setGIFResource(bgId);
        pairRemoteImage.invalidate();

        titlebar = pairRemoteView.findViewById(R.id.header_menu);
        titlebar.setTitle(getResources().getString(R.string.fastsetup_PlaceYourRemote)).setTitleColor(Color.WHITE)
            .setBgColor(getActivity().getColor(R.color.titlebar_bg_color)).setLeftIcon(-1)
            .setDividerLineColor(getActivity().getColor(R.color.title_divider_line_bgcolor))
            .setLeftIconBgColor(getActivity().getColor(R.color.titlebar_bg_color))
            .setRightIcon(-1).build();
        // A pairing request goes out each time onCreateView runs, so a recreated view starts a new
        // attempt.
        startPairing();
        return pairRemoteView;
    }

    private void handlePairFailed()
    {
        pairFailCount++;
        String errorMessage;
        boolean showRetryButton = true;

        // For example, a count of 3 gives 3 % 3 == 0, so the go-to-MyHarmony message is shown
        // without a retry button; a count of 4 gives the normal error with a retry.
        if(pairFailCount % 3 == 0)
        {
            errorMessage = getResources().getString(R.string.fastsetup_PYR_GoToMyharmony);
            showRetryButton = false;
        }
        else
        {
            errorMessage = getResources().getString(R.string.fastsetup_PYR_errorMsg);
        }
        showErrorDialog(errorMessage, showRetryButton);
    }

    private void launchPlaceYourRemote()
    {
        Fragment placeYourRemoteFragment = new PlaceYourRemoteFragment();
        Bundle bundle = new Bundle();
        // The payload travels as a string under "data"; PlaceYourRemoteFragment parses it back
        // into JSON.
        bundle.putString("data", parentActivity.getPlaceYourRemotePayload().toString());
        placeYourRemoteFragment.setArguments(bundle);
        parentActivity.replaceFragment(placeYourRemoteFragment, false, PlaceYourRemoteFragment.TAG);
    }

    @Override
    public void onResponseReceived(int requestId, JavaScriptResponse response)
    {
        // Replies for other methods are ignored; requestId is compared with 200 and 500, so here
        // it carries the reply's status.
        if (response.method.equalsIgnoreCase("home.hub.surface.pairRemote"))
        // Pair remote
        {
            if (requestId == 200 && response.response != null)
            {
                try
                {
                    // If building or reading this JSON throws JsonException, the device info is
                    // skipped but the fragment still moves on to the place-your-remote step.
                    JsonObject pairRemoteResp = new JsonObject(response.response.toString());
                    String payload = pairRemoteResp.getObject("deviceInfo").toString();
                    parentActivity.parseDeviceInfoResponse(payload);
                }
                catch (JsonException e)
                {
                    // Ignore error
                }
                launchPlaceYourRemote();

            } else if (requestId == 500)
            {
                try
                {
                    if (response.response != null)
                    {
                        JsonObject errorCodeObject = new JsonObject(response.response.toString());
                        String errorcode = errorCodeObject.optString("errorCode");
                        // A 500 reply whose body has no errorCode ends here with no dialog and no
                        // new attempt.
                        if (TextUtils.isEmpty(errorcode))
                        {
                            return;
                        }

                        ErrorMessageHelper.getErrorCodeInfo((errorcode));
                        if (errorcode.equalsIgnoreCase(ERROR_PAIR_TIMEOUT))
                        {
                            handlePairFailed();
                        } else if (errorcode.equalsIgnoreCase(ERROR_PAIR_NO_REMOTE) ||
                                errorcode.equalsIgnoreCase(ERROR_PAIR_WRONG_REMOTE))
                        {
                            showErrorDialog(ErrorMessageHelper.getErrorMessage(getActivity(),
                                    errorcode), false);
                        }
                        else
                        {
                            // Any other error code restarts pairing without adding to
                            // pairFailCount.
                            startPairing();
                        }
                    } else if (response.response == null)
                    {
                        // An error reply with no body counts as a failed attempt.
                        handlePairFailed();
                    }

                } catch (JsonException e)
                {
                    Logger.error(TAG, "onResponseReceived", "Json Exception ", e);
                    handlePairFailed();
                }
            }
        }
    }

    /**
     * The title is always the timeout string whatever the message; the neutral handler reads
     * pairFailCount at press time, so after an E5004 with no earlier failures, 0 % 3 == 0 sends
     * the user to the main activity.
     */
    private void showErrorDialog(String message, boolean showRetryButton)
    {
        HarmonyDialog dialog = new HarmonyDialog(getActivity(), 32);
        dialog.setTitleAndMessageText(R.string.fastsetup_PYR_timeout, -1);
        dialog.setMessageText(message);
        dialog.setDialogDismissListener(new HarmonyDialog.DialogDismissListener()
        {
            @Override
            public void onLeftButtonPress()
            {

            }

            @Override
            public void onRightButtonPress()
            {

            }

            @Override
            public void onNeutralButtonPress()
            {
                if (pairFailCount % 3 == 0)
                {
                    Intent intent = new Intent(getActivity(), HarmonyMainActivity.class);
                    // These flags clear the existing task, so the setup screens are not left
                    // behind the main activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                else
                {
                    startPairing();
                }
            }
        });
        if (showRetryButton)
        {
            dialog.setLeftAndRightButtonText(R.string.fasesetup_PYR_retry, -1);
        }
        dialog.show();
    }

    private void startPairing()
    {
        // callback(this) routes the reply back to this fragment's onResponseReceived.
        parentActivity.getJavaScriptInterface().sendRequest(new RequestBuilder()
                .method("home.hub.surface.pairRemote").connectMode(true).callback(this));
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        executePendingUIRequests();
        super.onResume();
    }
}
