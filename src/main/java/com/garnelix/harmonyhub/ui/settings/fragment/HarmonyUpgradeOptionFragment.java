/*
 * Builds the hub upgrade settings menu, shows only the entries the active hub and preferences
 * allow, and routes each tap either to a child fragment or to the setup browser. onCreateView
 * caches the active hub and checks for a moosehead gateway. initialiseMenu then filters the
 * resource-defined menu through isSetupMenuItemRequired, and MenuAdapter turns the kept array ids
 * into rows tagged with numeric item codes. The click listener reads that tag: add actions stack a
 * settings fragment over this one, and remove actions pass a startScreen argument to launchSetup,
 * which opens BrowserActivity and finishes the host. Taps are debounced, and on a remote
 * connection they are blocked with a dialog unless compatibility allows them.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.appCompatibility.AppCompatibility;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.common.HarmonyPrefManager;
import com.garnelix.harmonyhub.sdk.HubInfo;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.AnalyticEventManager;
import com.garnelix.harmonyhub.ui.BrowserActivity;
import com.garnelix.harmonyhub.ui.common.TripleClickListener;

import java.util.ArrayList;
import java.util.HashMap;

import json.JsonException;

import logitech.HarmonyDialog;

import androidx.lifecycle.viewmodel.CreationExtras;

public class HarmonyUpgradeOptionFragment extends BaseFragment
{
    private int mFragmentContainerId;	// The container in which to add fragments.

    /**
     * Argument bundle and fragment chosen by the latest add-type tap; both are replaced on each
     * such tap and are consumed together just before setFragment.
     */
    private Bundle mBundle;
    private BaseFragment mUpgradeHubFragment;
    /**
     * Resource ids of the menu item arrays that passed isSetupMenuItemRequired, in the order they
     * appear in R.array.MENU_HarmonyUpgrade; this same list is handed to MenuAdapter.
     */
    private ArrayList<Integer> mMenuItems = new ArrayList<Integer>();

    public enum HarmonyMenuItem
    {
        AddRemote(R.array.Item_AddRemote),
        RemoveRemote(R.array.Item_RemoveRemote),
        AddSmartKeyboard(R.array.Item_AddKeyboard),
        Settings_AddHubExtender(R.array.Settings_AddHubExtender),
        Settings_RemoveHubExtender(R.array.Settings_RemoveHubExtender),
        RemoveSmartKeyBoard (R.array.Item_RemoveKeyboard);

        private final int resID;

        HarmonyMenuItem(int val) {
            this.resID = val;
        }
        /**
         * Linear match of an array resource id against each constant's resID; an id that matches
         * none yields null.
         */
        private static HarmonyMenuItem getMenuItemFromID(int id) {
            if (id == AddRemote.resID) return AddRemote;
            else if (id == RemoveRemote.resID) return RemoveRemote;
            else if (id == RemoveSmartKeyBoard.resID) return RemoveSmartKeyBoard;
            else if (id == AddSmartKeyboard.resID) return AddSmartKeyboard;
            else if (id == Settings_AddHubExtender.resID) return Settings_AddHubExtender;
            else if (id == Settings_RemoveHubExtender.resID) return Settings_RemoveHubExtender;
            return null;
        }
    }

    private IHub mHub = null;
    /**
     * Cached result of isMooseHeadAdded, taken in onCreateView before the menu is filtered, so the
     * extender add and remove entries reflect the gateway state at view creation.
     */
    private boolean isMooseHeadAdded;
    /**
     * Requires mHub to be set, which onCreateView does before initialiseMenu; true only when hub
     * info exists and its type is CRACKERJACK, and then every smart keyboard and hub extender
     * entry is hidden.
     */
    private boolean enableMooseHeadSupport(){
        return mHub.getHubInfo()!=null &&  mHub.getHubInfo().getHubType().equals(IHub.HubType.CRACKERJACK);
    }
    /**
     * This function called for adding/remove the menu item according to compatibility.
     */
    private void initialiseMenu()
    {
        FragmentActivity act = getActivity();
        TypedArray menuRes = act.getResources().obtainTypedArray(R.array.MENU_HarmonyUpgrade);
        int nres = menuRes.length();
        // Cleared first so that rebuilding the view does not append duplicates to the list the
        // adapter shares.
        mMenuItems.clear();
        for (int i = 0; i < nres; i++) {
            // Each entry of the top-level array is itself an array resource id; 0 is the fallback
            // when an entry is not a resource.
            int resId = menuRes.getResourceId(i, 0);
            HarmonyMenuItem item = HarmonyMenuItem.getMenuItemFromID(resId);
            if (isSetupMenuItemRequired(item)) {
                mMenuItems.add(resId);
            }
        }

        // The TypedArray must be recycled after use so the framework can reuse it.
        menuRes.recycle();
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }

    /**
     * Adapter whose rows come from per-item array resources: index 0 holds the integer code used
     * as the row tag, and index 1 holds the label.
     */
    public class MenuAdapter extends BaseAdapter
    {
        private ArrayList<Integer> itemList;
        private ArrayList<String> itemString;
        /**
         * Shadows the fragment's field of the same name; it refers to whatever list the
         * constructor received.
         */
        private ArrayList<Integer> mMenuItems = null;
        private Context mContext;

        public MenuAdapter(Context context, ArrayList<Integer> items)
        {
            mContext = context;
            setMenuItems(items);
        }

        private void setMenuItems(ArrayList<Integer> items)
        {
            mMenuItems = items;
            itemString = new ArrayList<String>();
            itemList = new ArrayList<Integer>();
            for (int i = 0; i < mMenuItems.size(); i++) {
                // For example, an item array whose first element is 3 produces a row tagged 3,
                // which the click handler maps to the removeRemote setup screen.
                TypedArray menuItem = mContext.getResources().obtainTypedArray(mMenuItems.get(i));
                itemString.add(menuItem.getString(1));
                itemList.add(menuItem.getInt(0, 0));
                menuItem.recycle();
            }
        }

        @Override
        public int getCount()
        {
            return itemString.size();
        }

        /**
         * Item and id are not used for selection; the click handler reads the row's view tag
         * instead.
         */
        @Override
        public Object getItem(int arg0)
        {
            return 0;
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int pos, View v, ViewGroup arg2)
        {
            // Inflates only when there is no recycled view to reuse; text and tag are then
            // overwritten for the current position either way.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.menu_items, null);
            }

            TextView txtview = (TextView)v.findViewById(R.id.MENU_MenuText);
            txtview.setText(itemString.get(pos));
            v.setTag(itemList.get(pos));

            return v;
        }

    }

    /**
     * This function returns boolean if menu item is show or hide.
     */

    public boolean isSetupMenuItemRequired(HarmonyMenuItem item)
    {
        FragmentActivity act = getActivity();
        // With no host activity nothing is shown, and the preference lookups below never run
        // without a context.
        if (act == null) return false;

        HarmonyPrefManager pref;
        switch (item) {
        case AddRemote:
            return true;

        // Removal entries appear only when the pref:removeoptions preference is true; they are
        // hidden by default.
        case RemoveRemote:
            pref = HarmonyPrefManager.getInstance(getActivity());
            return pref.getBoolean("pref:removeoptions", false);

        case AddSmartKeyboard:
            return !enableMooseHeadSupport() ;

        case RemoveSmartKeyBoard:
            if (enableMooseHeadSupport()) return false;
            pref = HarmonyPrefManager.getInstance(getActivity());
            return pref.getBoolean("pref:removeoptions", false);

        case Settings_AddHubExtender:
            // The add and remove extender entries test isMooseHeadAdded with opposite signs, so at
            // most one of them is shown.
            return !enableMooseHeadSupport() && !isMooseHeadAdded;

        case Settings_RemoveHubExtender:
            return !enableMooseHeadSupport() && isMooseHeadAdded;

        default:
            break;
        }

        return false;
    }

    public boolean isConnectedLocal()
    {
        // True only when the active hub is connected and its connection type equals 200; callers
        // treat false as a remote connection, posting the SetupOverOOH event or checking
        // canLaunchMsInOoh.
        IHub hub = mSession.getActiveHub();
        return (hub != null && hub.isConnected() &&
                hub.getConnectionType() == 200);
    }
    public boolean isMooseHeadAdded()
    {
    	boolean isMooseHeadAdded = false;
    	
    	// Firmware below major version 4 is treated as never having an extender, and the gateway
    	// is not queried. The firmware check is skipped when the hub or its info is not available.
    	if(mSession.getActiveHub() != null && mSession.getActiveHub().getHubInfo() != null
    	        && mSession.getActiveHub().getHubInfo().getMajorFWVersion()<4){
    	   return  false;
    	}
    	
    	// Asks the config manager for a moosehead gateway; any non-null result counts as present.
    	if(mSession.getActiveHub() != null && mSession.getActiveHub().getConfigManager() != null)
        {
            if(mSession.getActiveHub().getConfigManager().isGatewayAvailable("moosehead") != null)
            {
            	isMooseHeadAdded = true;
            }
        }
    	
        return isMooseHeadAdded;
    }

    @Override
	public void onActivityResult(int r, int s, Intent i)
    {
    	super.onActivityResult(r, s, i);
    	// Result code 1026 pops every entry on the fragment back stack. Result 1035, or request
    	// 1030, closes the host only on tablets.
    	if(s == 1026) 
    	{
            androidx.fragment.app.FragmentManager fm = this.getFragmentManager();
            for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
                fm.popBackStack();
            }
        }
    	else if(s == 1035 || r == 1030)
        {
    		if(mSession.isTablet()){
    			getActivity().finish();
    		}
        }
    }


    /**
     * Launches the setup browser with the given arguments.
     */
    public void launchSetup(String arguments)
    {
        // A missing session, active hub or hub info makes the call a no-op before the setup cache
        // is touched.
        if(mSession == null || mSession.getActiveHub() == null || mSession.getActiveHub().getHubInfo() == null)
        {
            return;
        }
        // The cache is reset before the connection check, so a disconnected hub still has its
        // setup cache cleared even though nothing is launched.
        mSession.resetSetupCache();
        if(mSession.getActiveHub() != null && !mSession.getActiveHub().isConnected()) return ;

        FragmentActivity act = getActivity();
        if (act == null) return;

        // Remote launches are recorded as a SetupOverOOH analytics event with the action
        // setupLaunched.
        if(!isConnectedLocal())
        {
            HashMap<String,String> properties = new HashMap<>(1);
            properties.put("action", "setupLaunched");
            AnalyticEventManager.postActivityAnalyticEvent("SetupOverOOH",properties);
        }

        String hubNm =  null;
        IHub hub = mSession.getActiveHub();

        String remoteUser = null;
        HubInfo hubInfo = hub.getHubInfo();

        if (hubInfo == null) {
            return;
        }

        // The setup URL is built from the host address and name with the settings suffix; the hub
        // name and any auth data travel alongside as extras.
        String setupURL =  mSession.getURL(hubInfo.getHostAddress(), hubInfo.getName(), "&settings");
        hubNm = hubInfo.getName();
        remoteUser = hubInfo.getAuthData() != null? hubInfo.getAuthData().toString() : null;

        Intent setupIntent = new Intent(act, BrowserActivity.class);
        setupIntent.putExtra("setProperties", arguments);
        setupIntent.putExtra("key:SetupURL", setupURL);
        setupIntent.putExtra("key:SetupHubName", hubNm);
        if(remoteUser != null)
        {
        	setupIntent.putExtra("authDetails", remoteUser);
        }
        // The browser starts with request code 9, and the host activity is then finished right
        // away.
        startActivityForResult(setupIntent, 9);

        act.finish();
    }

	/**
	 * Method inflates the UI
	 *
	 * @return view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		super.onCreateView(inflater, container, savedState);

		View mBaseView = inflater.inflate(R.layout.menu_new, container, false);
		// The active hub is cached here and read by enableMooseHeadSupport during filtering; with
		// no hub, the layout is returned without a menu, title or listeners.
		mHub = mSession.getActiveHub();

		if (mHub == null)
		{
			return mBaseView;
		}

		boolean isTablet = this.isLaunchedFromTablet;

        mFragmentContainerId = R.id.menu_container;

		ListView listView = (ListView) mBaseView.findViewById(R.id.MENU_List);
		TextView textView = (TextView) mBaseView.findViewById(R.id.SETTINGS_TITLE_Text);
		textView.setText(R.string.HAMENU_HarmonyUpgrade);
		textView.setOnClickListener(new TripleClickListener(getActivity()));
		// Must run before initialiseMenu because the extender entries read this cached flag.
		isMooseHeadAdded = isMooseHeadAdded();
		initialiseMenu();

		listView.setAdapter(new MenuAdapter(getActivity(), mMenuItems));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// Time of the last handled tap; it starts at 0, so the first tap passes, and taps that
			// end in the connection dialog do not update it.
			private long lastClickMillis;
			private static final long THRESHOLD_MILLIS = 1000;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				long currentClickMillis = SystemClock.elapsedRealtime();
				// A tap at 5000 ms elapsed, after one handled at 4500 ms, is dropped because 500
				// is less than 1000.
				if(currentClickMillis - lastClickMillis < THRESHOLD_MILLIS)
				{
					return;
				}

				if (!isConnectedLocal() && !AppCompatibility.getInstance().canLaunchMsInOoh())
				{
					showDialog();
					return;
				}

				json.JsonObject argsObj = new json.JsonObject();
				// The row tag set by MenuAdapter selects the action: 1, 2 and 7 stack a fragment,
				// while 3, 4 and 10 launch setup.
				switch (Integer.parseInt(view.getTag().toString()))
				{
				// Add Remote
				case 1:
					mUpgradeHubFragment = new SettingsUpgradeHubFragment();
					mBundle = new Bundle();
					mBundle.putString("add", "addRemote");
					break;

				// Same flow as adding a remote, but with the add argument addGlenlivet.
				case 2:
					mUpgradeHubFragment = new SettingsUpgradeHubFragment();
					mBundle = new Bundle();
					mBundle.putString("add", "addGlenlivet");
					break;

				case 3:
				{
					// Building the arguments may fail with JsonException; the exception is ignored and setup
					// is launched with whatever was built.
					try
					{
						String cmd = "removeRemote";
						// The argument object carries a startScreen entry set to removeRemote, and
						// its string form is handed to the setup browser.
						argsObj.put("startScreen", cmd);
					}
					catch (JsonException e)
					{
					}

					launchSetup(argsObj.toString());
					lastClickMillis = currentClickMillis;
					return;
				}

				case 4:
				{
					try
					{
						// Same as the remove-remote case, with startScreen set to removeGlenlivet.
						String cmd = "removeGlenlivet";
						argsObj.put("startScreen", cmd);
					}
					catch (JsonException e)
					{
					}

					launchSetup(argsObj.toString());
					lastClickMillis = currentClickMillis;
					return;
				}
				// Add Hub extender
				case 7:
				{
					// Extender setup uses its own fragment class, unlike the remote and Glenlivet
					// adds.
					mUpgradeHubFragment = new SettingsAddHubExtenderFragment();
					mBundle = new Bundle();
					mBundle.putString("add", "addHubExtender");
					break;
				}

				case 10:
				{
					try {
						String cmd = "removeHubExtender";
						argsObj.put("startScreen", cmd);
					} catch (JsonException e) {
					}
					launchSetup(argsObj.toString());
					lastClickMillis = currentClickMillis;
					return;
				}

				default:
					// Unknown tags do nothing, but they still restart the debounce window.
					lastClickMillis = currentClickMillis;
					return;
				}

				// Reached only from the cases that break, so mUpgradeHubFragment and mBundle have
				// just been assigned.
				mUpgradeHubFragment.setArguments(mBundle);
				setFragment(mUpgradeHubFragment);

				lastClickMillis = currentClickMillis;
			}
		});

		ImageView backButton = (ImageView) mBaseView.findViewById(R.id.TITLE_MenuBack);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back pops one entry from this fragment manager, returning to whatever lies
				// beneath this menu.
				getFragmentManager().popBackStack();
			}
		});

		RelativeLayout close = (RelativeLayout) mBaseView.findViewById(R.id.TITLE_MenuClose);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Close ends the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});

		return mBaseView;
	}

	/**
	 * Adds rather than replaces, so this menu stays in the container under the new fragment; the
	 * back stack entry lets back return here.
	 */
	private void setFragment(final Fragment f)
	{
		androidx.fragment.app.FragmentManager fm = this.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack(null);

		ft.add(mFragmentContainerId, f, null);
		ft.addToBackStack(null);
		ft.commit();
	}

	private void showDialog()
	{
		HarmonyDialog dlg = new HarmonyDialog(getActivity(), 96);
		dlg.setMessgeTextSize(14);
		IHub hub = mSession.getActiveHub();
		// A connected hub means the block came from the remote-launch rule; otherwise the dialog
		// reports that the connection was lost.
		if (hub != null && hub.isConnected())
		{
			dlg.setMessageText(getString(R.string.out_out_home));
		}
		else
		{
			dlg.setMessageText(getString(R.string.UPGRADE_HUB_ConnectionLostError));
		}
		
		dlg.show();
	}
}
