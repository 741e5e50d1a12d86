/*
 * Turns two index-aligned lists, network names and their security types, into list rows that each
 * show the name and either an open or a lock icon. getCount uses only the name list, so the
 * security list must be at least as long. getItem and getItemId return fixed placeholders, null
 * and 0.
 */
package com.garnelix.harmonyhub.ui.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;

import java.util.ArrayList;

/**
 * Adapter class to list all the wifi networks available
 */
public class WifiListAdapter extends BaseAdapter {

    /**
     * ListView item layout holder
     */
    public static class ViewHolder {
        public ImageView wifiIcon;
        protected TextView wifiName;
    }

    /**
     * Kept by reference, not copied, so the caller's list is the one read on each getView.
     */
    private final ArrayList<String> mWifiList;

    /**
     * An empty string marks an open network.
     */
    private final ArrayList<String> mWifiSecurityType;

    private Context mContext;


    public WifiListAdapter(final Context pContext, final ArrayList<String> pWifilist, final ArrayList<String> pWifisecurity) {
        mContext = pContext;
        mWifiList = pWifilist;
        mWifiSecurityType = pWifisecurity;


    }

    @Override
    public int getCount() {
        return mWifiList.size();
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup mAnimHolderLayout) {
        final ViewHolder viewHolder;
        View result = convertView;

        // Inflates only when no recycled row is given. The holder is stored as the row's tag so
        // later calls skip findViewById.
        if (convertView == null) {
            final LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = mInflater.inflate(R.layout.wifi_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.wifiName = (TextView) result.findViewById(R.id.wifi_name);
            viewHolder.wifiIcon = (ImageView) result.findViewById(R.id.wifi_icon);

            result.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) result.getTag();

        }

        final String pRestData = mWifiList.get(position);

        // An empty security string shows the open-network icon; any other value, such as "WPA2",
        // shows the lock icon.
        if (mWifiSecurityType.get(position).length() == 0) {
            viewHolder.wifiIcon.setImageResource(R.drawable.hs_icon_wifi_white4);
        } else {
            viewHolder.wifiIcon.setImageResource(R.drawable.wifilock);
        }

        viewHolder.wifiName.setText(pRestData);

        return result;
    }

}
