/*
 * Builds the Edit settings menu from a resource array of entries and keeps only those that suit
 * the active hub's current activity. It shows them in a list whose rows carry a numeric action
 * code. A row click dispatches on that code to the host's OnEditListener callbacks, to
 * ControlActivity started for a result, or to a reset fragment added on the menu container. Before
 * ControlActivity starts, the chosen tab is saved to shared preferences for the current activity.
 * The enum maps each entry's resource array to an item kind, and the adapter reads each entry's
 * label and action code from that array.
 */
package com.garnelix.harmonyhub.ui.settings.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;
import com.garnelix.harmonyhub.data.DBManager;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.imp.transport.NameValuePairs;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.ControlActivity;
import com.garnelix.harmonyhub.ui.fragment.DeviceFragment;
import com.garnelix.harmonyhub.ui.fragment.OnEditListener;

import java.util.ArrayList;

public class EditFragment extends BaseFragment
{
    /**
     * Tab numbers passed to startActivity and saved by selectedTab for the current activity.
     */
    private static final int SECTION_GESTURE    = 0;
    private static final int SECTION_FAVORITE   = 1;
    private static final int SECTION_CONTROL    = 2;

    /**
     * Set in onAttach only when the host activity implements OnEditListener, and left null
     * otherwise; the tablet, favorites, activity and device rows call it.
     */
    OnEditListener mCallback;
    private SharedPreferences mPref;
    private IHub mHub;
    private NameValuePairs mNvPairs = null;
    private ListView mListView;
    /**
     * Resource ids of the entries kept by initialiseMenu, in MENU_Edit order; the adapter is given
     * this same list.
     */
    private ArrayList<Integer> mMenuItems = new ArrayList<>();
    /**
     * Captured from the hub by startActivity and read by selectedTab for the preference value.
     */
    private IHarmonyActivity currentRunningActivity;
    /**
     * Container on which setFragment adds the reset fragments; set in onCreateView.
     */
    private int mFragmentContainerId;

    /**
     * Create the menu which needs to be presented to user based on the  screen.
     */
    private void initialiseMenu()
    {
        // Each element of MENU_Edit is itself the resource id of an item array, which is mapped to
        // an enum constant and filtered.
        TypedArray harmonyMenuItems = getActivity().getResources().obtainTypedArray(R.array.MENU_Edit);
        final int NUM_MENU_ITEMS = harmonyMenuItems.length();
        // Clearing first lets a re-created view rebuild the list without duplicates.
        mMenuItems.clear();
        int child;
        for (int i = 0; i < NUM_MENU_ITEMS; i++)
        {
            // An element that is not a resource reads as 0, and getMenuItemFromID maps unknown ids
            // to ResetButtonMapping.
            child = harmonyMenuItems.getResourceId(i, 0);
            if (isEditMenuItemRequired(HarmonyEditMenuItem.getMenuItemFromID(child)))
            {
                mMenuItems.add(child);
            }
        }
        // A TypedArray must be recycled once it has been read.
        harmonyMenuItems.recycle();
    }

    /**
     * Determines from the capabilities of the current activity whether the menu item is shown.
     */
    private boolean isEditMenuItemRequired(HarmonyEditMenuItem menuItem)
    {
        // Activity and device screens and the three reset items are shown unconditionally; the
        // three edit items need the active hub to have a current activity.
        boolean retval = false;
        IHub hub = mSession.getActiveHub();

        if (menuItem == HarmonyEditMenuItem.ActivityScreen || menuItem == HarmonyEditMenuItem.DeviceScreen
                || menuItem == HarmonyEditMenuItem.ResetFavorites || menuItem == HarmonyEditMenuItem.ResetGestureMapping
                || menuItem == HarmonyEditMenuItem.ResetButtonMapping)
        {
            retval = true;
        } else if (menuItem == HarmonyEditMenuItem.EditFavorites)
        {
            // Favorites show when the activity has the favorite capability or already has stored
            // favorites, and SonosManager does not judge it a listen-to-speaker activity; for
            // example, an activity without the capability but with one stored favorite shows the
            // item.
            if (hub != null && hub.getCurrentActivity() != null &&
                    (hub.getCurrentActivity().hasCapability("capability_favorite") ||
                            DBManager.getFavorites(hub.getHubUID(),
                                    hub.getCurrentActivity().getId()).size() > 0) &&
                    !SonosManager.isListenToSpeakerActivity(hub.getCurrentActivity(), hub.getConfigManager()))
            {
                retval = true;
            }
        } else if (menuItem == HarmonyEditMenuItem.EditGesture)
        {
            // Gesture editing is hidden for activities that have the keyboard capability.
            if (hub != null && hub.getCurrentActivity() != null &&
                    !hub.getCurrentActivity().hasCapability("capability_keyboard"))
            {
                retval = true;
            }
        } else if (menuItem == HarmonyEditMenuItem.EditButtonMapping)
        {
            // Button mapping only needs a current activity.
            if (hub != null && hub.getCurrentActivity() != null)
            {
                retval = true;
            }
        }
        return retval;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1026 triggers removal; removeFragment gets 2 when a fragment tagged
        // Device_Fragment is present, and 3 otherwise.
        if (resultCode == 1026)
        {
            DeviceFragment deviceFragment = (DeviceFragment) getFragmentManager()
                    .findFragmentByTag("Device_Fragment");
            removeFragment(deviceFragment != null ? 2 : 3);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The cast fails for hosts that do not implement OnEditListener; the exception is
            // ignored, leaving mCallback null.
            mCallback = (OnEditListener) activity;
        } catch (ClassCastException exception)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View root = inflater.inflate(R.layout.menu_new, container, false);

        mFragmentContainerId = R.id.menu_container;
        // The hub is captured once here and used by click handling and startActivity, while menu
        // filtering reads the session again.
        mHub = mSession.getActiveHub();
        initialiseMenu();
        mListView = (ListView) root.findViewById(R.id.MENU_List);
        ((TextView) root.findViewById(R.id.SETTINGS_TITLE_Text)).setText(R.string.MENU_Edit);
        // The adapter shares mMenuItems, so it shows exactly the entries just filtered.
        mListView.setAdapter(new MenuAdapter(getActivity(), mMenuItems));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row tag holds the menu item's number from its resource array.
                switch (Integer.parseInt(view.getTag().toString()))
                {
                    // Tablets open the editor through the host callback; phones start
                    // ControlActivity on the gesture tab.
                    case 2:
                        if (isLaunchedFromTablet)
                        {
                            mCallback.onEditGestures();
                        } else
                        {
                            startActivity(SECTION_GESTURE);
                        }
                        break;
                    // Phones with favorites go to ControlActivity on the favorites tab; otherwise
                    // the callback runs only if the same favorites test passes, so on a phone
                    // without favorites nothing happens.
                    case 1:
                        if (!isLaunchedFromTablet && mHub.getCurrentActivity() != null && (mHub.getCurrentActivity()
                                .hasCapability("capability_favorite") ||
                                DBManager.getFavorites(mHub.getHubUID(), mHub.getCurrentActivity().getId()).size() >
                                        0))
                        {
                            startActivity(SECTION_FAVORITE);
                        } else
                        {
                            if (mHub.getCurrentActivity() != null && (mHub.getCurrentActivity()
                                    .hasCapability("capability_favorite") ||
                                    DBManager.getFavorites(mHub.getHubUID(), mHub.getCurrentActivity().getId()).size()
                                            > 0))
                            {
                                mCallback.onEditFavorite();
                            }
                        }
                        break;
                    // Tablets use the host callback; phones start ControlActivity on the control
                    // tab.
                    case 3:
                        if (isLaunchedFromTablet)
                        {
                            mCallback.onEditControls();
                        } else
                        {
                            startActivity(SECTION_CONTROL);
                        }
                        break;
                    // Reset items open as new fragments stacked on the menu container.
                    case 4:
                        setFragment(new ResetFavoriteFragment());
                        break;
                    case 5:
                        setFragment(new ResetGestureMappingFragment());
                        break;
                    case 6:
                        setFragment(new ResetButtonLayoutFragment());
                        break;
                    // Activity and device lists are delegated to the host, always with the flag
                    // true.
                    case 7:
                        mCallback.onEditActivities(true);
                        break;
                    case 8:
                        mCallback.onEditDevices(true);
                        break;
                }
            }
        });
        ImageView titleBackButton = (ImageView) root.findViewById(R.id.TITLE_MenuBack);
        titleBackButton.setVisibility(View.VISIBLE);
        titleBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back pops the top back-stack entry, while close finishes the whole host
                // activity.
                getFragmentManager().popBackStack();
            }
        });

        RelativeLayout titleCloseButton = (RelativeLayout) root.findViewById(R.id.TITLE_MenuClose);
        titleCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        return root;
    }

    /**
     * Stores the selected tab for the current activity id in the shared preferences.
     *
     * @param tabNumber the selected tab
     */
    public void selectedTab(int tabNumber)
    {
        // Requires currentRunningActivity, which startActivity sets just before calling this.
        String id = currentRunningActivity.getId();
        mPref = getActivity().getSharedPreferences("pref:HarmonySetup", Context.MODE_PRIVATE);
        // A fresh NameValuePairs holds only this activity's id, so the stored string replaces any
        // tab saved earlier; for example, tab 1 for activity id A stores the string form of the
        // single pair A to 1.
        mNvPairs = new NameValuePairs();
        mNvPairs.put(id, Integer.toString(tabNumber));
        mPref.edit().putString("pref:lastViewTab", mNvPairs.toString()).apply();

    }

    /**
     * Adds the given fragment to the menu container and the back stack.
     */
    public void setFragment(Fragment newFragment)
    {
        // The fragment is added rather than replaced, so the menu stays beneath it and back
        // returns to the menu.
        FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(mFragmentContainerId, newFragment, null);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void startActivity(int Tab)
    {
        // Reads the current activity again; nothing happens when the hub has none.
        currentRunningActivity = mHub.getCurrentActivity();
        if (!((currentRunningActivity == null) || (!currentRunningActivity.getId()
                .equals(currentRunningActivity.getId()))))
        {
            // The tab is saved before ControlActivity starts; the launch carries the Edit extra
            // and request code 123, and the result is handled in onActivityResult.
            selectedTab(Tab);
            Intent intent = new Intent(getActivity(), ControlActivity.class);
            intent.putExtra("Edit", true);
            startActivityForResult(intent, 123);
            // Applies the left-to-right enter animation with no exit animation.
            getActivity().overridePendingTransition(R.anim.left_to_right_view, 0);
        }
    }

    /**
     * Edit menu Adapter
     */
    public class MenuAdapter extends BaseAdapter
    {
        private Context mContext;
        private ArrayList<Integer> mMenuItems = null;
        private ArrayList<String> itemString;
        /**
         * Parallel to itemString: the action code at the same position as its label.
         */
        private ArrayList<Integer> itemList;

        public MenuAdapter(Context context, ArrayList<Integer> menuItems)
        {
            mContext = context;
            setMenuItems(menuItems);
        }

        private void setMenuItems(ArrayList<Integer> menuItems)
        {
            mMenuItems = menuItems;
            itemString = new ArrayList<String>();
            itemList = new ArrayList<Integer>();
            int child;
            for (int i = 0; i < mMenuItems.size(); i++)
            {
                child = mMenuItems.get(i);
                // Each entry's array holds the action code at index 0 and the label at index 1; a
                // missing code reads as 0.
                TypedArray harmonyMenuItems = mContext.getResources().obtainTypedArray(child);
                itemString.add(harmonyMenuItems.getString(1));
                itemList.add(harmonyMenuItems.getInt(0, 0));
                harmonyMenuItems.recycle();
            }
        }

        @Override
        public int getCount()
        {
            // Matches the number of filtered entries, since one label is added per entry.
            return itemString.size();
        }

        @Override
        public Object getItem(int position)
        {
            return 0;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TextView menuItemText;

            // Recycled rows are reused; only the text and tag are rewritten.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.menu_items, null);
            }
            menuItemText = (TextView) convertView.findViewById(R.id.MENU_MenuText);
            menuItemText.setText(itemString.get(position));
            // The tag carries the action code that the click listener parses.
            convertView.setTag(itemList.get(position));
            return convertView;
        }
    }

    /**
     * All Edit menu item under edit tabbed pages.
     */
    @SuppressWarnings("JavaDoc")
    public enum HarmonyEditMenuItem
    {
        // @formatter:off
        //                     #    Res_ID
        //----------------------    --------
        ActivityScreen           (R.array.SETTINGS_ActivityScreen),        
        DeviceScreen             (R.array.SETTINGS_DeviceScreen),
        EditFavorites            (R.array.SETTINGS_EditFavorites),
        EditGesture              (R.array.SETTINGS_EditGestureMapping),
        EditButtonMapping        (R.array.SETTINGS_EditButtonMapping),
        ResetFavorites           (R.array.SETTINGS_ResetFavorites),
        ResetGestureMapping      (R.array.SETTINGS_ResetGestureMapping),
        ResetButtonMapping       (R.array.SETTINGS_ResetButtonMapping);

        // @formatter:on

        private final int resID; // Resource ID for the menu item.

        HarmonyEditMenuItem(int resID)
        {
            this.resID = resID;
        }

        /**
         * Return the menu item for a resource id.
         *
         * @param ResID the res id
         *
         * @return corresponding enum, ResetButtonMapping if no other matches.
         */

        private static HarmonyEditMenuItem getMenuItemFromID(int ResID)
        {
            // Defaults to ResetButtonMapping, so an unmatched id, such as 0 from a non-resource
            // element, is treated as that item, which isEditMenuItemRequired always shows.
            HarmonyEditMenuItem menuitem = ResetButtonMapping;
            if (ResID == ActivityScreen.resID)
            {
                menuitem = ActivityScreen;
            } else if (ResID == DeviceScreen.resID)
            {
                menuitem = DeviceScreen;
            } else if (ResID == EditFavorites.resID)
            {
                menuitem = EditFavorites;
            } else if (ResID == EditGesture.resID)
            {
                menuitem = EditGesture;
            } else if (ResID == EditButtonMapping.resID)
            {
                menuitem = EditButtonMapping;
            } else if (ResID == ResetFavorites.resID)
            {
                menuitem = ResetFavorites;
            } else if (ResID == ResetGestureMapping.resID)
            {
                menuitem = ResetGestureMapping;
            } else if (ResID == ResetButtonMapping.resID)
            {
                menuitem = ResetButtonMapping;
            }
            return menuitem;
        }
    }
}
