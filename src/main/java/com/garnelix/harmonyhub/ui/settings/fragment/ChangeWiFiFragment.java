/*
 * Lets the user move the hub to another Wi-Fi network from the settings menu. newInstance packs
 * the scanned network list and the hub's SSID into the arguments. onCreateView reads them back,
 * builds ChangeWiFiViewModel from its factory with the active hub, preselects the network that
 * matches the session SSID, and wires the join button, the network picker and the title bar.
 * Progress comes back from the view model as status strings through getConnectingStatus. The
 * observer turns each string into showing or dismissing the progress dialog, reconnecting, a
 * toast, or finishing the activity.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.WiFiNetwork;
import com.garnelix.harmonyhub.databinding.ChangeWifiBinding;
import com.garnelix.harmonyhub.databinding.TransparentdialogBinding;
import com.garnelix.harmonyhub.databinding.WifiListItemBinding;
import com.garnelix.harmonyhub.ui.setup.WifiListAdapter;
import com.garnelix.harmonyhub.ui.viewModel.ChangeWiFiViewModel;
import com.garnelix.harmonyhub.ui.viewModel.ChangeWiFiViewModelFactory;
import com.garnelix.harmonyhub.util.KeyboardHandler;
import com.garnelix.harmonyhub.widget.HarmonyToast;
import com.garnelix.harmonyhub.widget.TransparentProgressDialog;

import java.util.ArrayList;

import androidx.lifecycle.viewmodel.CreationExtras;


public class ChangeWiFiFragment extends BaseFragment {

    /**
     * Created in onCreateView, so showDialog and dismissDialog check it for null before use.
     */
    private TransparentProgressDialog mProgDialog;
    /**
     * onCreateView reads these argument keys back as string literals, so each key must be changed
     * in both places together.
     */
    private static final String NETWORK_LIST = "networklist";
    private  static final String SSID = "hub_ssid";
    /**
     * Inflated once in onCreateView and reused as the dialog's content on each showDialog call.
     */
    private TransparentdialogBinding transparentDialogBinding;
    private ChangeWiFiViewModel changeWiFiViewModel;
    /**
     * The hub's SSID from the arguments, passed to onHubConnect when the user joins a network.
     */
    private String mSsid;

    /**
     * The "Other network" footer row now attached to the list, kept so the next tap on the home
     * network row can remove it before adding a new one, leaving one footer at most.
     */
    private WifiListItemBinding listItemBinding;
    /**
     * setFragment reads this, so it has to be set in onCreateView before any click can add a
     * fragment.
     */
    private int mFragmentContainerId;

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // No default creation extras are supplied, so the view model is built only from the
        // explicit factory arguments given in onCreateView.
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }

    /**
     * Constructor
     */
    public ChangeWiFiFragment() {
        super();
    }

    /**
     * Selects the network whose SSID matches the hub's current SSID
     */
    private  void doSSIDChangeCheck() {
        // A null or empty session SSID matches nothing, which leaves the current selection
        // unchanged.
        String ssid = mSession.getSsid();
        if(changeWiFiViewModel.getWiFiNetworks() != null) {
            for (WiFiNetwork networkObject : changeWiFiViewModel.getWiFiNetworks()) {
                if(!TextUtils.isEmpty(ssid) && ssid.equals(networkObject.ssid)) {
                    changeWiFiViewModel.setWiFiNetwork(networkObject);
                    // Stops at the first match, so a later network with the same SSID is never
                    // selected.
                    break;
                }
            }
        }
    }

    /**
     * To create the new instance of ChangeWiFiFragment class
     */
    public static ChangeWiFiFragment newInstance(ArrayList<WiFiNetwork> networkList, String ssid) {

        // Values go into the arguments bundle rather than fields, so they are still there when the
        // framework recreates the fragment.
        Bundle args = new Bundle();
        args.putParcelableArrayList(NETWORK_LIST, networkList);
        args.putString(SSID, ssid);
        ChangeWiFiFragment fragment = new ChangeWiFiFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void setFragment(Fragment newFragment) {

        // The new fragment is added on top of this one rather than replacing it, and the entry
        // goes on the back stack, so Back removes it and returns to this screen as it was.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.add(mFragmentContainerId, newFragment, null);
        fragmentTransaction.addToBackStack(null);

        // Commit the transaction
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 9876 makes the view model reconnect to the hub. Results with
        // any other request code are ignored here.
        if(requestCode == 9876)
        {
            changeWiFiViewModel.reConnectToHub();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mFragmentContainerId = R.id.menu_container;

        final ChangeWifiBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.change_wifi, container, false);

        // Precondition: the fragment must be created through newInstance, because the arguments
        // are read without a null check.
        ArrayList<WiFiNetwork> wifiNetworks = getArguments().getParcelableArrayList("networklist");
        mSsid = getArguments().getString("hub_ssid");

        ChangeWiFiViewModelFactory factory = new ChangeWiFiViewModelFactory(
                getActivity().getApplication(), wifiNetworks, mSession.getActiveHub());

        // Using this fragment's own ViewModelStore scopes the view model to this fragment, so it
        // is not shared with other fragments in the activity.
        changeWiFiViewModel = new ViewModelProvider(this.getViewModelStore(), factory).get(ChangeWiFiViewModel.class);

        binding.setChangeViewModel(changeWiFiViewModel);

        binding.showPassword.setTag(false);

        mProgDialog = new TransparentProgressDialog(getActivity());
        // Passing the root only supplies layout params; with attach set to false the dialog
        // content is not added to this screen's layout.
        transparentDialogBinding = DataBindingUtil.inflate(LayoutInflater.from(getActivity()),
                R.layout.transparentdialog, (ViewGroup) binding.getRoot(), false);
        // This must run after the view model exists, because it reads the networks from it and
        // sets the selection on it.
        doSSIDChangeCheck();
        HarmonyToast harmonyToast = new HarmonyToast(getActivity());
        binding.JoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = changeWiFiViewModel.password.get();
                if(changeWiFiViewModel.mSelectedNtw.get() != null) {
                    // An open network always gets an empty password, whatever was typed. A secured
                    // network gets the typed text.
                    if(changeWiFiViewModel.mSelectedNtw.get().isOpen) {
                        changeWiFiViewModel.mSelectedNtw.get().password = "";
                    }
                    else {
                        changeWiFiViewModel.mSelectedNtw.get().password = password;
                    }
                    // A secured network with a blank password shows a toast instead of connecting,
                    // for example "   " trims to length 0. The password has already been stored on
                    // the network at this point. Nothing happens when no network is selected.
                    if(!changeWiFiViewModel.mSelectedNtw.get().isOpen && (TextUtils.isEmpty(password) || (password.trim().length() == 0))) {
                        harmonyToast.showToast(getString(R.string.fastsetup_signin_error_toast_password));
                    } else {
                        changeWiFiViewModel.onHubConnect(mSsid);
                    }
                }
            }
        });


        // Observed with the fragment's view lifecycle as owner, so updates stop arriving once
        // this fragment's view is gone.
        changeWiFiViewModel.getConnectingStatus().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String status) {
                // A null or empty status is ignored. A string that matches no case falls through
                // the switch with no effect.
                if(!TextUtils.isEmpty(status)) {
                    switch (status) {
                        case "connect_wifi_success":
                            getActivity().finish();
                            dismissDialog();
                            break;
                        // Completion and failure of the change step both lead to connecting to the
                        // hub again.
                        case "change_wifi_complete":
                        case "change_wifi_error":
                            changeWiFiViewModel.connectToHub(getActivity());
                            break;
                        case "connect_wifi_error":
                            dismissDialog();
                            break;
                        case "change_wifi_initiate":
                            showDialog();
                            break;
                        case "connect_same_wifi":
                            // The toast message is filled in with the SSID held by the view model.
                            harmonyToast.showToast(getString(R.string.STPWIFICONNECTING_Same_Wifi_error_toast, changeWiFiViewModel.ssid.get()));
                            break;
                    }
                }

            }
        });
        binding.SETTINGSTITLEText.setText(R.string.STPCURNW_Title);
        binding.TITLEMenuBack.setVisibility(View.VISIBLE);


        binding.TITLEMenuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        binding.TITLEMenuClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        binding.STPCURNWHomeNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are cleared before loadWiFi, so entries from an earlier tap are not
                // kept in the adapter built below.
                changeWiFiViewModel.getWiFiNames().clear();
                changeWiFiViewModel.getSecurityType().clear();

                binding.wifiList.bringToFront();
                changeWiFiViewModel.loadWiFi();
                // Each tap toggles the list: a hidden list is shown and a visible one is hidden.
                if(binding.wifiListlayout.getVisibility() == View.GONE) {
                    changeWiFiViewModel.setListVisibility(true);
                } else {
                    changeWiFiViewModel.setListVisibility(false);
                }

                if(listItemBinding != null) {
                    // The old footer is removed first, otherwise every tap would add one more
                    // "Other network" row.
                    binding.wifiList.removeFooterView(listItemBinding.getRoot());
                }

                listItemBinding  = DataBindingUtil.inflate(LayoutInflater.from(getActivity()),
                        R.layout.wifi_list_item, null, false);

                listItemBinding.wifiName.setText(R.string.STPCURNW_OtherNetwork);

                listItemBinding.wifiName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setFragment(SetupOtherNetworkMVFragment.newInstance());
                    }
                });

                binding.wifiList.addFooterView(listItemBinding.getRoot());

                KeyboardHandler.hideKeyboard(getActivity(), v);

                // The casts need getWiFiNames and getSecurityType to return ArrayList instances,
                // otherwise a ClassCastException is thrown here.
                binding.wifiList.setAdapter(new WifiListAdapter(getActivity(),
                        (ArrayList<String>)changeWiFiViewModel.getWiFiNames(),
                        (ArrayList<String>) changeWiFiViewModel.getSecurityType()));
                // Click to choose the wifi network
                binding.wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a row hides the list and clears the password in both the view
                        // model and the edit field, so a password typed for another network is not
                        // carried over.
                        changeWiFiViewModel.setListVisibility(false);
                        changeWiFiViewModel.password.set("");

                        // Clear textEdit field for password
                        binding.STPCURNWPasswordEditText.setText("");
                        // The row position indexes getWiFiNetworks directly, which relies on the
                        // network list and the name list being in the same order. An empty network
                        // list leaves the selection unchanged.
                        if(changeWiFiViewModel.getWiFiNetworks().size() > 0) {
                            changeWiFiViewModel.setWiFiNetwork(changeWiFiViewModel.getWiFiNetworks().get(position));
                        }
                    }
                });

            }
        });

        return binding.getRoot();
    }

    private void dismissDialog() {
        // Does nothing when the dialog was never created or is not showing, so it can be called
        // for any status.
        if(mProgDialog != null)
        {
            if(mProgDialog.isShowing()) {
                mProgDialog.dismiss();
            }
        }
    }

    public void showDialog() {
        // Skipped when the fragment is detached or hidden. Otherwise the work is posted to the UI
        // thread, and each call sets the title again and restarts the spinner animation before
        // showing the dialog.
        if(isAdded() && isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgDialog != null) {
                        transparentDialogBinding.progressTitle.setText(getActivity().getResources().getString(R.string.CONNHUB_Connecting));
                        transparentDialogBinding.spinnerProgress.setBackgroundResource(R.drawable.animatespinner);
                        AnimationDrawable frameanimIn = (AnimationDrawable) transparentDialogBinding.spinnerProgress.getBackground();
                        frameanimIn.start();
                        mProgDialog.setContentView(transparentDialogBinding.getRoot());
                        mProgDialog.show();
                    }
                }
            });
        }
    }
}
