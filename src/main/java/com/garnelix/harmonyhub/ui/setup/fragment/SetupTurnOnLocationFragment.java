/*
 * Asks the user to turn on device location during setup, then tells the host activity once it is
 * on. Tapping the enable button runs enableLoc, which builds and connects a Play services client
 * and asks the settings API whether high-accuracy location is satisfied. The asynchronous answer
 * either calls locOnComplete at once or opens the system dialog, whose outcome returns through
 * onActivityResult. The googleApiClient field is non-null while a check is pending and is cleared
 * once it is answered. Root touches and the back key are consumed, so the screen can only be left
 * through this flow.
 */
package com.garnelix.harmonyhub.ui.setup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.widget.TitleBar;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.CreationExtras.Empty;



import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

public class SetupTurnOnLocationFragment extends BaseFragment {

    public static final String TAG = SetupTurnOnLocationFragment.class.getSimpleName();
    /**
     * The host activity, cast and stored in onCreateView; it is null until then, so enableLoc must
     * not run earlier.
     */
    private iLocationNnCallback callback;
    /**
     * The request code sent with the resolution dialog; onActivityResult compares against the
     * literal 199, so the two must change together.
     */
    public static final int REQUEST_LOCATION = 199;
    /**
     * Set when a settings check starts and cleared by most of its answers; while it is set,
     * enableLoc does nothing.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Runs only while no client exists, so repeated taps during a pending check do nothing; the
     * client is cleared once the check has answered.
     */
    private void enableLoc() {

        if (googleApiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
            // Registers the location API with no options.
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(new ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle bundle) {
                }

                @Override
                public void onConnectionSuspended(int i) {
                    // Reconnects the same client after its connection is suspended.
                    googleApiClient.connect();
                }
            });
            builder.addOnConnectionFailedListener(new OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@androidx.annotation.NonNull ConnectionResult connectionResult) {
                    // Only logs the error code; the client is left as it is.
                    Log.d("Location error", "Location error " + connectionResult.getErrorCode());
                }
            });
            googleApiClient = builder.build();
            googleApiClient.connect();

            // Asks for high accuracy; 30 * 1000 gives a 30000 ms (30 s) interval and 5 * 1000 a
            // 5000 ms (5 s) fastest interval. These values feed only the settings check, and no
            // location updates are requested here.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            ArrayList<LocationRequest> mLocationRequestList = new ArrayList<LocationRequest>();
            mLocationRequestList.add(locationRequest);
            // setAlwaysShow(true) marks location as required for the app to continue, which
            // changes how the system dialog appears.
            LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(mLocationRequestList).setAlwaysShow(true).build();
            // The answer arrives asynchronously; any taps in between do nothing because the client
            // is still set.
            LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    Status status = result.getStatus();
                    // When settings already satisfy the request locOnComplete is called directly;
                    // if they cannot be changed the client is cleared so the button can retry.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            googleApiClient = null;
                            callback.locOnComplete();
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            googleApiClient = null;
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // The fragment's own startIntentSenderForResult routes the
                                // dialog's outcome back to this fragment's onActivityResult with
                                // request code 199.
                                startIntentSenderForResult(status.getResolution().getIntentSender(), REQUEST_LOCATION, null, 0, 0, 0, null);
                                // Cleared only after the dialog has launched.
                                googleApiClient = null;
                            } catch (IntentSender.SendIntentException e) {

                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Creates the fragment with no arguments.
     */
    public static SetupTurnOnLocationFragment newInstance() {
        SetupTurnOnLocationFragment framgent = new SetupTurnOnLocationFragment();
        return framgent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result continues setup. If the user declines, nothing happens, and the button
        // can be tapped again because the client was cleared when the dialog launched.
        if (requestCode == 199 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(getActivity(), "Location enabled by user!", Toast.LENGTH_LONG).show();
            callback.locOnComplete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setup_turn_on_loc, container, false);
        // Throws if the host activity does not implement iLocationNnCallback.
        callback = (iLocationNnCallback) getActivity();
        TitleBar titleBar = (TitleBar) root.findViewById(R.id.header_menu);
        titleBar.setBgColor(getActivity().getColor(R.color.titlebar_bg_color)).setTitle(R.string.STPTURN_LOCATION_Title)
                .setDividerLineColor(getActivity().getColor(R.color.title_divider_line_bgcolor))
                .setTitleColor(getActivity().getColor(R.color.white)).build();

        // Hides both title bar commands, so the title bar offers no way off this screen.
        titleBar.setLeftCommandVisibility(View.INVISIBLE);
        titleBar.setRightCommandVisibility(View.INVISIBLE);
        setStatusBarColor(getActivity().getColor(R.color.titlebar_bg_color));

        root.findViewById(R.id.STPTURN_EnableBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableLoc();
            }
        });
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Disable user touch interactions
                return true;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        //disable keypress on back key
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK);
                }
            });
        }
    }
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }


    /**
     * Implemented by the host activity and called when location settings are satisfied, either at
     * once or after the user accepts the dialog.
     */
    public interface iLocationNnCallback {
        void locOnComplete();
    }
}
