/*
 * Tablet adapter for the expandable device list, with two layouts chosen on every row bind. While
 * the activity, acting as OnExpandObserver, reports the fragment tagged "Device_Fragment" as
 * collapsed, getGroupView and getChildView inflate fresh rows that show only an icon or a
 * temperature, picked from device state. Once it reports that fragment as expanded, every override
 * hands off to DeviceListAdapter. The three click listeners set in the constructor expand the
 * panel on a tap while collapsed, and otherwise defer to the base behaviour. The launch methods
 * place a control fragment in the center pane of the TabletHomeContainer that owns that fragment.
 */
package com.garnelix.harmonyhub.tabletnew;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.SharedPreferencesLoader;
import com.garnelix.harmonyhub.common.Skin;
import com.garnelix.harmonyhub.sdk.IDevice;
import com.garnelix.harmonyhub.sdk.IEntity;
import com.garnelix.harmonyhub.sdk.IGroup;
import com.garnelix.harmonyhub.sdk.IHCDevice;
import com.garnelix.harmonyhub.sdk.IHEDevice;
import com.garnelix.harmonyhub.sdk.core.config.HEDevice;
import com.garnelix.harmonyhub.sdk.core.config.Thermostat;
import com.garnelix.harmonyhub.sonos.SonosManager;
import com.garnelix.harmonyhub.ui.adapter.DeviceListAdapter;
import com.garnelix.harmonyhub.ui.adapter.ThermostatHelper;
import com.garnelix.harmonyhub.ui.adapter.VirtualDeviceGroup;
import com.garnelix.harmonyhub.ui.controls.TabletCoveringScenesControl;
import com.garnelix.harmonyhub.ui.controls.TabletLightScenesControl;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.BlindsControlFragment;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.LightControlFragment;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.LockControlFragment;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.ThermostatControlFragment;
import com.garnelix.harmonyhub.ui.deepdevicecontrols.WaterHeaterControlFragment;
import com.garnelix.harmonyhub.ui.fragment.DeviceFragment;
import com.garnelix.harmonyhub.ui.helper.DeviceItemView;
import com.garnelix.harmonyhub.ui.helper.HEDeviceView;
import com.garnelix.harmonyhub.ui.helper.PimentoTheme;
import com.garnelix.harmonyhub.views.DeviceCustomListView;
import com.garnelix.harmonyhub.widget.TitleBar;

import java.util.ArrayList;

/**
 * Tablet device list: shows a compact icon-only list while the device panel is collapsed
 * and falls back to the regular list once it is expanded.
 */
public class TabletDeviceListAdapter extends DeviceListAdapter
        implements TabletHomeContainer.IAnimationListener {

    /**
     * Fragment found by tag in the constructor. It is the key passed to every isExpanded check,
     * and launch methods reach the TabletHomeContainer through its getActivity().
     */
    private Fragment mParent;
    /**
     * The adapter's context cast to OnExpandObserver, so the activity passed in must implement
     * that interface or construction throws.
     */
    private OnExpandObserver expandObserver;
    /**
     * DeviceFragment used by GroupClick in edit mode to save controls and open setup for a group.
     */
    private DeviceFragment frag;

    /**
     * The constructor installs the tablet listeners and resolves the parent fragment once, so the
     * fragment tagged "Device_Fragment" must already be registered with the activity's support
     * FragmentManager when the adapter is built.
     */
    public TabletDeviceListAdapter(Activity activity, DeviceCustomListView listView, DeviceFragment frag) {
        super(activity, listView, frag);
        // Replaces the base class listeners, so a tap in the compact list expands the panel
        // instead of running the base action.
        mLeftActionListener = new GroupClick();
        mTopgroupExpand = new TopgroupExpand();
        mChildClick = new ChildClickListener();
        mParent = (((FragmentActivity) mContext).
                getSupportFragmentManager().findFragmentByTag("Device_Fragment"));
        expandObserver = (OnExpandObserver) mContext;
        ((FragmentActivity) mContext).getSupportFragmentManager().getFragments();
        this.frag = frag;

    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Checked on each bind, so the same adapter returns compact or full rows depending on the
        // panel state when the list redraws.
        if (!expandObserver.isExpanded(mParent)) {
            IDevice mDevice = getChild(groupPosition, childPosition);
            // A new row is inflated on each call instead of reusing convertView, so compact rows
            // never start from a recycled full-layout row.
            DeviceItemView holderView = (DeviceItemView) inflateChildView(parent.getContext(), mDevice);
            DeviceItemView.ViewHolder holder = holderView.holder;
            // Both the icon layout and the whole row carry group and child positions, because
            // click handlers and launchHCDevice read them back with an Integer cast from whichever
            // view they receive.
            holder.deviceIconLayout.setTag(R.id.group_pos, groupPosition);
            holder.deviceIconLayout.setTag(R.id.child_pos, childPosition);
            holderView.setTag(R.id.group_pos, groupPosition);
            holderView.setTag(R.id.child_pos, childPosition);
            // Name, state and right icon stay INVISIBLE, so they keep their space, while the seek
            // bar is GONE, leaving a narrow icon-only row.
            holder.deviceName.setVisibility(View.INVISIBLE);
            holder.deviceState.setVisibility(View.INVISIBLE);
            holder.rightIcon.setVisibility(View.INVISIBLE);
            holder.seekView.setVisibility(View.GONE);
            // Subgroups take group icons and a darker subgroup background, while single devices
            // take per-device icons and the child background.
            if (mDevice.isGroup()) {
                refreshGroupView(mDevice, holderView, false);
                holderView.setBackgroundResource(R.color.device_subgroup_darkbg);
            } else {
                refreshHCDevice(mDevice, groupPosition, holderView);
                holderView.setBackgroundResource(R.color.device_child_darkbg);
            }
            return holderView;
        } else {
            return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Compact group row: seek bar, temperature text and icon start hidden, and each branch
        // below turns on only what it fills.
        if (!expandObserver.isExpanded(mParent)) {
            IDevice mDevice = getGroup(groupPosition);
            DeviceItemView holderView = (DeviceItemView) inflateGroupView(parent.getContext(), mDevice);
            DeviceItemView.ViewHolder holder = holderView.holder;
            holder.seekView.setVisibility(View.GONE);
            holder.leftText.setVisibility(View.GONE);
            holder.deviceIcon.setVisibility(View.GONE);
            holder.deviceIconLayout.setTag(R.id.group_pos, groupPosition);
            holderView.setTag(R.id.group_pos, groupPosition);
            // Non-HC devices and virtual groups only get an icon. For a VirtualDeviceGroup,
            // plugState is the count of members whose "on" state is positive, so it decides the on
            // or off variant. For any other non-HC device plugState stays 0, so Skin always gets
            // false.
            if (mDevice.isHCDevice() == false || mDevice instanceof VirtualDeviceGroup) {
                holder.deviceIcon.setVisibility(View.VISIBLE);
                String plugId = null;
                int plugState = 0;
                if (mDevice instanceof VirtualDeviceGroup) {
                    plugId = ((VirtualDeviceGroup) mDevice).getId();
                    // Example: an "all-plugs-group" with 2 of 5 plugs on gives plugState 2, so
                    // group_plug_on is shown. With none on, the white off icon is shown.
                    if ("all-plugs-group".equals(plugId)) {
                        plugState = getPositiveStateCount((IGroup) mDevice, "on");
                        holder.deviceIcon.setImageResource(plugState > 0 ? R.drawable.group_plug_on : R.drawable.group_plug_off_w);
                    } else {
                        plugState = getPositiveStateCount((IGroup) mDevice, "on");
                    }
                }
                // Skipped only for the all-plugs group, whose icon was already set above. A null
                // plugId means the device is not a virtual group.
                if (plugId == null || (plugId != null && !"all-plugs-group".equals(plugId))) {
                    holder.deviceIcon.setImageResource(Skin.getDeviceIcon(mDevice, plugState > 0, false));
                }
            } else {
                if (mDevice.isGroup()) {
                    holder.deviceIcon.setVisibility(View.VISIBLE);
                    refreshGroupView(mDevice, holderView, isExpanded);
                } else {
                    // For other single HC device types, neither branch runs, so the icon and text
                    // stay hidden.
                    if (mDevice.getDeviceType() == IDevice.DeviceType.Thermostat) {
                        holder.leftText.setVisibility(View.VISIBLE);
                        IHCDevice device = ((IHCDevice) mDevice);
                        // The thermostat shows its ambient temperature as text. Without an
                        // "ambientTemp" value it falls back to the thermostat icon.
                        String degreeValue = device.getString("ambientTemp", null);

                        if (degreeValue != null) {
                            // A stale device gets the plain theme text color, and any other status
                            // gets the theme's green.
                            if (mDevice.getDeviceStatus() == IDevice.DeviceStatus.Stale)
                                holder.leftText.setTextColor(theme.getTextColor());
                            else
                                holder.leftText.setTextColor(theme.getGreenColor());

                            // The per-device unit preference key is the device id followed by
                            // "Key:Units". It defaults to "f" when unset, and the true flag keeps
                            // only whole degrees.
                            String unitKey = mDevice.getId() + "Key:Units";
                            setUnit(unitKey, "f", degreeValue,
                                    degree, holder.leftText, true);
                        } else {
                            holder.leftText.setVisibility(View.GONE);
                            holder.deviceIcon.setVisibility(View.VISIBLE);
                            holder.deviceIcon.setImageResource(R.drawable.thermostat_on);
                        }
                    } else if (mDevice.getDeviceType() == IDevice.DeviceType.WaterHeater) {
                        holder.leftText.setVisibility(View.VISIBLE);
                        IHCDevice device = ((IHCDevice) mDevice);
                        // A water heater shows its target temperature only when "heatTargetTemp"
                        // exists, "mode" is not "off", and "vacation" equals "off" ignoring case.
                        // A missing "vacation" reads as "" and so also hides the value.
                        String degreeValue = device.getString("heatTargetTemp", null);
                        if (degreeValue != null
                                && !device.getString("mode", "").equalsIgnoreCase("off")
                                && device.getString("vacation", "").equalsIgnoreCase("off")) {
                            if (mDevice.getDeviceStatus() == IDevice.DeviceStatus.Stale)
                                holder.leftText.setTextColor(theme.getTextColor());
                            else
                                holder.leftText.setTextColor(theme.getGreenColor());
                            String unitKey = mDevice.getId() + "Key:Units";
                            // False keeps the converted value with its decimals, unlike the
                            // thermostat path.
                            setUnit(unitKey, "f", degreeValue,
                                    degree, holder.leftText, false);
                        } else {
                            holder.leftText.setVisibility(View.GONE);
                            holder.deviceIcon.setVisibility(View.VISIBLE);
                            // The white theme gets the black water-heater icon, and other themes
                            // get the white one.
                            if (theme.getType() == PimentoTheme.WHITE) {
                                holder.deviceIcon.setImageResource(R.drawable.device_waterheater_black);
                            } else {
                                holder.deviceIcon.setImageResource(R.drawable.device_waterheater_white);
                            }
                        }
                    }
                }
            }
            return holderView;
        } else {
            return super.getGroupView(groupPosition, isExpanded, convertView, parent);
        }
    }

    /**
     * For an HEDevice with speaker-group support, SonosManager writes the title into the title
     * bar, and that text is read back as the title. Otherwise, or with no title bar, the given
     * title is returned unchanged.
     */
    private String getSonosTitle(IDevice mDevice, String title, TitleBar mTitleBar) {
        if (mDevice instanceof HEDevice && mTitleBar != null && SonosManager.isSpeakerGroupSupport(mDevice)) {
            SonosManager.getInstance().updateTitleBarText(mDevice, mTitleBar.getTitleTextview(), mTitleBar.getLeftView());
            return mTitleBar.getTitleTextview().getText().toString();
        }
        return title;
    }

    /**
     * Group tap. In edit mode it opens setup for the tapped group. Otherwise it expands a
     * collapsed panel, or defers to the base click when already expanded.
     */
    public class GroupClick extends DeviceListAdapter.GroupClick {
        @Override
        public void onClick(View view) {
            OnExpandObserver expandObserver = (OnExpandObserver)mContext;
            if (expandObserver.isEditMode()) {
                // The group_pos tag set in getGroupView identifies the tapped group. A view
                // without that tag fails the Integer cast.
                int grpPos = (Integer) view.getTag(R.id.group_pos);
                IDevice mDevice = getGroup(grpPos);
                ((TabletHomeContainer)frag.mHomeScreenHandler).onSaveControls();
                frag.navigateToSetup(mDevice);
            } else {
                if (expandObserver.isExpanded(mParent)) {
                    super.onClick(view);
                } else {
                    // Rows are redrawn before the expand request. onAnimationEnd redraws again
                    // once the panel has finished moving.
                    notifyDataSetChanged();
                    expandObserver.onRightExpand(
                            TabletDeviceListAdapter.this, mListView, 0);
                }
            }
        }
    }

    /**
     * Top-group tap. When collapsed, it only requests expansion, and only outside edit mode, so in
     * edit mode a tap on a collapsed row does nothing.
     */
    public class TopgroupExpand extends DeviceListAdapter.TopgroupExpand {
        @Override
        public void onClick(View view) {
            OnExpandObserver expandObserver = (OnExpandObserver)mContext;
            if (expandObserver.isExpanded(mParent)) {
                super.onClick(view);
            } else {
                //Expand only if the EditMode is not active
                if (!expandObserver.isEditMode()) {
                    expandObserver.onRightExpand(
                            TabletDeviceListAdapter.this, mListView, 0);
                }
            }
        }
    }

    /**
     * Child tap, with the same rule as TopgroupExpand: base behaviour when expanded, otherwise
     * expand unless edit mode is active.
     */
    public class ChildClickListener extends DeviceListAdapter.ChildClickListener {

        @Override
        public void onClick(View view) {
            OnExpandObserver expandObserver = (OnExpandObserver)mContext;
            if (expandObserver.isExpanded(mParent)) {
                super.onClick(view);
            } else {
                //Expand only if the EditMode is not active
                if (!expandObserver.isEditMode()) {
                    expandObserver.onRightExpand(
                            TabletDeviceListAdapter.this, mListView, 0);
                }
            }
        }
    }

    @Override
    public void refreshGroupView(IDevice mDevice, DeviceItemView holderView, boolean isExpanded) {
        OnExpandObserver expandObserver = (OnExpandObserver)mContext;
        if (expandObserver.isExpanded(mParent)) {
            super.refreshGroupView(mDevice, holderView, isExpanded);
        } else {
            DeviceItemView.ViewHolder holder = holderView.holder;
            String groupId = mDevice.getId();
            // The white theme takes the black plug icon, hence dark is true for
            // PimentoTheme.WHITE.
            boolean dark = (theme.getType() == PimentoTheme.WHITE);
            switch (mDevice.getDeviceType()) {
                case Light:
                    int state = getPositiveStateCount((IGroup) mDevice, "on");
                    // A light group whose id matches mPlugs (ignoring case) uses plug icons: green
                    // when at least one member is on, otherwise black or white by theme.
                    if (mPlugs != null && mPlugs.getId().equalsIgnoreCase(groupId)) {
                        holder.deviceIcon.setImageResource((state > 0
                                ? R.drawable.device_plug_green
                                : dark ? R.drawable.device_plug_black : R.drawable.device_plug_white));
                    } else {
                        {
                            holder.deviceIcon.setImageResource(Skin.getDeviceIcon(mDevice, state > 0, false));
                        }
                    }
                    break;

                case Covering:
                    // Covering groups count members with a positive "position", so one partly open
                    // blind gives the on icon.
                    int blindState = getBlindStateCount((IGroup) mDevice, "position");
                    holder.deviceIcon.setImageResource(Skin.getDeviceIcon(mDevice, blindState > 0,false));
                    break;

                case Lock:
                    // Lock groups pass true to Skin when getNegativeStateCount of "locked" is
                    // above zero.
                    int locked = getNegativeStateCount((IGroup) mDevice, "locked");
                    holder.deviceIcon.setImageResource(Skin.getDeviceIcon(mDevice, locked > 0, false));
                    break;

                case BinarySensor:
                case AnalogSensor:
                case MultiDevice:
                case N_ArySensor:
                    // All sensor kinds and MultiDevice groups count positive "state" values.
                    int state1 = getPositiveStateCount((IGroup) mDevice, "state");
                    holder.deviceIcon.setImageResource(Skin.getDeviceIcon(mDevice, state1 > 0, false));
                    break;

                case WaterHeater:
                    if (theme.getType() == PimentoTheme.WHITE) {
                        holder.deviceIcon.setImageResource(R.drawable.device_waterheater_black);
                    } else {
                        holder.deviceIcon.setImageResource(R.drawable.device_waterheater_white);
                    }
                    break;
            }
        }
    }

    @Override
    public void refreshHCDevice(IDevice mDevice, int groupPosition, DeviceItemView holderView) {
        OnExpandObserver expandObserver = (OnExpandObserver)mContext;
        if (expandObserver.isExpanded(mParent)) {
            super.refreshHCDevice(mDevice, groupPosition, holderView);
        } else {
            if (!(mDevice instanceof IHCDevice)) {
                updateHEChild(mDevice, holderView);
                return;
            }

            IHCDevice mHCDevice = (IHCDevice) mDevice;
            DeviceItemView.ViewHolder holder = holderView.holder;

            switch ((mDevice.getDeviceType())) {
                case Light:
                    // A light whose id is in mAllPlugIds is drawn as a plug: green when on, white
                    // when off.
                    if (mHCDevice.getBool("on", false) == true) {
                        holder.deviceIcon.setImageResource(mAllPlugIds.contains(mDevice.getId()) ? R.drawable.device_plug_green : R.drawable.device_light_on);
                    } else {
                        holder.deviceIcon.setImageResource(mAllPlugIds.contains(mDevice.getId()) ? R.drawable.device_plug_white : R.drawable.device_light_off_w);
                    }
                    break;
                case Lock:

                    // A locked device gets the white lock icon and an unlocked one the green icon.
                    // A missing "locked" value counts as unlocked.
                    if (mHCDevice.getBool("locked", false) == true) {
                        holder.deviceIcon.setImageResource(R.drawable.device_lock_white);
                        holder.deviceName.setTextColor(theme.getTextColor());
                    } else
                        holder.deviceIcon.setImageResource(R.drawable.device_lock_green);
                    break;

                case Covering:
                    int allCount = mHCDevice.getInt("position", 0);
                    if (allCount > 0) // any open position shows the green icon
                        holder.deviceIcon.setImageResource(R.drawable.device_blind_green);
                    else
                        holder.deviceIcon.setImageResource(R.drawable.device_blind_white);
                    break;

                case N_ArySensor:
                case BinarySensor:
                case AnalogSensor:
                    // Sensors read "state" as a boolean, defaulting to false, so a missing value
                    // shows the white icon.
                    if (mHCDevice.getBool("state", false) == true) {
                        holder.deviceIcon.setImageResource(R.drawable.device_sensor_green);
                    } else {
                        holder.deviceIcon.setImageResource(R.drawable.device_sensor_white);
                    }
                    break;

                case MultiDevice:
                    // A manufacturer name of "nest", ignoring case, selects the smoke-detector
                    // icon. Every other MultiDevice gets the generic sensor icon.
                    if (mHCDevice.getManufacturerName().equalsIgnoreCase("nest"))
                        holder.deviceIcon.setImageResource(R.drawable.device_nestprotect_white);
                    else
                        holder.deviceIcon.setImageResource(R.drawable.device_sensor_white);
                    break;

                case WaterHeater:
                    holder.deviceIcon.setImageResource(R.drawable.device_waterheater_white);
                    break;
            }
        }
    }


    /**
     * Fills leftText with a converted temperature and degree sign. The text is set later, from the
     * preferences callback, so it does not appear when getGroupView returns.
     */
    private void setUnit(final String mUnitKey, final String mUnit, final String degreeValue,
                         final String degree, final TextView leftText,
                         final boolean isThermostat) {

        new SharedPreferencesLoader().loadPreferences(mContext, "pref:HarmonySetup",
                new SharedPreferencesLoader.OnPrefsLoadedListener() {
                    @Override
                    public void onPrefsLoaded(SharedPreferences prefs) {
                        // The stored unit for this device wins over mUnit, and convertTemp turns
                        // the raw value into that unit.
                        final String units = prefs.getString(mUnitKey, mUnit);
                        final String stDegree = ThermostatHelper.convertTemp(degreeValue, units);
                        // The text is set through runOnUiThread so the view is only touched on the
                        // UI thread, whichever thread delivers the loaded preferences.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Thermostat values keep only the part before the decimal point,
                                // for example "72.5" becomes "72" before the degree sign.
                                leftText.setText(isThermostat ? ThermostatHelper.wholeDegrees(stDegree) + degree : stDegree + degree);
                            }
                        });
                    }
                });
    }

    /**
     * Only IHEDevice rows are refreshed, and the cast requires the row to be an HEDeviceView.
     * Other devices are left as inflated.
     */
    private void updateHEChild(IDevice mDevice, DeviceItemView holderView) {
        if (mDevice instanceof IHEDevice) {
            ((HEDeviceView) holderView).updateChildHEView(mDevice);
        }
    }

    @Override
    public void launchHCDevice(IHCDevice mDevice, View view) {

        Fragment fragment;
        Bundle bundle = new Bundle();
        // Shared arguments. They are attached only to the thermostat, water-heater and blinds
        // fragments, while lights and locks get their ids through newInstance.
        bundle.putBoolean("isTablet", true);
        bundle.putString("title", mDevice.getName());
        bundle.putString("deviceId", mDevice.getId());

        if (mDevice.getDeviceType() == IDevice.DeviceType.Thermostat) {
            Thermostat currentDevice=(Thermostat)mDevice;
            // A thermostat with the presence capability that reports "away" or "auto-away" shows
            // the away notice instead of a panel. A missing presence reads as " ", which counts as
            // present.
            if(currentDevice.hasCapability("thermostat.presence")) {
                String presence = currentDevice.getString("presence", " ");
                if(presence.equals("away") || presence.equals("auto-away")){
                    ThermostatHelper.showThermostatAway(currentDevice, mContext);
                    return;
                }
            }
            fragment = new ThermostatControlFragment();
            fragment.setArguments(bundle);
            TabletHomeContainer actDevices = (TabletHomeContainer) mParent.getActivity();
            FrameLayout frameDevices = (FrameLayout) actDevices.findViewById(R.id.middle_fragment);
            frameDevices.setBackgroundColor(mContext.getResources().getColor(R.color.devices_color_darkbg));
            actDevices.replaceCenterFragment(fragment, false, "thermostat");
        } else if (mDevice.getDeviceType() == IDevice.DeviceType.WaterHeater) {
            fragment = new WaterHeaterControlFragment();
            ((WaterHeaterControlFragment) fragment).setDevice(mDevice);
            fragment.setArguments(bundle);
            TabletHomeContainer actDevices = (TabletHomeContainer) mParent.getActivity();
            FrameLayout frameDevices = (FrameLayout) actDevices.findViewById(R.id.middle_fragment);
            frameDevices.setBackgroundColor(mContext.getResources().getColor(R.color.devices_color_darkbg));
            actDevices.replaceCenterFragment(fragment, false, "waterHeater");
        } else if (mDevice.getDeviceType() == IDevice.DeviceType.Light) {
            // Lights listed in mAllPlugIds open no panel.
            if (mAllPlugIds.contains(mDevice.getId()))
                return;
            int groupPosition = (Integer) view.getTag(R.id.group_pos);
            int childPosition = (Integer) view.getTag(R.id.child_pos);
            // The light panel is keyed to the child's subgroup when it has one, otherwise to the
            // top-level group at groupPosition. Both positions come from the tags set in
            // getChildView.
            IEntity mSubGroup = getSubGroupOfChild(groupPosition, mDevice, childPosition);
            if (mSubGroup == null) {
                IEntity mGroup = getGroup(groupPosition);
                fragment = LightControlFragment.newInstance(mDevice.getId(), mGroup.getId());
            } else {
                fragment = LightControlFragment.newInstance(mDevice.getId(), mSubGroup.getId());
            }
            TabletHomeContainer actDevices = (TabletHomeContainer) mParent.getActivity();
            FrameLayout frameDevices = (FrameLayout) actDevices.findViewById(R.id.middle_fragment);
            frameDevices.setBackgroundColor(mContext.getResources().getColor(R.color.devices_color_darkbg));
            actDevices.replaceCenterFragment(fragment, false, "lights");
        } else if (mDevice.getDeviceType() == IDevice.DeviceType.Covering) {
            int groupPosition = (Integer) view.getTag(R.id.group_pos);
            int childPosition = (Integer) view.getTag(R.id.child_pos);
            // Same parent rule as lights: the subgroup if present, otherwise the top group. Its id
            // is passed to the blinds fragment after the arguments are set.
            IEntity mSubGroup = getSubGroupOfChild(groupPosition, mDevice, childPosition);
            IEntity mParentDevice = null;
            if (mSubGroup == null) {
                mParentDevice = getGroup(groupPosition);
            } else {
                mParentDevice = mSubGroup;
            }
            fragment = new BlindsControlFragment();
            fragment.setArguments(bundle);
            ((BlindsControlFragment) fragment).setDevice(mDevice, mParentDevice.getId());
            TabletHomeContainer actDevices = (TabletHomeContainer) mParent.getActivity();
            FrameLayout frameDevices = (FrameLayout) actDevices.findViewById(R.id.middle_fragment);
            frameDevices.setBackgroundColor(mContext.getResources().getColor(R.color.devices_color_darkbg));
            actDevices.replaceCenterFragment(fragment, false, "blinds");
        } else if(mDevice.getDeviceType()== IDevice.DeviceType.Lock){
            // The lock panel receives only the device id.
            fragment = LockControlFragment.newInstance(mDevice.getId());
            TabletHomeContainer actDevices = (TabletHomeContainer) mParent.getActivity();
            FrameLayout frameDevices = (FrameLayout) actDevices.findViewById(R.id.middle_fragment);
            frameDevices.setBackgroundColor(mContext.getResources().getColor(R.color.devices_color_darkbg));
            actDevices.replaceCenterFragment(fragment, false, "locks");
        }
    }

    @Override
    public void launchHEDevice(IDevice mDevice) {
        TabletHomeContainer tabletContainer = ((TabletHomeContainer) mParent.getActivity());
        TitleBar mTitleBar = tabletContainer.getTitleBar();
        tabletContainer.setCommandMode(false);
        String title = getSonosTitle(mDevice, mDevice.getName(), mTitleBar);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("Device", mDevice.getId());
        bundle.putInt("width",expandObserver.getCenterWidth());
        DeviceControlsFragment frag = new DeviceControlsFragment();
        frag.setArguments(bundle);
        tabletContainer.replaceCenterFragment(frag, false, "he_device_ctrl");
    }

    @Override
    public void launchScenes(String sceneType, String groupId) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTablet", true);
        bundle.putString("title", mContext.getResources().getString(R.string.Header_scenes));

        if (sceneType.equalsIgnoreCase("lightScenes")) {
            fragment = new TabletLightScenesControl();
        } else if (sceneType.equalsIgnoreCase("coveringScenes")) {
            fragment = new TabletCoveringScenesControl(groupId);
            // The arguments below replace the fragment's own, so they carry its group id too.
            bundle.putString("groupId", groupId);
        }

        if (fragment != null) {
            fragment.setArguments(bundle);
            TabletHomeContainer actDevices = (TabletHomeContainer) mParent.getActivity();
            FrameLayout frameDevices = (FrameLayout) actDevices.findViewById(R.id.middle_fragment);
            frameDevices.setBackgroundColor(mContext.getResources().getColor(R.color.devices_color_darkbg));
            actDevices.replaceCenterFragment(fragment, false, "scenes");
        }
    }

    @Override
    public void onAnimationEnd(int mCurrentSelection) {
        notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(ArrayList<String> mStateChanged) {
        OnExpandObserver expandObserver = (OnExpandObserver) mContext;

        super.onStateChanged(mStateChanged);

    }
}
