/*
 * Shows a help screen with two choices: add devices through the hub's setup web page, or skip.
 * Both the add button and a confirmed "no" in the skip dialog open BrowserActivity on the hub's
 * settings URL with the start screen set to "addZigbeeZwaveDevices", then finish the host
 * activity. If the hub has no auth data when "no" is chosen, the session's login is shown first.
 * When a result arrives for request 9876 with RESULT_OK, the browser is launched from
 * onActivityResult. All hub details come from the session's active hub at click time.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.widget.TitleBar;

import json.JsonException;
import json.JsonObject;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;

public class MooseheadHelpFragment extends BaseFragment {

    public static final String ACTION_SHOW_HELP = "com.garnelix.harmonyhub.show_help";

    /**
     * Reads the active hub's host address and name, asks the session for the setup URL with
     * "&settings" appended, and passes the URL, the hub name, a JSON start-screen property and any
     * auth data to BrowserActivity as extras.
     */
    private void launchBrowser() {
        IHub mhub = mSession.getActiveHub();
        HubInfo hubinfo = mhub.getHubInfo();
        Intent startUrl = new Intent(getActivity(), BrowserActivity.class);
        String url= mSession.getURL(hubinfo.getHostAddress(), hubinfo.getName(), "&settings");

        // SINGLE_TOP reuses a BrowserActivity already on top of the stack, which then gets the
        // extras through onNewIntent instead of a second copy being created.
        startUrl.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startUrl.putExtra("key:SetupURL", url);
        startUrl.putExtra("key:SetupHubName", hubinfo.getName());

        // BrowserActivity receives this as a JSON string under "setProperties", so with a single
        // key the extra reads {"startScreen":"addZigbeeZwaveDevices"}.
        JsonObject args = new JsonObject();
        try {
            args.put("startScreen", "addZigbeeZwaveDevices");

        }catch (JsonException e){

        }

        startUrl.putExtra("setProperties", args.toString());
        // The authDetails extra is added only when the hub has auth data, so BrowserActivity has
        // to handle it being absent.
        if(hubinfo.getAuthData() != null){
            startUrl.putExtra("authDetails", hubinfo.getAuthData().toString());
        }

        startActivity(startUrl);
        // Finishing the host activity removes the help screen, so going back from the browser does
        // not return here.
        getActivity().finish();
    }

    /**
     * Builds a custom non-cancelable dialog asking whether to skip; one listener serves both
     * buttons and tells them apart by view id.
     */
    private void showSkipWaring()
    {
        final View v = View.inflate(getActivity(), R.layout.moosehead_skip_warning, null);
        ((TextView) v.findViewById(R.id.message)).setText(getActivity().getString(R.string.moosehead_dialog_content));
        ((TextView) v.findViewById(R.id.title)).setText(getActivity().getString(R.string.moosehead_dialog_title, "test"));

        Button positive = ((Button) v.findViewById(R.id.positive));
        positive.setText(R.string.yes);
        Button negative = ((Button) v.findViewById(R.id.negative));
        negative.setText(R.string.no);
        // Since the dialog cannot be cancelled, it closes only through the button handling below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(false).setView(v)
                .setInverseBackgroundForced(false);
        final AlertDialog moosehead = builder.create();

        moosehead.show();
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.positive) {
                    getActivity().finish();

                } else if (view.getId() == R.id.negative) {
                    IHub hub = mSession.getActiveHub();
                    // With no auth data the login is shown and the handler returns before dismiss,
                    // so the dialog is still there after login; with auth data the browser opens
                    // straight away.
                    if(hub.getHubInfo().getAuthData() == null){
                        // The dialog stays open while the login is shown
                        mSession.showLogin(true);
                        return;
                    }else{
                        launchBrowser();
                    }
                }
                // Reached after "yes" or after the browser launch, but not on the login path.
                moosehead.dismiss();
            }
        };

        positive.setOnClickListener(clickListener);
        negative.setOnClickListener(clickListener);
    }

    /**
     * Handles the layout's buttons by view id; the add case builds the same browser intent that
     * launchBrowser does.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.moosehead_add:
                {
                    Intent myIntent = new Intent( getActivity(), BrowserActivity.class);

                    IHub hub = mSession.getActiveHub();
                    HubInfo hubInfo = hub.getHubInfo();

                    String url = mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), "&settings");
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    myIntent.putExtra("key:SetupURL", url);
                    myIntent.putExtra("key:SetupHubName", hubInfo.getName());
                    JsonObject args = new JsonObject();
                    try {
                        args.put("startScreen", "addZigbeeZwaveDevices");

                    }catch (JsonException e){

                    }

                    myIntent.putExtra("setProperties", args.toString());
                    if(hubInfo.getAuthData() != null){
                        myIntent.putExtra("authDetails", hubInfo.getAuthData().toString());
                    }

                    startActivity(myIntent);
                    getActivity().finish();
                } break;
                case R.id.moosehead_skip:
                {
                	// Skipping does not leave right away; the warning dialog decides.
                	showSkipWaring();
                } break;
            }
        }
    };

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // No extras are given to default ViewModel creation, so a ViewModel made through the
        // default factory gets no arguments or application from this fragment.
        return Empty.INSTANCE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK opens the browser; any other result is left to the
        // base class call above.
        if (requestCode == 9876 && resultCode == Activity.RESULT_OK) {
            launchBrowser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        View v = View.inflate(getActivity(), R.layout.moosehead_help, null);
        Button skip = (Button) v.findViewById(R.id.moosehead_skip);
        Button add = (Button) v.findViewById(R.id.moosehead_add);
        TextView learn = (TextView) v.findViewById(R.id.moosehead_learn);

        TitleBar bar = (TitleBar) v.findViewById(R.id.title_bar);
        bar.setTitle(R.string.moosehead_found_header).build();
        // The left command is INVISIBLE rather than GONE, so it still takes up its space in the
        // title bar.
        bar.setLeftCommandVisibility(View.INVISIBLE);
        skip.setOnClickListener(onClick);
        add.setOnClickListener(onClick);
        learn.setOnClickListener(onClick);
        setbackgroundTransparent(R.id.inner_layout,v);
        return v;
    }

}
