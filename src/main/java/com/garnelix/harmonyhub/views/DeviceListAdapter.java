/*
 * A list adapter that shows each device from the list given to setDeviceList as one row, inflated
 * from the layout id passed to the constructor. Each row shows the device name and an icon chosen
 * first by model number and then by device type. Rows are recycled through a ViewHolder kept in
 * the view's tag, and the first and last rows get their own rounded backgrounds. getItem and
 * getItemId give back no device data, so rows are known only by their position.
 */
package com.garnelix.harmonyhub.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.IHEDevice;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    Context mContext;
    private ArrayList<IHEDevice> mDevices = new ArrayList<IHEDevice>();
    int mDeviceListItems;

    public DeviceListAdapter(Context context, int deviceList) {
        mContext = context;
        mDeviceListItems = deviceList;
    }

    /**
     * Model numbers are checked first, ignoring case, so the listed consoles get their own icons
     * whatever their device type. After that the device type picks the icon, and types not in the
     * switch fall back on the device's icon string.
     */
    private static int getIconResourceIDbyDeviceType(IHEDevice p) {
        String manufacturer = p.getModelNumber();
        String deviceTypeIcon = p.getIcon();
        if (manufacturer.equalsIgnoreCase("Xbox One")) {
            return R.drawable.icon_xboxone;
        } else if (manufacturer.equalsIgnoreCase("PlayStation 4")) {
            return R.drawable.icon_ps4;
        } else if (manufacturer.equalsIgnoreCase("PlayStation 3")) {
            return R.drawable.icon_ps3;
        } else if (manufacturer.equalsIgnoreCase("Xbox 360")) {
            return R.drawable.icon_xbox360;
        } else if (manufacturer.equalsIgnoreCase("XBOX")) {
            return R.drawable.icon_xbox;
        }

        switch (p.getDeviceType()) {
            case PC:
                return R.drawable.icon_computer;
            case STB:
                return R.drawable.icon_stb;
            case TV:
                return R.drawable.icon_tv;
            case DVD:
                return R.drawable.icon_dvd;
            case Camera:
                return R.drawable.icon_tvcam;
            case GameConsole:
                return R.drawable.icon_game;
            case HomeAppliance:
                return R.drawable.icon_home_automation;
            case Projector:
                return R.drawable.icon_projector;
            case AVR:
                return R.drawable.icon_avr;
            case Laptop:
                return R.drawable.icon_laptop;
            case AVSwitch:
                return R.drawable.icon_dvd;

            default:
                // Comparing from the literal side means a null icon string simply falls through to
                // icon_other.
                if (("50").equals(deviceTypeIcon))
                    return R.drawable.icon_tvcam;
                else
                    return R.drawable.icon_other;
        }
    }

    /**
     * This is zero until setDeviceList supplies a list, because the adapter starts with an empty
     * one.
     */
    public int getCount() {
        return this.mDevices.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        IHEDevice p = mDevices.get(position);
        // Only a new row is inflated and its views looked up; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(mDeviceListItems, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.DEVLIST_DisplayName);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.DEVLIST_Image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Position 0 is checked before the last-row test, so a list with one item gets only the
        // top background.
        if (position == 0) {
            convertView
                    .setBackgroundResource(R.drawable.devicelist_layout_top_roundedbackground);
        } else if (position == mDevices.size() - 1) {
            convertView
                    .setBackgroundResource(R.drawable.devicelist_layout_bottom_roundedbackground);
        } else {
            convertView
                    .setBackgroundResource(R.drawable.devicelist_layout_rectbackground);
        }

        viewHolder.icon.setImageResource(getIconResourceIDbyDeviceType(p));
        viewHolder.name.setText(p.getName());

        return convertView;
    }

    public void setDeviceList(ArrayList<IHEDevice> devices) {
        // Keeps the caller's list itself and calls no notify method, so changes appear only after
        // the adapter is refreshed.
        mDevices = devices;
    }

    public static class ViewHolder {
        TextView name;
        ImageView icon;
    }
}
