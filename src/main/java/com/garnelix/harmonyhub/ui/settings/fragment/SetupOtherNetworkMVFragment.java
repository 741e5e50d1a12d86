/*
 * Lets the user type the name, security type and password of a Wi-Fi network that is not listed,
 * and connect the active hub to it. onCreateView builds a SetupOtherNetworkViewModel from a blank,
 * closed WiFiNetwork and the session's active hub, binds it to the layout and wires the handlers.
 * The join button checks the input and calls onHubConnect. Progress comes back as status strings
 * through getConnectingStatus, and its observer shows or dismisses the progress dialog, starts
 * connectToHub, or finishes the activity. The ssid, password, selected network and security-list
 * visibility live in the view model, which the handlers read and write.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.databinding.SetupOtherNetworkMvBinding;
import com.garnelix.harmonyhub.databinding.TransparentdialogBinding;
import com.garnelix.harmonyhub.ui.viewModel.SetupOtherNetworkFactory;
import com.garnelix.harmonyhub.ui.viewModel.SetupOtherNetworkViewModel;
import com.garnelix.harmonyhub.widget.HarmonyToast;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

public class SetupOtherNetworkMVFragment extends BaseFragment {
    private SetupOtherNetworkViewModel setupOtherNetworkViewModel;
    private TransparentProgressDialog mProgDialog;
    private TransparentdialogBinding transparentDialogBinding;

    public static SetupOtherNetworkMVFragment newInstance() {
        return new SetupOtherNetworkMVFragment();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {
        SetupOtherNetworkMvBinding setupOtherNetworkMvBinding = DataBindingUtil.inflate(inflater,
                R.layout.setup_other_network_mv, container, false);


        // Starts from a blank network marked not open, which goes to the factory together with the
        // application and the active hub.
        WiFiNetwork otherWifiNetwork = new WiFiNetwork("", String.valueOf(0), "", "");
        otherWifiNetwork.isOpen = false;
        SetupOtherNetworkFactory setupOtherNetworkFactory = new SetupOtherNetworkFactory(getActivity().getApplication() , otherWifiNetwork, mSession.getActiveHub());
        // The view model is kept in this fragment's own ViewModelStore, so it lives as long as the
        // fragment and not as long as the activity.
        setupOtherNetworkViewModel = new ViewModelProvider(getViewModelStore(), setupOtherNetworkFactory).get(SetupOtherNetworkViewModel.class);
        setupOtherNetworkMvBinding.setSetupothernetworkviewmodel(setupOtherNetworkViewModel);
        mProgDialog = new TransparentProgressDialog(getActivity());
        LayoutInflater inflater1 = LayoutInflater.from(getActivity());
        // Inflating with the binding root as parent but attachToRoot false gives the dialog layout
        // its layout params without adding it to this screen. showDialog later makes it the
        // dialog's content.
        transparentDialogBinding = DataBindingUtil.inflate(inflater1,
                R.layout.transparentdialog, (ViewGroup) setupOtherNetworkMvBinding.getRoot(), false);
        HarmonyToast harmonyToast = new HarmonyToast(getActivity());

        // Puts false in the show-password view's tag, so anything that reads the tag finds a
        // Boolean rather than null.
        setupOtherNetworkMvBinding.showPassword.setTag(false);

        setupOtherNetworkMvBinding.SETTINGSTITLEText.setText(R.string.STPOTHNW_Title);
        setupOtherNetworkMvBinding.TITLEMenuBack.setVisibility(View.VISIBLE);
        setupOtherNetworkMvBinding.TITLEMenuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        setupOtherNetworkMvBinding.TITLEMenuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Touching the name field closes the security list if it is open. Returning false lets the
        // field still receive the touch for focus and cursor placement.
        setupOtherNetworkMvBinding.otherNtwrkName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                if(setupOtherNetworkMvBinding.otherNtwkLstScrollview.getVisibility() == View.VISIBLE)
                    setupOtherNetworkViewModel.setSecurityVisibility(false);
                return false;
            }
        });


        // Same rule as the name field: the security list closes, and the touch still reaches the
        // password field.
        setupOtherNetworkMvBinding.otherNtwrkPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(setupOtherNetworkMvBinding.otherNtwkLstScrollview.getVisibility() == View.VISIBLE)
                    setupOtherNetworkViewModel.setSecurityVisibility(false);
                return false;
            }
        });

        // Hides the keyboard first, then toggles the security list through the view model. The
        // list's current visibility, not a separate flag, decides which way it toggles.
        setupOtherNetworkMvBinding.otherNtwrkSecurityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
            Log.d("SetupOtherNetworkMVFrag","onClick");
                if(setupOtherNetworkMvBinding.otherNtwkLstScrollview.getVisibility() == View.GONE)
                    setupOtherNetworkViewModel.setSecurityVisibility(true);
                else
                    setupOtherNetworkViewModel.setSecurityVisibility(false);
            }
        });

        setupOtherNetworkMvBinding.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ntwPassword = setupOtherNetworkViewModel.password.get();
                String ssid = setupOtherNetworkViewModel.ssid.get();

                // Checks run in this order: empty name, open selected network, missing security
                // type, empty password, and only the first failing check's message is shown. An
                // open network connects without any password check, so an empty password is passed
                // through as is. Example: name "Home" with a security type set and an empty
                // password gives the enter-password toast.
                String toastMessage = null;
                if (TextUtils.isEmpty(ssid)) {
                    toastMessage = getString(R.string.STPOTHNW_ToastEnterName);
                } else if(setupOtherNetworkViewModel.mSelectedNtw.get() != null &&
                        setupOtherNetworkViewModel.mSelectedNtw.get().isOpen) {
                    setupOtherNetworkViewModel.onHubConnect(ssid, ntwPassword);
                    return;
                } else if (TextUtils.isEmpty(setupOtherNetworkViewModel.mSelectedNtw.get().securityType)) {
                    toastMessage = getString(R.string.other_network_security_warning);
                } else if (TextUtils.isEmpty(ntwPassword)) {
                    toastMessage = getString(R.string.STPOTHNW_ToastEnterPswd);
                } else {
                    setupOtherNetworkViewModel.onHubConnect(ssid, ntwPassword);
                    return;
                }
                harmonyToast.showToast(toastMessage);
            }
        });

        // Observed with this fragment's view lifecycle as owner, so updates stop when the view
        // is destroyed.
        setupOtherNetworkViewModel.getConnectingStatus().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String message) {
                // Null or empty statuses are ignored. Unknown strings fall through the switch and
                // also do nothing.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                // The statuses follow a sequence. Initiate shows the progress dialog, and complete
                // asks the view model to connect to the hub with the activity. Success or either
                // error ends with the dialog dismissed, and only change_wifi_error also shows a
                // check-password toast.
                switch (message) {
                    case "change_wifi_initiate":
                        showDialog();
                        break;

                    case "change_wifi_complete":
                        setupOtherNetworkViewModel.connectToHub(getActivity());
                       break;

                    case "connect_wifi_success":
                        // The activity is finished before the dialog is dismissed; dismissDialog
                        // acts only if the dialog is still showing.
                        getActivity().finish();
                        dismissDialog();
                        break;

                    case "change_wifi_error":
                        dismissDialog();
                        harmonyToast.showToast(getString(R.string.STPUNACON_CheckPassword));
                        break;

                    case "connect_wifi_error":
                        dismissDialog();
                        break;

                }

            }
        });

        setupOtherNetworkViewModel.passwordEnableStatus.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                // A true value clears the password field; false leaves it as it is.
                if (value) {
                    setupOtherNetworkMvBinding.otherNtwrkPassword.setText("");
                }
            }
        });

        return setupOtherNetworkMvBinding.getRoot();
    }

    private void dismissDialog() {
        // The guard makes this do nothing when the dialog was never shown or is already closed.
        if (mProgDialog != null && mProgDialog.isShowing()) {
            mProgDialog.dismiss();
        }
    }

    /**
     * Shows the progress dialog while connecting to the entered network.
     */
    public void showDialog() {
        // Posts to the UI thread, so callers can use it from any thread. The title is formatted
        // with the current ssid, for example the fastsetup_connect text filled in with "Home".
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgDialog != null) {
                    transparentDialogBinding.progressTitle.setText(getActivity().getResources().getString(R.string.fastsetup_connect, setupOtherNetworkViewModel.ssid.get()));
                    transparentDialogBinding.spinnerProgress.setBackgroundResource(R.drawable.animatespinner);
                    // Get the background, which has been compiled to an AnimationDrawable object.
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) transparentDialogBinding.spinnerProgress.getBackground();
                    // Start the animation (looped playback by default).
                    frameAnimation.start();
                    // The same binding root is set as the dialog's content each time the dialog is
                    // shown.
                    mProgDialog.setContentView(transparentDialogBinding.getRoot());
                    mProgDialog.show();

                }
            }
        });
    }


    /**
     * Hides the soft keyboard if a view currently has focus.
     */
    public void hideKeyboard() {
        // Uses the focused view's window token. With nothing focused there is no keyboard to hide,
        // and nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 9876 makes the view model reconnect to the hub, whatever the
        // result code or data.
        if(requestCode == 9876){
            setupOtherNetworkViewModel.reConnectToHub();
        }
    }
}
