/*
 * Runs the hub's home screen: a two-page pager with the activities page at index 0 and the devices
 * page at index 1, two tabs kept in step with the page, and a title bar that shows the hub name.
 * The left title command opens MenuActivity with request code 7, and its "EDIT" result puts one
 * page's fragment into edit mode. Fragments report edit mode back through onEditActivities and
 * onEditDevices, which relabel the tabs, swap the title commands and lock paging. getCommand
 * rewrites volume commands for multi-zone or Sonos activities. GetMetaData events and sleep
 * notifications are registered during creation and removed in onDestroy.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.viewpager.widget.ViewPager;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.AnalyticsManager;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.ICommand;
import com.garnelix.harmonyhub.sdk.IHarmonyActivity;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.SDKManager.EventType;
import com.garnelix.harmonyhub.sdk.core.config.HarmonyActivity;
import com.garnelix.harmonyhub.sdk.imp.Command;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.tabletnew.MenuActivity;
import com.garnelix.harmonyhub.ui.adapter.FragmentViewPage;
import com.garnelix.harmonyhub.ui.adapter.ViewPagerAdapter;
import com.garnelix.harmonyhub.ui.fragment.ActivitiesFragment;
import com.garnelix.harmonyhub.ui.fragment.DeviceFragment;
import com.garnelix.harmonyhub.ui.fragment.OnEditHomeScreenListener;
import com.garnelix.harmonyhub.ui.model.ZoneInfo;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;
import com.garnelix.harmonyhub.widget.TabSelectionTextView;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.List;

import json.JsonException;

import logitech.HarmonyDialog;

public class HomeContainerActivity extends BaseHomeActivity implements
        View.OnClickListener, OnEditHomeScreenListener {
    /**
     * Page source whose item 0 is cast to ActivitiesFragment and item 1 to DeviceFragment
     * everywhere in this class; setPageAdapter replaces it with a new instance.
     */
    private ViewPagerAdapter mViewPagerAdapter;
    private FragmentViewPage mViewPager;
    private TitleBar mTitleBar;
    private TabSelectionTextView mActivitiesTab, mDevicesTab;
    /**
     * Set to true when onDeviceEdit pushes a back-stack entry, and recomputed from the back-stack
     * count in onBackStackChanged.
     */
    private boolean mShowingBack = false;
    private DeviceFragment mDeviceFragment;

    /**
     * Written by onEditDevices and setDeviceEditMode; the back key, the right title command and
     * editTabs read it to decide whether the devices page is being edited.
     */
    private boolean mIsDeviceEditMode = false;
    private String mHubName;
    private HarmonyDialog sonosdialog = null;

    /**
     * Written by onEditActivities; while true, the left title command does not open the menu, and
     * the back key and right command end activity editing first.
     */
    private boolean mIsActivityEditMode = false;

    /**
     * Keys passed to editTabs so it knows which of the two edit flags decides whether the tabs are
     * enabled.
     */
    private String ACTIVITIES = "activities";
    private String DEVICES = "devices";

    /**
     * get the current Zone information list
     *
     * @return zone info list
     */
    private List<ZoneInfo> getZoneInfoList() {
        // Stays null unless the current activity is a multi-zone HarmonyActivity, so callers must
        // handle null.
        List<ZoneInfo> zoneInfoList = null;
        IHarmonyActivity activity = mHub.getCurrentActivity();
        if ((activity instanceof HarmonyActivity)
                && ((HarmonyActivity) activity).isMultiZone()) {
            zoneInfoList = ((HarmonyActivity) activity).getZoneInfoList();
        }
        return zoneInfoList;
    }

    /**
     * get ZoneInfoPresenter
     *
     * @return ZoneInfoPresenter
     */
    private ZoneInfoPresenter getZoneInfoPresenter() {
        List<ZoneInfo> zonelist = getZoneInfoList();
        // No zones means no presenter; showMenu then stores null in the session, which clears any
        // presenter stored earlier.
        if (zonelist == null) {
            return null;
        } else {
            return new ZoneInfoPresenter(zonelist, this, null, mHub);
        }
    }

    /**
     * register for the sonos meta data event
     */
    private void registerSonosMetaDataEvent() {
        // Results come back to this activity's onComplete; this runs from both onCreate and
        // onResume.
        SDKManager.registerAsyncObserver(EventType.GetMetaData, this, true);
    }

    /**
     * update sonos view
     */
    private void updateSonosView() {
        // Posted to the UI thread because the device fragment's list is refreshed from event
        // callbacks as well as from onResume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDeviceFragment != null) {
                    mDeviceFragment.notifyDeviceList();
                }

            }
        });
    }

    /**
     * call this function when the edit mode changes in the HomeContainer
     *
     * @param screen the screen whose edit mode changed
     */
    public void editTabs(String screen) {
        // Both tabs follow the one flag that matches the screen: for example,
        // onEditActivities(true) sets mIsActivityEditMode, so both tabs are disabled. Any other
        // screen string leaves the tabs unchanged.
        if (ACTIVITIES.equals(screen)) {
            mActivitiesTab.setEnabled(!mIsActivityEditMode);
            mDevicesTab.setEnabled(!mIsActivityEditMode);
        } else if (DEVICES.equals(screen)) {
            mDevicesTab.setEnabled(!mIsDeviceEditMode);
            mActivitiesTab.setEnabled(!mIsDeviceEditMode);
        }

    }

    @Override
    public ICommand getCommand(String commandID, boolean isPressed) {
        ICommand command = super.getCommand(commandID, isPressed);
        // only handle the command while the first page is shown
        if (mViewPager.getCurrentItem() != 0) {
            return command;
        }
        // The device id stays null when the command is not a Command or when reading it throws
        // JsonException; both cases return the command unchanged.
        String deviceID = null;
        try {
            if (command instanceof Command) {
                deviceID = ((Command) command).getCommandDevice();
            }
        } catch (JsonException e) {
            e.printStackTrace();
            Logger.debug("HomeContainerActivity", "getCommand", e.getMessage());
        }
        // do nothing if the command device id is null
        if (deviceID == null) {
            return command;
        }

        // The two branches below are exclusive. A multi-zone activity with a volume command ID
        // never reaches the Sonos branch, even when the device is not a zone device and the
        // command is left as it is.
        IHarmonyActivity curActivity = mHub.getCurrentActivity();
        // handle the volume command with the multiple zones
        if ((curActivity instanceof HarmonyActivity)
                && ((HarmonyActivity) curActivity).isMultiZone()
                && ZoneInfoViewModel.isVolumeCommandId(commandID)) {
            ZoneInfoPresenter zoneInfoPresenter = getZoneInfoPresenter();
            if (zoneInfoPresenter != null
                    && zoneInfoPresenter.isZoneDeviceId(deviceID)) {
                // The volume command is redirected to the master zone, in place of the device the
                // user pressed.
                command = zoneInfoPresenter
                        .getMasterZoneVolumeCommand(commandID);

            }
        }
        // else if this is a sonos activity, send the volume to the sonos
        // group when this hub does not have the volume control role
        else if (isPressed && SonosManager.isListenToSpeakerActivity(
                curActivity, mHub.getConfigManager())
                && !SonosManager.getInstance().isSonosVolumeControlRole()) {
            // Reached only on press, for a listen-to-speaker activity when this hub lacks the
            // Sonos volume control role.
            SonosManager sonosManager = SonosManager.getInstance();
            SonosManager.SonosCommandStatus aSonosCommandStatus = sonosManager.doGroupVolume(
                    sonosManager.getMetaDataHandler().getActivityDeviceId(),
                    commandID, false);
            // A null status leaves the command unchanged. A status of 1 retargets it at the group
            // coordinator. Any other status returns null, so nothing is sent.
            if (null != aSonosCommandStatus) {
                int status = aSonosCommandStatus.getStatusCode();
                if (status == 1) {
                    ((Command) command).setDeviceID(SonosManager.getInstance()
                            .getCoordInActivityGroup());
                } else {
                    command = null;
                }
            }
        }
        return command;
    }

    /**
     * get the hub title text
     *
     * @return String
     */
    public String getHomeTitle() {
        // Re-read from the active hub on every call, which refreshes mHubName; a null name falls
        // back to "Harmony Hub".
        mHubName = mSession.getActiveHub().getHubInfo().getName();

        return mHubName == null ? "Harmony Hub" : mHubName;
    }

    /**
     * set hub title bar
     *
     * @return TitleBar
     */
    public TitleBar setHomeTitleBar() {
        // getTitleBar looks the view up again on each call; when it is missing, nothing is styled
        // and null is returned.
        String hubName = getHomeTitle();
        if (getTitleBar() != null) {
            getTitleBar().setTitle(hubName)
                    .setTitleColor(getResources().getColor(R.color.font_white))
                    .setBgColor(getResources().getColor(R.color.green_button_normalstate))
                    .setLeftIcon(R.drawable.menu_white)
                    .setDividerVisible(View.GONE)
                    .setRightIcon(R.drawable.device_cross_white).build();
        }
        return getTitleBar();
    }

    /**
     *
     * @return TitleBar
     */
    public TitleBar getHomeTitleBar() {
        return mTitleBar;
    }

    @Override
    public TitleBar getTitleBar() {
        // The fill-parent layout is applied again on each lookup before the title_bar view is
        // found.
        setCustomTitleBarFillParent();
        return ((TitleBar) this.findViewById(R.id.title_bar));

    }

    /**
     * set page adapter
     */
    public void setPageAdapter() {

        // Each call creates a new adapter and fragments. mDeviceFragment, cached in onCreate, is
        // not updated here.
        mViewPager = (FragmentViewPage) findViewById(R.id.viewPager);
        mViewPagerAdapter = new ViewPagerAdapter(getApplicationContext(),
                getSupportFragmentManager());

        mViewPager.setAdapter(mViewPagerAdapter);

    }

    @Override
    public void onBackPressed() {
        // Back ends an edit mode before it leaves the screen; activity editing is checked first.
        // The tabs are re-enabled whichever branch runs.
        if (mIsActivityEditMode) {
            ActivitiesFragment fragment = (ActivitiesFragment) mViewPagerAdapter
                    .getItem(0);
            fragment.OnEditComplete();
        } else if (mIsDeviceEditMode) {
            DeviceFragment fragment = (DeviceFragment) mViewPagerAdapter
                    .getItem(1);
            fragment.OnEditComplete();
        } else {

            super.onBackPressed();
        }
        mActivitiesTab.setEnabled(true);
        mDevicesTab.setEnabled(true);
    }

    public void onBackStackChanged() {


        // Shares the "Device_Fragment" tag with onDeviceEdit, so a device fragment pushed there is
        // put back into edit mode when the stack changes during device editing.
        mShowingBack = (getSupportFragmentManager().getBackStackEntryCount() > 0);
        if (mIsDeviceEditMode) {
            DeviceFragment deviceFragment = (DeviceFragment) getSupportFragmentManager().findFragmentByTag("Device_Fragment");
            if (deviceFragment != null) {
                deviceFragment.onEdit();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it while it builds its layout.
        mShowTitleBar = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_view);
        enableHiddenOptions();

        // Without a hub or its config, control goes to the splash screen, and none of the views,
        // tabs or registrations below are set up.
        if (mHub == null || mHub.getConfigManager() == null) {
            startSplashActivity();
            finish();
        } else {

            // Fragment instances are cleared only on a fresh start, so a recreated activity keeps
            // its existing fragments.
            if (savedInstanceState == null) {
                ActivitiesFragment.clearInstance();
                DeviceFragment.clearInstance();
            }

            initTitleBar(getTitleBar());
            mTitleBar = setHomeTitleBar();
            // Hidden until an edit mode shows it as the close command.
            mTitleBar.setRightCommandVisibility(View.INVISIBLE);

            mActivitiesTab = (TabSelectionTextView) findViewById(R.id.home_tab_activities);
            mActivitiesTab.setStateHighLight(true);
            mActivitiesTab.setText(R.string.title_Activities);
            mDevicesTab = (TabSelectionTextView) findViewById(R.id.home_tab_devices);

            mActivitiesTab.setOnClickListener(this);
            mDevicesTab.setOnClickListener(this);

            mDevicesTab.setText(R.string.title_Device);

            setPageAdapter();

            // Cached so that metadata events and onResume can refresh the device list without
            // going through the adapter.
            mDeviceFragment = (DeviceFragment) mViewPagerAdapter.getItem(1);
            mViewPager.setCurrentItem(0);
            // Keeps the tab highlight in step with swipes; onClick does the same for taps.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    if (position == 1) {
                        mActivitiesTab.setStateHighLight(false);
                        mDevicesTab.setStateHighLight(true);
                    } else if (position == 0) {
                        mActivitiesTab.setStateHighLight(true);
                        mDevicesTab.setStateHighLight(false);
                    }

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Called explicitly once setup has succeeded.
            super.onPostCreate();
            mSession.registerSleepNotification(this);

            this.registerSonosMetaDataEvent();
        }
    }

    @Override
    public void onClick(View v) {

        // Tapping the tab that is already highlighted does nothing. When the target fragment has
        // no fragment manager, the adapter is rebuilt before the page is switched.
        if (v.getId() == R.id.home_tab_activities
                && !mActivitiesTab.isHighLighted()) {
            mActivitiesTab.setStateHighLight(true);
            mDevicesTab.setStateHighLight(false);
            if (mViewPagerAdapter.getItem(0).getFragmentManager() == null) {
                setPageAdapter();
            }
            mViewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.home_tab_devices
                && !mDevicesTab.isHighLighted()) {
            mActivitiesTab.setStateHighLight(false);
            mDevicesTab.setStateHighLight(true);
            if (mViewPagerAdapter.getItem(1).getFragmentManager() == null) {
                setPageAdapter();
            }
            mViewPager.setCurrentItem(1);
        }

    }

    public void setDeviceEditMode(boolean value) {
        mIsDeviceEditMode = value;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Clears the zone presenter that showMenu stores in the session.
        mSession.unRegisterSleepNotification(this);
        mSession.setZoneInfoPersenter(null);
        SDKManager.unRegisterAsyncObserver(EventType.GetMetaData, this);
    }

    public void onDeviceEdit() {

        // Replaces the menu_container content with a new tagged DeviceFragment; the back-stack
        // entry lets the back key pop it.
        mShowingBack = true;

        // Create and commit a fragment transaction that adds the device
        // fragment to the menu container and puts it on the back stack.

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final androidx.fragment.app.FragmentTransaction transaction = fragmentManager
                .beginTransaction();

        transaction.replace(R.id.menu_container, new DeviceFragment(),
                "Device_Fragment");

        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onLeftCommandClick(View v) {
        // While activities are being edited, the left command is hidden and its click is ignored
        // here as well.
        if (!mIsActivityEditMode) {
            showMenu();
        }
    }

    @Override
    public void onRightCommandClick(View v) {
        // Ends whichever edit mode is active, activity editing first, then re-enables both tabs;
        // with no edit mode active, only the tabs change.
        if (mIsActivityEditMode) {
            ActivitiesFragment fragment = (ActivitiesFragment) mViewPagerAdapter
                    .getItem(0);
            fragment.OnEditComplete();
        } else if (mIsDeviceEditMode) {
            DeviceFragment fragment = (DeviceFragment) mViewPagerAdapter
                    .getItem(1);
            fragment.OnEditComplete();
        }

        mActivitiesTab.setEnabled(true);
        mDevicesTab.setEnabled(true);

    }

    public void showMenu() {
        // The zone presenter is put in the session before MenuActivity starts; the request code 7
        // is matched in onActivityResult.
        mSession.setZoneInfoPersenter(getZoneInfoPresenter());
        Intent menuIntent = new Intent(this, MenuActivity.class);
        startActivityForResult(menuIntent, 7);
    }

    @Override
    public void onComplete(EventType event, AsyncEventMessage message) {
        // For a listen-to-speaker activity, the connection error is shown with the favorite
        // capability details, or with null when that capability is absent. The device list is then
        // refreshed both on the UI thread and directly. The base class handles every event
        // afterwards.
        if (event == EventType.GetMetaData) {
            IHarmonyActivity aHarmonyActivity = mHub.getCurrentActivity();
            if (null != aHarmonyActivity
                    && SonosManager
                    .isListenToSpeakerActivity(aHarmonyActivity, mHub
                            .getConfigManager())) {
                showSpeakerConnectionError(message,
                        aHarmonyActivity.hasCapability("capability_favorite")
                                ? aHarmonyActivity.getCapabilityDetails("capability_favorite")
                                : null);
                updateSonosView();
            }

            if (mDeviceFragment != null) {

                mDeviceFragment.notifyDeviceList();
            }

        }

        super.onComplete(event, message);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored, whatever the request code.
        if (resultCode != RESULT_OK)
            return;
        else if (requestCode == 7) {

            // An EDIT value of 4 starts activity editing on page 0, and 5 starts device editing on
            // page 1; other values and a missing extra do nothing.
            if (data.hasExtra("EDIT")) {
                int value = data.getIntExtra("EDIT", 0);

                if (value == 4) {
                    ActivitiesFragment fragment = (ActivitiesFragment) mViewPagerAdapter
                            .getItem(0);
                    fragment.onEdit();
                    mViewPager.setCurrentItem(0);
                } else if (value == 5) {
                    DeviceFragment fragment = (DeviceFragment) mViewPagerAdapter
                            .getItem(1);
                    fragment.onEdit();
                    mViewPager.setCurrentItem(1);
                }
            }

        } else if (9876 == requestCode) {

            // Results with this request code are passed on to every fragment in the support
            // manager.
            List<Fragment> fragmentList = getSupportFragmentManager()
                    .getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }

        } else if ((requestCode == 1030 || requestCode == 9)
                && data != null) {
            // For request code 1030 or 9, the screen finishes only when the returned
            // keyReturnSetup extra equals 1.
            if (data.getExtras().getInt("keyReturnSetup") == 1) {
                finish();
            }
        }

    }

    @Override
    public void onResume() {

        super.onResume();
        // The observer is registered before the config check, so it is also registered on the path
        // that finishes into the splash screen.
        this.registerSonosMetaDataEvent();
        if (mSession.getConfigManager() == null) {
            startSplashActivity();
            finish();
        } else {

            updateSonosView();

        }
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // View models created through the default factory get no creation extras, so nothing from
        // this activity's intent or saved state reaches them that way.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void onUIupdate(long sleepTime) {

        if (!mSession.isTablet()) {
            // Phones only. Below 60,000 the red timer icon is shown: for example, 45,000 gives red
            // and 120,000 gives the normal timer icon.
            if (sleepTime < 1 * 60 * 1000) {
                ((ImageView) mTitleBar.getLeftView())
                        .setImageResource(R.drawable.menu_activity_timer_red);
            } else {
                ((ImageView) mTitleBar.getLeftView())
                        .setImageResource(R.drawable.menu_activity_timer);
            }
        }

    }

    @Override
    public void onSleepTimerCancelled() {

        // Puts back the plain menu icon that the timer icons replaced.
        if (!mSession.isTablet()) {
            ((ImageView) mTitleBar.getLeftView())
                    .setImageResource(R.drawable.menu_white);
        }
    }

    @Override
    public void onStart() {
        // The analytics session starts before super.onStart and stops before super.onStop.
        AnalyticsManager.startFlurrySession(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AnalyticsManager.stopFlurrySession(this);
        super.onStop();
    }

    @Override
    public void onEditActivities(boolean value) {
        // Entering edit mode shows the close icon and hint texts on the tabs, and hides the menu
        // command; leaving it restores the hub title, the tab labels and the menu command. Both
        // paths then update the session flag, the tab state and paging, which stays locked while
        // editing.
        mIsActivityEditMode = value;

        if (value) {

            mTitleBar.setRightImageResource(R.drawable.device_cross_white);
            mTitleBar.updateTitle(getString(R.string.title_EditActivities)
                    .toUpperCase());
            mTitleBar.setLeftCommandVisibility(View.INVISIBLE);
            mTitleBar.setRightCommandVisibility(View.VISIBLE);

            mActivitiesTab.setText(R.string.tap_edit_activity);
            mDevicesTab.setText(R.string.drag_to_rearrange);

        } else {
            mActivitiesTab.setEnabled(true);
            mTitleBar.setRightImageResource(R.drawable.menu_white);
            mTitleBar.updateTitle(getHomeTitle());
            mTitleBar.setLeftCommandVisibility(View.VISIBLE);
            mTitleBar.setRightCommandVisibility(View.INVISIBLE);

            mActivitiesTab.setText(R.string.title_Activities);
            mDevicesTab.setText(R.string.title_Device);

        }

        mSession.isEditMode(value);
        editTabs(ACTIVITIES);

        mViewPager.setPagingEnabled(!value);
    }

    @Override
    public void onEditDevices(boolean value) {
        // Same sequence as onEditActivities, but driven by the device edit flag and the device
        // hint text.
        mIsDeviceEditMode = value;

        if (value) {
            mTitleBar.setRightImageResource(R.drawable.device_cross_white);
            mTitleBar.updateTitle(getString(R.string.title_EditDevices)
                    .toUpperCase());
            mTitleBar.setLeftCommandVisibility(View.INVISIBLE);
            mTitleBar.setRightCommandVisibility(View.VISIBLE);

            mActivitiesTab.setText(R.string.tap_edit_device);
            mDevicesTab.setText(R.string.drag_to_rearrange);

        } else {
            mActivitiesTab.setEnabled(true);
            mTitleBar.setRightImageResource(R.drawable.menu_white);
            mTitleBar.updateTitle(getHomeTitle());
            mTitleBar.setLeftCommandVisibility(View.VISIBLE);
            mTitleBar.setRightCommandVisibility(View.INVISIBLE);

            mActivitiesTab.setText(R.string.title_Activities);
            mDevicesTab.setText(R.string.title_Device);

        }

        mSession.isEditMode(value);
        editTabs(DEVICES);
        mViewPager.setPagingEnabled(!value);
    }

    /**
     * Scene edit notifications are accepted and ignored.
     */
    @Override
    public void onEditScenes(boolean value) {

    }

    /**
     * get the device metadatahandler for sonos activity at elsewhere
     *
     * @return MetaDataHandler
     */

    public MetaDataHandler getMetaDataHandler() {
        // Delegates to the SonosManager singleton's metadata handler.
        return SonosManager.getInstance().getMetaDataHandler();
    }

}
